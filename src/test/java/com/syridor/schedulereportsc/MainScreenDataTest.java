/*
 * Checks where the main screen takes its title and date line from: a fetched report, saved with a
 * stamp; the saved preference when the fetch fails or returns an error; or the defaults when
 * neither has data. Each test seeds the saved report, the server's answer or both, launches
 * through AppTest, and reads the saved JSON, the two TextViews and the latest toast.
 */
package com.syridor.schedulereportsc;

import com.google.gson.Gson;
import com.syridor.schedulereportsc.models.ScheduleReport;
import com.syridor.schedulereportsc.ui.activity.MainActivity;
import com.syridor.schedulereportsc.utils.SchedulePreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class MainScreenDataTest extends AppTest {

    /**
     * Its one next has only a released date and a title unlike the sample's, so a test can tell
     * this report from a fetched one.
     */
    private static final String SAVED = "{\"data\":{\"schedules\":{\"star_citizen\":{\"live\":\"3.17\",\"nexts\":[{\"name\":\"Saved next\",\"infos\":{\"released\":\"05/03/2020\"}}]}}},\"lastUpdate\":\"2020-03-05T14:30:00.000+0100\"}";

    private String saved() {
        return SchedulePreference.getString(app, SchedulePreference.KEY_SCHEDULE_REPORT);
    }

    @Test
    public void fetchedReportIsSavedWithItsStampAndShown() throws Exception {
        serve(sample());
        MainActivity main = launch();
        // The saved string is parsed back, so the checks cover what later reads of the preference
        // see.
        ScheduleReport stored = new Gson().fromJson(saved(), ScheduleReport.class);
        assertNotNull(stored.getLastUpdate());
        assertEquals("3.18.2", stored.getData().schedules.star_citizen.live);
        assertEquals("Alpha 3.19", main.title.getText().toString());
        assertEquals("Next public live: Mar 2023", main.datePublicLive.getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedReportShowsWhenNoServerAnswers() throws Exception {
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, SAVED);
        MainActivity main = launch();
        // With no server listening, the failed connection toasts No internet connection, while a
        // 404 below toasts a different message.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Saved next", main.title.getText().toString());
        assertEquals("Released on Mar 5, 2020", main.datePublicLive.getText().toString());
    }

    @Test
    public void httpErrorToastsTheRequestError() throws Exception {
        serve(null);
        launch();
        assertEquals("The schedule could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportWithAnErrorLeavesTheSavedReport() throws Exception {
        SchedulePreference.setString(app, SchedulePreference.KEY_SCHEDULE_REPORT, SAVED);
        serve("{\"error\":\"maintenance\"}");
        MainActivity main = launch();
        // A report carrying an error leaves the saved string unchanged, character for character.
        assertEquals(SAVED, saved());
        assertEquals("Saved next", main.title.getText().toString());
    }

    @Test
    public void reportWithAnErrorAndNothingSavedShowsTheDefaults() throws Exception {
        serve("{\"error\":\"maintenance\"}");
        MainActivity main = launch();
        assertEquals(null, saved());
        assertEquals("Schedule Report SC", main.title.getText().toString());
        assertEquals("Next public live: not announced", main.datePublicLive.getText().toString());
    }

    @Test
    public void dateLineFallsBackFromReleasedToEstimateToDefault() throws Exception {
        serve(sample());
        MainActivity main = launch();
        // The sample's estimate period is swapped for a released date, and the screen is redrawn
        // by calling the update methods, since assigning the field alone redraws nothing.
        main.scheduleReport = new Gson().fromJson(sample().replace("\"estimate_period\": \"03/2023\"", "\"released\": \"28/02/2023\""), ScheduleReport.class);
        main.updateDatePublicLive();
        assertEquals("Released on Feb 28, 2023", main.datePublicLive.getText().toString());
        // Removing the first two nexts leaves one with neither date, so the date line falls back
        // to not announced; with no nexts left, the title falls back to the default.
        main.scheduleReport.getData().schedules.star_citizen.nexts.remove(0);
        main.scheduleReport.getData().schedules.star_citizen.nexts.remove(0);
        main.updateDatePublicLive();
        main.updateTitle();
        assertEquals("Next public live: not announced", main.datePublicLive.getText().toString());
        assertEquals("Alpha 3.20", main.title.getText().toString());
        main.scheduleReport.getData().schedules.star_citizen.nexts.clear();
        main.updateTitle();
        assertEquals("Schedule Report SC", main.title.getText().toString());
    }
}
