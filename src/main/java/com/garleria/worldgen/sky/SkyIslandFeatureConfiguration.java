/*
 * Holds a feature's tunable numbers and block ids as two free-form string-keyed maps, decoded from
 * the parameters and blocks fields. Its accessors fall back to a caller default when a key is
 * absent.
 */
package com.garleria.worldgen.sky;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public record SkyIslandFeatureConfiguration(Map<String, Double> parameters, Map<String, String> blocks)
        implements FeatureConfiguration {
    public static final Codec<SkyIslandFeatureConfiguration> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).fieldOf("parameters")
                            .forGetter(SkyIslandFeatureConfiguration::parameters),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("blocks")
                            .forGetter(SkyIslandFeatureConfiguration::blocks))
                    .apply(instance, SkyIslandFeatureConfiguration::new));

    public double number(String key, double fallback) {
        return parameters.getOrDefault(key, fallback);
    }

    public int integer(String key, int fallback) {
        // Rounds half up: 2.5 gives 3, -2.5 gives -2.
        return (int) Math.round(number(key, fallback));
    }

    public BlockState block(String key, Block fallback) {
        String id = blocks.get(key);
        if (id == null) {
            return fallback.defaultBlockState();
        }
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        // The block registry returns air for an unknown id, so air counts as a failed lookup
        // unless the id is exactly minecraft:air; a bare air therefore yields the fallback.
        return block == Blocks.AIR && !id.equals("minecraft:air") ? fallback.defaultBlockState() : block.defaultBlockState();
    }
}
