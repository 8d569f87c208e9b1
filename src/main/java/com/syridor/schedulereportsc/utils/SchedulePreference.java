/*
 * Thin static wrappers over the app's default SharedPreferences, plus the key names stored there.
 * Each setter writes with commit(), so the value is on disk before the call returns, and the
 * calling thread blocks until then.
 */
package com.syridor.schedulereportsc.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SchedulePreference {

    public static final String KEY_CURRENT_NEXT = "KEY_CURRENT_NEXT_V2";
    public static final String KEY_SCHEDULE_REPORT = "KEY_SCHEDULE_REPORT_V3";
    public static final String KEY_TYPE_SCHEDULE = "KEY_TYPE_SCHEDULE_V2";
    public static final String KEY_TUTO_HIDE = "KEY_TUTO_HIDE_V2";
    public static final String KEY_IS_UPDATING = "KEY_IS_UPDATING_V2";

    /**
     * Each call fetches the default preferences for the given context again; this class keeps no
     * reference of its own.
     */
    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        return get(context).edit();
    }
	/**
	 * Returns null when the key was never set.
	 */
	public static String getString(Context context, String key){
		return SchedulePreference.get(context).getString(key, null);
	}
	/**
	 * commit() returns whether the write succeeded; that result is not passed back to the caller.
	 */
	public static void setString(Context context, String key, String value){
		SchedulePreference.getEditor(context).putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue){
		return SchedulePreference.get(context).getBoolean(key, defaultValue);
	}
	public static void setBoolean(Context context, String key, boolean value){
		SchedulePreference.getEditor(context).putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue){
		return SchedulePreference.get(context).getInt(key, defaultValue);
	}
	public static void setInt(Context context, String key, int value){
		SchedulePreference.getEditor(context).putInt(key, value).commit();
	}
}
