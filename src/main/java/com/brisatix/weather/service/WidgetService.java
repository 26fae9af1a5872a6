/*
 * Downloads the forecast for one place on a background worker, then asks every hourly widget to
 * redraw. The place comes from the intent or from the widget's setting. A download happens only on
 * an explicit refresh or the first time this process sees the place. Either way the place is then
 * marked as done and its widgets leave the refreshing state.
 */
package com.brisatix.weather.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brisatix.weather.database.ApplicationModules;
import com.brisatix.weather.utils.WeatherUtils;
import com.brisatix.weather.widgets.WidgetSettings;
import com.huynhjame.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

public class WidgetService extends IntentService {

    public WidgetService() {
        super("WidgetService");
    }

    public static void start(Context context, Intent intent) {
        context.startService(intent.setClass(context, WidgetService.class));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String address_id = intent.getStringExtra("ADDRESS_ID");
        if(address_id == null)
            address_id = WidgetSettings.getAddressId(this, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        if(intent.hasExtra("com.example.weatherWIDGET_REFRESH") || !WidgetSettings.refreshedAddressIds.contains(address_id)) {
            try {
                // If no current place is stored, getCurrentAddress gives null and the exception
                // lands in the catch below, so the old forecast stays.
                String place = address_id.equals("CURRENT_ADDRESS")
                        ? ApplicationModules.getCurrentAddress(this).getFormatted_address() : address_id;
                // The base URL comes from the WEATHER_URL setting or the app resource, and the
                // place is percent-encoded and appended: "Hanoi, Vietnam" becomes
                // "Hanoi%2C%20Vietnam".
                String url = SharedPreference.getString(this, "WEATHER_URL", getString(R.string.weather_url)) + Uri.encode(place);
                try(InputStream in = new URL(url).openStream()) {
                    // The \A delimiter makes next() return the whole body as one token; an empty
                    // body throws, is logged, and nothing is stored.
                    ApplicationModules.setForecast(this, address_id, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
            } catch(Exception ex) {
                DebugLog.loge(ex);
            }
        }

        // The place is marked even after a failed download, so the provider's next update does not
        // start this service again and loop.
        WidgetSettings.refreshedAddressIds.add(address_id);
        WidgetSettings.refreshingIds.values().removeAll(Collections.singleton(address_id));
        WeatherUtils.refreshWidgets(this);
    }
}
