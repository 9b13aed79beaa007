package com.garleria.chroma;

public class ChromaHelpers {
    /**
     * Below this length a vector counts as silence.
     */
    private static final double ENERGY_THRESHOLD = 0.001;

    /**
     * Scales each 12-bin vector to unit length (Euclidean norm). A silent vector becomes the flat
     * unit vector, every bin 1/sqrt(12), so no segment is left without a chroma.
     */
    public double[][] normalizeChroma(double[][] f_chroma) {
        // Every row must hold at least 12 values, and anything past the twelfth is ignored; an
        // empty input gives an empty result.
        double[][] f_chroma_norm = new double[f_chroma.length][12];
        for (int j = 0; j < f_chroma.length; j++) {
            double norm = 0;
            for (int c = 0; c < 12; c++) {
                norm += f_chroma[j][c] * f_chroma[j][c];
            }
            // A row of 3, 4 and ten zeros has norm 5 and becomes 0.6, 0.8 and zeros, while a norm
            // of 0.0005 gives the flat vector.
            norm = Math.sqrt(norm);
            for (int c = 0; c < 12; c++) {
                f_chroma_norm[j][c] = norm < ENERGY_THRESHOLD ? 1 / Math.sqrt(12) : f_chroma[j][c] / norm;
            }
        }
        return f_chroma_norm;
    }
}
