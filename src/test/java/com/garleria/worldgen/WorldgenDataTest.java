package com.garleria.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.garleria.TestGame;
import com.garleria.worldgen.sky.Skylands;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

/** The mod's worldgen data names only what the mod registers and ships, in the order its code needs. */
class WorldgenDataTest {

    @Test
    void everyPlacedFeatureAndStructureSetLeadsToATypeTheModRegisters() {
        TestGame.start();
        for (String file : files("worldgen/placed_feature")) {
            String configured = path(Worldgen.data("worldgen/placed_feature/" + file).get("feature"));
            Identifier type = Identifier.parse(Worldgen.data("worldgen/configured_feature/" + configured + ".json").get("type").getAsString());
            assertTrue(type.getNamespace().equals("minecraft") || BuiltInRegistries.FEATURE.containsKey(type), type.toString());
        }
        for (String file : files("worldgen/structure_set")) {
            for (JsonElement entry : Worldgen.data("worldgen/structure_set/" + file).getAsJsonArray("structures")) {
                String structure = path(entry.getAsJsonObject().get("structure"));
                Identifier type = Identifier.parse(Worldgen.data("worldgen/structure/" + structure + ".json").get("type").getAsString());
                assertTrue(BuiltInRegistries.STRUCTURE_TYPE.containsKey(type), type.toString());
            }
        }
    }

    @Test
    void theSkylandsBiomesPlaceTheIslandTerrainFirstAndItsTreesLast() {
        for (String biome : List.of("skylands", "skylands_warm", "skylands_cold")) {
            List<String> order = new ArrayList<>();
            for (JsonElement step : Worldgen.data("worldgen/biome/" + biome + ".json").getAsJsonArray("features")) {
                step.getAsJsonArray().forEach(feature -> order.add(path(feature)));
            }
            order.forEach(feature -> Worldgen.data("worldgen/placed_feature/" + feature + ".json"));
            int terrain = order.indexOf("sky_island_terrain");
            int trees = order.indexOf("sky_island_trees");
            for (String stage : List.of("sky_island_surface", "sky_island_roots")) {
                assertTrue(terrain >= 0 && terrain < order.indexOf(stage) && order.indexOf(stage) < trees, biome + ": " + order);
            }
        }
        JsonObject type = Worldgen.data("dimension_type/skylands.json");
        int minY = type.get("min_y").getAsInt();
        assertTrue(minY < Skylands.DESCEND_Y && minY + type.get("height").getAsInt() > Skylands.ASCEND_Y);
        assertEquals("chroma:skylands", Worldgen.data("dimension/skylands.json").get("type").getAsString());
    }

    @Test
    void theRitualAndSanctuarySetsGiveExactlyOneCandidateChunkPerRegion() {
        // Random spread with separation one below spacing leaves a single chunk per cell.
        for (String set : List.of("origin_ritual:64", "origin_rune_sanctuary:128")) {
            JsonObject placement = Worldgen.data("worldgen/structure_set/" + set.split(":")[0] + ".json").getAsJsonObject("placement");
            int spacing = placement.get("spacing").getAsInt();
            assertEquals(Integer.parseInt(set.split(":")[1]), spacing * 16, set);
            assertEquals(spacing - 1, placement.get("separation").getAsInt(), set);
        }
    }

    private static List<String> files(String folder) {
        try {
            return List.of(new File(Worldgen.class.getResource("/data/chroma/" + folder).toURI()).list());
        } catch (java.net.URISyntaxException e) {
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
