package com.google.android.gms.ads;

/** Stand-in for Google Play services' AdListener: the one event the app listens to. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
