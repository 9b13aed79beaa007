/*
 * Checks how SkyIslandFeatureConfiguration reads its two maps, one of numbers and one of block
 * ids. A missing key gives back the caller's default, integers round half up, unknown but
 * well-formed block ids fall back to the default, and a malformed id throws.
 */
package com.garleria.worldgen.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class SkyIslandFeatureConfigurationTest {

    /**
     * Each entry covers one case: a positive and a negative half, a known block, an unregistered
     * chroma id, air, and a string that is not an id.
     */
    private final SkyIslandFeatureConfiguration config = new SkyIslandFeatureConfiguration(
            Map.of("radius", 2.5, "depth", -2.5),
            Map.of("surface", "minecraft:stone", "core", "chroma:no_such_block", "hollow", "minecraft:air",
                    "broken", "Not An Id"));

    @Test
    void numbersFallBackAndIntegersRoundHalfUp() {
        assertEquals(2.5, config.number("radius", 9.0));
        assertEquals(9.0, config.number("missing", 9.0));
        // 2.5 rounds up to 3.
        assertEquals(3, config.integer("radius", 0));
        // -2.5 rounds toward positive infinity, to -2, not away from zero.
        assertEquals(-2, config.integer("depth", 0));
        assertEquals(7, config.integer("missing", 7));
    }

    @Test
    void blocksResolveByIdWithUnknownIdsFallingBack() {
        assertEquals(Blocks.STONE, config.block("surface", Blocks.AIR).getBlock());
        assertEquals(Blocks.STONE, config.block("missing", Blocks.STONE).getBlock());
        // An unregistered id falls back to the default block instead of failing.
        assertEquals(Blocks.STONE, config.block("core", Blocks.STONE).getBlock());
        // Air resolves to air; it is not treated as missing.
        assertEquals(Blocks.AIR, config.block("hollow", Blocks.STONE).getBlock());
        // A malformed id throws instead of falling back.
        assertThrows(RuntimeException.class, () -> config.block("broken", Blocks.STONE));
    }
}
