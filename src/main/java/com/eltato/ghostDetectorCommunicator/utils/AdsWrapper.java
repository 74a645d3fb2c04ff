/*
 * Interstitial ad operations: a readiness check and a show call.
 */
package com.eltato.ghostDetectorCommunicator.utils;

public interface AdsWrapper {

    void showInterstitial();
    boolean canShowInterstitial();
}
