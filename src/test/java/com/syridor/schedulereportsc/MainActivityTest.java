/*
 * Covers the main screen's behaviour beyond the report it shows: the WebView's loads and progress
 * bar, the buttons that switch pages or open a browser, the tutorial pager, exiting on back, and
 * losing and regaining the connection. Most tests launch through AppTest.launch, which waits for
 * both refreshes to end, so toasts and reloads checked afterwards come from the test's own steps.
 * The WebView is read through its Robolectric shadow, which records loads and reloads without
 * fetching pages.
 */
package com.syridor.schedulereportsc;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syridor.schedulereportsc.ui.activity.MainActivity;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;
import com.syridor.schedulereportsc.utils.SchedulePreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private static ShadowWebView web(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webview));
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    @Test
    public void webViewFollowsThePageAndTheButtons() throws Exception {
        // No report is served yet, so this launch's refresh fails and the patch notes button below
        // has no report to open.
        MainActivity main = launch();
        ShadowWebView web = web(main);
        assertEquals("https://robertsspaceindustries.com/roadmap/release-view", web.getLastLoadedUrl());

        // The shadow runs no page, so the client's callbacks are called by hand; idling the looper
        // lets any posted or delayed visibility change run before each check.
        web.getWebViewClient().onPageStarted((WebView) main.findViewById(R.id.webview), web.getLastLoadedUrl(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        web.getWebViewClient().onPageFinished((WebView) main.findViewById(R.id.webview), web.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, main.progressBar.getVisibility());

        click(main, R.id.btn_patch_notes);
        assertEquals("No patch notes yet", ShadowToast.getTextOfLatestToast());

        // The server starts only now; the refresh button reloads the WebView once and fetches the
        // report, and once it has arrived, patch notes opens the sample's patch-notes URL.
        serve(sample());
        click(main, R.id.btn_refresh);
        assertEquals(1, web.getReloadInvocations());
        assertTrue(Start.waitFor(() -> main.scheduleReport.getData() != null));
        click(main, R.id.btn_patch_notes);
        assertEquals("https://patch-notes.example/3.18.2", web.getLastLoadedUrl());

        click(main, R.id.btn_schedule);
        assertEquals(BuildConfig.HOST_SCHEDULE_RSI, web.getLastLoadedUrl());
        // The schedule button loads the URL in the view, while the browser button loads nothing
        // and starts an ACTION_VIEW intent with the same URL.
        click(main, R.id.btn_browser);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(BuildConfig.HOST_SCHEDULE_RSI, browser.getDataString());
    }

    @Test
    public void tutorialShowsFourPagesOnceThenIsRemembered() throws Exception {
        MainActivity main = launch();
        View tutorial = main.findViewById(R.id.tuto_layout);
        ViewPager pager = main.findViewById(R.id.view_pager_tuto);
        TextView button = main.findViewById(R.id.tuto_widget_button_next);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(4, pager.getAdapter().getCount());
        // Each Next moves one page, so after the third click the pager is on page 3, the last of
        // four, and the button reads Got it.
        for (int page = 1; page < 4; page++) {
            assertEquals("Next", button.getText().toString());
            button.performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Got it", button.getText().toString());
        button.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());

        // A second launch in the same process still finds the tutorial hidden, so the choice
        // outlives the activity.
        assertEquals(View.GONE, launch().findViewById(R.id.tuto_layout).getVisibility());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        MainActivity main = launch();
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the next press counts as a first press again: it toasts, bringing the
        // count to two, and does not finish; the press right after it finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineAtResumeWarnsAndTheComingConnectionReloads() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The activity is built directly, without the splash; the network info is kept so it can
        // be restored, and pausing then resuming makes the screen check the connection again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        refreshed(controller.get());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().connected);

        serve(sample());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network and broadcasting the change makes the screen reload the WebView
        // once and fetch the report that is now being served.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(Start.waitFor(() -> controller.get().scheduleReport.getData() != null));
        assertTrue(controller.get().connected);
        assertEquals(1, web(controller.get()).getReloadInvocations());
    }

    @Test
    public void patchNotesIntentLoadsTheSavedPatchNotes() throws Exception {
        // The report is saved before the activity starts, so the patch-notes action finds its URL
        // both in onCreate and in onNewIntent.
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, sample());
        Intent patchNotes = new Intent(app, MainActivity.class).setAction(ConstantsSchedule.INTENT_ACTION_PATCH_NOTES);
        MainActivity started = Robolectric.buildActivity(MainActivity.class, patchNotes).setup().get();
        assertEquals("https://patch-notes.example/3.18.2", web(started).getLastLoadedUrl());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(BuildConfig.HOST_SCHEDULE_RSI, web(controller.get()).getLastLoadedUrl());
        controller.newIntent(patchNotes);
        assertEquals("https://patch-notes.example/3.18.2", web(controller.get()).getLastLoadedUrl());
        // Lets the launch's refreshes end before the saved report is replaced below, so the last
        // two intents read only what the test wrote.
        refreshed(controller.get());

        // a saved report without Star Citizen's schedule, or none at all, leaves the page as it is
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, "{\"data\": {\"schedules\": {}}}");
        controller.newIntent(patchNotes);
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, null);
        controller.newIntent(patchNotes);
        assertEquals("https://patch-notes.example/3.18.2", web(controller.get()).getLastLoadedUrl());
    }
}
