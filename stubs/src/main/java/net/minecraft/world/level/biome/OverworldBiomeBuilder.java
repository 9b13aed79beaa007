// Stand-in for the host: lays out the overworld's biomes by climate.
package net.minecraft.world.level.biome;




public final class OverworldBiomeBuilder {
}
