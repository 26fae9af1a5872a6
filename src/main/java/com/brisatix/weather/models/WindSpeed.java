/*
 * Wind speed units, named like the WeatherUtils converters toKmh, toMs, toKnot and toFts.
 */
package com.brisatix.weather.models;

public enum WindSpeed {
    Kmh, Ms, Knot, Fts
}
