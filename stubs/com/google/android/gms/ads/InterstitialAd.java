/*
 * Stand-in for the mobile ads SDK (com.google.android.gms.ads), whose ads and servers can not be
 * had here: plain, no network, only the members the app calls. A load makes the ad loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private AdRequest request;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        this.request = request;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The user closes the ad at once: the listener hears it on the main looper.
     */
    public void show() {
        loaded = false;
        Log.i("Ads", "interstitial ad shown, " + request.personalization() + ": " + adUnitId);
        new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
    }
}
