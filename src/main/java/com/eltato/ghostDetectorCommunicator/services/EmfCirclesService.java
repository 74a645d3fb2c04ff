/*
 * Fills two rows with nine circle images each and recolours them every 250 ms from
 * EmfProvider.field. In the EMF row, circle i lights when the field exceeds 13.333333333333334 *
 * i. The anomalies row applies the same test to three times the squared gap between the field and
 * lastEmfField, a smoothed copy that is updated after each recolouring. Lit circles shade from
 * green at i 0 toward red at i 8.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

/**
 * Initializes EM-anomalies and EMF circles.
 *
 **/
public class EmfCirclesService implements Runnable {
    private final int CIRCLES = 9;
    private Handler handler = new Handler();
    private double lastEmfField = -1;

    interface DoubleToIntRunnable {
        int function(double i);
    }

    @Override
    public void run() {
        LinearLayout emAnomalies = MainActivity.i.findViewById(R.id.emAnomaliesCircles);
        LinearLayout emf = MainActivity.i.findViewById(R.id.emfCircles);

        initCircles(emAnomalies, (i) -> {
            double delta = (EmfProvider.field - lastEmfField);
            // With a gap of 4, the value 48 passes the thresholds 0, 13.3, 26.7 and 40, so circles
            // 0 to 3 light.
            if (delta * delta * 3 > 13.333333333333334 * i) {
                // x = 28 * i gives green (0, 255, 0) at i 0 and (224, 31, 0) at i 8.
                double x = 28 * i;
                return Color.rgb((int) x, (int) (255 - x), 0);
            } else {
                return Color.rgb(60, 60, 60);
            }
        }, () -> {
            //exponential smoothing of the field
            if(lastEmfField != -1) {
                // Moves one third of the way toward the new field: an old value of 30 and a field
                // of 60 give 40. A value of -1 marks that no reading has been taken yet.
                lastEmfField = (EmfProvider.field + lastEmfField*2) / 3;
            } else {
                lastEmfField = EmfProvider.field;
            }
        });

        initCircles(emf, (i) -> {
            if (EmfProvider.field > 13.333333333333334 * i) {
                double x = 28 * i;
                return Color.rgb((int) x, (int) (255 - x), 0);
            } else {
                return Color.rgb(60, 60, 60);
            }
        }, null);
    }

    private void initCircles(LinearLayout c, DoubleToIntRunnable clrFunc, Runnable onUiThread) {
        // Splits the row width into nine cells and subtracts 10 for the 5-pixel margins on each
        // side, so the row must already be measured.
        int size = (c.getWidth() / CIRCLES) - 10;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.setMargins(5, 5, 5, 5);
        for (int i = 0; i < CIRCLES; i++) {
            ImageView iw = new ImageView(MainActivity.i);
            iw.setLayoutParams(lp);
            iw.setImageResource(R.mipmap.circle);
            c.addView(iw);
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < CIRCLES; i++) {
                    int color = clrFunc.function(i);
                    ((ImageView) c.getChildAt(i)).setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                }
                if (onUiThread != null)
                    onUiThread.run();
                // Reposts itself with no stop condition, so each row keeps updating for as long as
                // the handler's looper runs.
                handler.postDelayed(this, 250);
            }
        });
    }
}
