/*
 * Supplies the rows of a widget's hourly list; the daily subclass reuses it by overriding
 * isHourly. Each factory keeps its widget id and mode fixed. Every onDataSetChanged rebuilds the
 * rows from the widget's current place, units and page, which getCount and getViewAt then read.
 */
package com.brisatix.weather.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.brisatix.weather.database.ApplicationModules;
import com.brisatix.weather.models.Weather;
import com.brisatix.weather.utils.WeatherUtils;
import com.brisatix.weather.widgets.WidgetSettings;
import com.huynhjame.weather.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetHourlyService extends RemoteViewsService {

    boolean isHourly() {
        return true;
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        boolean hourly = isHourly();
        Context context = this;
        // Rows are built only in onDataSetChanged; until then the list is empty.
        List<RemoteViews> rows = new ArrayList<>();
        return new RemoteViewsFactory() {
            @Override
            public void onDataSetChanged() {
                // Clearing first means a place with no saved forecast shows an empty list rather
                // than the previous place's rows.
                rows.clear();
                Weather weather = ApplicationModules.getWeather(context, WidgetSettings.getAddressId(context, appWidgetId));
                if(weather == null)
                    return;

                boolean fahrenheit = WeatherUtils.isFahrenheit(context);
                String pattern = hourly ? (WeatherUtils.is12HourFormat(context) ? "h a" : "HH:mm") : "EEE";
                List<Weather.DataPoint> points = hourly ? weather.hourly : weather.daily;
                int size = hourly ? 6 : 4;
                // A page holds 6 hours or 4 days, and a widget id in the matching next set starts
                // at the second page.
                int first = (hourly ? WidgetSettings.hourlyNextIds : WidgetSettings.dailyNextIds).contains(String.valueOf(appWidgetId)) ? size : 0;
                // The size check cuts a page short: with 7 hourly points, the second page runs
                // only i = 6, giving one row.
                for(int i = first; i < first + size && i < points.size(); i++) {
                    Weather.DataPoint point = points.get(i);
                    RemoteViews row = new RemoteViews(getPackageName(), R.layout.item_weather);
                    // Forecast times are in seconds, and the pattern takes milliseconds.
                    row.setTextViewText(R.id.item_time, WeatherUtils.formatTime(point.time * 1000, pattern));
                    row.setImageViewResource(R.id.item_icon, WeatherUtils.getIconResource(point.icon));
                    // Hourly rows show one temperature, such as 77°; daily rows show the high and
                    // low, such as 90° / 75°. No unit letter is added.
                    row.setTextViewText(R.id.item_temperature, hourly ? WeatherUtils.roundTemperature(point.temperature, fahrenheit) + "°"
                            : WeatherUtils.roundTemperature(point.temperatureMax, fahrenheit) + "° / "
                            + WeatherUtils.roundTemperature(point.temperatureMin, fahrenheit) + "°");
                    rows.add(row);
                }
            }

            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public RemoteViews getViewAt(int position) {
                return rows.get(position);
            }

            @Override
            public RemoteViews getLoadingView() {
                // Null lets the host use its default loading view.
                return null;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public void onCreate() {
            }

            @Override
            public void onDestroy() {
            }
        };
    }
}
