/*
 * Stand-in for the mobile ads SDK (com.google.android.gms.ads), whose ads and servers can not be
 * had here: plain, no network, only the members the app calls. A load makes the ad loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
