/*
 * Holds the enchanted-mob balance table and resolves which rarity a mob type may get in a biome,
 * with what chance and stat boost. Each biome sets a chance and StatBoost per rarity, and a mob
 * counts only if a group or a mob override lists it; the group override and then the mob override
 * are layered on top of the biome value. roll draws a rarity from cumulative chances,
 * configuredSelection forces one, and profile rebuilds a result from a stored biome|entity key.
 * The whole table is checked when the class initializes, so an invalid entry throws before any
 * lookup runs.
 */
package com.garleria.enchantedmob;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Balance der Enchanted Mobs.
 *
 * Die Hierarchie lautet:
 * Biom -> Mob-Gruppe -> Einzelmob.
 *
 * Alle Zahlen im Biom sind Standardwerte. Gruppen und Mobs veraendern sie nur, wo sie eine Anpassung angeben.
 * stats(...) aendert Werte, chance(...) aendert die Chance, disabled(...) schaltet eine Seltenheit ab.
 */
public final class EnchantedMobConfig {
	/**
	 * Biome ids are compared with equals against the biomeId argument, so callers must pass
	 * exactly this string.
	 */
	private static final String CHARRED_CAVES = "chroma:charred_caves";
	private static final String SKYLANDS = "chroma:skylands";

	// ======================================================================
	// BALANCE EINSTELLEN
	// ======================================================================
	private static final StatBoost COMMON_STATS = stats(1.45D, 1.45D, 1.20D, 1.0D, 1.45D, 1);
	/**
	 * The arguments are health, damage, speed, reload and armor multipliers, then extra loot
	 * rolls; reload stays 1.0 for all three base tiers.
	 */
	private static final StatBoost RARE_STATS = stats(1.80D, 1.80D, 1.40D, 1.0D, 1.80D, 2);
	private static final StatBoost EPIC_STATS = stats(2.20D, 2.20D, 1.60D, 1.0D, 2.20D, 3);

	// Fernkampfmobs laden schneller nach. Das senkt nur die Reloadzeit, Schaden bleibt gleich.
	private static final StatBoost COMMON_RANGED_STATS = COMMON_STATS.withReloadMultiplier(0.69D);
	/**
	 * Example: RARE_RANGED_STATS keeps RARE_STATS' 1.80 health, damage and armor, its 1.40 speed
	 * and its 2 loot rolls, and only lowers reload from 1.0 to 0.56.
	 */
	private static final StatBoost RARE_RANGED_STATS = RARE_STATS.withReloadMultiplier(0.56D);
	private static final StatBoost EPIC_RANGED_STATS = EPIC_STATS.withReloadMultiplier(0.45D);

	/**
	 * Order matters: findBiome returns the first match, and configuredSelection falls back through
	 * the biomes in this order. The summed effective chances per mob may not exceed 1; charred
	 * caves 0.70 + 0.30 and skylands 0.00 + 0.75 + 0.25 both reach exactly 1.0.
	 */
	private static final List<BiomeConfig> BIOMES = List.of(
			// ---------------- Verbrannte Hoehlen ----------------
			biome(CHARRED_CAVES,
					rarities(
							rarity(EnchantedMobRarity.COMMON, 0.70D, COMMON_STATS),
							rarity(EnchantedMobRarity.RARE, 0.30D, RARE_STATS)),
					groups(
							// Standardmobs: Biomwerte ohne Ausnahme.
							group("charred_standard", mobs("minecraft:creeper", "minecraft:spider", "minecraft:enderman")),
							// Fernkampf bleibt aktiv und erhaelt nur schnellere Nachladezeiten.
							group("charred_ranged", mobs("minecraft:skeleton"),
									stats(EnchantedMobRarity.COMMON, COMMON_RANGED_STATS),
									stats(EnchantedMobRarity.RARE, RARE_RANGED_STATS)),
							// Charred-Mobs: nur gewoehnlich, mit eigener Chance.
							group("charred_caves_charred_mobs", mobs("chroma:charred_ghost", "chroma:charred_stalker"),
									chance(EnchantedMobRarity.COMMON, 0.20D),
									disabled(EnchantedMobRarity.RARE))),
					mobOverrides()),
			// ---------------- Skylands ----------------
			biome(SKYLANDS,
					rarities(
							rarity(EnchantedMobRarity.COMMON, 0.00D, COMMON_STATS),
							rarity(EnchantedMobRarity.RARE, 0.75D, RARE_STATS),
							rarity(EnchantedMobRarity.EPIC, 0.25D, EPIC_STATS)),
					groups(
							// Standardmobs der Skylands: Biomwerte ohne Ausnahme.
							group("skylands_standard", mobs("minecraft:creeper", "minecraft:cave_spider", "minecraft:witch")),
							// Nur gewoehnlich, mit eigener Chance.
							group("skylands_common_only", mobs("chroma:odd_rock", "chroma:stinger"),
									chance(EnchantedMobRarity.COMMON, 0.30D),
									disabled(EnchantedMobRarity.RARE),
									disabled(EnchantedMobRarity.EPIC)),
							// Fernkampf bleibt aktiv und erhaelt nur schnellere Nachladezeiten.
							group("skylands_ranged", mobs("minecraft:parched"),
									stats(EnchantedMobRarity.RARE, RARE_RANGED_STATS),
									stats(EnchantedMobRarity.EPIC, EPIC_RANGED_STATS)),
							// Der Ghost: nur gewoehnlich, mit eigener Chance.
							group("skylands_charred_ghost", mobs("chroma:charred_ghost"),
									chance(EnchantedMobRarity.COMMON, 0.30D),
									disabled(EnchantedMobRarity.RARE),
									disabled(EnchantedMobRarity.EPIC))),
					mobOverrides()));
	// ======================================================================
	// ENDE BALANCE EINSTELLEN
	// ======================================================================

	static {
		// Static initializers run in textual order, so this block has to stay after BIOMES, which
		// is still null before its assignment. A failure here surfaces as
		// ExceptionInInitializerError on the first use of the class.
		validate();
	}

	private EnchantedMobConfig() {
	}

	/**
	 * Calling this forces class initialization and thus validate(), so a bad table fails at this
	 * call instead of at the first roll.
	 */
	public static void initialize() {
	}

	/**
	 * Returns null when the mob is not configured in this biome or when the roll lands past every
	 * enabled chance. For a charred-caves skeleton, RARE covers rolls below 0.30 and COMMON rolls
	 * below 1.00, so it always gets a rarity. A charred-caves charred_ghost has RARE disabled and
	 * COMMON at 0.20, so rolls of 0.20 and above return null.
	 */
	public static Selection roll(Mob mob, String biomeId, RandomSource random) {
		ConfiguredMob configuredMob = findConfiguredMob(biomeId, entityId(mob));
		if (configuredMob == null) {
			return null;
		}

		double roll = random.nextDouble();
		double cursor = 0.0D;
		// Rarities the biome lacks, such as MYTHIC and LEGENDARY in both biomes, are skipped and
		// add nothing to the cursor.
		for (EnchantedMobRarity rarity : EnchantedMobRarity.strongestFirst()) {
			RarityProfile biomeProfile = configuredMob.biome().rarities().get(rarity);
			if (biomeProfile == null) {
				continue;
			}

			RarityProfile effective = effectiveProfile(configuredMob, rarity);
			if (effective == null) {
				continue;
			}

			// A chance of 0.00, such as skylands COMMON, leaves the cursor where it is, so that
			// rarity can only be reached by a roll the earlier rarities already took.
			cursor += effective.chance();
			if (roll < cursor) {
				// The key records the biome and entity id so that profile can rebuild this result
				// later.
				return new Selection(profileKey(biomeId, configuredMob.entityId()), rarity, effective);
			}
		}
		return null;
	}

	/**
	 * Rebuilds a profile from a key stored earlier, using the current table and the entity's
	 * current type, so balance changes reach mobs that were already marked. Returns null for a
	 * null or malformed key, an unknown biome, a mob no longer configured there, or a rarity that
	 * is disabled or absent.
	 */
	public static RarityProfile profile(String storedProfileKey, EnchantedMobRarity rarity, LivingEntity entity) {
		String biomeId = biomeFromProfileKey(storedProfileKey);
		if (biomeId == null) {
			return null;
		}

		ConfiguredMob configuredMob = findConfiguredMob(biomeId, entityId(entity));
		return configuredMob == null ? null : effectiveProfile(configuredMob, rarity);
	}

	/**
	 * Picks a profile for a given rarity without rolling. If the mob is configured in biomeId,
	 * that biome alone decides, even when it disables the rarity and the result is null. Otherwise
	 * the first biome where the mob is configured and the rarity resolves is used: a creeper asked
	 * for EPIC in an unlisted biome skips charred caves, which has no EPIC, and gets the key
	 * chroma:skylands|minecraft:creeper.
	 */
	public static Selection configuredSelection(Mob mob, String biomeId, EnchantedMobRarity rarity) {
		String entityId = entityId(mob);
		ConfiguredMob local = findConfiguredMob(biomeId, entityId);
		if (local != null) {
			RarityProfile profile = effectiveProfile(local, rarity);
			return profile == null ? null : new Selection(profileKey(biomeId, entityId), rarity, profile);
		}

		for (BiomeConfig biome : BIOMES) {
			ConfiguredMob fallback = findConfiguredMob(biome.biomeId(), entityId);
			if (fallback == null) {
				continue;
			}

			RarityProfile profile = effectiveProfile(fallback, rarity);
			if (profile != null) {
				return new Selection(profileKey(biome.biomeId(), entityId), rarity, profile);
			}
		}
		return null;
	}

	/**
	 * Applies the biome default, then the group override, then the mob override. A rarity the
	 * biome lacks stays null whatever the overrides say. Example: a charred-caves skeleton asked
	 * for RARE keeps the biome chance 0.30 and takes RARE_RANGED_STATS from its group.
	 */
	private static RarityProfile effectiveProfile(ConfiguredMob mob, EnchantedMobRarity rarity) {
		RarityProfile biomeDefault = mob.biome().rarities().get(rarity);
		if (biomeDefault == null) {
			return null;
		}

		RarityProfile current = applyOverride(biomeDefault, biomeDefault,
				mob.group() == null ? null : mob.group().overrides().get(rarity));
		return applyOverride(biomeDefault, current,
				mob.mobOverride() == null ? null : mob.mobOverride().overrides().get(rarity));
	}

	/**
	 * Without an override the inherited value passes through. DISABLED removes the rarity,
	 * BIOME_DEFAULT restarts from the biome profile and drops group changes, and INHERIT builds on
	 * the inherited value. A null chance or stats field keeps the base value. Because an INHERIT
	 * base can be null, a mob-level INHERIT cannot restore a rarity its group disabled; only
	 * BIOME_DEFAULT can.
	 */
	private static RarityProfile applyOverride(RarityProfile biomeDefault, RarityProfile inherited, RarityOverride override) {
		if (override == null) {
			return inherited;
		}
		if (override.mode() == OverrideMode.DISABLED) {
			return null;
		}

		RarityProfile base = override.mode() == OverrideMode.BIOME_DEFAULT ? biomeDefault : inherited;
		if (base == null) {
			return null;
		}

		double chance = override.chance() == null ? base.chance() : override.chance();
		StatBoost stats = override.stats() == null ? base.stats() : override.stats();
		return new RarityProfile(base.rarity(), chance, stats);
	}

	/**
	 * Only mobs named in a group or in the biome's mob overrides are configured; all others get
	 * null, so biome rarities never apply to unlisted mobs. The first group containing the id
	 * wins, and validate rejects ids that appear in more than one group. Either group or
	 * mobOverride may be null, but not both.
	 */
	private static ConfiguredMob findConfiguredMob(String biomeId, String entityId) {
		BiomeConfig biome = findBiome(biomeId);
		if (biome == null) {
			return null;
		}

		MobGroup matchedGroup = null;
		for (MobGroup group : biome.groups()) {
			if (group.entityIds().contains(entityId)) {
				matchedGroup = group;
				break;
			}
		}
		MobOverride mobOverride = biome.mobOverrides().get(entityId);

		if (matchedGroup == null && mobOverride == null) {
			return null;
		}
		return new ConfiguredMob(biome, entityId, matchedGroup, mobOverride);
	}

	/**
	 * Linear scan over the few biomes; validate ensures each biome id appears at most once.
	 */
	private static BiomeConfig findBiome(String biomeId) {
		for (BiomeConfig biome : BIOMES) {
			if (biome.biomeId().equals(biomeId)) {
				return biome;
			}
		}
		return null;
	}

	/**
	 * Rejects a duplicate biome id, a duplicate group id or a mob listed in two groups of the same
	 * biome, an override of a rarity the biome does not define, and any mob whose effective
	 * chances sum above 1.
	 */
	private static void validate() {
		Set<String> biomeIds = new HashSet<>();
		for (BiomeConfig biome : BIOMES) {
			if (!biomeIds.add(biome.biomeId())) {
				fail("Doppeltes Biom", biome.biomeId());
			}

			Set<String> groupIds = new HashSet<>();
			Set<String> groupedMobs = new HashSet<>();
			for (MobGroup group : biome.groups()) {
				if (!groupIds.add(group.id())) {
					fail("Doppelte Gruppe in " + biome.biomeId(), group.id());
				}
				for (String entityId : group.entityIds()) {
					if (!groupedMobs.add(entityId)) {
						fail("Mob steht in mehreren Gruppen von " + biome.biomeId(), entityId);
					}
				}
				validateOverrideRarities(biome, group.overrides(), "Gruppe " + group.id());
			}

			for (MobOverride mob : biome.mobOverrides().values()) {
				validateOverrideRarities(biome, mob.overrides(), "Mob " + mob.entityId());
			}

			// The sum uses resolved profiles, so group and mob overrides count, and the limit of
			// 1.000000001 allows for small floating-point rounding in the sum.
			Set<String> allConfiguredMobs = new HashSet<>(groupedMobs);
			allConfiguredMobs.addAll(biome.mobOverrides().keySet());
			for (String entityId : allConfiguredMobs) {
				ConfiguredMob configuredMob = findConfiguredMob(biome.biomeId(), entityId);
				double totalChance = 0.0D;
				for (EnchantedMobRarity rarity : EnchantedMobRarity.strongestFirst()) {
					RarityProfile profile = effectiveProfile(configuredMob, rarity);
					if (profile != null) {
						totalChance += profile.chance();
					}
				}
				if (totalChance > 1.000000001D) {
					fail("Effektive Chancen ueber 100 % fuer " + entityId, biome.biomeId());
				}
			}
		}
	}

	/**
	 * Each rarity named by a group or mob override has to exist in the biome's table, because
	 * effectiveProfile returns null for absent biome rarities and such an override would have no
	 * effect.
	 */
	private static void validateOverrideRarities(
			BiomeConfig biome,
			Map<EnchantedMobRarity, RarityOverride> overrides,
			String owner) {
		for (EnchantedMobRarity rarity : overrides.keySet()) {
			if (!biome.rarities().containsKey(rarity)) {
				fail(owner + " veraendert eine im Biom nicht vorhandene Seltenheit", rarity.name());
			}
		}
	}

	private static void fail(String message, String value) {
		throw new IllegalStateException(message + ": " + value);
	}

	private static BiomeConfig biome(
			String biomeId,
			RarityTable rarities,
			GroupTable groups,
			MobOverrideTable mobOverrides) {
		return new BiomeConfig(biomeId, rarities.profiles(), groups.groups(), mobOverrides.mobs());
	}

	/**
	 * Rejects NONE and any rarity given twice; the EnumMap keeps keys in enum order and is wrapped
	 * read-only.
	 */
	private static RarityTable rarities(RarityProfile... profiles) {
		EnumMap<EnchantedMobRarity, RarityProfile> map = new EnumMap<>(EnchantedMobRarity.class);
		for (RarityProfile profile : profiles) {
			if (profile.rarity() == EnchantedMobRarity.NONE || map.put(profile.rarity(), profile) != null) {
				throw new IllegalArgumentException("Ungueltige oder doppelte Biom-Seltenheit");
			}
		}
		return new RarityTable(Collections.unmodifiableMap(map));
	}

	private static GroupTable groups(MobGroup... groups) {
		return new GroupTable(List.of(groups));
	}

	/**
	 * Keyed by entity id in insertion order, and a second entry for the same id throws. Both
	 * biomes pass no entries, so every configured mob comes from a group.
	 */
	private static MobOverrideTable mobOverrides(MobOverride... mobs) {
		LinkedHashMap<String, MobOverride> map = new LinkedHashMap<>();
		for (MobOverride mob : mobs) {
			if (map.put(mob.entityId(), mob) != null) {
				throw new IllegalArgumentException("Doppelter Einzelmob: " + mob.entityId());
			}
		}
		return new MobOverrideTable(Collections.unmodifiableMap(map));
	}

	/**
	 * Set.copyOf stores an unmodifiable copy of the ids, and the group id labels any error in its
	 * override map.
	 */
	private static MobGroup group(String id, Set<String> entityIds, RarityOverride... overrides) {
		return new MobGroup(id, Set.copyOf(entityIds), overrideMap(id, overrides));
	}

	private static MobOverride mob(String entityId, RarityOverride... overrides) {
		return new MobOverride(entityId, overrideMap(entityId, overrides));
	}

	/**
	 * Rejects NONE and a rarity given twice for one owner, such as two disabled(RARE) entries in
	 * the same group.
	 */
	private static Map<EnchantedMobRarity, RarityOverride> overrideMap(String owner, RarityOverride... overrides) {
		EnumMap<EnchantedMobRarity, RarityOverride> map = new EnumMap<>(EnchantedMobRarity.class);
		for (RarityOverride override : overrides) {
			if (override.rarity() == EnchantedMobRarity.NONE || map.put(override.rarity(), override) != null) {
				throw new IllegalArgumentException("Ungueltige oder doppelte Anpassung bei " + owner);
			}
		}
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Set.of throws IllegalArgumentException on a repeated id and NullPointerException on a null
	 * one.
	 */
	private static Set<String> mobs(String... entityIds) {
		return Set.of(entityIds);
	}

	private static RarityProfile rarity(EnchantedMobRarity rarity, double chance, StatBoost stats) {
		validateChance(chance);
		return new RarityProfile(rarity, chance, stats);
	}

	/**
	 * Replaces only the stats of one rarity; the chance comes from the level above.
	 */
	private static RarityOverride stats(EnchantedMobRarity rarity, StatBoost stats) {
		return new RarityOverride(rarity, OverrideMode.INHERIT, null, stats);
	}

	/**
	 * Replaces only the chance, keeping the inherited stats; skylands_common_only uses it to set
	 * COMMON from 0.00 to 0.30.
	 */
	private static RarityOverride chance(EnchantedMobRarity rarity, double chance) {
		validateChance(chance);
		return new RarityOverride(rarity, OverrideMode.INHERIT, chance, null);
	}

	private static RarityOverride custom(EnchantedMobRarity rarity, double chance, StatBoost stats) {
		validateChance(chance);
		return new RarityOverride(rarity, OverrideMode.INHERIT, chance, stats);
	}

	/**
	 * At mob level this resets the rarity to the biome profile and ignores whatever the group
	 * changed.
	 */
	private static RarityOverride biomeDefaults(EnchantedMobRarity rarity) {
		return new RarityOverride(rarity, OverrideMode.BIOME_DEFAULT, null, null);
	}

	/**
	 * An INHERIT override with no fields returns the inherited profile unchanged, the same as
	 * giving no override.
	 */
	private static RarityOverride groupDefaults(EnchantedMobRarity rarity) {
		return new RarityOverride(rarity, OverrideMode.INHERIT, null, null);
	}

	private static RarityOverride disabled(EnchantedMobRarity rarity) {
		return new RarityOverride(rarity, OverrideMode.DISABLED, null, null);
	}

	/**
	 * Shares its name with stats(rarity, StatBoost) but builds the StatBoost value itself instead
	 * of an override.
	 */
	private static StatBoost stats(
			double health,
			double damage,
			double speed,
			double reload,
			double armor,
			int extraLootRolls) {
		return new StatBoost(health, damage, speed, reload, armor, extraLootRolls);
	}

	/**
	 * The check includes its bounds, so both 0 and 1 are accepted.
	 */
	private static void validateChance(double chance) {
		if (chance < 0.0D || chance > 1.0D) {
			throw new IllegalArgumentException("Chance muss zwischen 0 und 1 liegen: " + chance);
		}
	}

	/**
	 * Example: chroma:skylands and minecraft:witch give chroma:skylands|minecraft:witch.
	 */
	private static String profileKey(String biomeId, String entityId) {
		return biomeId + "|" + entityId;
	}

	/**
	 * indexOf returns -1 when there is no separator and 0 when the biome part is empty, and both
	 * give null; the key above yields chroma:skylands.
	 */
	private static String biomeFromProfileKey(String key) {
		if (key == null) {
			return null;
		}
		int separator = key.indexOf('|');
		return separator < 1 ? null : key.substring(0, separator);
	}

	/**
	 * Uses the registry key in the form the group lists use, such as minecraft:creeper; when no
	 * key is returned, the empty string matches no listed mob.
	 */
	private static String entityId(LivingEntity entity) {
		Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
		return id == null ? "" : id.toString();
	}

	/**
	 * Result of roll or configuredSelection; profileKey is the value that profile later takes
	 * back.
	 */
	public record Selection(String profileKey, EnchantedMobRarity rarity, RarityProfile profile) {
	}

	/**
	 * Chance and stats of one rarity, with getters that forward to the StatBoost.
	 */
	public record RarityProfile(EnchantedMobRarity rarity, double chance, StatBoost stats) {
		public double healthMultiplier() {
			return stats.healthMultiplier();
		}

		public double damageMultiplier() {
			return stats.damageMultiplier();
		}

		public double speedMultiplier() {
			return stats.speedMultiplier();
		}

		public double reloadMultiplier() {
			return stats.reloadMultiplier();
		}

		public double armorMultiplier() {
			return stats.armorMultiplier();
		}

		public int extraLootRolls() {
			return stats.extraLootRolls();
		}
	}

	private enum OverrideMode {
		INHERIT,
		BIOME_DEFAULT,
		DISABLED
	}

	/**
	 * chance is a boxed Double so that null can mean keeping the inherited chance, and a null
	 * stats keeps the inherited stats in the same way.
	 */
	private record RarityOverride(
			EnchantedMobRarity rarity,
			OverrideMode mode,
			Double chance,
			StatBoost stats) {
	}

	public record StatBoost(
			double healthMultiplier,
			double damageMultiplier,
			double speedMultiplier,
			double reloadMultiplier,
			double armorMultiplier,
			int extraLootRolls) {
		/**
		 * Copies every other field, so only the reload multiplier changes.
		 */
		public StatBoost withReloadMultiplier(double newReloadMultiplier) {
			return new StatBoost(healthMultiplier, damageMultiplier, speedMultiplier, newReloadMultiplier,
					armorMultiplier, extraLootRolls);
		}
	}

	/**
	 * Wraps builder results so that biome(...) takes the rarity, group and mob-override tables as
	 * distinct parameter types.
	 */
	private record RarityTable(Map<EnchantedMobRarity, RarityProfile> profiles) {
	}

	private record GroupTable(List<MobGroup> groups) {
	}

	private record MobOverrideTable(Map<String, MobOverride> mobs) {
	}

	public record BiomeConfig(
			String biomeId,
			Map<EnchantedMobRarity, RarityProfile> rarities,
			List<MobGroup> groups,
			Map<String, MobOverride> mobOverrides) {
	}

	public record MobGroup(
			String id,
			Set<String> entityIds,
			Map<EnchantedMobRarity, RarityOverride> overrides) {
	}

	public record MobOverride(
			String entityId,
			Map<EnchantedMobRarity, RarityOverride> overrides) {
	}

	/**
	 * Resolution context for one entity id in one biome; either group or mobOverride may be null.
	 */
	private record ConfiguredMob(
			BiomeConfig biome,
			String entityId,
			MobGroup group,
			MobOverride mobOverride) {
	}
}
