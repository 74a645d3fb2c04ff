/*
 * Stand-in for the consent SDK (com.google.android.ump), which no registry here serves: plain,
 * no network, exactly the members the app calls. Consent is required, with a form available,
 * until a form has been shown and dismissed; then it is obtained.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentForm {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    ConsentForm() {
    }

    /**
     * The user answers at once: consent is obtained and the dismissal is heard on the main looper.
     */
    public void show(Activity activity, OnConsentFormDismissedListener dismissedListener) {
        Log.i("Consent", "consent form shown");
        ConsentInformation.store(activity).edit()
                .putInt("consentStatus", ConsentInformation.ConsentStatus.OBTAINED).apply();
        new Handler(Looper.getMainLooper()).post(() -> dismissedListener.onConsentFormDismissed(null));
    }
}
