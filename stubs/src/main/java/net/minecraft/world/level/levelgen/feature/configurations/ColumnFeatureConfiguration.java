// Stand-in for the host: the configuration of a column feature, its reach and height.
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

import net.minecraft.util.valueproviders.IntProvider;

public record ColumnFeatureConfiguration(IntProvider reach, IntProvider height) implements FeatureConfiguration {
    // No data loading: decoding gives nothing.
    public static final Codec<ColumnFeatureConfiguration> CODEC = input -> null;
}
