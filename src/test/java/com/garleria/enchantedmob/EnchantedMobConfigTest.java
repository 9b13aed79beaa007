/*
 * Tests EnchantedMobConfig's rarity table and its per-biome, per-mob profiles without a world:
 * mobs are bare Mob objects with a null level and a registered entity type. A scripted
 * RandomSource makes each roll land on a chosen point in [0, 1). A rolled Selection carries a
 * profile key of the form biome|entity id, and later lookups resolve that key. The tests pin down
 * how chances stack from the strongest rarity down and how group overrides change single
 * multipliers. They also cover how a biome without the mob falls back, and how stored keys resolve
 * against the entity's own type.
 */
package com.garleria.enchantedmob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

class EnchantedMobConfigTest {

    /**
     * A minimal concrete Mob subclass with a null level, enough for the config calls made here.
     */
    private static final class TestMob extends Mob {
        TestMob(EntityType<TestMob> type) {
            super(type, null);
        }
    }

    @SuppressWarnings("unchecked")
    private static Mob mob(String id) {
        Identifier key = Identifier.parse(id);
        EntityType<TestMob> type = new EntityType<>((t, level) -> new TestMob(t));
        EntityType<?> registered = BuiltInRegistries.ENTITY_TYPE.getValue(key);
        if (registered == null) {
            registered = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
        }
        return new TestMob((EntityType<TestMob>) registered);
    }

    /**
     * nextDouble always returns value and nextInt always returns 0, so each roll is fixed.
     */
    private static RandomSource rolling(double value) {
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }

            @Override
            public double nextDouble() {
                return value;
            }
        };
    }

    @Test
    void raritiesKeepTheirIdsAndRollStrongestFirst() {
        for (EnchantedMobRarity rarity : EnchantedMobRarity.values()) {
            assertEquals(rarity, EnchantedMobRarity.byId(rarity.id()));
        }
        // Ids 6 and -1 fall outside the rarities and map to NONE.
        assertEquals(EnchantedMobRarity.NONE, EnchantedMobRarity.byId(6));
        assertEquals(EnchantedMobRarity.NONE, EnchantedMobRarity.byId(-1));
        // NONE is not part of the strongest-first order; the other five are.
        assertEquals(List.of(EnchantedMobRarity.LEGENDARY, EnchantedMobRarity.MYTHIC, EnchantedMobRarity.EPIC,
                EnchantedMobRarity.RARE, EnchantedMobRarity.COMMON), EnchantedMobRarity.strongestFirst());
    }

    @Test
    void rollStacksChancesStrongestFirstAndMissesPastTheirSum() {
        Mob creeper = mob("minecraft:creeper");

        // A roll of 0.10 falls under EPIC's 0.25 share. A roll of 0.30 is past it and still inside
        // RARE's share.
        EnchantedMobConfig.Selection epic = EnchantedMobConfig.roll(creeper, "chroma:skylands", rolling(0.10));
        assertEquals(EnchantedMobRarity.EPIC, epic.rarity());
        assertEquals("chroma:skylands|minecraft:creeper", epic.profileKey());
        assertEquals(EnchantedMobRarity.RARE, EnchantedMobConfig.roll(creeper, "chroma:skylands", rolling(0.30)).rarity());
        // The Skylands give COMMON a zero share, so EPIC 0.25 and RARE 0.75 cover everything below 1.
        assertEquals(EnchantedMobRarity.RARE, EnchantedMobConfig.roll(creeper, "chroma:skylands", rolling(0.999)).rarity());
        // For a creeper in the charred caves, 0.69 still hits COMMON while 1.0 misses. So the
        // summed chances there are above 0.69 and not above 1.0.
        assertEquals(EnchantedMobRarity.COMMON, EnchantedMobConfig.roll(creeper, "chroma:charred_caves", rolling(0.69)).rarity());
        assertNull(EnchantedMobConfig.roll(creeper, "chroma:charred_caves", rolling(1.0)));
        // Plains have no entries and the zombie has none in the Skylands, so even a 0.0 roll
        // returns null.
        assertNull(EnchantedMobConfig.roll(creeper, "minecraft:plains", rolling(0.0)));
        assertNull(EnchantedMobConfig.roll(mob("minecraft:zombie"), "chroma:skylands", rolling(0.0)));
    }

    @Test
    void groupOverridesChangeOnlyWhatTheyName() {
        Mob skeleton = mob("minecraft:skeleton");

        // The skeleton's charred-caves COMMON profile gets its reload and health multipliers from
        // a group override.
        EnchantedMobConfig.RarityProfile ranged = EnchantedMobConfig.configuredSelection(skeleton, "chroma:charred_caves",
                EnchantedMobRarity.COMMON).profile();
        assertEquals(0.70, ranged.chance());
        assertEquals(0.69, ranged.reloadMultiplier());
        assertEquals(1.45, ranged.healthMultiplier());
        // The spider keeps the plain reload multiplier of 1.0, so the override does not reach it.
        assertEquals(1.0, EnchantedMobConfig.configuredSelection(mob("minecraft:spider"), "chroma:charred_caves",
                EnchantedMobRarity.COMMON).profile().reloadMultiplier());
    }

    @Test
    void configuredSelectionFallsBackToTheFirstBiomeThatHasTheMob() {
        EnchantedMobConfig.Selection selection = EnchantedMobConfig.configuredSelection(mob("minecraft:skeleton"),
                "chroma:skylands", EnchantedMobRarity.RARE);

        // Asked for the Skylands, where the skeleton has no entry, the selection switches to the
        // charred-caves key with that biome's RARE reload of 0.56.
        assertEquals("chroma:charred_caves|minecraft:skeleton", selection.profileKey());
        assertEquals(0.56, selection.profile().reloadMultiplier());
        // EPIC exists in the Skylands only, and the skeleton is not configured there.
        assertNull(EnchantedMobConfig.configuredSelection(mob("minecraft:skeleton"), "chroma:skylands", EnchantedMobRarity.EPIC));
    }

    @Test
    void storedProfileKeysResolveAgainstTheEntityItself() {
        Mob creeper = mob("minecraft:creeper");

        // The zombie part of the key is ignored. The creeper's own Skylands EPIC profile answers
        // with a health multiplier of 2.20.
        assertEquals(2.20, EnchantedMobConfig.profile("chroma:skylands|minecraft:zombie", EnchantedMobRarity.EPIC, creeper)
                .healthMultiplier());
        // A key without the separator, a key with an empty biome part, a null key, or a rarity the
        // biome lacks (MYTHIC in the Skylands) each give null.
        assertNull(EnchantedMobConfig.profile("chroma:skylands", EnchantedMobRarity.EPIC, creeper));
        assertNull(EnchantedMobConfig.profile("|minecraft:creeper", EnchantedMobRarity.EPIC, creeper));
        assertNull(EnchantedMobConfig.profile(null, EnchantedMobRarity.EPIC, creeper));
        assertNull(EnchantedMobConfig.profile("chroma:skylands|minecraft:creeper", EnchantedMobRarity.MYTHIC, creeper));
    }
}
