// Stand-in for the outside utility library's logger: writes through android.util.Log.
package com.utility;

import android.util.Log;

public class DebugLog {

    public static void logd(String message) {
        Log.d("Weather", message);
    }

    public static void loge(String message) {
        Log.e("Weather", message);
    }

    public static void loge(Exception ex) {
        Log.e("Weather", String.valueOf(ex.getMessage()), ex);
    }
}
