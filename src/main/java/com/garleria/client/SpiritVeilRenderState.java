/*
 * Accessor pair through which an implementing render state carries a spirit-veiled flag.
 */
package com.garleria.client;

public interface SpiritVeilRenderState {
    boolean chroma$isSpiritVeiled();

    void chroma$setSpiritVeiled(boolean spiritVeiled);
}
