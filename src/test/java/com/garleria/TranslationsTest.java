/*
 * Checks the English language file against the translation keys the mod uses, in two ways. The
 * first test scans each main Java source whose compiled class is on the test classpath for quoted
 * chroma keys, and scans the chroma data files for "translate" entries. The second test draws
 * every page of three handbook screens and checks each drawn text that has the shape of a key.
 * When a key is the first argument of a translatable call, its English text must hold one %s
 * placeholder per argument that follows it. Each test loads the English file itself and fails if
 * it checked nothing, or in the second test too few keys.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.garleria.handbook.ChromaticHandbookScreen;
import com.garleria.handbook.PetsHandbookScreen;
import com.garleria.handbook.SkyislandsHandbookScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/** Every key the mod names has an English translation that shows each value it is given. */
class TranslationsTest {
    /**
     * An optional letter prefix with a dot, then "chroma." and dotted word characters, so both
     * "item.chroma.ingot" and "chroma.tip" match; the final \w keeps a trailing dot out of the
     * key.
     */
    private static final Pattern KEY = Pattern.compile("(?:[a-zA-Z]+\\.)?chroma\\.[\\w.]*\\w");
    /**
     * Group 1 is the key without its quotes.
     */
    private static final Pattern LITERAL = Pattern.compile("\"(" + KEY.pattern() + ")\"");
    /**
     * Anchored at the end, so it matches only when "translatable(" and nothing but whitespace come
     * right before the quote, which means the key is the call's first argument.
     */
    private static final Pattern IN_CALL = Pattern.compile("translatable\\(\\s*$");
    private static final Pattern DATA_KEY = Pattern.compile("\"translate\"\\s*:\\s*\"([^\"]+)\"");
    /**
     * Counts both %s and positional %1$s; other format specifiers such as %d are not counted.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+\\$)?s");

    @Test
    void everyKeyInTheBuiltSourcesAndTheDataHasATranslationWithAPlaceholderForEachValue() throws IOException {
        JsonObject english = english();
        int checked = 0;
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(file -> file.toString().endsWith(".java")).toList();
        }
        for (Path file : sources) {
            // Turns the source path into a class resource name, for example
            // src/main/java/com/garleria/X.java into com/garleria/X.class; backslashes are
            // replaced so Windows paths match too.
            String className = Path.of("src/main/java").relativize(file).toString().replace('\\', '/').replace(".java", ".class");
            if (getClass().getClassLoader().getResource(className) == null) {
                continue; // kept out of the build
            }
            String source = Files.readString(file);
            Matcher literal = LITERAL.matcher(source);
            while (literal.find()) {
                String key = literal.group(1);
                // Looks back at most 40 characters before the opening quote; Math.max keeps the
                // start at 0 for a key near the top of the file.
                boolean called = IN_CALL.matcher(source.substring(Math.max(0, literal.start() - 40), literal.start())).find();
                assertTrue(english.has(key), key + " in " + file);
                // A key outside a translatable call must have no placeholders, while
                // translatable("chroma.x", a, b) needs exactly two.
                assertEquals(called ? arguments(source, literal.end()) : 0,
                        PLACEHOLDER.matcher(english.get(key).getAsString()).results().count(), key);
                checked++;
            }
        }
        // Each data file's JSON is scanned as text, so a "translate" entry is found at any nesting
        // depth; only presence is checked here, not placeholders.
        for (var data : TestGame.dataFiles("chroma").entrySet()) {
            Matcher translate = DATA_KEY.matcher(data.getValue().toString());
            while (translate.find()) {
                assertTrue(english.has(translate.group(1)), translate.group(1) + " in " + data.getKey());
                checked++;
            }
        }
        // Without this the test would pass on an empty source tree and no data.
        assertTrue(checked > 0);
    }

    @Test
    void everyPageOfTheThreeHandbooksShowsOnlyKeysThatHaveATranslation() throws Exception {
        // The game is started before any screen is built, because page drawing goes through
        // Minecraft.getInstance().
        TestGame.start();
        JsonObject english = english();
        // A TreeSet drops texts that several pages draw alike.
        Set<String> shown = new TreeSet<>();
        for (Screen book : List.of(new ChromaticHandbookScreen(null), new SkyislandsHandbookScreen(null))) {
            for (int spread = 0; spread < (int) constant(book, "SPREAD_COUNT"); spread++) {
                shown.addAll(page(book, "spread", spread));
            }
        }
        Screen pets = new PetsHandbookScreen(null);
        // Starts at -1, so selected takes -1 as well as each index of PETS; the texts drawn while
        // setting selected are discarded, and both content pages are then drawn for that
        // selection.
        for (int pet = -1; pet < ((List<?>) constant(pets, "PETS")).size(); pet++) {
            page(pets, "selected", pet);
            shown.addAll(page(pets, "contentPage", 0));
            shown.addAll(page(pets, "contentPage", 1));
        }
        int keys = 0;
        for (String text : shown) {
            // Only texts that match KEY in full are checked; plain or already translated texts are
            // skipped.
            if (KEY.matcher(text).matches()) {
                assertTrue(english.has(text), text);
                keys++;
            }
        }
        // Requiring more than 100 keys makes sure the pages really drew untranslated keys, rather
        // than passing on a handful.
        assertTrue(keys > 100, "keys shown: " + keys);
    }

    /** The texts the screen draws with one of its page fields set. */
    private static List<String> page(Screen screen, String field, int value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the screen's own class, and setInt needs
        // the field to be an int.
        Field page = screen.getClass().getDeclaredField(field);
        page.setAccessible(true);
        page.setInt(screen, value);
        // The screen is initialised at 400 by 300 and then drawn with the mouse at 0,0 and partial
        // tick 0, and the extractor collects each text it draws.
        screen.init(Minecraft.getInstance(), 400, 300);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(400, 300);
        screen.extractRenderState(graphics, 0, 0, 0);
        return graphics.texts();
    }

    /**
     * Reads a static field, since get is given null as the instance.
     */
    private static Object constant(Screen screen, String name) throws ReflectiveOperationException {
        Field constant = screen.getClass().getDeclaredField(name);
        constant.setAccessible(true);
        return constant.get(null);
    }

    private JsonObject english() throws IOException {
        // If the file is missing the stream is null and creating the reader throws.
        try (var in = getClass().getResourceAsStream("/assets/chroma/lang/en_us.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The commas at the call's own depth between the key and its closing bracket. */
    private static int arguments(String source, int from) {
        // depth counts brackets opened after the key, and text marks being inside a string
        // literal, where brackets and commas are ignored; a backslash in a string skips the
        // escaped character. If the source ends before the call's closing bracket, charAt throws.
        int depth = 0;
        int commas = 0;
        boolean text = false;
        for (int i = from; ; i++) {
            char c = source.charAt(i);
            if (text) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    text = false;
                }
            } else if (c == '"') {
                text = true;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && depth-- == 0) {
                return commas;
            } else if (c == ',' && depth == 0) {
                commas++;
            }
        }
    }
}
