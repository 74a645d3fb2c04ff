/*
 * Keeps the mean of the last size values in a ring buffer pre-filled with initValue; for example,
 * with size 4 and init 0, get returns 2 after add(8).
 */
package com.eltato.ghostDetectorCommunicator.utils;

public class AverageDoubleValue {

    private double[] values;
    private int index = 0;

    public AverageDoubleValue(int size, double initValue) {
        values = new double[size];
        for (int i = 0; i < size; i++)
            values[i] = initValue;
    }

    public double get() {
        double sum = 0;
        for (double val : values)
            sum += val;
        return sum / values.length;
    }

    public void add(double value) {
        values[index] = value;
        index = (index + 1) % values.length;
    }
}
