package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting library, which is not served: start() only lets the app run.
 */
public class Crashlytics {

    public static void start(Context context) {
    }
}
