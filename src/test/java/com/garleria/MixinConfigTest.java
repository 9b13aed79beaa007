/*
 * Checks that fabric.mod.json names chroma.mixins.json as its first mixin config, and that every
 * class this config lists for the common or client side loads. It also checks that the listed
 * names match the built mixin classes exactly. The built classes are found by walking the config's
 * package in the output folder that holds FoodDataMixin.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garleria.mixin.FoodDataMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class MixinConfigTest {

    static JsonObject read(String resource) throws Exception {
        try (var in = MixinConfigTest.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void theModNamesItsMixinConfigWhichListsEveryBuiltMixinOnceAndEachLoads() throws Exception {
        assertEquals("chroma.mixins.json", read("fabric.mod.json").getAsJsonArray("mixins").get(0).getAsString());
        JsonObject config = read("chroma.mixins.json");
        String pkg = config.get("package").getAsString();
        List<String> listed = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            config.getAsJsonArray(side).forEach(name -> listed.add(pkg + "." + name.getAsString()));
        }
        for (String name : listed) {
            // Class.forName also initializes each class, so a misspelled or unloadable entry
            // throws here.
            Class.forName(name);
        }

        // The mixin classes the build compiled, read from the folder that holds them.
        Path root = Path.of(FoodDataMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> built;
        try (Stream<Path> files = Files.walk(root.resolve(pkg.replace('.', '/')))) {
            // Paths become dotted class names, and names with $ are nested or anonymous classes,
            // so they are left out.
            built = files.map(file -> root.relativize(file).toString().replace('\\', '/'))
                    .filter(file -> file.endsWith(".class") && !file.contains("$"))
                    .map(file -> file.substring(0, file.length() - ".class".length()).replace('/', '.'))
                    .sorted().toList();
        }
        // Both lists are sorted, so order in the config does not matter, but a duplicate entry
        // still makes them differ.
        assertEquals(built, listed.stream().sorted().toList());
    }
}
