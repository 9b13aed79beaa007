/*
 * Lists enchanted-mob rarities with fixed numeric ids, NONE being 0, and the order rolls use.
 */
package com.garleria.enchantedmob;

import java.util.List;

public enum EnchantedMobRarity {
	NONE(0),
	COMMON(1),
	RARE(2),
	EPIC(3),
	MYTHIC(4),
	LEGENDARY(5);

	/**
	 * NONE is left out, so a roll never selects it.
	 */
	private static final List<EnchantedMobRarity> STRONGEST_FIRST = List.of(LEGENDARY, MYTHIC, EPIC, RARE, COMMON);

	private final int id;

	EnchantedMobRarity(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}

	/**
	 * Inverse of id(); 0 and any unknown id map to NONE.
	 */
	public static EnchantedMobRarity byId(int id) {
		return switch (id) {
			case 1 -> COMMON;
			case 2 -> RARE;
			case 3 -> EPIC;
			case 4 -> MYTHIC;
			case 5 -> LEGENDARY;
			default -> NONE;
		};
	}

	public static List<EnchantedMobRarity> strongestFirst() {
		return STRONGEST_FIRST;
	}
}
