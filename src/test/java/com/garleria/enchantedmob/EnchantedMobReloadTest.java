/*
 * Checks that a creeper rebuilt from another one's saved rarity id and profile key gets the same
 * raised maximum health through restoreConfiguredAttributes, while its current health is left
 * alone rather than refilled.
 */
package com.garleria.enchantedmob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EnchantedMobReloadTest {

    @Test
    void aReloadedEnchantedMobGetsItsBoostBackWithoutBeingHealed() {
        EnchantedMobSystemTest.Vessel saved = EnchantedMobSystemTest.creeperIn("chroma:skylands");
        // Only the saved creeper is really rolled; a Skylands creeper always gets a rarity.
        EnchantedMobSystem.tryEnchant(saved);
        EnchantedMobSystemTest.Vessel loaded = EnchantedMobSystemTest.creeperIn("chroma:skylands");
        float baseHealth = loaded.getMaxHealth();
        // Setting health to 5 below the base maximum means any refill on restore would show in the
        // last assertion.
        loaded.setHealth(5.0f);

        // What EnchantedMobLivingEntityMixin reads back from the save before it restores the boost.
        loaded.chroma$setEnchantmentChecked(true);
        loaded.chroma$setEnchantedRarityId(saved.chroma$getEnchantedRarityId());
        loaded.chroma$setEnchantedProfileKey(saved.chroma$getEnchantedProfileKey());
        EnchantedMobSystem.restoreConfiguredAttributes(loaded);

        assertTrue(loaded.getMaxHealth() > baseHealth);
        assertEquals(saved.getMaxHealth(), loaded.getMaxHealth(), 0.01);
        assertEquals(5.0f, loaded.getHealth());
    }
}
