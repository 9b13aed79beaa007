package com.garleria.client;

/**
 * Render-state extension that carries an enchanted mob's rarity id.
 */
public interface EnchantedMobRenderState {
    /**
     * Fields with the chroma$ prefix are added to render states from outside this interface.
     */
    int chroma$getEnchantedMobRarity();

    void chroma$setEnchantedMobRarity(int rarity);
}
