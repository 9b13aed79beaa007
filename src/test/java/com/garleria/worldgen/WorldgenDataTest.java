/*
 * Checks the mod's worldgen JSON against the code and registries that have to load it, reading
 * every file through Worldgen.data. One test follows each placed feature to its configured feature
 * and each structure set to its structures, and requires every type named to be registered. Others
 * check the order of the Skylands biome features, that the dimension is tall enough, that every
 * biome spawner has a registered type with a placement, and that the biome source can reach all
 * three Skylands biomes. The last check is the spacing of two structure sets. The helper files
 * lists a data folder, and path requires a chroma id and turns it into a file path.
 */
package com.garleria.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.garleria.TestGame;
import com.garleria.worldgen.sky.Skylands;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import org.junit.jupiter.api.Test;

/** The mod's worldgen data names only what the mod registers and ships, in the order its code needs. */
class WorldgenDataTest {

    @Test
    void everyPlacedFeatureAndStructureSetLeadsToATypeTheModRegisters() {
        // The game must be started first, or the registries checked below would not hold the mod's
        // entries.
        TestGame.start();
        // Names from files already end in ".json", so they are joined as they are; ids read
        // through path need ".json" added.
        for (String file : files("worldgen/placed_feature")) {
            // Because path rejects any namespace other than chroma, a placed feature that points
            // at a vanilla configured feature fails here.
            String configured = path(Worldgen.data("worldgen/placed_feature/" + file).get("feature"));
            Identifier type = Identifier.parse(Worldgen.data("worldgen/configured_feature/" + configured + ".json").get("type").getAsString());
            // A minecraft type is accepted without a registry check; any other type must be
            // registered.
            assertTrue(type.getNamespace().equals("minecraft") || BuiltInRegistries.FEATURE.containsKey(type), type.toString());
        }
        for (String file : files("worldgen/structure_set")) {
            for (JsonElement entry : Worldgen.data("worldgen/structure_set/" + file).getAsJsonArray("structures")) {
                String structure = path(entry.getAsJsonObject().get("structure"));
                Identifier type = Identifier.parse(Worldgen.data("worldgen/structure/" + structure + ".json").get("type").getAsString());
                // Structure types get no vanilla exception: each one must be in the registry,
                // minecraft ones included.
                assertTrue(BuiltInRegistries.STRUCTURE_TYPE.containsKey(type), type.toString());
            }
        }
    }

    @Test
    void theSkylandsBiomesPlaceTheIslandTerrainFirstAndItsTreesLast() {
        for (String biome : List.of("skylands", "skylands_warm", "skylands_cold")) {
            List<String> order = new ArrayList<>();
            for (JsonElement step : Worldgen.data("worldgen/biome/" + biome + ".json").getAsJsonArray("features")) {
                // Steps are flattened in order, so an index compares positions both across
                // generation steps and within a step.
                step.getAsJsonArray().forEach(feature -> order.add(path(feature)));
            }
            // The loaded objects are thrown away; the loop only makes every listed placed feature
            // get loaded.
            order.forEach(feature -> Worldgen.data("worldgen/placed_feature/" + feature + ".json"));
            // indexOf gives -1 for a missing feature; the assertion below then fails, since it
            // needs terrain >= 0 and, for trees, an index above both stages.
            int terrain = order.indexOf("sky_island_terrain");
            int trees = order.indexOf("sky_island_trees");
            for (String stage : List.of("sky_island_surface", "sky_island_roots")) {
                assertTrue(terrain >= 0 && terrain < order.indexOf(stage) && order.indexOf(stage) < trees, biome + ": " + order);
            }
        }
        JsonObject type = Worldgen.data("dimension_type/skylands.json");
        int minY = type.get("min_y").getAsInt();
        // The span from min_y to min_y + height must enclose both transit heights, with DESCEND_Y
        // inside the bottom and ASCEND_Y inside the top.
        assertTrue(minY < Skylands.DESCEND_Y && minY + type.get("height").getAsInt() > Skylands.ASCEND_Y);
        assertEquals("chroma:skylands", Worldgen.data("dimension/skylands.json").get("type").getAsString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void everySpawnerNamesARegisteredTypeWithASpawnPlacement() {
        TestGame.start();
        for (String biome : files("worldgen/biome")) {
            Set<Map.Entry<String, JsonElement>> categories = Worldgen.data("worldgen/biome/" + biome).getAsJsonObject("spawners").entrySet();
            // Every biome must declare at least one spawner category.
            assertFalse(categories.isEmpty(), biome);
            for (Map.Entry<String, JsonElement> category : categories) {
                for (JsonElement spawner : category.getValue().getAsJsonArray()) {
                    // Every spawner entry in every category is checked, including empty and
                    // passive categories.
                    Identifier id = Identifier.parse(spawner.getAsJsonObject().get("type").getAsString());
                    assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id), id.toString());
                    // The host refuses a second placement for a type, so a refusal shows the mod gave it one.
                    EntityType<Mob> type = (EntityType<Mob>) BuiltInRegistries.ENTITY_TYPE.getValue(id);
                    assertThrows(IllegalStateException.class, () -> SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND,
                            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (t, level, reason, pos, random) -> false), id.toString());
                }
            }
        }
    }

    @Test
    void theSkylandsBiomeSourceYieldsEachOfItsThreeBiomes() {
        // The biome source is emulated below from the JSON, without building a real climate
        // sampler.
        JsonObject generator = Worldgen.data("dimension/skylands.json").getAsJsonObject("generator");
        JsonObject settings = Worldgen.data("worldgen/noise_settings/" + path(generator.get("settings")) + ".json");
        assertEquals("minecraft:air", settings.getAsJsonObject("default_block").get("Name").getAsString());
        // Only the temperature is a noise; every other climate value stays 0.
        assertTrue(settings.getAsJsonObject("noise_router").get("temperature").isJsonObject());
        Set<String> found = new HashSet<>();
        // Temperature is sampled in steps of 0.05 from -1.0 toward 1.0, about 41 samples, with
        // every other climate axis held at 0.
        for (double temperature = -1.0; temperature <= 1.0; temperature += 0.05) {
            String nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement point : generator.getAsJsonObject("biome_source").getAsJsonArray("biomes")) {
                double distance = 0.0;
                // Each parameter is read as one number, and its squared gap is added. For example,
                // a point at temperature 0.5 sampled at 0.4 adds 0.01.
                for (Map.Entry<String, JsonElement> parameter : point.getAsJsonObject().getAsJsonObject("parameters").entrySet()) {
                    double value = parameter.getKey().equals("temperature") ? temperature : 0.0;
                    distance += Math.pow(value - parameter.getValue().getAsDouble(), 2);
                }
                // The comparison is strict, so on a tie the point listed first wins.
                if (distance < best) {
                    best = distance;
                    nearest = point.getAsJsonObject().get("biome").getAsString();
                }
            }
            found.add(nearest);
        }
        // The reached set must equal the three ids exactly, so a fourth reachable biome or an
        // unreachable one both fail.
        assertEquals(Set.of(Skylands.BIOME, Skylands.WARM_BIOME, Skylands.COLD_BIOME).stream()
                .map(key -> key.identifier().toString()).collect(Collectors.toSet()), found);
    }

    @Test
    void theRitualAndSanctuarySetsGiveExactlyOneCandidateChunkPerRegion() {
        // Random spread with separation one below spacing leaves a single chunk per cell.
        for (String set : List.of("origin_ritual:64", "origin_rune_sanctuary:128")) {
            // Each entry packs the set name and its expected spacing in blocks, split at the
            // colon.
            JsonObject placement = Worldgen.data("worldgen/structure_set/" + set.split(":")[0] + ".json").getAsJsonObject("placement");
            int spacing = placement.get("spacing").getAsInt();
            // Spacing is counted in chunks, so 64 blocks needs a spacing of 4 and 128 needs 8.
            assertEquals(Integer.parseInt(set.split(":")[1]), spacing * 16, set);
            // For example, spacing 4 needs a separation of 3.
            assertEquals(spacing - 1, placement.get("separation").getAsInt(), set);
        }
    }

    private static List<String> files(String folder) {
        try {
            // new File(URI) accepts only file URIs, so this lists the folder only when resources
            // sit in a directory on disk, not inside a jar.
            return List.of(new File(Worldgen.class.getResource("/data/chroma/" + folder).toURI()).list());
        } catch (java.net.URISyntaxException e) {
            // The checked exception is rethrown as an AssertionError, so the calling test fails
            // without declaring it.
            throw new AssertionError(e);
        }
    }

    /** The path of a chroma id, which is where its file lies. */
    private static String path(JsonElement id) {
        Identifier parsed = Identifier.parse(id.getAsString());
        assertEquals("chroma", parsed.getNamespace());
        return parsed.getPath();
    }
}
