/*
 * Shows a splash layout for one second, then opens MainActivity with the launch intent's extras so
 * values such as the schedule type reach it, and finishes itself. The timer is posted in onResume
 * and cancelled in onPause, so leaving early stops the hand-off and coming back restarts the full
 * second.
 */
package com.syridor.schedulereportsc.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.syridor.schedulereportsc.R;

import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends AppCompatActivity {

    public static final long TIME_SPLASH = TimeUnit.SECONDS.toMillis(1);

    public Runnable mRunnable;

    public Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        mRunnable = () -> {
            Intent intent = getIntent();
            Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
            if (intent != null) {
                // Only the extras are copied, not the action, so MainActivity.filterIntent sees no
                // action on this path.
                mainIntent.putExtras(intent);
            }
            startActivity(mainIntent);
            overridePendingTransition(R.anim.anim_opening, R.anim.anim_closing);
            finish();
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, TIME_SPLASH); // 1 second
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable keeps MainActivity from opening while this screen is not
        // in the foreground.
        mHandler.removeCallbacks(mRunnable);
        mHandler = null;
    }
}
