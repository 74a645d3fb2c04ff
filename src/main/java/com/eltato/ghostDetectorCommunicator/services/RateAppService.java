/*
 * Offers a rating prompt four minutes after run, unless the user has already answered. The panel
 * is hidden by zero-height layout params. Answering Yes or No stores "AskedBefore" and rewires
 * both buttons, leading to the store page or to an email chooser. Later runs stop early once the
 * key exists.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;
import com.eltato.ghostDetectorCommunicator.utils.PrefsWrapper;

/**
 * Shows review offer after some time of app usage. If sees that user doesn't like this app, then offers to write an email of feedback.
 *
 **/
public class RateAppService implements Runnable {

    private View rateUsLayout;
    private Handler handler = new Handler();
    /**
     * Both share the same width and margins, so showing or hiding the panel only switches its
     * height between 0 and wrap-content.
     */
    private LinearLayout.LayoutParams lpINVISIBLE = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0),
            lpVISIBLE = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

    @Override
    public void run() {
        lpVISIBLE.setMargins(10, 10, 10, 10);
        lpINVISIBLE.setMargins(10, 10, 10, 10);

        rateUsLayout = MainActivity.i.findViewById(R.id.rateUsLayout);
        TextView rateText = MainActivity.i.findViewById(R.id.rateUsText);
        Button rateYes = MainActivity.i.findViewById(R.id.rateUsYes);
        Button rateNo = MainActivity.i.findViewById(R.id.rateUsNo);
        // The panel is hidden before the pref check, so it stays collapsed for users who already
        // answered.
        rateUsLayout.setLayoutParams(lpINVISIBLE);
        // Only the presence of the key is checked, not its value.
        if (PrefsWrapper.contains("AskedBefore")) {
            return;
        }
        Runnable askForRate = () -> rateUsLayout.setLayoutParams(lpVISIBLE);
        // 4 * 60000 = 240000 ms, four minutes after run.
        handler.postDelayed(askForRate, 4 * 60000);

        // The first tap replaces both listeners, so a second tap on the same button performs the
        // follow-up action instead.
        rateYes.setOnClickListener(v -> {
            PrefsWrapper.putBoolean("AskedBefore", true);
            rateText.setText("Do you want to rate this app!");
            rateYes.setText("Rate");
            rateNo.setText("Close");
            rateNo.setOnClickListener((v2) -> close());
            rateYes.setOnClickListener(v3 -> {
                close();
                MainActivity.i.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.ghostDetectorCommunicator")));

            });
        });

        rateNo.setOnClickListener(v -> {
            PrefsWrapper.putBoolean("AskedBefore", true);
            rateText.setText("We need your feedback!");
            rateYes.setText("Send feedback");
            rateNo.setText("Close");
            rateNo.setOnClickListener((v2) -> close());
            rateYes.setOnClickListener(v3 -> {
                close();
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "feedback@mail.example", null));
                MainActivity.i.startActivity(Intent.createChooser(intentEmail, "Send feedback"));
            });
        });
    }

    private void close() {
        rateUsLayout.setLayoutParams(lpINVISIBLE);
    }
}
