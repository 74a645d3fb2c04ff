/*
 * Suppresses parts of a sample buffer in place: `suppressNoise` transforms the buffer into a
 * spectrum, `modifyFrequencies` zeroes entries chosen by the public `mode`, and the reverse
 * transform writes the result back into the same array. `AUTO_CORRECTION` is the only mode with
 * state kept between calls, in `lastMeanAmplitude`.
 */
package com.eltato.ghostDetectorCommunicator.utils;

public class SoundFilter {

    /**
     * These pairs are spectrum index bounds, and both ends are exclusive, so the low band keeps
     * indices 1 to 255.
     */
    private IntPair lowFrequencies = new IntPair(0, 256);
    private IntPair mediumFrequencies = new IntPair(256, 1024);
    private IntPair highFrequencies = new IntPair(1500, 9999);
    public Mode mode = Mode.FREQUENCIES_LOW;
    /**
     * The first `AUTO_CORRECTION` call zeroes every entry whose magnitude is below 3 × 99 = 297.
     * After that, each call uses three times the previous call's mean.
     */
    private double lastMeanAmplitude = 99;
    private FFT fft;

    public enum Mode
    {
        FREQUENCIES_LOW, FREQUENCIES_MEDIUM, FREQUENCIES_HIGH, AUTO_CORRECTION,
        MAX_IN_64, MAX_IN_400
    }

    public SoundFilter(int bufferSize) {
        fft = new FFT(bufferSize);
    }

    public void suppressNoise(double[] data) {
        double[] fftRes = new double[data.length];
        fft.fft(data, fftRes);
        modifyFrequencies(fftRes);
        fft.reversedFFT(fftRes, data);
    }

    class IntPair {
        int first, second;
        IntPair(int a, int b) { first = a; second = b; }
    }

    private void modifyFrequencies(double[] fftRes) {
        int lenData = fftRes.length;
        if (mode == Mode.AUTO_CORRECTION) {
            double mean = 0;
            for (int i = 0; i < lenData; i++) {
                // With a previous mean of 2 the threshold is 6, so -5 becomes 0 and 7 is kept.
                if (Math.abs(fftRes[i]) < lastMeanAmplitude * 3) fftRes[i] = 0;
                mean += Math.abs(fftRes[i]);
            }
            // Zeroed entries count toward the mean, because it is divided by the full length.
            lastMeanAmplitude = mean/lenData;
            return;
        }
        if (mode == Mode.MAX_IN_64 || mode == Mode.MAX_IN_400) {
            // Keep only the largest value in each block, zero the rest
            int interval = mode == Mode.MAX_IN_64 ? 64 : 400;
            for (int begin = 0; begin < lenData; begin += interval) {
                // Values are compared signed, not by magnitude, so in an all-negative block the
                // value closest to zero is the one kept.
                double maxVal = fftRes[begin];
                int maxId = begin;
                for (int i = begin; i < begin + interval && i < lenData; ++i) {
                    if (fftRes[i] > maxVal) {
                        maxId = i;
                        maxVal = fftRes[i];
                    }
                    fftRes[i] = 0;
                }
                fftRes[maxId] = maxVal;
            }
            return;
        }
        IntPair limitFrequencies;
        if (mode == Mode.FREQUENCIES_LOW) limitFrequencies = lowFrequencies;
        else if (mode == Mode.FREQUENCIES_MEDIUM) limitFrequencies = mediumFrequencies;
        else if (mode == Mode.FREQUENCIES_HIGH) limitFrequencies = highFrequencies;
        else return;
        for (int i = 0; i < lenData; ++i) {
            // Mirrored index: the upper half of the spectrum maps back onto the lower half
            int dataId = i < lenData / 2 ? i : lenData - i;
            // For length 8, i = 5 maps to 3. Index 0 is always zeroed, because the lower bound is
            // exclusive and the low band starts at 0.
            if (limitFrequencies.first >= dataId || dataId >= limitFrequencies.second) fftRes[i] = 0;
        }
    }
}
