package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertEquals;

import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Alone in its JVM: the process lifecycle counts every activity started in it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void freeVersionShowsABannerAnInterstitialEveryFourMinutesAndAnAppOpenAd() {
        ActivityController<MainActivity> app = Start.startApp();
        // The app asks for non-personalized ads
        assertEquals(1, Start.logged("banner ad loaded, non-personalized"));
        // The start's first frames take some milliseconds of the clock
        Start.idle(4 * 60000 - 100);
        assertEquals(0, Start.logged("interstitial ad shown"));
        Start.idle(100);
        assertEquals(1, Start.logged("interstitial ad shown, non-personalized"));
        // The next one comes four minutes after the first is closed
        Start.idle(4 * 60000 - 100);
        assertEquals(1, Start.logged("interstitial ad shown"));
        Start.idle(100);
        assertEquals(2, Start.logged("interstitial ad shown"));

        // Back from the background, the process lifecycle's ON_START shows the app-open ad
        assertEquals(0, Start.logged("app open ad shown"));
        app.pause().stop();
        Start.idle(1000);
        app.start().resume();
        assertEquals(1, Start.logged("app open ad shown: YOUR_APP_OPEN_AD_UNIT_ID on MainActivity"));
    }
}
