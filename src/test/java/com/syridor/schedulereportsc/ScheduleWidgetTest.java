/*
 * Checks the home-screen widget that ScheduleWidget draws from the saved report: its texts and
 * visibilities, paging through the upcoming releases with the arrows, the type switch, open and
 * refresh taps, and the broadcasts that start refresh work. The report is written before each
 * widget is created through ShadowAppWidgetManager, so its first drawing reads that report. Taps
 * click the view and then idle the main looper so what they send is handled before the checks.
 * Refresh state is read from WorkManager's unique work and from the updating preference.
 */
package com.syridor.schedulereportsc;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;
import com.syridor.schedulereportsc.ui.activity.SplashScreenActivity;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;
import com.syridor.schedulereportsc.utils.SchedulePreference;
import com.syridor.schedulereportsc.widgets.ScheduleWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScheduleWidgetTest extends AppTest {

    /** A data server that takes the request and does not answer yet, so a refresh stays under way. */
    private ServerSocket silentServer;

    private ShadowAppWidgetManager widgets;

    private int id;

    private ScheduleReportInteractor interactor;

    @Before
    public void addWidgetHost() throws IOException {
        // Binds the data port on loopback and never accepts, so connections wait in the backlog of
        // 50 and any fetch stays under way instead of ending and redrawing the widget mid-test.
        silentServer = new ServerSocket(URI.create(BuildConfig.HOST_DATA).getPort(), 50, InetAddress.getLoopbackAddress());
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        interactor = new ScheduleReportInteractor(app);
    }

    @After
    public void closeServer() throws IOException {
        silentServer.close();
    }

    /**
     * Each call creates a new widget and replaces id, so text, visibility and click all follow the
     * newest one; a null report clears the preference.
     */
    private void addWidget(String report) {
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, report);
        id = widgets.createWidget(ScheduleWidget.class, R.layout.widget_schedule);
    }

    private String text(int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    private int visibility(int view) {
        return widgets.getViewFor(id).findViewById(view).getVisibility();
    }

    private void click(int view) {
        widgets.getViewFor(id).findViewById(view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(app, ScheduleWidget.class).setAction(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean refreshStarted() throws Exception {
        // True only once a refresh has enqueued both the unique and the periodic work.
        return !WorkManager.getInstance(app).getWorkInfosForUniqueWork("UPDATE_SCHEDULE_REPORT_WORKER_UNIQUE").get().isEmpty()
                && !WorkManager.getInstance(app).getWorkInfosForUniqueWork("UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC").get().isEmpty();
    }

    /** Forgets the refreshes under way, and their flag. */
    private void forgetRefreshes() throws Exception {
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        // Pruning drops the cancelled records, so refreshStarted reads empty lists until a new
        // refresh is enqueued.
        WorkManager.getInstance(app).pruneWork().getResult().get();
        SchedulePreference.setBoolean(app, SchedulePreference.KEY_IS_UPDATING, false);
    }

    @Test
    public void showsTheCurrentNextOfTheSavedReport() throws Exception {
        // The flag is set before the widget is created, so its first drawing shows the updating
        // view and hides the update button.
        interactor.setUpdating();
        // The stamp is inserted after the first brace; only the text before the time is checked.
        addWidget(sample().replaceFirst("\\{", "{\"lastUpdate\": \"2023-03-15T12:00:00.000+0000\","));
        assertEquals("Star Citizen", text(R.id.widget_txt_type_schedule));
        assertEquals("Live: 3.18.2", text(R.id.widget_schedule_public_live));
        assertEquals("Alpha 3.19", text(R.id.widget_schedule_title));
        assertEquals("Status: Committed", text(R.id.widget_schedule_title_status));
        assertEquals("PTU: 3.19.0", text(R.id.widget_schedule_sc_ptu));
        assertTrue(text(R.id.widget_schedule_last_update).startsWith("Updated 15 Mar at "));
        assertEquals(View.VISIBLE, visibility(R.id.widget_schedule_updating));
        assertEquals(View.GONE, visibility(R.id.widget_schedule_btn_update));
        // At index 0 the back arrow is INVISIBLE, keeping its space, while the next arrow shows.
        assertEquals(View.INVISIBLE, visibility(R.id.widget_arrow_back));
        assertEquals(View.VISIBLE, visibility(R.id.widget_arrow_next));
        assertEquals("Next public live: Mar 2023", text(R.id.widget_schedule_sc_next_public_live));
        assertEquals("Gameplay: 2 released, 5 committed of 6\nShips and vehicles: 3 released", text(R.id.widget_schedule_features_status));
        assertEquals(View.VISIBLE, visibility(R.id.widget_schedule_features_status));
    }

    @Test
    public void promptsWithoutReportAndShowsThePlaceholderForSquadron42() throws Exception {
        // No report and a report without schedules both prompt; schedules without this type show
        // the live version as unknown.
        addWidget(null);
        assertEquals("Tap here to start", text(R.id.widget_schedule_title));
        assertEquals(View.GONE, visibility(R.id.widget_schedule_sc_next_public_live));
        addWidget("{\"data\": {}}");
        assertEquals("Tap here to start", text(R.id.widget_schedule_title));
        addWidget("{\"data\": {\"schedules\": {}}}");
        assertEquals("Live: unknown", text(R.id.widget_schedule_public_live));

        addWidget(sample());
        // The sample has no schedule for the second type, so the placeholder shows, with the PTU
        // and features hidden and no next arrow.
        click(R.id.widget_type_schedule);
        assertEquals("Squadron 42", text(R.id.widget_txt_type_schedule));
        assertEquals("No schedule for Squadron 42 yet", text(R.id.widget_schedule_title));
        assertEquals("-", text(R.id.widget_schedule_last_update));
        assertEquals(View.GONE, visibility(R.id.widget_schedule_sc_ptu));
        assertEquals(View.INVISIBLE, visibility(R.id.widget_arrow_next));
        assertEquals(View.GONE, visibility(R.id.widget_schedule_features_status));
    }

    @Test
    public void arrowsPageThroughTheNextsAndAnIndexPastTheEndGoesBackToZero() throws Exception {
        addWidget(sample());
        // The sample's nexts are in index order 3.19, 3.18 and 3.20; at index 2, the last, the
        // next arrow turns INVISIBLE, and a next without features hides the features line.
        click(R.id.widget_arrow_next);
        assertEquals("Alpha 3.18", text(R.id.widget_schedule_title));
        assertEquals(View.VISIBLE, visibility(R.id.widget_arrow_back));
        assertEquals("Released on Jan 12, 2023", text(R.id.widget_schedule_sc_next_public_live));
        assertEquals("Locations: 4 released", text(R.id.widget_schedule_features_status));
        click(R.id.widget_arrow_next);
        assertEquals("Alpha 3.20", text(R.id.widget_schedule_title));
        assertEquals("Status: Tentative", text(R.id.widget_schedule_title_status));
        assertEquals(View.INVISIBLE, visibility(R.id.widget_arrow_next));
        assertEquals("Next public live: not announced", text(R.id.widget_schedule_sc_next_public_live));
        assertEquals(View.GONE, visibility(R.id.widget_schedule_features_status));
        click(R.id.widget_arrow_back);
        assertEquals("Alpha 3.18", text(R.id.widget_schedule_title));

        forgetRefreshes();
        // Index 3 is one past the last of three nexts; the redraw falls back to index 0 and stores
        // it, and with the flag cleared the update button shows.
        interactor.setCurrentNext(3);
        broadcast(ConstantsSchedule.DATA_CHANGED);
        assertEquals("Alpha 3.19", text(R.id.widget_schedule_title));
        assertEquals(View.VISIBLE, visibility(R.id.widget_schedule_btn_update));
        assertEquals(View.GONE, visibility(R.id.widget_schedule_updating));
        assertEquals(0, new ScheduleReportInteractor(app).getCurrentNext());
    }

    @Test
    public void switchingTypeOpeningAndRefreshing() throws Exception {
        addWidget(sample());
        click(R.id.widget_arrow_next);
        // Switching type stores type 1 and resets the index to 0, so switching back shows the
        // first next, not the second that was shown before.
        click(R.id.widget_type_schedule);
        assertEquals(1, new ScheduleReportInteractor(app).getTypeSchedule());
        assertEquals(0, new ScheduleReportInteractor(app).getCurrentNext());
        click(R.id.widget_type_schedule);
        assertEquals("Alpha 3.19", text(R.id.widget_schedule_title));

        click(R.id.widget_schedule_layout_open_activity);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from type 0, the type shown after
        // switching back.
        assertEquals(0, opened.getIntExtra(ConstantsSchedule.INTENT_TYPE_SCHEDULE, -1));

        forgetRefreshes();
        assertFalse(refreshStarted());
        // The refresh tap enqueues both works and sets the flag, and the widget shows the updating
        // view at once.
        click(R.id.widget_schedule_layout_update);
        assertTrue(refreshStarted());
        assertTrue(new ScheduleReportInteractor(app).isUpdating());
        assertEquals(View.VISIBLE, visibility(R.id.widget_schedule_updating));
    }

    @Test
    public void updatingRedrawsAndRefreshesAndEnablingRefreshes() throws Exception {
        addWidget(sample());
        forgetRefreshes();
        interactor.setCurrentNext(1);
        // An update broadcast starts a refresh and redraws at the stored index 1; an enabled
        // broadcast starts a refresh and sets the updating flag.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        assertTrue(refreshStarted());
        assertEquals("Alpha 3.18", text(R.id.widget_schedule_title));

        forgetRefreshes();
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertTrue(refreshStarted());
        assertTrue(new ScheduleReportInteractor(app).isUpdating());
    }
}
