/*
 * Converts between Calendar values and date strings, using either fixed patterns or the device's
 * preferred time and date formats. The parsing methods catch ParseException and print it instead
 * of throwing, so callers always get a value back.
 */
package com.syridor.schedulereportsc.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FormatHelper {


    /**
     * Parses day/month/year separated by slashes. On a ParseException, the Calendar created just
     * before parsing is returned untouched, so it holds the current time rather than null.
     */
    public static Calendar formatDateStringToCal(Context context, String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", context.getResources().getConfiguration().locale);
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            cal.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }

    /**
     * Writes the date, the time with milliseconds and a numeric zone offset such as +0100. This is
     * the same pattern formatStringToCal reads back.
     */
    public static String formatCalToString(Context context, Calendar calendar) {

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                context.getResources().getConfiguration().locale
        );
        return sdf.format(calendar.getTime());
    }

    public static Calendar formatStringToCal(Context context, String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", context.getResources().getConfiguration().locale);
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            cal.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal;
    }


    /**
     * Takes the pattern from the user's 12- or 24-hour setting through DateFormat.getTimeFormat,
     * but formats with the system locale rather than the context's locale.
     */
    public static String formatCalHoursToString(Context context, Calendar calendar) {
        String pattern = ((SimpleDateFormat) DateFormat.getTimeFormat(context)).toPattern();
        return new SimpleDateFormat(pattern, Resources.getSystem().getConfiguration().locale).format(calendar.getTime());
    }

    public static String formatCalDateMediumToString(Context context, Calendar calendar) {
        String pattern = ((SimpleDateFormat) DateFormat.getMediumDateFormat(context)).toPattern();
        return new SimpleDateFormat(pattern, Resources.getSystem().getConfiguration().locale).format(calendar.getTime());
    }

	/**
	 * Turns a two-digit month and year into an abbreviated month name and year. If parsing fails,
	 * the input string is returned unchanged.
	 */
	public static String formatMonthYearStringToReadableString(Context context, String date) {
		SimpleDateFormat format = new SimpleDateFormat("MM/yyyy", context.getResources().getConfiguration().locale);
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(date));
			SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", context.getResources().getConfiguration().locale);
			date = sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
