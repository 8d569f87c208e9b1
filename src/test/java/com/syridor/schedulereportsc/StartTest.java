/*
 * Robolectric tests check that the splash screen, started from the launcher intent, waits before
 * starting MainActivity with the launch extras, and starts nothing once paused. Each test advances
 * the main looper by hand with idleFor, so delayed posts run only when time is pushed forward.
 */
package com.syridor.schedulereportsc;

import android.content.Intent;
import android.os.Looper;

import com.syridor.schedulereportsc.ui.activity.MainActivity;
import com.syridor.schedulereportsc.ui.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensMainScreenWithTheLaunchExtrasAfterTheSplash() {
        assertTrue(app instanceof SchedulerApplication);
        // The package manager resolves the app's entry intent; the added extra must reappear on
        // MainActivity's intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("INTENT_TYPE_SCHEDULE", 1);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.TIME_SPLASH / 2));
        // peek leaves any queued intent in place, so the later getNextStartedActivity still sees
        // it.
        assertNull(shadow.peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.TIME_SPLASH / 2));
        Intent main = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("INTENT_TYPE_SCHEDULE", 0));
        assertEquals(R.anim.anim_opening, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.anim_closing, shadow.getPendingTransitionExitAnimationResourceId());
        assertTrue(splash.isFinishing());
        // Setting up MainActivity from the forwarded intent checks it starts with those extras.
        Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @Test
    public void leavingTheSplashEarlyCancelsTheJump() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause();
        // Five seconds of looper time runs any post delayed that long or less.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
