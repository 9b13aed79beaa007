/*
 * Shared transition heights for the Skylands, plus resource keys for its dimension and three
 * biomes in the chroma namespace.
 */
package com.garleria.worldgen.sky;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class Skylands {
    public static final int TRANSITION_CENTER_Y = 300;
    /**
     * Ascent fires at y 300 or above in the overworld and descent at 282 or below in the Skylands.
     * With this 18-block gap, a player arriving after one crossing is not already past the other
     * threshold.
     */
    public static final int ASCEND_Y = TRANSITION_CENTER_Y;
    public static final int DESCEND_Y = 282;
    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            Identifier.fromNamespaceAndPath("chroma", "skylands"));
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(
            Registries.BIOME,
            Identifier.fromNamespaceAndPath("chroma", "skylands"));
    public static final ResourceKey<Biome> WARM_BIOME = ResourceKey.create(
            Registries.BIOME,
            Identifier.fromNamespaceAndPath("chroma", "skylands_warm"));
    public static final ResourceKey<Biome> COLD_BIOME = ResourceKey.create(
            Registries.BIOME,
            Identifier.fromNamespaceAndPath("chroma", "skylands_cold"));

    private Skylands() {
    }
}
