package com.garleria.chroma;

import java.util.ArrayList;

/**
 * Turns pitch energies (one row per pitch, one column per segment) into one 12-bin chroma vector
 * per segment.
 */
public interface iSignal2Chroma {
    /**
     * Each list entry is one pitch's row of energies across all segments.
     */
    double[][] signal2Chroma(ArrayList<double[]> f_pitch_energy, boolean applyLogNormalize);
}
