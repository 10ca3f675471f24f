package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' banner AdView: no ads are fetched; it stays an empty view
 * and only remembers the last request it was given. As the real one, it takes its ad size and ad
 * unit id from the layout (ads:adSize, ads:adUnitId) and refuses loadAd without them.
 */
public class AdView extends FrameLayout {

    private final String adSize;
    private final String adUnitId;
    private AdRequest request;

    /**
     * This is the only constructor here; the library's AdView can also be built in code, with
     * setAdSize and setAdUnitId.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs);
        adSize = a.getString(R.styleable.AdsAttrs_adSize);
        adUnitId = a.getString(R.styleable.AdsAttrs_adUnitId);
        a.recycle();
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        this.request = request;
    }
}
