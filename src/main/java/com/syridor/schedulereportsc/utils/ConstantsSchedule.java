/*
 * Shared constants for schedule type selection, the notification channel and IDs, and
 * PendingIntent request codes.
 */
package com.syridor.schedulereportsc.utils;

public class ConstantsSchedule {

    /**
     * WebViewHelper checks only for TYPE_SQUADRON_42; any other type value selects the other
     * schedule URL.
     */
    public static final int TYPE_STAR_CITIZEN = 0;
    public static final int TYPE_SQUADRON_42 = 1;

    public static final String INTENT_TYPE_SCHEDULE = "INTENT_TYPE_SCHEDULE";


    public static final String DATA_CHANGED = "com.devmobtw.games.utils.schedulereportsc.DATA_CHANGED";
    public static final String INTENT_ACTION_PATCH_NOTES = "com.syridor.schedulereportsc.INTENT_ACTION_PATCH_NOTES";
    public static final int REQUEST_CODE_PATCH_NOTES = 1;
    public static final int REQUEST_CODE_UPDATE_APP_NEWS = 2;
    /**
     * The two notification IDs differ, so both notifications can be shown at once; posting again
     * under the same ID replaces the earlier one.
     */
    public static final int ID_NOTIF_PATCH_NOTES = 2942;
    public static final String CHANNEL_SC_LIVE_ID = "CHANNEL_SC_LIVE";
    public static final int ID_NOTIF_UPDATE_APP_NEWS = 2949;
}
