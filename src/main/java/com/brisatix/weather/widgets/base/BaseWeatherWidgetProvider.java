/*
 * Serves as the shared base for home-screen weather widgets. It records each resize as a stored
 * maximum height, keyed by the subclass's row count, and its height checks compare that stored
 * value against fixed thresholds. onReceive reads an action string from the broadcast's extras and
 * sends it to page navigation, a network refresh, or the hourly and daily "next" flags. Subclasses
 * supply the row count, the layout drawing, and the service class used for paging; the base class
 * caches the unit preferences and the address count before each per-widget update.
 */
package com.brisatix.weather.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brisatix.weather.utils.DateFormatter;
import com.brisatix.weather.utils.WeatherUtils;
import com.brisatix.weather.database.ApplicationModules;
import com.brisatix.weather.models.Location.Address;
import com.brisatix.weather.models.WindSpeed;
import com.brisatix.weather.service.WidgetService;
import com.brisatix.weather.widgets.WidgetNavigator;
import com.brisatix.weather.widgets.WidgetSettings;
import com.brisatix.weather.widgets.hourly.WidgetDailyService;
import com.brisatix.weather.widgets.hourly.WidgetHourlyService;
import com.huynhjame.weather.R;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.List;

public abstract class BaseWeatherWidgetProvider extends AppWidgetProvider {

    /**
     * Defaults to "C" and is overwritten with "F" or "C" by updateUnitPreferences on every
     * onUpdate pass.
     */
    protected String temperatureUnit = "C";
    protected String timeFormat = "12h";
    /**
     * Set from the size of the stored address list at the start of each onUpdate, before any
     * widget is drawn.
     */
    protected int addressCount = 0;
    /**
     * Created lazily on the first broadcast that carries an action, then kept for later broadcasts
     * on this instance.
     */
    protected WidgetNavigator navigator;
    /**
     * Used both as the refresh action name in onReceive and as the extra key and value that
     * requestWidgetRefresh puts on the service intent.
     */
    private static final String WIDGET_REFRESH = "com.example.weatherWIDGET_REFRESH";


    /**
     * Stores the new maximum height under a preference key chosen only by getRowCount, so the last
     * resize of any widget with that row count wins. It then sets the global expanded flag and
     * refreshes all widgets. For example, with two rows and a maxHeight of 230, it saves 230 under
     * the two-row key and sets expanded true, because 230 is at least 224.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        int maxWidth = (int) newOptions
                .get(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);

        int maxHeight = (int) newOptions
                .get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);


        // These thresholds match the ones in isAtLeastRowHeight. A row count outside 1 to 4 stores
        // nothing and leaves the expanded flag unchanged, but the widgets are still refreshed.
        if(getRowCount() == 1) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);
            if(maxHeight >= 100) {
                WidgetSettings.setExpanded(context, true);
            } else {
                WidgetSettings.setExpanded(context, false);
            }
        } else if(getRowCount() == 2) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);
            if(maxHeight >= 224) {
                WidgetSettings.setExpanded(context, true);
            } else {
                WidgetSettings.setExpanded(context, false);
            }
        } else if(getRowCount() == 3) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);
            if(maxHeight >= 345) {
                WidgetSettings.setExpanded(context, true);
            } else {
                WidgetSettings.setExpanded(context, false);
            }
        } else if(getRowCount() == 4) {
            SharedPreference.setInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);
            if (maxHeight >= 468) {
                WidgetSettings.setExpanded(context, true);
            } else {
                WidgetSettings.setExpanded(context, false);
            }
        }
        WeatherUtils.refreshWidgets(context);

        DebugLog.loge("---------------");
        DebugLog.loge("appWidgetId: " + appWidgetId);
        DebugLog.loge("maxWidth: " + maxWidth);
        DebugLog.loge("maxHeight: " + maxHeight);
        DebugLog.loge("---------------");

    }

    /**
     * Redraws one widget after a refresh has started; onReceive calls it right after the service
     * request.
     */
    public abstract void refreshWidget(Context context, int appWidgetId);
    /**
     * The value drives every height check in this class. Only 1 to 4 have preference keys and
     * thresholds; any other value makes every check false.
     */
    public abstract int getRowCount();

    /**
     * Reads the stored height with a default of 1, so before the first resize the result is false
     * unless the model prefix matches. The model test applies only to one-row and two-row widgets.
     * For example, a stored three-row height of 310 passes, because 310 is at least 308.
     */
    protected boolean hasExtendedHeight(Context context) {
        boolean extendedHeight = false;
        String device_name = Build.MODEL;

        if(getRowCount() == 1) {
            if ((SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >=  89) ||
                    device_name.startsWith("SM-G950F")) {
                extendedHeight = true;
            } else {
                extendedHeight = false;
            }
        } else if(getRowCount() == 2) {
            if ((SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198) ||
                    device_name.startsWith("SM-G950F")) {
                extendedHeight = true;
            } else {
                extendedHeight = false;
            }
        } else if(getRowCount() == 3) {
            if ((SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308)) {
                extendedHeight = true;
            } else {
                extendedHeight = false;
            }
        } else if(getRowCount() == 4) {
            if ((SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417)) {
                extendedHeight = true;
            } else {
                extendedHeight = false;
            }
        }

        return extendedHeight;
    }

    /**
     * Uses the same thresholds that onAppWidgetOptionsChanged uses for the expanded flag. The
     * difference is that this reads the saved height back instead of using the live options.
     */
    protected boolean isAtLeastRowHeight(Context context) {

        boolean rowHeight = false;

        if(getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100) {
                rowHeight = true;
            } else {
                rowHeight = false;
            }
        } else if(getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224) {
                rowHeight = true;
            } else {
                rowHeight = false;
            }
        } else if(getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345) {
                rowHeight = true;
            } else {
                rowHeight = false;
            }
        } else if(getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468) {
                rowHeight = true;
            } else {
                rowHeight = false;
            }
        } else {
            rowHeight = false;
        }

        return rowHeight;
    }

    /**
     * Sets higher bars than isAtLeastRowHeight for each row count. For example, a two-row height
     * of 250 passes the row check at 224 but fails this check at 270.
     */
    protected boolean isAtLeastExpandedHeight(Context context) {

        boolean expandedHeight = false;

        if(getRowCount() == 1) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125) {
                expandedHeight = true;
            } else {
                expandedHeight = false;
            }
        } else if(getRowCount() == 2) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270) {
                expandedHeight = true;
            } else {
                expandedHeight = false;
            }
        } else if(getRowCount() == 3) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415) {
                expandedHeight = true;
            } else {
                expandedHeight = false;
            }
        } else if(getRowCount() == 4) {
            if (SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560) {
                expandedHeight = true;
            } else {
                expandedHeight = false;
            }
        } else {
            expandedHeight = false;
        }

        return expandedHeight;
    }

    /**
     * Both texts are built from the current time. The short weekday name is added in front only
     * when the date text does not already begin with it, so the weekday never appears twice.
     */
    protected String buildDateLabel(Context context, String pattern) {
        StringBuilder dateBuilder = new StringBuilder();

        String dayOfWeekText = WeatherUtils.formatTime(System.currentTimeMillis(), "EEE");
        String dateText = DateFormatter.formatDate(context, System.currentTimeMillis(), pattern);

        if(!dateText.startsWith(dayOfWeekText))
            dateBuilder.append(dayOfWeekText).append(", ");

        dateBuilder.append(dateText);
        return dateBuilder.toString().trim();
    }

    /**
     * Reads the wind unit preference, with km/h as the default when none is set. It converts the
     * value, rounds it to a whole number and appends the matching unit string. Any stored unit
     * other than the four named ones takes the last branch, which rounds the raw value and labels
     * it with the mi string.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder windSpeedBuilder = new StringBuilder();

        if(SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            windSpeedBuilder.append(
                    String.valueOf(Math.round(WeatherUtils.toKmh(windSpeed)))
            );
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_km));
        } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            windSpeedBuilder.append(
                    String.valueOf(Math.round(WeatherUtils.toMs(windSpeed)))
            );
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_ms));
        } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            windSpeedBuilder.append(
                    String.valueOf(Math.round(WeatherUtils.toKnot(windSpeed)))
            );
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_knot));
        } else if(SharedPreference.getString(context, "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            windSpeedBuilder.append(
                    String.valueOf(Math.round(WeatherUtils.toFts(windSpeed)))
            );
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_fts));
        } else {
            windSpeedBuilder.append(
                    String.valueOf(Math.round(windSpeed))
            );
            windSpeedBuilder.append(" ").append(context.getString(R.string.distance_mi));
        }

        return windSpeedBuilder.toString().trim();
    }

    /**
     * The match on "Humid" is case-sensitive and replaces the icon mapped from the icon code with
     * the humidity drawable.
     */
    protected int getWeatherIcon(String currentWeatherText, String currentWeatherIcon) {
        int icon = WeatherUtils.getIconResource(currentWeatherIcon);
        if(currentWeatherText.contains("Humid"))
            icon = R.drawable.humidity;
        return icon;
    }


    /**
     * Draws a single widget instance. onUpdate calls it once per ID after the units and address
     * count are refreshed.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * The address count and unit fields are refreshed once per batch, so every widget in the loop
     * sees the same values.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        addressCount = ApplicationModules.getAddressList(context).size();
        updateUnitPreferences(context);

        // For all the widgets created in the launcher
        for(int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);

            // Each widget is wrapped on its own, so an exception while drawing one widget is
            // printed and the loop moves on to the rest.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch(Exception ex) {
                ex.printStackTrace();
            }

        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }

    /**
     * super.onReceive runs first, so the standard widget broadcasts still reach onUpdate and the
     * other callbacks. Custom handling follows only when the intent has extras and a non-empty
     * action extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();

            String action = "";
            // The ID stays -1 when the extra is absent, and that value is passed on unchanged to
            // the handlers below.
            int appWidgetId = -1;
            if(extras.containsKey("com.example.weatherWIDGET_ACTION"))
                action = extras.getString("com.example.weatherWIDGET_ACTION", "");
            if(extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID))
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if(!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);

                if(navigator == null)
                    navigator = new WidgetNavigator();

                if(action.equals("com.example.weatherWIDGET_NEXT"))
                    navigator.showNext(context, appWidgetId, getWidgetServiceClass());
                if(action.equals("com.example.weatherWIDGET_PREVIOUS"))
                    navigator.showPrevious(context, appWidgetId, getWidgetServiceClass());

                // Gives up with a toast when there is no network. Otherwise it clears the address
                // from the refreshed set, so it is fetched again. Only when the address resolves
                // does it mark the widget as refreshing, start the service and redraw.
                if(action.equals(WIDGET_REFRESH)) {
                    if (!UtilsLib.isNetworkConnect(context)) {
                        UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                        return;
                    }

                    String address_id = WidgetSettings.getAddressId(context, appWidgetId);

                    if(WidgetSettings.refreshedAddressIds.contains(address_id))
                        WidgetSettings.refreshedAddressIds.remove(address_id);

                    DebugLog.loge("address_id: " + address_id);

                    Address address = findAddress(context, address_id);

                    if(address != null) {
                        if (UtilsLib.isNetworkConnect(context)) {
                            WidgetSettings.setRefreshing(appWidgetId, address_id);
                            requestWidgetRefresh(context, address);
                            refreshWidget(context, appWidgetId);
                        }
                    }
                }

                // The widget ID is recorded as a string in a shared set before the update is
                // requested for that one widget.
                if(action.equals("com.example.weather.WIDGET_HOURLY_NEXT")) {
                    WidgetSettings.hourlyNextIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.updateWidget(context, appWidgetId);
                }

                if(action.equals("com.example.weather.WIDGET_DAILY_NEXT")) {
                    WidgetSettings.dailyNextIds.add(String.valueOf(appWidgetId));
                    WeatherUtils.updateWidget(context, appWidgetId);
                }
            }
        }
    }

    /**
     * Each service intent gets the intent's own URI as its data, and that URI includes the widget
     * ID extra. Extras are ignored when intents are compared, so without this step every widget
     * would share one list adapter. Both lists show the empty layout when they have no items.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        Intent weatherDailyIntent = new Intent(context, WidgetDailyService.class);
        weatherDailyIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        weatherDailyIntent.setData(Uri.parse(weatherDailyIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, weatherDailyIntent);
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        Intent weatherHourIntent = new Intent(context, WidgetHourlyService.class);
        weatherHourIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        weatherHourIntent.setData(Uri.parse(weatherHourIntent.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, weatherHourIntent);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * Caches the 12/24-hour and Fahrenheit/Celsius preferences as the string fields that
     * subclasses can read.
     */
    protected void updateUnitPreferences(Context context) {
        if(WeatherUtils.is12HourFormat(context))
            timeFormat = "12h";
        else
            timeFormat = "24h";

        if (WeatherUtils.isFahrenheit(context))
            temperatureUnit = "F";
        else
            temperatureUnit = "C";
    }

    /**
     * The action name has the widget ID appended, for example "…WIDGET_NEXT" plus 7. This keeps
     * each widget's PendingIntent distinct even though all of them use request code 0. With
     * FLAG_UPDATE_CURRENT, the extras of a matching pending intent are replaced rather than a
     * second one being created.
     */
    protected PendingIntent createActionIntent(Context context, int appWidgetId, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.example.weatherWIDGET_ACTION", action);
        intent.setAction(action + appWidgetId);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Starts the widget service with the refresh marker and the address's ID. Any exception from
     * building or starting the intent is logged and not rethrown.
     */
    protected void requestWidgetRefresh(Context context,  Address address) {
        try {
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(WIDGET_REFRESH, WIDGET_REFRESH);
            intent.putExtra("ADDRESS_ID", ApplicationModules.getAddressId(address));
            WidgetService.start(context, intent);

        } catch(Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Passed to the navigator so that next and previous paging use the subclass's own service.
     */
    public abstract Class getWidgetServiceClass();

    /**
     * The special ID "CURRENT_ADDRESS", in any letter case, returns the current address directly.
     * Any other ID is matched against each stored address's formatted address, ignoring case, and
     * the first match is returned. An entry that throws is skipped. A null ID throws inside the
     * outer try and is logged, so the method returns null, as it does when nothing matches.
     */
    protected Address findAddress(Context context, String address_id) {
        Address address = null;
        try {
            List<Address> addresses = ApplicationModules.getAddressList(context);

            if (address_id.equalsIgnoreCase("CURRENT_ADDRESS"))
                return ApplicationModules.getCurrentAddress(context);

            for (int i = 0; i < addresses.size(); i++) {
                try {
                    if (addresses.get(i).getFormatted_address().equalsIgnoreCase(address_id)) {
                        address = addresses.get(i);
                        break;
                    }
                } catch (Exception ex) {
                }
            }
        } catch(Exception ex) {
            DebugLog.loge(ex);
        }

        return address;
    }
}
