// Stand-in for Fabric API: keeps the model layer definitions by layer name.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class EntityModelLayerRegistry {
    private static final Map<ModelLayerLocation, LayerDefinitionProvider> PROVIDERS = new LinkedHashMap<>();

    private EntityModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation layer, LayerDefinitionProvider provider) {
        PROVIDERS.put(layer, provider);
    }

    /**
     * Makes every registered layer's definition, as the host does when its resources load.
     */
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        Map<ModelLayerLocation, LayerDefinition> roots = new LinkedHashMap<>();
        PROVIDERS.forEach((layer, provider) -> roots.put(layer, provider.createLayerDefinition()));
        return roots;
    }

    @FunctionalInterface
    public interface LayerDefinitionProvider {
        LayerDefinition createLayerDefinition();
    }
}
