/*
 * Schedules interstitial ads for free users and withdraws them when pro status arrives. On the
 * first pro-status update in free mode, ifNotProVersion builds an AdsWrapperAdMob whose two
 * callbacks each queue the load runnable after adsDelay. load polls every 5 seconds until an
 * interstitial is ready, then shows it. A pro update clears every pending post on the shared
 * handler and collapses the banner to zero size, while run itself does nothing.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.billing.ProVersionDependentComponent;
import com.eltato.ghostDetectorCommunicator.openads.AppOpenManager;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;
import com.eltato.ghostDetectorCommunicator.utils.AdsWrapper;
import com.eltato.ghostDetectorCommunicator.utils.AdsWrapperAdMob;

/**
 * Отображает рекламу.
 *
 **/
public class AdsService extends ProVersionDependentComponent implements Runnable {
    /**
     * Bound to the looper of the thread that constructs the service. Every ad retry and delayed
     * showing is posted here, so removeCallbacksAndMessages(null) cancels them all at once.
     */
    private final Handler handler = new Handler();
    /**
     * 4 * 60000 = 240000 ms, four minutes.
     */
    private final int adsDelay = 4 * 60000; //delay between ad showings
    private boolean firstCall = true;
    private AdsWrapper adsWrapper;

    @Override
    protected void onProVersionStatusUpdate(boolean pro, boolean forTesting) {
        AppOpenManager.cantShowAdBecausePro = pro;
        if (firstCall) { //call only on app start, not when user buys pro version
            firstCall = false;
            if (!pro) {
                ifNotProVersion();
            }
        }
        if (pro) { //if pro version
            Log.d("", "removing all callbacks");
            handler.removeCallbacksAndMessages(null); //cancel all ads loading and showings

            if (MainActivity.i != null && MainActivity.i.findViewById(R.id.bannerAd) != null) //remove banner
                MainActivity.i.findViewById(R.id.bannerAd).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
    }

    private void ifNotProVersion() {
        Runnable load = new Runnable() {
            public void run() {
                if (adsWrapper.canShowInterstitial()) { //show ad if ready
                    adsWrapper.showInterstitial();
                } else {
                    handler.postDelayed(this, 5000); //try again later
                }
            }
        };

        String adUnit = "YOUR_AD_UNIT_ID";
        adsWrapper = new AdsWrapperAdMob(MainActivity.i, false, adUnit,
                () -> handler.postDelayed(load, adsDelay), () -> handler.postDelayed(load, adsDelay));
    }

    @Override
    public void run() {
        //nothing here
    }
}
