/*
 * On each received broadcast, restarts the periodic schedule-report worker through
 * ScheduleReportInteractor. It also shows an update-news notification when the app's version name
 * equals the version_to_notif string resource.
 */
package com.syridor.schedulereportsc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syridor.schedulereportsc.BuildConfig;
import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;
import com.syridor.schedulereportsc.utils.NotificationManagerSchedule;

public class UpdateAppReceiver extends BroadcastReceiver {

    public static final String TAG = UpdateAppReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: Update APK");
        new ScheduleReportInteractor(context).startPeriodicUpdateScheduleReportWorker(true);
        // The notification appears only for the build whose VERSION_NAME (for example 5.0.1) is
        // written in version_to_notif; every other version stays silent.
        if (BuildConfig.VERSION_NAME.equals(context.getString(R.string.version_to_notif))) {
            NotificationManagerSchedule.showUpdateAppNews(context, context.getString(R.string.notif_title_update_app), context.getString(R.string.notif_content_update_app), context.getString(R.string.notif_bigcontent_update_app));
        }
    }
}
