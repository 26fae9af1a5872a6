/*
 * Draws the hourly widget from stored settings and the saved forecast, leaving text blank where
 * there is no place or forecast. Button taps become action intents, and parts show or hide by
 * place count, expanded flag and height. The two lists are filled through bound remote adapters
 * that are told to reload. A place not yet downloaded in this process starts WidgetService.
 */
package com.brisatix.weather.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.brisatix.weather.database.ApplicationModules;
import com.brisatix.weather.models.Location.Address;
import com.brisatix.weather.models.Weather;
import com.brisatix.weather.service.WidgetService;
import com.brisatix.weather.utils.WeatherUtils;
import com.brisatix.weather.widgets.WidgetSettings;
import com.brisatix.weather.widgets.base.BaseWeatherWidgetProvider;
import com.huynhjame.weather.R;

public class HourlyWeatherWidgetProvider extends BaseWeatherWidgetProvider {

    @Override
    public int getRowCount() {
        // The inherited height checks depend on this count, as the tests' thresholds per row count
        // show.
        return 2;
    }

    @Override
    public Class getWidgetServiceClass() {
        return WidgetService.class;
    }

    @Override
    public void refreshWidget(Context context, int appWidgetId) {
        // Redraws a single widget through the normal update path.
        onUpdate(context, AppWidgetManager.getInstance(context), new int[] {appWidgetId});
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String address_id = WidgetSettings.getAddressId(context, appWidgetId);
        Address address = findAddress(context, address_id);
        Weather weather = ApplicationModules.getWeather(context, address_id);
        // With no saved forecast, getWeather gives null and every weather field below is left
        // blank.
        Weather.DataPoint currently = weather != null ? weather.currently : null;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly);

        views.setTextViewText(R.id.widget_address, address != null ? address.getFormatted_address() : "");
        views.setTextViewText(R.id.widget_date, buildDateLabel(context, "MMM d") + " "
                + WeatherUtils.formatTime(System.currentTimeMillis(), timeFormat.equals("12h") ? "h:mm a" : "HH:mm"));
        views.setTextViewText(R.id.widget_temperature, currently == null ? ""
                : WeatherUtils.roundTemperature(currently.temperature, temperatureUnit.equals("F")) + "°" + temperatureUnit);
        views.setTextViewText(R.id.widget_summary, currently != null ? currently.summary : "");
        views.setImageViewResource(R.id.widget_icon, currently != null ? getWeatherIcon(currently.summary, currently.icon) : 0);
        views.setTextViewText(R.id.widget_wind, currently != null ? formatWindSpeed(context, currently.windSpeed) : "");
        // Shows the refreshing label while any refresh for this widget is still pending in
        // refreshingIds.
        views.setTextViewText(R.id.widget_refresh,
                context.getString(WidgetSettings.refreshingIds.containsKey(appWidgetId) ? R.string.refreshing : R.string.refresh));
        // buttons and actions pair by index and must stay the same length; WidgetService checks
        // for the refresh string with this exact spelling.
        int[] buttons = {R.id.widget_previous, R.id.widget_next, R.id.widget_refresh, R.id.widget_hourly_next, R.id.widget_daily_next};
        String[] actions = {"com.example.weatherWIDGET_PREVIOUS", "com.example.weatherWIDGET_NEXT", "com.example.weatherWIDGET_REFRESH",
                "com.example.weather.WIDGET_HOURLY_NEXT", "com.example.weather.WIDGET_DAILY_NEXT"};
        for(int i = 0; i < buttons.length; i++)
            views.setOnClickPendingIntent(buttons[i], createActionIntent(context, appWidgetId, actions[i]));

        int[] parts = {R.id.widget_previous, R.id.widget_next, R.id.widget_hourly_list, R.id.widget_hourly_next,
                R.id.widget_daily_list, R.id.widget_daily_next, R.id.widget_date, R.id.widget_summary};
        // Pairs with parts by index: previous and next need saved places, and the hourly list
        // follows the expanded flag. The daily list follows the expanded height, the date the
        // extended height and the summary the row height.
        boolean[] shown = {addressCount > 0, addressCount > 0, WidgetSettings.isExpanded(context), WidgetSettings.isExpanded(context),
                isAtLeastExpandedHeight(context), isAtLeastExpandedHeight(context), hasExtendedHeight(context), isAtLeastRowHeight(context)};
        for(int i = 0; i < parts.length; i++)
            views.setViewVisibility(parts[i], shown[i] ? View.VISIBLE : View.GONE);

        bindRemoteAdapters(context, views, appWidgetId);
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Telling the host that both lists changed makes their factories run onDataSetChanged
        // again with the new place.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);

        // WidgetService marks the place as downloaded even when it fails, so later redraws do not
        // start it again.
        if(!WidgetSettings.refreshedAddressIds.contains(address_id)) {
            Intent intent = new Intent(context, getWidgetServiceClass());
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.startService(intent);
        }
    }
}
