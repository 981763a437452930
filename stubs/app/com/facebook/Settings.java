package com.facebook;

import android.content.Context;

/**
 * Stand-in for the install attribution call of the Facebook SDK (no served version has this
 * public member): publishInstallAsync() only lets the app run.
 */
public class Settings {

    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
