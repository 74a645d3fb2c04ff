/*
 * Checks the noise-suppression modes of SoundFilter and the rolling mean of AverageDoubleValue.
 * Each filter test sums sine waves into a 4096-sample signal and runs suppressNoise on it with a
 * filter of the same size. It then compares the result, to within 1e-6, with the sum of only the
 * sines that should survive.
 */
package com.eltato.ghostDetectorCommunicator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.eltato.ghostDetectorCommunicator.utils.AverageDoubleValue;
import com.eltato.ghostDetectorCommunicator.utils.SoundFilter;

import org.junit.Test;

public class UtilsTest {

    /**
     * The sum of sine waves amplitude * sin(2 pi bin t / 4096), given as bin, amplitude pairs.
     */
    private static double[] sines(double... binsAndAmplitudes) {
        double[] signal = new double[4096];
        for (int i = 0; i < binsAndAmplitudes.length; i += 2)
            for (int t = 0; t < 4096; t++)
                signal[t] += binsAndAmplitudes[i + 1] * Math.sin(2 * Math.PI * binsAndAmplitudes[i] * t / 4096);
        return signal;
    }

    private static void assertFiltered(SoundFilter filter, double[] expected, double[] signal) {
        // suppressNoise rewrites the array in place, so callers pass a copy when one signal is
        // checked against several filters.
        filter.suppressNoise(signal);
        assertArrayEquals(expected, signal, 1e-6);
    }

    private static SoundFilter filter(SoundFilter.Mode mode) {
        SoundFilter filter = new SoundFilter(4096);
        filter.mode = mode;
        return filter;
    }

    @Test
    public void bandFiltersKeepTheirBandOnBothHalvesOfTheSpectrumWithBothLimitsLeftOut() {
        // Bin 255 stays in the low band, but 256 is missing from every expected result, so none of
        // the three modes keeps it; 1000 survives only the medium mode and 1800 only the high
        // mode.
        double[] signal = sines(10, 0.2, 255, 0.1, 256, 0.3, 1000, 0.4, 1800, 0.5);
        assertFiltered(filter(SoundFilter.Mode.FREQUENCIES_LOW), sines(10, 0.2, 255, 0.1), signal.clone());
        assertFiltered(filter(SoundFilter.Mode.FREQUENCIES_MEDIUM), sines(1000, 0.4), signal.clone());
        assertFiltered(filter(SoundFilter.Mode.FREQUENCIES_HIGH), sines(1800, 0.5), signal.clone());
    }

    @Test
    public void onlyLoudTakesItsThresholdFromThePreviousCallsMean() {
        SoundFilter filter = filter(SoundFilter.Mode.AUTO_CORRECTION);
        // The first threshold is 297: 0.1 * 2048 falls under it, 0.2 * 2048 does not
        assertFiltered(filter, sines(40, 0.2), sines(10, 0.1, 40, 0.2));
        // The mean left, 0.2, gives a threshold of 0.6 for the next call
        assertFiltered(filter, sines(10, 0.1, 40, 0.2), sines(10, 0.1, 40, 0.2));
    }

    @Test
    public void maxInABlockKeepsTheLoudestBinOfEachBlock() {
        // Bins 10 and 90 mirror to 4086 and 4006: two blocks of 64, one block of 400
        assertFiltered(filter(SoundFilter.Mode.MAX_IN_64), sines(10, 0.3, 90, 0.1), sines(10, 0.3, 90, 0.1));
        assertFiltered(filter(SoundFilter.Mode.MAX_IN_400), sines(10, 0.3), sines(10, 0.3, 90, 0.1));
    }

    @Test
    public void averageOfTheLastValuesOverwritesTheOldestInTurn() {
        AverageDoubleValue average = new AverageDoubleValue(4, 0);
        average.add(8);
        // The other three slots still hold the starting 0, so one 8 gives 8 / 4 = 2.
        assertEquals(2, average.get(), 0);
        for (int i = 0; i < 3; i++)
            average.add(8);
        assertEquals(8, average.get(), 0);
        average.add(0);
        average.add(4);
        // The 0 and the 4 replaced the two oldest 8s: (8 + 8 + 0 + 4) / 4 = 5.
        assertEquals(5, average.get(), 0);
    }
}
