/*
 * Tracks a slowly relaxing max and min. A new extreme is kept for n puts, then pulled halfway
 * toward the other and rechecked every n/4 + 1 puts. The defaults relax on the first put: starting
 * from 0..10, put(5) gives max 5, then min 2.5.
 */
package com.eltato.ghostDetectorCommunicator.utils;

public class MaxAndMinForLastN {

    int n;
    public double max, min;
    int maxLeft = 0, minLeft = 0;
    double defaultMax, defaultMin;

    public MaxAndMinForLastN(int n, double defaultMin, double defaultMax) {
        this.n = n;
        this.defaultMax = defaultMax;
        this.defaultMin = defaultMin;
        max = defaultMax;
        min = defaultMin;
    }

    public void put(double value) {
        maxLeft--;
        minLeft--;
        if (value > max) {
            max = value;
            maxLeft = n;
        }
        if (value < min) {
            min = value;
            minLeft = n;
        }
        // Pull a stale extreme halfway back toward the other one
        if (maxLeft < 0) {
            max = (max - min) / 2 + min;
            maxLeft = n / 4;
        }
        if (minLeft < 0) {
            min = (min - max) / 2 + max;
            minLeft = n / 4;
        }
    }
}
