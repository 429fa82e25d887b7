/*
 * Wraps android.util.Log so every SDK message goes under the single tag "LorreRel", and one logcat
 * filter shows all SDK output.
 */
package io.lorrerel.common;

import android.util.Log;

/** The SDK's log, under one tag. */
public class LorreRelLog {
    private static final String TAG = "LorreRel";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
