/*
 * Turns the privacy policy label into a link that opens in a browser app.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

/**
 * Makes privacy policy label clickable.
 *
 **/
public class PrivacyPolicyService implements Runnable {
    @Override
    public void run() {
        //add link, redirecting user into browser app
        TextView privacyPolicy = MainActivity.i.findViewById(R.id.privacyPolicy);
        // Without LinkMovementMethod, the link span built by Html.fromHtml is drawn but taps on it
        // are ignored.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(Html.fromHtml("<a href=\"https://developer.example/emf-ghost-detector-privacy-policy.html\">" + "App privacy policy" + "</a>"));
    }
}
