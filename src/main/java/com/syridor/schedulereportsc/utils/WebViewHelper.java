/*
 * Sets up a WebView that shows one of two schedule pages and drives a progress bar from the page
 * load. The constructor configures the view, builds the URL from build-time hosts and starts
 * loading. The page callbacks then start and stop a Handler loop that copies the WebView's load
 * progress into the bar every 250 ms. Lifecycle methods forward activity events to the WebView,
 * and onPause also stops the loop.
 */
package com.syridor.schedulereportsc.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.syridor.schedulereportsc.BuildConfig;
import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.interfaces.WebViewHelperInterface;
import com.syridor.schedulereportsc.ui.activity.MainActivity;

import im.delight.android.webview.AdvancedWebView;

import java.util.concurrent.TimeUnit;

public class WebViewHelper implements AdvancedWebView.Listener, WebViewHelperInterface {
    private final String TAG = "WebViewHelper";
    private MainActivity mainActivity;
    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private String url = "";
    /**
     * Equals 250 milliseconds, the delay between progress bar updates.
     */
    private final long TIME_REFRESH_PROGRESS_BAR = TimeUnit.MILLISECONDS.toMillis(250);
    /**
     * Non-null only while a progress loop runs. The runnable reschedules itself only while this is
     * set, so nulling it ends the loop.
     */
    public Handler handler;
    public Runnable runnable;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;

    public WebViewHelper(MainActivity activity, AdvancedWebView webView, int type) {
        mainActivity = activity;
        this.webView = webView;
        progressBar = activity.findViewById(R.id.progressbar);
        this.webView.setWebChromeClient(new WebChromeClient());
        // Registers this helper to receive the page callbacks below.
        this.webView.setListener(mainActivity, this);
        this.webView.setDesktopMode(false);
        this.webView.setCookiesEnabled(true);
        this.webView.setThirdPartyCookiesEnabled(true);

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // The URL is the shared host plus a path chosen by type: TYPE_SQUADRON_42 appends
        // HOST_SCHEDULE_RSI_SQUADRON_42, and any other value appends
        // HOST_SCHEDULE_RSI_STAR_CITIZEN.
        url = BuildConfig.HOST_SCHEDULE_RSI;

        if (type == ConstantsSchedule.TYPE_SQUADRON_42) {
            url += BuildConfig.HOST_SCHEDULE_RSI_SQUADRON_42;
        } else {
            url += BuildConfig.HOST_SCHEDULE_RSI_STAR_CITIZEN;
        }

        setUrl(url);
        startUrl();

        // Each run copies the current progress, then posts itself again 250 ms later for as long
        // as handler is non-null.
        runnable = () -> {
            refreshProgressBar();
            if (handler != null) {
                handler.postDelayed(runnable, TIME_REFRESH_PROGRESS_BAR);
            }
        };

    }

    public void setDesktopMode(boolean desktopMode){
        webView.setDesktopMode(desktopMode);
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Does nothing when url is null, so after setUrl(null) nothing loads until a new URL is set.
     */
    public void startUrl() {
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        webView.reload();
    }

    /**
     * The animated setProgress overload exists only from Android N; older versions jump straight
     * to the value.
     */
    private void refreshProgressBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(webView.getProgress(), true);
        } else {
            progressBar.setProgress(webView.getProgress());
        }
    }

    /**
     * Removes pending runs before dropping the Handler, so no queued tick fires after the loop is
     * stopped.
     */
    private void clearHandler() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = null;
    }

    /**
     * Resets the bar to zero and fades it in. It clears any earlier loop before starting a new
     * one, so only one loop posts updates even when pages start back to back.
     */
    private void startRefreshProgressBar() {
        progressBar.setProgress(0);
        Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.anim_display_progressbar);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(animation);
        clearHandler();
        handler = new Handler();
        handler.postDelayed(runnable, TIME_REFRESH_PROGRESS_BAR);
    }

    /**
     * The bar is set to GONE only when the hide animation ends, but the loop is cleared at once.
     */
    private void stopRefreshProgressBar() {
        Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.anim_hide_progressbar);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        progressBar.startAnimation(animation);
        clearHandler();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        startRefreshProgressBar();
    }

    @Override
    public void onPageFinished(String url) {
        Log.d(TAG, "URL : "+webView.getUrl());
        Log.d(TAG, "onPageFinished");
        stopRefreshProgressBar();
    }

    /**
     * An error is handled like a finished load: the bar is hidden and the loop stops.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        Log.d(TAG, "URL : "+webView.getUrl());
        Log.d(TAG, "onPageError");
        stopRefreshProgressBar();
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

	}

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    /**
     * Stops the progress loop before pausing the view. onResume does not restart it, so the bar
     * stays hidden until the next page starts.
     */
    @Override
    public void onPause() {
        stopRefreshProgressBar();
        webView.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
    }


}
