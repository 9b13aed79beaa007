// Stand-in for the host: does Fabric Loader's part of a start, and no more.
package standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Reads every {@code fabric.mod.json} on the class path, creates each {@code main} entrypoint and
 * calls {@code onInitialize()}, then each {@code client} entrypoint's {@code onInitializeClient()},
 * then builds every registered entity and block entity renderer through its factory, as the host
 * does when its resources load. {@link #main} then prints one line per registry with how many
 * entries it holds, and how many renderers were built.
 */
public final class Launcher {
    private static boolean started;
    private static Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers = Map.of();
    private static Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = Map.of();

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        start();
        for (String line : registryCounts()) {
            System.out.println(line);
        }
        System.out.println("entity renderers built: " + entityRenderers.size());
        System.out.println("block entity renderers built: " + blockEntityRenderers.size());
    }

    /**
     * Starts the mods once per process; later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> found = Launcher.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (JsonObject mod : mods) {
            for (Object entrypoint : entrypoints(mod, "main")) {
                ((ModInitializer) entrypoint).onInitialize();
            }
        }
        for (JsonObject mod : mods) {
            // Client entrypoints always run here; Fabric Loader runs them only in a client
            // environment.
            for (Object entrypoint : entrypoints(mod, "client")) {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
        EntityModelSet models = new EntityModelSet(EntityModelLayerRegistry.createRoots());
        entityRenderers = EntityRendererRegistry.createEntityRenderers(new EntityRendererProvider.Context(models));
        blockEntityRenderers = BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
    }

    /**
     * The entity renderers built at the start, by entity type.
     */
    public static Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers() {
        return entityRenderers;
    }

    /**
     * The block entity renderers built at the start, by block entity type.
     */
    public static Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers() {
        return blockEntityRenderers;
    }

    private static List<Object> entrypoints(JsonObject mod, String side) throws ReflectiveOperationException {
        List<Object> created = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(side)) {
            return created;
        }
        for (JsonElement entry : all.getAsJsonArray(side)) {
            // Any adapter key is ignored and the value must name a class; Fabric Loader also
            // accepts Class::member values.
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            created.add(Class.forName(name).getDeclaredConstructor().newInstance());
        }
        return created;
    }

    /**
     * One line per built-in registry: its id and how many entries it holds.
     */
    public static List<String> registryCounts() throws IllegalAccessException {
        List<String> lines = new ArrayList<>();
        for (Field field : BuiltInRegistries.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Registry.class.isAssignableFrom(field.getType())) {
                Registry<?> registry = (Registry<?>) field.get(null);
                lines.add(registry.key().identifier() + ": " + registry.size() + " entries");
            }
        }
        return lines;
    }
}
