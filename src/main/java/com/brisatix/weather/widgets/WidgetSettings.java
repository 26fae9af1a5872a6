/*
 * Per-widget state: the place each widget shows and one expanded flag shared by all widgets, both
 * kept in preferences. The in-memory sets last only as long as the process.
 */
package com.brisatix.weather.widgets;

import android.content.Context;

import com.utility.SharedPreference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WidgetSettings {
    /**
     * Places downloaded in this process; WidgetService adds to it, and the provider starts a
     * download only for places missing here.
     */
    public static final Set<String> refreshedAddressIds = new HashSet<>();
    /**
     * Widget ids, as decimal strings, whose hourly list shows its second page; dailyNextIds does
     * the same for the daily list.
     */
    public static final Set<String> hourlyNextIds = new HashSet<>();
    public static final Set<String> dailyNextIds = new HashSet<>();
    /**
     * Maps a widget id to the place it is refreshing; WidgetService removes every entry for a
     * place once it finishes.
     */
    public static final Map<Integer, String> refreshingIds = new HashMap<>();

    public static void setExpanded(Context context, boolean expanded) {
        SharedPreference.setInt(context, "WIDGET_EXPANDED", expanded ? 1 : 0);
    }

    public static boolean isExpanded(Context context) {
        return SharedPreference.getInt(context, "WIDGET_EXPANDED", 0) == 1;
    }

    public static String getAddressId(Context context, int appWidgetId) {
        return SharedPreference.getString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, "CURRENT_ADDRESS");
    }

    public static void setAddressId(Context context, int appWidgetId, String addressId) {
        SharedPreference.setString(context, "WIDGET_ADDRESS_ID_" + appWidgetId, addressId);
    }

    public static void setRefreshing(int appWidgetId, String addressId) {
        refreshingIds.put(appWidgetId, addressId);
    }
}
