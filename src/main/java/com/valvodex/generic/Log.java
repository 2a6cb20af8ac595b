/*
 * Writes info messages under the fixed tag Gen, formatting them with the root locale so numbers
 * look the same on every device.
 */
package com.valvodex.generic;

import java.util.Locale;

public class Log {

    private static final String TAG = "Gen";

    public static void i(String format, Object... args) {
        android.util.Log.i(TAG, String.format(Locale.ROOT, format, args));
    }
}
