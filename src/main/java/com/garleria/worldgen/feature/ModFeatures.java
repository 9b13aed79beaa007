/*
 * Registers the mod's world generation features in the game's feature registry under the "chroma"
 * namespace, each as a static field, so registration runs when the class is first initialised.
 * initialize only logs, but calling it forces that class initialisation, so it must run before
 * anything looks these features up. The four sky-island entries share one SkyIslandFeature class
 * and differ only by the stage passed in, while the origin ritual reuses the sky-island
 * configuration codec.
 */
package com.garleria.worldgen.feature;

import com.garleria.Chroma;
import com.garleria.worldgen.sky.OriginRitualFeature;
import com.garleria.worldgen.sky.PolylepisTreeFeature;
import com.garleria.worldgen.sky.SkyIslandFeature;
import com.garleria.worldgen.sky.SkyIslandFeatureConfiguration;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.ColumnFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Registry for custom world generation features.
 *
 * Features are the building blocks that configure what can be placed in the world.
 * They're used by ConfiguredFeatures which are then placed via PlacedFeatures.
 *
 * Architecture:
 * Feature -> (Feature + Config) -> ConfiguredFeature -> (Placement Modifiers) -> PlacedFeature -> Biome
 */
public final class ModFeatures {

    /**
     * The column configuration supplies the height and reach that the basalt feature samples.
     */
    public static final Feature<ColumnFeatureConfiguration> CHARRED_BASALT_COLUMNS = Registry.register(
        BuiltInRegistries.FEATURE,
        Identifier.fromNamespaceAndPath("chroma", "charred_basalt_columns"),
        new CharredBasaltColumnsFeature(ColumnFeatureConfiguration.CODEC)
    );


    /**
     * Sky-island generation stages, each registered as its own feature.
     */
    public static final Feature<SkyIslandFeatureConfiguration> SKY_ISLAND_TERRAIN = Registry.register(
            BuiltInRegistries.FEATURE,
            Identifier.fromNamespaceAndPath("chroma", "sky_island_terrain"),
            new SkyIslandFeature(SkyIslandFeatureConfiguration.CODEC, SkyIslandFeature.Stage.TERRAIN)
    );
    /**
     * Same class as the terrain stage; only the stage value differs, giving each stage its own
     * feature id.
     */
    public static final Feature<SkyIslandFeatureConfiguration> SKY_ISLAND_SURFACE = Registry.register(
            BuiltInRegistries.FEATURE,
            Identifier.fromNamespaceAndPath("chroma", "sky_island_surface"),
            new SkyIslandFeature(SkyIslandFeatureConfiguration.CODEC, SkyIslandFeature.Stage.SURFACE)
    );
    public static final Feature<SkyIslandFeatureConfiguration> SKY_ISLAND_ROOTS = Registry.register(
            BuiltInRegistries.FEATURE,
            Identifier.fromNamespaceAndPath("chroma", "sky_island_roots"),
            new SkyIslandFeature(SkyIslandFeatureConfiguration.CODEC, SkyIslandFeature.Stage.ROOTS)
    );
    public static final Feature<SkyIslandFeatureConfiguration> SKY_ISLAND_TREES = Registry.register(
            BuiltInRegistries.FEATURE,
            Identifier.fromNamespaceAndPath("chroma", "sky_island_trees"),
            new SkyIslandFeature(SkyIslandFeatureConfiguration.CODEC, SkyIslandFeature.Stage.TREES)
    );
    /**
     * Uses the sky-island configuration type, so its keyed settings are read the same way as the
     * island stages.
     */
    public static final Feature<SkyIslandFeatureConfiguration> ORIGIN_RITUAL = Registry.register(
            BuiltInRegistries.FEATURE,
            Identifier.fromNamespaceAndPath("chroma", "origin_ritual"),
            new OriginRitualFeature(SkyIslandFeatureConfiguration.CODEC)
    );


    /**
     * Takes no configuration.
     */
    public static final Feature<NoneFeatureConfiguration> POLYLEPIS_TREE = Registry.register(
            BuiltInRegistries.FEATURE,
            Identifier.fromNamespaceAndPath("chroma", "polylepis_tree"),
            new PolylepisTreeFeature(NoneFeatureConfiguration.CODEC)
    );

    /**
     * Private so the holder is never instantiated; it only carries static registrations.
     */
    private ModFeatures() {
    }

    /**
     * Calling this is what loads the class and runs the registrations above; the log line confirms
     * it happened.
     */
    public static void initialize() {
        Chroma.LOGGER.info("Registered Chroma features");
    }
}
