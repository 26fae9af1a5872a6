/*
 * Formats milliseconds with a pattern via WeatherUtils.formatTime; the context is not used.
 */
package com.brisatix.weather.utils;

import android.content.Context;

public class DateFormatter {

    public static String formatDate(Context context, long millis, String pattern) {
        return WeatherUtils.formatTime(millis, pattern);
    }
}
