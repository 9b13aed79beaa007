/*
 * Sums per-pitch energy rows into 12 chroma bins for each segment, optionally log-compressing
 * energies first, then applies ChromaHelpers.normalizeChroma.
 */
package com.garleria.chroma;

import java.util.ArrayList;

public class Pitch2Chroma implements iSignal2Chroma {
    ChromaHelpers helpers = new ChromaHelpers();

    @Override
    public double[][] signal2Chroma(ArrayList<double[]> f_pitch_energy, boolean applyLogNormalize){

        int seg_num = f_pitch_energy.get(0).length;
        double[][] f_chroma = new double[seg_num][12];

        if(applyLogNormalize){
            for(int i=0; i<f_pitch_energy.size(); i++){
                for(int j=0; j<seg_num; j++){
                    // Overwrites the caller's arrays in place; an energy of 0.09 becomes log10(10)
                    // = 1.
                    f_pitch_energy.get(i)[j] = Math.log10(1 + f_pitch_energy.get(i)[j] * 100);
                }
            }
        }

        for(int p=0; p<f_pitch_energy.size(); p++){
            // Row p lands in bin (p+1) mod 12, so rows 11, 23, and so on go to bin 0.
            int chroma = (p+1) % 12;

            for(int j=0; j<seg_num; j++){
                f_chroma[j][chroma] += f_pitch_energy.get(p)[j];
            }
        }

        f_chroma = helpers.normalizeChroma(f_chroma);

        return f_chroma;
    }
}
