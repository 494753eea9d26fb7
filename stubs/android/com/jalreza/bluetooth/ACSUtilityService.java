/* Stand-in for the distance meter's Bluetooth service library (not served): only its log helper,
   which the app calls; it writes to android.util.Log. */
package com.jalreza.bluetooth;

import android.util.Log;

public class ACSUtilityService {

    public static class LogCat {
        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
