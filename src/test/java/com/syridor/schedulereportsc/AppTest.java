package com.syridor.schedulereportsc;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.sun.net.httpserver.HttpServer;
import com.syridor.schedulereportsc.models.UIScheduleReportModel;
import com.syridor.schedulereportsc.ui.activity.MainActivity;
import com.syridor.schedulereportsc.ui.viewmodel.ScheduleReportViewModel;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;

import dataserver.DataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test starts the app's process anew, with the data server's stand-in at HOST_DATA. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;

    protected Path report;

    private HttpServer server;

    private Throwable crash;

    @Before
    public void newProcess() throws Exception {
        // Android starts a new process: the libraries' singletons would outlive the test's
        // application inside one JVM
        clear(AppInitializer.class, "sInstance");
        clear(ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        Start.createDeclaredProviders();
        app = RuntimeEnvironment.getApplication();
        // On Android an exception on the main thread ends the app
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash = e);
        report = folder.getRoot().toPath().resolve("report.json");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() throws Throwable {
        if (server != null) {
            server.stop(0);
        }
        if (crash != null) {
            throw crash;
        }
    }

    /** Serves json as the report, or a 404 while json is null. */
    protected void serve(String json) throws Exception {
        if (json != null) {
            Files.writeString(report, json);
        }
        server = DataServer.start(report, URI.create(BuildConfig.HOST_DATA).getPort());
    }

    /**
     * Launches the app and waits until its two refreshes have ended: the main screen's and the
     * periodic worker's first run.
     */
    protected MainActivity launch() throws Exception {
        return refreshed(Start.launch());
    }

    protected MainActivity refreshed(MainActivity main) throws Exception {
        LiveData<UIScheduleReportModel> model = new ViewModelProvider(main).get(ScheduleReportViewModel.class).getUIScheduleReportModelLiveData();
        assertTrue(Start.waitFor(() -> model.getValue() != null && dataChanged() >= 2));
        return main;
    }

    /** How many times the data has changed for the widget. */
    protected long dataChanged() {
        return shadowOf(app).getBroadcastIntents().stream().filter(intent -> ConstantsSchedule.DATA_CHANGED.equals(intent.getAction())).count();
    }

    protected static String sample() throws Exception {
        return Files.readString(Paths.get("stubs/server/schedule-report.json"));
    }
}
