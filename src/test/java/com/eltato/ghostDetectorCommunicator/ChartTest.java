package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.eltato.ghostDetectorCommunicator.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test sends two readings: the chart's pixel array is shared by every ChartService of the
 * JVM, so the columns of one test's chart never meet the other's.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /**
     * Waits for the render thread until the top pixel of the rightmost column is drawn.
     */
    private static Bitmap chartOnceTheRightmostTopIsDrawn(MainActivity app) throws InterruptedException {
        ImageView chart = app.findViewById(R.id.chart);
        for (int i = 0; i < 300; i++) {
            Start.idle(0);
            if (chart.getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) chart.getDrawable()).getBitmap();
                if (bitmap.getPixel(bitmap.getWidth() - 1, 0) != Color.TRANSPARENT)
                    return bitmap;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the newest reading is not in the rightmost column");
    }

    @Test
    public void chartShowsTheNewestReadingInTheRightmostColumn() throws InterruptedException {
        MainActivity app = Start.startApp().get();
        Start.sendReading(0, 0, 0);
        // The EMF mode: a field of 144 fills the column
        Start.sendReading(144, 0, 0);
        Bitmap chart = chartOnceTheRightmostTopIsDrawn(app);
        int right = chart.getWidth() - 1;
        assertEquals(Color.TRANSPARENT, chart.getPixel(right - 1, 0));
    }

    @Test
    public void chartModeChooserAppliesTheSqrtMode() throws InterruptedException {
        Start.payInStore();
        MainActivity app = Start.startApp().get();
        app.findViewById(R.id.chooseChartMode).performClick();
        Start.choose("Sqrt EMF");
        assertEquals("Sqrt EMF", Start.text(R.id.chartModeTV));
        // sqrt(36) / 12 = 0.5 and sqrt(144) / 12 = 1: half a column, then a full one
        Start.sendReading(36, 0, 0);
        Start.sendReading(144, 0, 0);
        Bitmap chart = chartOnceTheRightmostTopIsDrawn(app);
        int right = chart.getWidth() - 1;
        assertNotEquals(Color.TRANSPARENT, chart.getPixel(right - 1, 51));
        assertEquals(Color.TRANSPARENT, chart.getPixel(right - 1, 48));
    }
}
