package com.syridor.schedulereportsc;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.syridor.schedulereportsc.ui.activity.MainActivity;
import com.syridor.schedulereportsc.ui.activity.SplashScreenActivity;

import dataserver.DataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: serves a report file with the data server's stand-in
 * (stubs/server) at BuildConfig.HOST_DATA, starts the app in its host, Robolectric, as Android's
 * launcher does, and prints what the main screen shows once the data has come.
 * Run: mvn -q test -Dtest=Start [-Dreport=REPORT.json]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Creates the content providers that the manifest declares, as Android does when the app's
     * process starts.
     */
    public static void createDeclaredProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /** Runs the main looper until done holds, for ten seconds at most; tells whether it held. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    /** Launches the app from its launcher intent and returns the main screen the splash opens. */
    public static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreenActivity.TIME_SPLASH));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void start() throws Exception {
        String report = System.getProperty("report", "stubs/server/schedule-report.json");
        HttpServer server = DataServer.start(Paths.get(report), URI.create(BuildConfig.HOST_DATA).getPort());
        try {
            createDeclaredProviders();
            MainActivity main = launch();
            waitFor(() -> main.scheduleReport.getLastUpdate() != null || ShadowToast.getLatestToast() != null);
            System.out.println("report:    " + report + " served at " + BuildConfig.HOST_DATA);
            System.out.println("title:     " + main.title.getText());
            System.out.println("date line: " + main.datePublicLive.getText());
            System.out.println("web view:  " + ((WebView) main.findViewById(R.id.webview)).getUrl());
            System.out.println("toast:     " + ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
