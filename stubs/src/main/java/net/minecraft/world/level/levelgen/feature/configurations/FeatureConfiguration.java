// Stand-in for the host: the configuration of a world generation feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
