/*
 * The same list factory as the hourly one, but for up to four days.
 */
package com.brisatix.weather.widgets.hourly;

public class WidgetDailyService extends WidgetHourlyService {

    @Override
    boolean isHourly() {
        return false;
    }
}
