/*
 * Drives an hourly widget on a simulated home screen and returns a text log of what it shows. run
 * stores places and settings, places the widget at the given size, then taps the named buttons in
 * order. runServices performs the service starts the app asked for. describe, face and rows turn
 * the widget and both lists into lines of visible text and image names.
 */
package com.brisatix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.brisatix.weather.service.WidgetService;
import com.brisatix.weather.widgets.hourly.*;
import com.google.gson.Gson;
import com.huynhjame.weather.R;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.*;
import java.util.concurrent.locks.LockSupport;

/**
 * The phone's part: stores the settings given here or as system properties, places and sizes a
 * widget, taps buttons, runs the services the app starts, and tells what shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    @Test
    public void show() {
        // Settings here come only from system properties, for example -Dheight=150.
        System.out.print(run());
    }

    public static String run(String... settings) {
        // System properties serve as defaults, and the arguments are key, value pairs that
        // override them.
        Properties given = new Properties(System.getProperties());
        for(int i = 0; i < settings.length; i += 2)
            given.setProperty(settings[i], settings[i + 1]);
        List<Map<String, String>> addresses = new ArrayList<>();
        // Places are separated by |, and empty pieces are skipped, so an unset property stores an
        // empty list.
        for(String address : given.getProperty("addresses", "").split("\\|"))
            if(!address.isEmpty())
                addresses.add(Collections.singletonMap("formatted_address", address));
        SharedPreference.setString(app(), "ADDRESS_LIST", new Gson().toJson(addresses));
        // The device's place is written only when given; otherwise the one stored earlier stays.
        if(given.getProperty("current") != null)
            SharedPreference.setString(app(), "CURRENT_ADDRESS",
                    new Gson().toJson(Collections.singletonMap("formatted_address", given.getProperty("current"))));
        // A missing property stores null, which SharedPreferences treats as removing the key, so
        // the app's defaults apply.
        for(String key : new String[] {"WIND_SPEED_UNIT", "TEMPERATURE_UNIT", "TIME_FORMAT"})
            SharedPreference.setString(app(), key, given.getProperty(key));
        SharedPreference.setString(app(), "WEATHER_URL", given.getProperty("weather.url"));

        int appWidgetId = launcher().createWidget(HourlyWeatherWidgetProvider.class, R.layout.widget_hourly);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, Integer.parseInt(given.getProperty("width", "320")));
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, Integer.parseInt(given.getProperty("height", "300")));
        // The options broadcast gives the provider the widget's size in dp, 320 by 300 unless set
        // otherwise.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, null, app(), HourlyWeatherWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // The first draw may have started a download, so services run before the first
        // description.
        runServices();

        String shown = "placed: " + describe(appWidgetId);
        // tap is a comma list of button names: "wait" pauses 20 seconds, and any other name maps
        // to the view id widget_<name>, so "refresh" clicks widget_refresh.
        for(String name : given.getProperty("tap", "").split(","))
            if(name.equals("wait"))
                LockSupport.parkNanos(20_000_000_000L);
            else if(!name.isEmpty()) {
                int button = app().getResources().getIdentifier("widget_" + name, "id", app().getPackageName());
                launcher().getViewFor(appWidgetId).findViewById(button).performClick();
                // Idling delivers the click before the face is read, which is the moment a refresh
                // shows as refreshing.
                shadowOf(Looper.getMainLooper()).idle();
                shown += "tapped " + name + ": " + face(appWidgetId) + "\n";
                runServices();
                shown += "then: " + describe(appWidgetId);
            }
        return shown;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAppWidgetManager launcher() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    private static void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        // Each started intent goes to a fresh WidgetService on this thread, whatever class it
        // named. Its broadcasts are idled through, and any services they start are picked up until
        // none remain.
        for(Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            Robolectric.setupService(WidgetService.class).onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String rows(int appWidgetId, Class<? extends RemoteViewsService> service) {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(service)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        // The test calls onDataSetChanged itself, as a host would before reading rows.
        factory.onDataSetChanged();
        List<String> rows = new ArrayList<>();
        for(int i = 0; i < factory.getCount(); i++)
            rows.add(String.join(" ", shown(factory.getViewAt(i).apply(app(), new FrameLayout(app())))));
        return String.join(" | ", rows);
    }

    private static List<String> shown(View view) {
        List<String> shown = new ArrayList<>();
        // A hidden view hides its whole subtree, so gone parts add nothing.
        if(view.getVisibility() != View.VISIBLE)
            return shown;
        if(view instanceof TextView && ((TextView) view).length() > 0)
            shown.add(((TextView) view).getText().toString());
        if(view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            shown.add(app().getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()));
        for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            shown.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return shown;
    }

    private static String face(int appWidgetId) {
        return String.join(" | ", shown(launcher().getViewFor(appWidgetId)));
    }

    private static String describe(int appWidgetId) {
        return face(appWidgetId) + "\n  hourly: " + rows(appWidgetId, WidgetHourlyService.class)
                + "\n  daily: " + rows(appWidgetId, WidgetDailyService.class) + "\n";
    }
}
