/*
 * Posts app notifications on a single channel, each opening MainActivity when tapped. The public
 * methods build the title and text and choose a notification ID and a PendingIntent. They pass
 * these to the private showNotification, which first ensures the channel exists on Android O and
 * later, then builds and posts the notification. Because the channel is created on every post,
 * callers need no setup step beforehand.
 */
package com.syridor.schedulereportsc.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.ui.activity.MainActivity;

import static com.syridor.schedulereportsc.utils.ConstantsSchedule.CHANNEL_SC_LIVE_ID;
import static com.syridor.schedulereportsc.utils.ConstantsSchedule.ID_NOTIF_PATCH_NOTES;
import static com.syridor.schedulereportsc.utils.ConstantsSchedule.ID_NOTIF_UPDATE_APP_NEWS;
import static com.syridor.schedulereportsc.utils.ConstantsSchedule.INTENT_ACTION_PATCH_NOTES;
import static com.syridor.schedulereportsc.utils.ConstantsSchedule.REQUEST_CODE_PATCH_NOTES;
import static com.syridor.schedulereportsc.utils.ConstantsSchedule.REQUEST_CODE_UPDATE_APP_NEWS;

public class NotificationManagerSchedule {

    /**
     * Title and content both come from string resources, with the version inserted into each.
     */
    public static void showPatchNotesNotif(Context context, String version) {

        String title = context.getString(R.string.notif_sc_live_title, version);
        String content = context.getString(R.string.notif_sc_live_content, version);

        showNotification(
                context,
                title,
                content,
                CHANNEL_SC_LIVE_ID,
                createPendingIntentPatchNote(context),
                ID_NOTIF_PATCH_NOTES
        );

    }

    /**
     * The arguments shift by one place: release becomes the notification title, title becomes the
     * collapsed text, and content becomes the expanded big-text body.
     */
    public static void showUpdateAppNews(Context context, String release, String title, String content) {
        showNotification(context, release, title, content, CHANNEL_SC_LIVE_ID, createPendingIntentUpdateNews(context), ID_NOTIF_UPDATE_APP_NEWS);
    }

    /**
     * Uses the same text for both the collapsed line and the expanded body.
     */
    private static void showNotification(Context context, String title, String content, String channelId, PendingIntent pendingIntent, int id_notif) {
        showNotification(context, title, content, content, channelId, pendingIntent, id_notif);
    }

    private static void showNotification(Context context,
                                         String title,
                                         String content,
                                         String contentBigText,
                                         String channelId,
                                         PendingIntent pendingIntent,
                                         int id_notif) {
        createNotificationChannel(context);

        // The large icon is decoded from a drawable on each call. Auto-cancel removes the
        // notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notif_white)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_notif))
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentBigText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        // With a null PendingIntent the notification is still posted, but tapping it opens
        // nothing.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Reusing id_notif replaces any notification already shown under that ID instead of adding
        // another.
        notificationManager.notify(id_notif, builder.build());

    }

    /**
     * The action lets MainActivity tell a patch-notes tap apart from other launches.
     * FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an instance already on top instead of
     * stacking a new one. FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent rather
     * than creating another.
     */
    private static PendingIntent createPendingIntentPatchNote(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(INTENT_ACTION_PATCH_NOTES);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(
                context,
                REQUEST_CODE_PATCH_NOTES,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * This intent carries no action, so MainActivity receives it like an ordinary launch. Its own
     * request code keeps it apart from the patch-notes PendingIntent.
     */
    private static PendingIntent createPendingIntentUpdateNews(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(
                context,
                REQUEST_CODE_UPDATE_APP_NEWS,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creating a channel whose ID already exists does not add a second channel, so repeating this
     * before each notification still leaves one channel.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.notif_channel_sc_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_SC_LIVE_ID, name, importance);
            channel.setDescription(context.getString(R.string.notif_channel_sc_live_description));
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
