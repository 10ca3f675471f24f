package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric: nothing is reported anywhere; starting logs the kits it is given. */
public final class Fabric {

    private Fabric() {
    }

    /**
     * Returns nothing, where Fabric's with returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "with " + kit.getClass().getName());
        }
    }
}
