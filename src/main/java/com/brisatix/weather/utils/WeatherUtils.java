/*
 * Unit conversions, labels and widget refresh helpers shared by the widgets and their services.
 * The conversions take the forecast's miles per hour and Fahrenheit. Unit and time format choices
 * come from shared preferences, and refreshWidgets asks every placed hourly widget to redraw.
 */
package com.brisatix.weather.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.brisatix.weather.widgets.hourly.HourlyWeatherWidgetProvider;
import com.huynhjame.weather.R;
import com.utility.SharedPreference;

public class WeatherUtils {

    /**
     * Each wind conversion multiplies miles per hour: 10 mph gives about 16.09 km/h, 4.47 m/s,
     * 8.69 knots and 14.67 ft/s.
     */
    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMs(double mph) {
        return mph * 0.44704;
    }

    public static double toKnot(double mph) {
        return mph * 0.868976;
    }

    public static double toFts(double mph) {
        return mph * 5280 / 3600;
    }

    public static long roundTemperature(double fahrenheit, boolean inFahrenheit) {
        // Celsius is (F - 32) * 5 / 9 before rounding: 86 gives 30, and 33 gives 0.56, which
        // rounds to 1.
        return Math.round(inFahrenheit ? fahrenheit : (fahrenheit - 32) * 5 / 9);
    }

    public static String formatTime(long millis, String pattern) {
        return DateFormat.format(pattern, millis).toString();
    }

    public static int getIconResource(String icon) {
        // String.valueOf turns a null icon into "null", which falls to the cloudy default instead
        // of making the switch throw.
        switch(String.valueOf(icon)) {
            case "clear-day": return R.drawable.clear_day;
            case "clear-night": return R.drawable.clear_night;
            case "rain": return R.drawable.rain;
            case "snow": return R.drawable.snow;
            case "wind": return R.drawable.wind;
            case "fog": return R.drawable.fog;
            default: return R.drawable.cloudy;
        }
    }

    public static boolean is12HourFormat(Context context) {
        // An unset or empty setting follows the device's 12/24-hour choice; any stored value other
        // than "12h" means 24 hours.
        String timeFormat = SharedPreference.getString(context, "TIME_FORMAT", "");
        if(timeFormat.isEmpty())
            return !DateFormat.is24HourFormat(context);
        return timeFormat.equals("12h");
    }

    public static boolean isFahrenheit(Context context) {
        return SharedPreference.getString(context, "TEMPERATURE_UNIT", "C").equals("F");
    }

    public static void refreshWidgets(Context context) {
        ComponentName provider = new ComponentName(context, HourlyWeatherWidgetProvider.class);
        updateWidget(context, AppWidgetManager.getInstance(context).getAppWidgetIds(provider));
    }

    public static void updateWidget(Context context, int... appWidgetIds) {
        // The broadcast names the provider class, so only that receiver gets the update for these
        // ids.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, HourlyWeatherWidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }
}
