/*
 * Stand-in for the mobile ads SDK (com.google.android.gms.ads), whose ads and servers can not be
 * had here: plain, no network, only the members the app calls. A load makes the ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * The banner: once loaded it shows as a plain grey box.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner ad loaded, " + request.personalization());
        setBackgroundColor(Color.GRAY);
    }
}
