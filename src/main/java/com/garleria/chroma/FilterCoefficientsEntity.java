/*
 * Holds two public double arrays, a and b, without validation.
 */
package com.garleria.chroma;

public class FilterCoefficientsEntity {
    public double[] a;
    public double[] b;
}
