/*
 * Reads and writes the app's stored places and forecasts as Gson JSON in shared preferences. Saved
 * places come from ADDRESS_LIST and the device's place from CURRENT_ADDRESS. getAddressId gives
 * the key under which setForecast stores a download and getWeather parses it back.
 */
package com.brisatix.weather.database;

import android.content.Context;

import com.brisatix.weather.models.Location.Address;
import com.brisatix.weather.models.Weather;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import java.util.Arrays;
import java.util.List;

public class ApplicationModules {
    private static final Gson GSON = new Gson();

    public static List<Address> getAddressList(Context context) {
        return Arrays.asList(GSON.fromJson(SharedPreference.getString(context, "ADDRESS_LIST", "[]"), Address[].class));
    }

    public static Address getCurrentAddress(Context context) {
        // An empty stored value makes Gson return null, so with no current place this returns
        // null; current is transient, so it is set here after parsing.
        Address address = GSON.fromJson(SharedPreference.getString(context, "CURRENT_ADDRESS", ""), Address.class);
        if(address != null)
            address.current = true;
        return address;
    }

    public static String getAddressId(Address address) {
        return address.current ? "CURRENT_ADDRESS" : address.getFormatted_address();
    }

    public static void setForecast(Context context, String addressId, String json) {
        SharedPreference.setString(context, "FORECAST_" + addressId, json);
    }

    public static Weather getWeather(Context context, String addressId) {
        return GSON.fromJson(SharedPreference.getString(context, "FORECAST_" + addressId, ""), Weather.class);
    }
}
