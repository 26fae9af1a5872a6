package com.brisatix.weather.models;

import java.util.List;

// The weather service's forecast: temperatures in °F, wind in mph, times in Unix seconds.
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
