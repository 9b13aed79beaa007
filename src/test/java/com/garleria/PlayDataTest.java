/*
 * Checks the shipped data against what the mod registers. The ids walker hands every namespaced
 * string in a json tree, with the key it sits under, to a checker. Recipe ids must name a shipped
 * recipe, and chroma ids must name a registered block or item. Further tests check which chroma
 * blocks have loot tables and that the four chromatic ores drop the chromatic nugget first. The
 * last test checks that the cooking mixin's handler turns a smelted lump into two to five
 * celestial nuggets.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import com.garleria.block.ModBlocks;
import com.garleria.item.ModItems;
import com.garleria.mixin.CelestialLumpCookingMixin;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The data play reads (recipes, block drops, tags, advancements) names what the mod registers and ships. */
class PlayDataTest {
    /** Keys whose value names a kind of recipe, condition, function or trigger, not an item. */
    private static final Set<String> KINDS = Set.of("type", "condition", "function", "trigger");

    /** Hands on every id in the json with the key it stands under. */
    private static void ids(String key, JsonElement json, BiConsumer<String, Identifier> sink) {
        if (json.isJsonObject()) {
            // Each value of an object is walked under its own key, so an id keeps the name of the
            // field that holds it.
            json.getAsJsonObject().entrySet().forEach(entry -> ids(entry.getKey(), entry.getValue(), sink));
        } else if (json.isJsonArray()) {
            // Array elements keep the parent's key, so every entry of a list such as values is
            // checked under that list's key.
            json.getAsJsonArray().forEach(element -> ids(key, element, sink));
        } else if (!KINDS.contains(key) && json.getAsString().contains(":")) {
            // A leaf counts as an id only when it contains a colon and its key is not one of
            // KINDS, so ids written without a namespace are skipped.
            sink.accept(key, Identifier.parse(json.getAsString()));
        }
    }

    @Test
    void everyRecipeDropTagAndAdvancementNamesWhatTheModRegistersOrShips() {
        TestGame.start();
        Map<String, JsonObject> recipes = TestGame.dataFiles("chroma/recipe");
        Map<String, JsonObject> lootTables = TestGame.dataFiles("chroma/loot_table");
        // Ids of the host's own namespace are the host's; the mod's must be registered or shipped.
        BiConsumer<String, Identifier> named = (key, id) -> {
            // A recipe_id is matched by its path alone, against files under chroma/recipe; for
            // example, chroma:foo passes only if foo.json is shipped.
            if (key.equals("recipe_id")) {
                assertTrue(recipes.containsKey(id.getPath()), "no recipe " + id);
            } else if (id.getNamespace().equals("chroma")) {
                // Under the key block the id must be a registered block; under any other key,
                // including the tag kind item, it must be a registered item.
                assertTrue((key.equals("block") ? BuiltInRegistries.BLOCK : BuiltInRegistries.ITEM).containsKey(id), key + " " + id);
            }
        };
        Stream.of(recipes, lootTables, TestGame.dataFiles("chroma/advancement")).flatMap(map -> map.values().stream())
                .forEach(json -> ids("", json, named));
        for (String tags : List.of("chroma/tags/item", "minecraft/tags/item", "minecraft/tags/block")) {
            // kind is the last folder name, so minecraft/tags/block checks its values as blocks
            // and the item folders check theirs as items.
            String kind = tags.substring(tags.lastIndexOf('/') + 1);
            TestGame.dataFiles(tags).values().forEach(tag -> ids(kind, tag.get("values"), named));
        }
        // Every block drops through its table but the cloud (no loot table) and the fountain, whose
        // ritual leaves only its reward behind.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            boolean tableless = block == ModBlocks.CLOUD_BLOCK || block == ModBlocks.XP_FOUNTAIN;
            if (id.getNamespace().equals("chroma")) {
                // Comparing booleans enforces both ways: ordinary blocks need blocks/<path>, and
                // the two exceptions must not have one.
                assertEquals(!tableless, lootTables.containsKey("blocks/" + id.getPath()), id.toString());
            }
        }
    }

    @Test
    void theChromaticOresDropChromaticNuggets() {
        TestGame.start();
        Map<String, JsonObject> lootTables = TestGame.dataFiles("chroma/loot_table");
        for (Block ore : List.of(ModBlocks.CHROMATIC_ORE, ModBlocks.DEEPSLATE_CHROMATIC_ORE,
                ModBlocks.CHARRED_BASALT_CHROMATIC_ORE, ModBlocks.MEGALITHIC_CHROMATIC_ORE)) {
            // Only the first entry of the first pool is read, so the nugget must be listed there.
            JsonObject pool = lootTables.get("blocks/" + BuiltInRegistries.BLOCK.getKey(ore).getPath())
                    .getAsJsonArray("pools").get(0).getAsJsonObject();
            String drop = pool.getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString();
            assertEquals(ModItems.CHROMATIC_NUGGET, BuiltInRegistries.ITEM.getValue(Identifier.parse(drop)), ore.toString());
        }
    }

    @Test
    void smeltingALumpThroughTheShippedRecipeGivesTwoToFiveNuggets() throws Exception {
        TestGame.start();
        JsonObject recipe = TestGame.dataFiles("chroma/recipe").get("celestial_nugget_from_smelting");
        assertEquals("minecraft:smelting", recipe.get("type").getAsString());
        ItemStack result = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(recipe.getAsJsonObject("result").get("id").getAsString())));
        ItemStack lump = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(recipe.get("ingredient").getAsString())));
        // An empty anonymous subclass makes a concrete recipe whose assemble gives the starting
        // value the handler receives.
        SingleItemRecipe smelting = new SingleItemRecipe(result) {
        };
        // The handler the host runs as assemble returns (no mixin runtime here).
        Method handler = CelestialLumpCookingMixin.class.getDeclaredMethod("chroma$randomizeCelestialNuggets",
                SingleRecipeInput.class, CallbackInfoReturnable.class);
        // This lets the test call the handler even if it is not public.
        handler.setAccessible(true);

        for (int cooked = 0; cooked < 50; cooked++) {
            SingleRecipeInput input = new SingleRecipeInput(lump);
            // The callback is created cancellable and holds the plain assemble result, which the
            // handler may replace.
            CallbackInfoReturnable<ItemStack> returned = new CallbackInfoReturnable<>("assemble", true, smelting.assemble(input));
            handler.invoke(new CelestialLumpCookingMixin() {
            }, input, returned);
            ItemStack nuggets = returned.getReturnValue();
            assertTrue(nuggets.is(ModItems.CELESTIAL_NUGGET) && nuggets.getCount() >= 2 && nuggets.getCount() <= 5,
                    nuggets.getCount() + " " + nuggets.getItem());
        }
    }
}
