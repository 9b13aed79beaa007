// Stand-in for Fabric API: keeps the features added to the selected biomes; nothing is generated.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeModifications {
    private static final List<AddedFeature> ADDED_FEATURES = new ArrayList<>();

    private BiomeModifications() {
    }

    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeature) {
        // Only recorded here; Fabric adds the feature to each biome the selector matches when
        // biomes load.
        ADDED_FEATURES.add(new AddedFeature(selector, step, placedFeature));
    }

    public static List<AddedFeature> getAddedFeatures() {
        return ADDED_FEATURES;
    }

    public record AddedFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<PlacedFeature> placedFeature) {
    }
}
