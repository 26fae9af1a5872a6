/*
 * Moves a widget to the next or previous place in a cycle that starts with the device's own place
 * and continues through the saved places in stored order. It then starts the given service for
 * that widget so the widget fetches and redraws.
 */
package com.brisatix.weather.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.brisatix.weather.database.ApplicationModules;
import com.brisatix.weather.models.Location.Address;

import java.util.ArrayList;
import java.util.List;

public class WidgetNavigator {

    public void showNext(Context context, int appWidgetId, Class serviceClass) {
        show(context, appWidgetId, serviceClass, 1);
    }

    public void showPrevious(Context context, int appWidgetId, Class serviceClass) {
        show(context, appWidgetId, serviceClass, -1);
    }

    private void show(Context context, int appWidgetId, Class serviceClass, int step) {
        List<String> addressIds = new ArrayList<>();
        addressIds.add("CURRENT_ADDRESS");
        for(Address address : ApplicationModules.getAddressList(context))
            addressIds.add(ApplicationModules.getAddressId(address));

        // An id not in the order stands before the first.
        int index = addressIds.indexOf(WidgetSettings.getAddressId(context, appWidgetId));
        // A previous step from an unknown id counts from the first place, so it lands on the last
        // one.
        if(index < 0 && step < 0)
            index = 0;
        // Adding the size keeps the sum non-negative for Java's %: with three places, previous
        // from 0 gives (0 - 1 + 3) % 3 = 2, and next from 2 gives 0.
        index = (index + step + addressIds.size()) % addressIds.size();
        WidgetSettings.setAddressId(context, appWidgetId, addressIds.get(index));

        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.startService(intent);
    }
}
