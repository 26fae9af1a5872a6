/*
 * Gson model of a downloaded forecast; time is in seconds, and WeatherUtils treats temperatures as
 * Fahrenheit and wind speed as miles per hour.
 */
package com.brisatix.weather.models;

import java.util.List;

public class Weather {
    public DataPoint currently;
    public List<DataPoint> hourly;
    public List<DataPoint> daily;

    public static class DataPoint {
        public long time;
        public String summary;
        public String icon;
        public double temperature;
        public double temperatureMax;
        public double temperatureMin;
        public double windSpeed;
    }
}
