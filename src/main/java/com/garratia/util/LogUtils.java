/*
 * Wraps android.util.Log with one method per level, and each writes only while the static DEBUG
 * flag is true. The flag starts true and nothing here changes it.
 */
package com.garratia.util;

import android.util.Log;

public class LogUtils {
    /**
     * Setting this to false silences every method here at once.
     */
    private static boolean DEBUG = true;

    public static void logV(String whereAreYouFrom,String print) {
        if (DEBUG)
            Log.v(whereAreYouFrom,print);
    }

    public static void logD(String whereAreYouFrom,String print) {
        if (DEBUG)
            Log.d(whereAreYouFrom,print);
    }

    public static void logI(String whereAreYouFrom,String print) {
        if (DEBUG)
            Log.i(whereAreYouFrom,print);
    }

    public static void logW(String whereAreYouFrom,String print) {
        if (DEBUG)
            Log.w(whereAreYouFrom,print);
    }

    public static void logE(String whereAreYouFrom,String print) {
        if (DEBUG)
            Log.e(whereAreYouFrom,print);
    }
}
