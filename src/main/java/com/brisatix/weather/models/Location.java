/*
 * Gson model of a stored place: formatted_address matches the JSON key, and Gson skips the
 * transient current flag.
 */
package com.brisatix.weather.models;

public class Location {

    public static class Address {
        private String formatted_address;
        public transient boolean current;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
