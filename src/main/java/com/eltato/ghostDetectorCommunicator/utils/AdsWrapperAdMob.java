/*
 * Sets up ads for one activity. The constructor starts Mobile Ads SDK initialization, and once
 * that completes it loads an interstitial and the layout's banner, then runs onComplete. After
 * every close the interstitial reloads before onInterstitialClosed runs. All requests come from
 * getAdRequest, which marks them non-personalized unless personalized is set.
 */
package com.eltato.ghostDetectorCommunicator.utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.openads.AppOpenManager;
import com.eltato.ghostDetectorCommunicator.openads.MyApplication;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

public class AdsWrapperAdMob implements AdsWrapper {
    private InterstitialAd interstitialAd;
    private Activity activity;
    private boolean personalized;
    private Runnable onInterstitialClosed;
    private String interstitialId;

    public AdsWrapperAdMob(Activity activity, boolean personalized, String interstitialId, Runnable onComplete, Runnable onInterstitialClosed) {
        this.activity = activity;
        this.personalized = personalized;
        this.onInterstitialClosed = onInterstitialClosed;
        this.interstitialId = interstitialId;

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Initialize ads
                AdsWrapperAdMob.this.initInterstitialAds();
                AdsWrapperAdMob.this.initBannerAds();
                onComplete.run();
            }
        });

        // Created right away, without waiting for SDK initialization to finish.
        MyApplication.appOpenManager = new AppOpenManager(MyApplication.i);
    }

    @Override
    public void showInterstitial() {
        // interstitialAd stays null until initialization completes; canShowInterstitial checks for
        // that and for a loaded ad.
        interstitialAd.show();
    }

    @Override
    public boolean canShowInterstitial() {
        // Also requires the main activity to be visible.
        return MainActivity.i.isVisible() && interstitialAd != null && interstitialAd.isLoaded();
    }

    private void initInterstitialAds() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads first, so the next ad is already loading when the close callback runs.
                interstitialAd.loadAd(getAdRequest());
                onInterstitialClosed.run();
            }
        });
        interstitialAd.loadAd(getAdRequest());
    }

    private void initBannerAds() {
        // The activity's layout must contain an AdView with id bannerAd.
        AdView adView = activity.findViewById(R.id.bannerAd);
        adView.loadAd(getAdRequest());
    }

    private AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!personalized) {
            // AdMob's "npa" extra asks for non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
