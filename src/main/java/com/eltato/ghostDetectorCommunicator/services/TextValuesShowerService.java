/*
 * Shows the current EMF reading by registering a provider listener that writes each value into
 * emfTv with two decimals; for example, 3.14159 appears as "EMF = 3.14".
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

public class TextValuesShowerService implements Runnable {
    @Override
    public void run() {
        TextView emfTv = MainActivity.i.findViewById(R.id.emfTv);
        EmfProvider.addEmfListener((emf, values) ->
                emfTv.setText(String.format("EMF = %.2f", emf)));
    }
}
