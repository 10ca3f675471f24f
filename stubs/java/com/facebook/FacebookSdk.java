package com.facebook;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Facebook SDK's FacebookSdk: no Facebook service is reached; initializing only logs. */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        Log.d("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
