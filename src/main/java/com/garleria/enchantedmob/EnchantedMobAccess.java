/*
 * Declares per-entity accessors for an enchanted mob's rarity id, stored profile key and whether
 * it was already checked.
 */
package com.garleria.enchantedmob;

/** Per-entity enchanted-mob state. */
public interface EnchantedMobAccess {

	int chroma$getEnchantedRarityId();

	void chroma$setEnchantedRarityId(int rarityId);

	String chroma$getEnchantedProfileKey();

	void chroma$setEnchantedProfileKey(String profileKey);

	boolean chroma$wasEnchantmentChecked();

	void chroma$setEnchantmentChecked(boolean checked);
}
