package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google Play services' MobileAds: initializing only logs the app id. */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
