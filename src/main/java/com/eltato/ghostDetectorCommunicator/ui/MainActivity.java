/*
 * The main screen. onCreate publishes the activity in the static field i, asks for the camera
 * permission and constructs every component in a fixed order. Running them waits until the first
 * global layout pass, when views have sizes. After the components run, Billing.start gives any
 * pro-dependent components their first status. visible tracks whether the activity is between
 * onResume and onPause.
 */
package com.eltato.ghostDetectorCommunicator.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.billing.Billing;
import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.providers.medium.EmfRecordAndPlayProvider;
import com.eltato.ghostDetectorCommunicator.services.AdsService;
import com.eltato.ghostDetectorCommunicator.services.CameraService;
import com.eltato.ghostDetectorCommunicator.services.ChartService;
import com.eltato.ghostDetectorCommunicator.services.EmfCirclesService;
import com.eltato.ghostDetectorCommunicator.services.PersonalizedAdsConsent;
import com.eltato.ghostDetectorCommunicator.services.PrivacyPolicyService;
import com.eltato.ghostDetectorCommunicator.services.RateAppService;
import com.eltato.ghostDetectorCommunicator.services.SoundGeneratorService;
import com.eltato.ghostDetectorCommunicator.services.TextValuesShowerService;
import com.eltato.ghostDetectorCommunicator.utils.PrefsWrapper;

/**
 * The main screen: creates every component and runs them once the layout has its size.
 */
public class MainActivity extends Activity {

    /**
     * Set before anything else in onCreate. Billing uses it as the context for the billing client
     * and the purchase flow.
     */
    public static MainActivity i;

    /**
     * True only between onResume and onPause.
     */
    private boolean visible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything that reads it during creation already sees
        // this activity.
        i = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new PrefsWrapper();
        // The request is asynchronous and its result is not handled here; the camera view retries
        // opening on every frame, so a grant takes effect without a restart.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);

        // Providers first: the services listen to them
        Runnable[] components = {new EmfProvider(), new EmfRecordAndPlayProvider(),
                new TextValuesShowerService(), new EmfCirclesService(), new ChartService(),
                new SoundGeneratorService(), new CameraService(), new RateAppService(),
                new PrivacyPolicyService(), new AdsService(), new PersonalizedAdsConsent()};

        // EmfCirclesService and ChartService read view sizes, so everything runs after the first
        // layout pass; billing then gives the pro-dependent components their first status.
        View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the components and billing run only once, even though later
                // layout passes call the listener again.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Runs in array order, so providers run before the services that listen to them.
                for (Runnable component : components)
                    component.run();
                // By now every component has been constructed, so any ProVersionDependentComponent
                // among them is registered before billing reports the first status.
                Billing.start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume and cleared before super.onPause, so it is true only while the
        // activity is fully resumed.
        visible = true;
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    public boolean isVisible() {
        return visible;
    }
}
