/*
 * Runs the consent flow for personalised ads on the first update that reports the free version. It
 * requests consent information from the User Messaging Platform. On success it shows the
 * changeConsent button when consent applies, and calls loadForm if a form is available. loadForm
 * stores the form and shows it at once when consent is REQUIRED. After a shown form is dismissed,
 * loadForm runs again, so consentForm holds a fresh form for the next button click.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.util.Log;
import android.view.View;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.billing.ProVersionDependentComponent;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

public class PersonalizedAdsConsent extends ProVersionDependentComponent implements Runnable {
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private boolean firstCall = true;

    @Override
    protected void onProVersionStatusUpdate(boolean pro, boolean forTesting) {
        // firstCall flips only on a free-version update, so if the first update reports pro, a
        // later free update still starts the flow.
        if (!pro && firstCall) {
            firstCall = false;
            consentInformation = UserMessagingPlatform.getConsentInformation(MainActivity.i);

            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .build();

            consentInformation.requestConsentInfoUpdate(
                    MainActivity.i,
                    params,
                    () -> {
                        if(consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            MainActivity.i.findViewById(R.id.changeConsent).setVisibility(View.VISIBLE);
                            MainActivity.i.findViewById(R.id.changeConsent).setOnClickListener((View v) -> {
                                // Clicks made before any form has loaded do nothing.
                                if(consentForm != null)
                                    consentForm.show(MainActivity.i, (e) -> {
                                        loadForm();
                                    });
                            });
                        }
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                        },
                    (FormError e) -> {
                        // A failed request is only logged and is not retried; the button listener
                        // is never set up.
                        Log.e("", e.getMessage());
                    });
        }
    }

    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                MainActivity.i,
                (ConsentForm consentForm) -> {
                    this.consentForm = consentForm;

                    // For any other status the form is kept only for the changeConsent button.
                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(MainActivity.i, (e) -> {
                            loadForm();
                        });
                    }
                }, (FormError formError) -> {
                    Log.e("", formError.getMessage());
                }
        );
    }

    @Override
    public void run() {
        //nothing here
    }
}
