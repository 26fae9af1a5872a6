/*
 * Checks the base widget provider's behaviour through the hourly widget, mostly by running
 * HomeScreen against forecasts served from a temporary folder. setUp writes the Hanoi forecast and
 * points the current place and weather URL there through system properties, which HomeScreen reads
 * as defaults. One provider with an adjustable row count serves the direct calls to the height and
 * label helpers.
 */
package com.brisatix.weather.widgets.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.brisatix.weather.HomeScreen;
import com.brisatix.weather.widgets.WidgetSettings;
import com.brisatix.weather.widgets.hourly.HourlyWeatherWidgetProvider;
import com.huynhjame.weather.R;
import com.utility.SharedPreference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.IOException;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
public class BaseWeatherWidgetProviderTest {
    private Path served;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Returned by the provider's getRowCount, so each height check can be tried for several row
     * counts.
     */
    private int rowCount;
    private final BaseWeatherWidgetProvider provider = new HourlyWeatherWidgetProvider() {
        @Override
        public int getRowCount() {
            return rowCount;
        }
    };

    @Before
    public void setUp() throws IOException {
        // The set is static, so without this a place downloaded in an earlier test would not be
        // downloaded again.
        WidgetSettings.refreshedAddressIds.clear();
        served = Files.createTempDirectory("served");
        serve("Hanoi, Vietnam", 86);
        System.setProperty("current", "Hanoi, Vietnam");
        System.setProperty("weather.url", served.toUri().toString());
    }

    private void serve(String place, int temperature) throws IOException {
        Files.writeString(served.resolve(place),
                Files.readString(Paths.get("forecasts/Hanoi, Vietnam")).replace(":86,", ":" + temperature + ","));
    }

    // Each step's place, temperature and last button, from a widget 150 dp high.
    private static String brief(String shown) {
        // Drops the hourly and daily lines and cuts "Hanoi, Vietnam | humidity | 30°C | 16 km/h |
        // Refresh" down to "Hanoi, Vietnam 30°C Refresh".
        return shown.replaceAll("  \\w+:.*\n", "").replaceAll(" \\| humidity \\| (\\S+) \\| 16 km/h \\|.* (\\S+)\n", " $1 $2\n");
    }

    @Test
    public void refreshFetchesAgainOnlineAndKeepsWhatItHad() throws IOException {
        HomeScreen.run();
        // The second run's placed line still shows 30°C because the place is already marked
        // downloaded; only the tapped refresh fetches the 95°F file.
        serve("Hanoi, Vietnam", 95);
        assertEquals("placed: Hanoi, Vietnam 30°C Refresh\ntapped refresh: Hanoi, Vietnam 30°C Refreshing\nthen: Hanoi, Vietnam 35°C Refresh\n",
                brief(HomeScreen.run("height", "150", "tap", "refresh")));

        // With the file gone, the download fails and the stored 35°C stays.
        Files.delete(served.resolve("Hanoi, Vietnam"));
        assertTrue(brief(HomeScreen.run("height", "150", "tap", "refresh")).endsWith("then: Hanoi, Vietnam 35°C Refresh\n"));

        serve("Hanoi, Vietnam", 50);
        // Without a network, the tap shows Refresh rather than Refreshing, nothing is fetched, and
        // a toast reports it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(brief(HomeScreen.run("height", "150", "tap", "refresh")).endsWith("35°C Refresh\nthen: Hanoi, Vietnam 35°C Refresh\n"));
        assertEquals("Network not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextAndPreviousStepThroughThePlaces() throws IOException {
        serve("Paris, France", 50);
        serve("Tokyo, Japan", 68);
        // The cycle runs from Hanoi to Paris at 50°F (10°C), then Tokyo at 68°F (20°C), then back
        // to Hanoi; previous returns to Tokyo.
        String shown = HomeScreen.run("addresses", "Paris, France|Tokyo, Japan", "height", "150", "tap", "next,next,next,previous");
        assertEquals("then: Paris, France 10°C Refresh\nthen: Tokyo, Japan 20°C Refresh\nthen: Hanoi, Vietnam 30°C Refresh\n"
                + "then: Tokyo, Japan 20°C Refresh\n", brief(shown).replaceAll("(placed|tapped).*\n", ""));
        assertTrue(shown.contains(" | Prev | Next | Refresh\n"));
        // Id 2 is aimed at the widget the next run places; stepping back from an unknown place
        // lands on the last one, Tokyo.
        WidgetSettings.setAddressId(context, 2, "Removed place");
        assertTrue(HomeScreen.run("addresses", "Paris, France|Tokyo, Japan", "tap", "previous").contains("then: Tokyo, Japan |"));
    }

    @Test
    public void listsPageThroughHoursAndDays() {
        String days = "  daily: Tue clear_day 90° / 75° | Wed clear_day 91° / 76° | Thu clear_day 92° / 77° | Fri clear_day 93° / 78°\n";
        String nextHours = "  hourly: 22:00 rain 83°\n";
        // Uses Fahrenheit and 24-hour time. After hourly_next, the hourly list shows its short
        // second page, one row at 22:00; after daily_next, the daily list shows only Sat.
        assertEquals("  hourly: 16:00 rain 77° | 17:00 rain 78° | 18:00 rain 79° | 19:00 rain 80° | 20:00 rain 81° | 21:00 rain 82°\n"
                + days + nextHours + days + nextHours + "  daily: Sat clear_day 94° / 79°\n",
                HomeScreen.run("TEMPERATURE_UNIT", "F", "TIME_FORMAT", "24h", "tap", "hourly_next,daily_next").replaceAll("(?m)^\\S.*\n", ""));
    }

    @Test
    public void drawsThePlacesWeatherToItsHeight() {
        String date = provider.buildDateLabel(context, "MMM d") + " ";
        String[] heights = {"150", "200", "230", "280"};
        for(int i = 0; i < heights.length; i++) {
            String shown = HomeScreen.run("height", heights[i]);
            // Across 150, 200, 230 and 280 dp, the date appears from 200, the summary row and Next
            // hours from 230, and Next days at 280.
            assertEquals(heights[i], "" + (i > 0) + (i > 1) + (i > 1) + (i > 2), "" + shown.contains(date)
                    + shown.contains(" | humidity | 30°C | 16 km/h | Humid and Cloudy | Refresh") + shown.contains("Next hours") + shown.contains("Next days"));
        }
    }

    @Test
    public void heightChecksFollowEachRowCount() {
        // Each entry gives a row count and the three heights at which hasExtendedHeight,
        // isAtLeastRowHeight and isAtLeastExpandedHeight turn true. Step 0 tries one below the
        // first height, and 5 rows pass at none of these heights.
        int[][] thresholds = {{1, 89, 100, 125}, {3, 308, 345, 415}, {4, 417, 468, 560}, {5, 0, 0, 0}};
        for(int[] threshold : thresholds)
            for(int step = 0; step < 4; step++) {
                rowCount = threshold[0];
                // For 1 row, 88 passes no check, 89 passes the first, 100 the first two and 125
                // all three.
                setHeight(step == 0 ? threshold[1] - 1 : threshold[step]);
                assertEquals(rowCount + " rows", rowCount == 5 ? "falsefalsefalse" : "" + (step > 0) + (step > 1) + (step > 2),
                        "" + provider.hasExtendedHeight(context) + provider.isAtLeastRowHeight(context) + provider.isAtLeastExpandedHeight(context));
            }
        // With this device model set, height 1 counts as extended for 1 and 2 rows but not for 3.
        ShadowBuild.setModel("SM-G950F1");
        for(rowCount = 1; rowCount <= 3; rowCount++) {
            setHeight(1);
            assertEquals(rowCount < 3, provider.hasExtendedHeight(context));
        }
    }

    private void setHeight(int height) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, height);
        provider.onAppWidgetOptionsChanged(context, null, 1, options);
    }

    @Test
    public void labelsFollowTheirRules() {
        // Converts 10 mph into each unit, with unset giving km/h; results are rounded, so 4.47 m/s
        // shows as 4 and 14.67 ft/s as 15.
        String[][] units = {{null, "16 km/h"}, {"Ms", "4 m/s"}, {"Knot", "9 knot"}, {"Fts", "15 ft/s"}, {"Mph", "10 mph"}};
        for(String[] unit : units) {
            SharedPreference.setString(context, "WIND_SPEED_UNIT", unit[0]);
            assertEquals(unit[1], provider.formatWindSpeed(context, 10));
        }
        // A Humid summary picks the humidity icon over the rain icon, and an unknown icon falls
        // back to cloudy.
        assertEquals(R.drawable.humidity, provider.getWeatherIcon("Humid", "rain"));
        assertEquals(R.drawable.rain, provider.getWeatherIcon("Rain", "rain"));
        assertEquals(R.drawable.cloudy, provider.getWeatherIcon("Hail", "hail"));
        // The date label is expected to come out the same whatever pattern is passed.
        assertEquals(provider.buildDateLabel(context, "MMM d"), provider.buildDateLabel(context, "EEE, MMM d"));
    }
}
