/*
 * Keeps only logException, which writes the throwable to logcat at error level instead of sending
 * a report.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics: nothing is reported anywhere; exceptions it is given are logged. */
public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
