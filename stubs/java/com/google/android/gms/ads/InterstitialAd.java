package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Play services' InterstitialAd: no ad is fetched or drawn. Once loaded it
 * reports itself loaded, and show() closes it at once through the listener, so the code that
 * follows an ad runs.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Marked loaded at once, whether or not an ad unit id was set; the library loads in the
     * background and throws when no ad unit id is set.
     */
    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "loaded " + adUnitId);
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        // A shown interstitial is used up, as in the real library: it must be loaded again.
        loaded = false;
        listener.onAdClosed();
    }
}
