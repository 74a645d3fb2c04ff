/*
 * Stand-in for the consent SDK (com.google.android.ump), which no registry here serves: plain,
 * no network, exactly the members the app calls. Consent is required, with a form available,
 * until a form has been shown and dismissed; then it is obtained.
 */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context,
                                       ConsentForm.OnConsentFormLoadSuccessListener successListener,
                                       ConsentForm.OnConsentFormLoadFailureListener failureListener) {
        successListener.onConsentFormLoadSuccess(new ConsentForm());
    }
}
