/*
 * Draws a scrolling bar chart of EMF readings into an ImageView. An EMF listener writes each
 * reading into a ring buffer with one slot per chart column, under a lock on shared. A background
 * thread drains the slots in order and turns each value into a column height with
 * currentChartMode. It paints that column into pixels, copies pixels into bitmap rotated so the
 * newest column sits at the right edge, then posts the bitmap to the view. The chart must already
 * be laid out, since its size sets the column count.
 */
package com.eltato.ghostDetectorCommunicator.services;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltato.ghostDetectorCommunicator.R;
import com.eltato.ghostDetectorCommunicator.providers.low.EmfProvider;
import com.eltato.ghostDetectorCommunicator.providers.medium.EmfRecordAndPlayProvider;
import com.eltato.ghostDetectorCommunicator.ui.ChooserDialog;
import com.eltato.ghostDetectorCommunicator.ui.MainActivity;
import com.eltato.ghostDetectorCommunicator.utils.AverageDoubleValue;
import com.eltato.ghostDetectorCommunicator.utils.Option;

public class ChartService implements Runnable {
    private ImageView chart;
    private double r, g, b;
    private Bitmap bitmap;
    private static int pixelWidth = 200, pixelHeight = 100;
    private static int[] pixels;
    private ChartMode currentChartMode;
    /**
     * Running average fed by the render thread with every drained value; the Deviation square mode
     * reads it.
     */
    private AverageDoubleValue avgEmf = new AverageDoubleValue(50, 60);
    /**
     * Shared between the EMF listener and the render thread; each access to its fields happens
     * inside synchronized (shared).
     */
    class SynchronizedObjects {
        int lastAddedIndex;
        double[] emfFramesToHandle;
    }

    interface ChartMode {
        double y(double emfField);
    }

    @Override
    public void run() {
        // A reading of 144 fills the full 100-pixel height; a reading of 72 fills half.
        currentChartMode = emf -> emf/144;
        ChooserDialog.Builder cb = ChooserDialog.makeBuilderAndRun1stOption("Choose graph", new Option[]{
                new Option("EMF", "Emf level;\n y ~ EMF", () -> currentChartMode = emf -> emf/144),
                new Option("Sqrt EMF", "Square root of EMF level;\n y ~ sqrt(EMF)", () -> currentChartMode = emf -> Math.sqrt(emf)/12, true),
                new Option("Deviation square", "Squared difference between average of last 50 EMF frames and current EMF;\n y ~ (EMF - avg(last 50 EMF frames))^2", () -> currentChartMode = emf -> Math.pow(avgEmf.get() - emf, 2)/100, true)
        }, (option) -> ((TextView) MainActivity.i.findViewById(R.id.chartModeTV)).setText(option.title));
        MainActivity.i.findViewById(R.id.chooseChartMode).setOnClickListener((view) -> cb.build(MainActivity.i).show());

        // Replaces the column buffer with a blank one when the EMF source changes, so the old
        // trace turns transparent from the next redraw.
        EmfRecordAndPlayProvider.onEmfSourceChanged = () -> pixels = new int[pixelWidth*pixelHeight];
        chart = MainActivity.i.findViewById(R.id.chart);
        // Keeps the height at 100 pixels and matches the view's aspect ratio: an 800 by 400 view
        // gives 200 columns.
        pixelWidth = (int) (((double)chart.getWidth()/chart.getHeight())*pixelHeight);

        final SynchronizedObjects shared = new SynchronizedObjects();
        shared.lastAddedIndex = -1;
        shared.emfFramesToHandle = new double[pixelWidth];
        bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        pixels = new int[pixelWidth*pixelHeight];
        EmfProvider.addEmfListener((field, rawFields) -> {
            synchronized (shared) {
                // Advances the write slot modulo the width. After pixelWidth readings the oldest
                // slot is overwritten, whether or not the render thread has drawn it yet.
                shared.lastAddedIndex++;
                shared.lastAddedIndex %= pixelWidth;
                shared.emfFramesToHandle[shared.lastAddedIndex] = field;
            }
        });
        new Thread(new Runnable() { //renders chart columns off the UI thread
            int lastHandledIndex = -1;
            // Created when this object is built, on the thread calling run rather than on the new
            // thread, so its posts reach that thread's looper.
            Handler handler = new Handler();

            @Override
            public void run() {
                while (true) {
                    int lastAddedIndex;
                    synchronized (shared) {
                        lastAddedIndex = shared.lastAddedIndex;
                    }
                    if (lastAddedIndex != lastHandledIndex) {
                        while (lastAddedIndex != lastHandledIndex) {
                            int index;
                            double emfField;
                            synchronized (shared) {
                                // Re-reads the write position on each pass, so readings that
                                // arrive while columns are drawn are drained before the bitmap is
                                // posted.
                                lastAddedIndex = shared.lastAddedIndex;
                                // The next slot after the last drawn one: with 200 columns, slot 0
                                // follows slot 199.
                                index = (lastHandledIndex + 1) % pixelWidth;
                                emfField = shared.emfFramesToHandle[index];
                            }

                            avgEmf.add(emfField);
                            // Column height in pixels; in EMF mode a reading of 72 gives
                            // 72/144*100 = 50.
                            double yMax = currentChartMode.y(emfField)*pixelHeight;
                            for (int y = 0; y < pixelHeight; y++) {
                                // Rows are counted from the bottom and written at pixelHeight-1-y;
                                // rows above the column height are cleared to transparent.
                                double percent = y/yMax;
                                if(percent > 1)
                                    pixels[(pixelHeight-1-y)*pixelWidth + index] = Color.TRANSPARENT;
                                else {
                                    // Bands the colour: percent 0..1 maps to steps 1..5, divided
                                    // by 5. E.g. percent 0.5 gives 3/5 = 0.6, so r = 153 and b =
                                    // 102.
                                    int colorStep = Math.min((int) (percent * 5 + 1), 5);
                                    percent = (float) colorStep / 5;
                                    r = (int) (255 * percent);
                                    g = 0;
                                    b = (percent == 0) ? 0 : (int) (255 * (1 - percent));
                                    pixels[(pixelHeight - 1 - y) * pixelWidth + index] = Color.argb(255, (int) r, (int) g, (int) b);
                                }
                            }
                            // Columns after index are copied to the left edge and columns up to
                            // index to the right edge, so older data scrolls left and the newest
                            // value stands in the rightmost column.
                            bitmap.setPixels(pixels, index+1, pixelWidth, 0, 0, pixelWidth-index-1, pixelHeight);
                            // With 200 columns and index 49, columns 50 to 199 land at x 0 to 149,
                            // and columns 0 to 49 land at x 150 to 199.
                            bitmap.setPixels(pixels, 0, pixelWidth, pixelWidth-index-1, 0, index+1, pixelHeight);

                            lastHandledIndex++;
                            lastHandledIndex %= pixelWidth;
                        }
                        handler.post(()-> chart.setImageBitmap(bitmap));
                    }
                }
            }
        }).start();
    }
}
