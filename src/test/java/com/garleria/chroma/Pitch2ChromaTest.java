/*
 * Checks how Pitch2Chroma turns a list of pitch rows, each holding one energy per segment, into
 * one twelve-bin chroma vector per segment scaled to unit length. It covers the silent case, and
 * the log-normalization flag, which also rewrites the caller's input arrays.
 */
package com.garleria.chroma;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class Pitch2ChromaTest {

    /**
     * The list index is the pitch row and the array index is the segment. Every energy starts at
     * 0.
     */
    private static ArrayList<double[]> pitches(int rows, int segments) {
        ArrayList<double[]> energy = new ArrayList<>();
        for (int p = 0; p < rows; p++) {
            energy.add(new double[segments]);
        }
        return energy;
    }

    @Test
    void foldsPitchRowsIntoTwelveUnitLengthBins() {
        ArrayList<double[]> energy = pitches(24, 2);
        energy.get(0)[0] = 3.0;
        energy.get(11)[0] = 4.0;

        double[][] chroma = new Pitch2Chroma().signal2Chroma(energy, false);

        // The output has one vector per segment, so two segments give a length of 2.
        assertEquals(2, chroma.length);
        // Row 0 lands in bin 1 and row 11 in bin 0; 3-4-5 scales them to 0.6 and 0.8.
        assertEquals(0.8, chroma[0][0], 1e-12);
        assertEquals(0.6, chroma[0][1], 1e-12);
        assertEquals(0.0, chroma[0][2], 1e-12);
    }

    @Test
    void silentSegmentBecomesTheFlatUnitVector() {
        double[][] chroma = new Pitch2Chroma().signal2Chroma(pitches(12, 1), false);

        double[] flat = new double[12];
        // A silent segment gives every bin the value 1/sqrt(12). Twelve of these squared sum to 1.
        java.util.Arrays.fill(flat, 1 / Math.sqrt(12));
        assertArrayEquals(flat, chroma[0], 1e-12);
    }

    @Test
    void logNormalizeRewritesTheCallersEnergies() {
        ArrayList<double[]> energy = pitches(12, 1);
        energy.get(5)[0] = 0.09;

        double[][] chroma = new Pitch2Chroma().signal2Chroma(energy, true);

        // After the call, the input list itself holds 1.0 where the caller put 0.09.
        assertEquals(1.0, energy.get(5)[0], 1e-12);
        // Row 5 lands in bin 6, one bin up, just as row 0 went to bin 1. As the only nonzero bin,
        // it is scaled to 1.0.
        assertEquals(1.0, chroma[0][6], 1e-12);
    }
}
