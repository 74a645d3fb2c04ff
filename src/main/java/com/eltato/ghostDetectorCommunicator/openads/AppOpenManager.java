/*
 * Shows an app-open ad whenever the process comes back to the foreground. Activity callbacks track
 * the activity an ad can be shown on. The process lifecycle observer calls onStart on each process
 * ON_START. onStart shows the ad loaded by an earlier start, if any, and then starts loading a
 * fresh one. As a result, the very first start shows nothing, and each later start shows the ad
 * loaded the time before. While cantShowAdBecausePro is true, onStart neither shows nor loads.
 */
package com.eltato.ghostDetectorCommunicator.openads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground. The process lifecycle reaches
 * onStart through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so it is read without a reference to the instance. While true, no app-open ad is
     * shown or loaded.
     */
    public static boolean cantShowAdBecausePro;

    private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    private final MyApplication myApplication;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    /**
     * Registers for both activity callbacks and the process lifecycle, so one instance, built with
     * the application, is enough.
     */
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (cantShowAdBecausePro)
            return;
        // Shows only an ad that a previous start finished loading, and only while some activity is
        // tracked.
        if (appOpenAd != null && currentActivity != null)
            appOpenAd.show(currentActivity);
        // Cleared whether or not it was shown, so each loaded ad is shown at most once.
        appOpenAd = null;
        AppOpenAd.load(myApplication, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // A failed load leaves appOpenAd null, so the next start shows nothing and
                        // simply loads again.
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the field, so it holds the activity most recently
        // brought forward.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the field, so destroying an older activity cannot drop
        // a newer one.
        if (currentActivity == activity)
            currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
