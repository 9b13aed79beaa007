// Stand-in for the host: lays out the overworld's biomes by climate.
package net.minecraft.world.level.biome;

import java.util.function.Consumer;

import com.mojang.datafixers.util.Pair;

import net.minecraft.resources.ResourceKey;

public final class OverworldBiomeBuilder {
    // No climate layout is kept here, so no cave biome is added.
    private void addUndergroundBiomes(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> biomes) {
    }
}
