/*
 * Performs an in-place radix-2 FFT on separate real and imaginary arrays, with twiddle and sine
 * tables precomputed for a power-of-two length n. fft bit-reverses the input and then runs m
 * butterfly stages. reversedFFT rebuilds a 4096-sample signal by summing one sine wave for each
 * bin whose value exceeds 1.
 */
package com.eltato.ghostDetectorCommunicator.utils;

public class FFT {

    int n, m;

    // Lookup tables.  Only need to recompute when size of FFT changes.
    double[] cos;
    double[] sin;
    double[] sina;

    public FFT(int n) {
        this.n = n;
        // For n = 4096, m = 12; an n that is not a power of two is rejected below.
        this.m = (int)(Math.log(n) / Math.log(2));

        // Make sure n is a power of 2
        if(n != (1<<m))
            throw new RuntimeException("FFT length must be power of 2");

        // precompute tables
        cos = new double[n/2];
        sin = new double[n/2];

        for(int i=0; i<n/2; i++) {
            cos[i] = Math.cos(-2*Math.PI*i/n);
            sin[i] = Math.sin(-2*Math.PI*i/n);
        }

        sina = new double[n];

        for(int i=0; i<n; i++) {
            // One full sine period spread over n entries, indexed by phase in reversedFFT.
            sina[i] = Math.sin(2.0 * i/n*Math.PI);
        }
    }

    public void fft(double[] x, double[] y)
    {
        int i,j,k,n1,n2,a;
        double c,s,e,t1,t2;


        // Bit-reverse
        j = 0;
        n2 = n/2;
        // j holds the bit reversal of i, and swapping only when i < j swaps each pair once; for n
        // = 8, index 1 swaps with 4 and index 3 with 6.
        for (i=1; i < n - 1; i++) {
            n1 = n2;
            while ( j >= n1 ) {
                j = j - n1;
                n1 = n1/2;
            }
            j = j + n1;

            if (i < j) {
                t1 = x[i];
                x[i] = x[j];
                x[j] = t1;
                t1 = y[i];
                y[i] = y[j];
                y[j] = t1;
            }
        }

        // FFT
        n1 = 0;
        n2 = 1;

        for (i=0; i < m; i++) {
            n1 = n2;
            n2 = n2 + n2;
            a = 0;

            for (j=0; j < n1; j++) {
                c = cos[a];
                s = sin[a];
                // Stage i merges blocks of size n1 into blocks of n2 = 2*n1, so the twiddle index
                // steps by n/n2 = 1 << (m-i-1).
                a +=  1 << (m-i-1);

                for (k=j; k < n; k=k+n2) {
                    t1 = c*x[k+n1] - s*y[k+n1];
                    t2 = s*x[k+n1] + c*y[k+n1];
                    x[k+n1] = x[k] - t1;
                    y[k+n1] = y[k] - t2;
                    x[k] = x[k] + t1;
                    y[k] = y[k] + t2;
                }
            }
        }
    }

    protected static final short N = 4096; // transform length

    public void reversedFFT(double[] real, double imag[]) {
        // Clear the output
        for (short i = 0; i < N; i++) imag[i] = 0;

        // resynthesis
        // for every bin with amplitude above 1
        // add its sine wave to the output
        for (short i = 0; i < N; i++) {
            if (real[i] > 1) {

                // Upper bins mirror lower ones: bin N - i gives the same frequency i, with the
                // opposite sign.
                boolean lowerFreq = i < N/2;

                double thisM = real[i] / N * (lowerFreq ? -2 : 2);
                int inc = lowerFreq ? i : N - i;

                for (short t = 0, r = 0; t < N; t++) {
                    // r & 0xfff wraps the phase modulo 4096. Overflow of the short r does no harm,
                    // because 65536 is a multiple of 4096.
                    imag[t] += sina[r & 0xfff] * thisM;
                    r += inc;
                }
            }
        }
    }
}
