/*
 * Drives the refresh work that runs in the background and checks how it ends, what it saves and
 * broadcasts, and which notifications it posts. Each test seeds the saved report through
 * SchedulePreference, serves a report or a 404 through serve, starts work through
 * ScheduleReportInteractor, and then reads the state back from WorkManager by unique work name.
 * Notifications are read from the shadowed NotificationManager by id, and a tap on one is followed
 * through the next activity the application starts.
 */
package com.syridor.schedulereportsc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;
import com.syridor.schedulereportsc.models.ScheduleReport;
import com.syridor.schedulereportsc.ui.activity.MainActivity;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;
import com.syridor.schedulereportsc.utils.NotificationManagerSchedule;
import com.syridor.schedulereportsc.utils.SchedulePreference;
import com.syridor.schedulereportsc.widgets.ScheduleWidget;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTest {

    /**
     * Work is looked up under these names; if no work is listed under a name, work returns null
     * and the checks on it throw.
     */
    private static final String UNIQUE = "UPDATE_SCHEDULE_REPORT_WORKER_UNIQUE";

    private static final String PERIODIC = "UPDATE_SCHEDULE_REPORT_WORKER_PERIODIC";

    /** The unique work of that name: the one that has not ended, if a replaced one is still listed. */
    private WorkInfo work(String name) throws Exception {
        WorkInfo work = null;
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()) {
            // Ends with the last unfinished info, or with the first one listed when all have
            // finished, so a cancelled work followed by an ENQUEUED replacement yields the
            // replacement; an empty list yields null.
            if (work == null || !info.getState().isFinished()) {
                work = info;
            }
        }
        return work;
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /**
     * The flag is set before enqueuing so the check after the wait shows the worker cleared it; if
     * the work ends in another state, waitFor gives up after ten seconds and returns false.
     */
    private void runUniqueRefresh(WorkInfo.State end) throws Exception {
        ScheduleReportInteractor interactor = new ScheduleReportInteractor(app);
        interactor.setUpdating();
        interactor.startUniqueUpdateScheduleReportWorker();
        assertTrue(Start.waitFor(() -> {
            try {
                return work(UNIQUE).getState() == end;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed lookup becomes an
                // AssertionError that fails the wait.
                throw new AssertionError(e);
            }
        }));
        assertFalse(new ScheduleReportInteractor(app).isUpdating());
        // Only the latest broadcast is read, so the widget's data-changed broadcast must be the
        // last one sent when the work ends, on failure as well as on success.
        Intent changed = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(ConstantsSchedule.DATA_CHANGED, changed.getAction());
        assertEquals(ScheduleWidget.class.getName(), changed.getComponent().getClassName());
    }

    @Test
    public void workerSavesTheReportAndNotifiesANewLiveVersion() throws Exception {
        // The saved report differs from the served one only in its live version, so the refresh
        // sees a new live version and posts the patch-notes notification titled with the served
        // version.
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, sample().replace("3.18.2", "3.18.1"));
        serve(sample());
        runUniqueRefresh(WorkInfo.State.SUCCEEDED);
        ScheduleReport saved = new ScheduleReportInteractor(app).getScheduleReportFromData();
        assertEquals("3.18.2", saved.getData().schedules.star_citizen.live);
        assertNotNull(saved.getLastUpdate());
        assertEquals("Star Citizen 3.18.2 is live", notification(ConstantsSchedule.ID_NOTIF_PATCH_NOTES).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void sameLiveVersionPostsNoNotification() throws Exception {
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, sample());
        serve(sample());
        runUniqueRefresh(WorkInfo.State.SUCCEEDED);
        assertNull(notification(ConstantsSchedule.ID_NOTIF_PATCH_NOTES));
    }

    @Test
    public void failedFetchEndsTheWorkInFailure() throws Exception {
        // With no report served, the fetch gets a 404; the work fails, and the preference, never
        // written in this fresh process, stays null.
        serve(null);
        runUniqueRefresh(WorkInfo.State.FAILED);
        assertNull(SchedulePreference.getString(app, SchedulePreference.KEY_SCHEDULE_REPORT));
    }

    @Test
    public void periodicRefreshIsKeptUnlessForced() throws Exception {
        ScheduleReportInteractor interactor = new ScheduleReportInteractor(app);
        // Without force, existing periodic work is kept and its id stays the same; with force it
        // is replaced, so work finds a new unfinished id.
        interactor.startPeriodicUpdateScheduleReportWorker(false);
        UUID first = work(PERIODIC).getId();
        interactor.startPeriodicUpdateScheduleReportWorker(false);
        assertEquals(first, work(PERIODIC).getId());
        interactor.startPeriodicUpdateScheduleReportWorker(true);
        assertNotEquals(first, work(PERIODIC).getId());
    }

    @Test
    public void notificationsPostOnTheLiveChannelAndOpenTheMainScreen() throws Exception {
        // Both notifications use the same channel; patch notes opens MainActivity with the
        // patch-notes action, while the news opens it with no action.
        NotificationManagerSchedule.showPatchNotesNotif(app, "3.20");
        Notification patchNotes = notification(ConstantsSchedule.ID_NOTIF_PATCH_NOTES);
        assertEquals(ConstantsSchedule.CHANNEL_SC_LIVE_ID, patchNotes.getChannelId());
        assertEquals("Star Citizen 3.20 is live", patchNotes.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read the patch notes of 3.20", patchNotes.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        patchNotes.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ConstantsSchedule.INTENT_ACTION_PATCH_NOTES, opened.getAction());

        NotificationManagerSchedule.showUpdateAppNews(app, "Release", "Title", "Content");
        Notification news = notification(ConstantsSchedule.ID_NOTIF_UPDATE_APP_NEWS);
        assertEquals(ConstantsSchedule.CHANNEL_SC_LIVE_ID, news.getChannelId());
        assertEquals("Release", news.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Title", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Content", news.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        news.contentIntent.send();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(opened.getAction());
        assertEquals("Star Citizen live", app.getSystemService(NotificationManager.class).getNotificationChannel(ConstantsSchedule.CHANNEL_SC_LIVE_ID).getName());
    }

    @Test
    public void packageReplacedReschedulesAndPostsTheUpdateNews() throws Exception {
        // Periodic work is enqueued first so there is an id to compare; idling runs the receiver,
        // after which the id has changed, so the periodic work was replaced.
        new ScheduleReportInteractor(app).startPeriodicUpdateScheduleReportWorker(false);
        UUID before = work(PERIODIC).getId();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, work(PERIODIC).getId());
        Notification news = notification(ConstantsSchedule.ID_NOTIF_UPDATE_APP_NEWS);
        assertEquals("Schedule Report SC updated", news.extras.getString(Notification.EXTRA_TITLE));
    }
}
