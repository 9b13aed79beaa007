/*
 * Mod entry point that registers the mod's content, adds four placed features to biome generation,
 * and hooks two player events that send the chroma celestial and celestial_remix sounds. Content
 * registration runs first, in a fixed order, before the log line and the biome changes. Each
 * placed feature is referenced by a key in the class_7924.field_41245 registry under the chroma
 * namespace.
 */
package com.garleria.mixin;

import com.garleria.ModSounds;
import com.garleria.block.ModBlocks;
import com.garleria.entities.ModEntities;
import com.garleria.item.ModArmor;
import com.garleria.item.ModItemGroup;
import com.garleria.item.ModItems;
import com.garleria.item.ModTools;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1972;
import net.minecraft.class_2246;
import net.minecraft.class_2586;
import net.minecraft.class_2619;
import net.minecraft.class_2680;
import net.minecraft.class_2770;
import net.minecraft.class_2893;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_6796;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chroma implements ModInitializer
{
    // This logger is used to write text to the console and the log file.
    public static final String MOD_ID = "chroma";
    /**
     * MOD_ID also serves as the namespace for the feature keys and sound IDs below, so changing it
     * renames all of them.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize()
    {
        // Diese Methode wird aufgerufen, wenn der Mod geladen wird
        ModItems.registerModItems();
        ModTools.registerModItems();
        ModItemGroup.initialize();
        ModBlocks.registerModItems();
        ModArmor.registerModItems();
        ModSounds.initialize();
        ModEntities.register();

        LOGGER.info("Chroma Mod initialized");

        // Fügt einen eigenen Ore-Feature als Unter-Generierung im Overworld hinzu
        class_5321<class_6796> CHROMATIC_ORE_PLACED = class_5321.method_29179(
                class_7924.field_41245,
                class_2960.method_60655(Chroma.MOD_ID, "chromatic_ore"));

        // Both ore features go to every biome matched by foundInOverworld, at the same
        // class_2895.field_13176 step.
        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld(),
                class_2893.class_2895.field_13176,
                CHROMATIC_ORE_PLACED
        );

        class_5321<class_6796> CELESTIAL_ORE_PLACED = class_5321.method_29179(
                class_7924.field_41245,
                class_2960.method_60655(Chroma.MOD_ID, "celestial_ore"));

        BiomeModifications.addFeature(
                BiomeSelectors.foundInOverworld(),
                class_2893.class_2895.field_13176,
                CELESTIAL_ORE_PLACED
        );

        class_5321<class_6796> CHROMY_PLACED = class_5321.method_29179(
                class_7924.field_41245,
                class_2960.method_60655(Chroma.MOD_ID, "chromy"));

        // Unlike the ores, chromy and palm are each limited to a single biome, chosen by
        // rebuilding a class_5321 key in field_41236 from a class_1972 entry, and they use the
        // field_13178 step.
        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(
                        class_5321.method_29179(class_7924.field_41236, class_1972.field_9424.method_29177())),
                class_2893.class_2895.field_13178,
                CHROMY_PLACED);

        class_5321<class_6796> PALM_PLACED = class_5321.method_29179(
                class_7924.field_41245,
                class_2960.method_60655(Chroma.MOD_ID, "palm"));

        BiomeModifications.addFeature(
                BiomeSelectors.includeByKey(
                        class_5321.method_29179(class_7924.field_41236, class_1972.field_9434.method_29177())),
                class_2893.class_2895.field_13178,
                PALM_PLACED);

        UseBlockCallback.EVENT.register((player, world, hand, blockHitResult) ->
        {
            // Only run server side
            if (!world.method_8608())
            {
                // The block state is checked before the block entity is fetched, so the block
                // entity lookup happens only for class_2246.field_10223.
                class_2680 blockState = world.method_8320(blockHitResult.method_17777());

                // JUKEBOX
                if (blockState.method_27852(class_2246.field_10223))
                {
                    class_2586 blockEntity = world.method_8321(blockHitResult.method_17777());
                    // If the block entity is missing or of another type, the click is ignored.
                    if (blockEntity instanceof class_2619 jukebox)
                    {
                        // Only slot 0 is examined, and when method_7960 returns true for it no
                        // packet is sent.
                        class_1799 disc = jukebox.method_5438(0);
                        if (!disc.method_7960())
                        {
                            if (player instanceof class_3222 serverPlayer)
                            {
                                // Sound 1
                                class_2960 soundId = class_2960.method_60655(Chroma.MOD_ID, "celestial");
                                // Both packets go only to the player who clicked, through that
                                // player's own field_13987, and are sent back to back with
                                // celestial first.
                                serverPlayer.field_13987.method_14364(new class_2770(soundId, class_3419.field_15247));
                                // Sound 2
                                class_2960 soundId1 = class_2960.method_60655(Chroma.MOD_ID, "celestial_remix");
                                serverPlayer.field_13987.method_14364(new class_2770(soundId1, class_3419.field_15247));
                            }
                        }
                    }
                }
            }
            // The same class_1269 value is returned on every path, so whether any sound was sent
            // never changes the callback's result.
            return class_1269.field_5811;
        });

        // Breaking the block sends the same two packets as using it but without inspecting the
        // block entity, so they are sent whether or not slot 0 holds anything. No method_8608
        // check is made here; only the class_3222 check filters the player.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) ->
        {
            if (state.method_27852(class_2246.field_10223))
            {
                if (player instanceof class_3222 serverPlayer)
                {
                    class_2960 soundId = class_2960.method_60655(Chroma.MOD_ID, "celestial");
                    serverPlayer.field_13987.method_14364(new class_2770(soundId, class_3419.field_15247));
                    // Sound 2
                    class_2960 soundId1 = class_2960.method_60655(Chroma.MOD_ID, "celestial_remix");
                    serverPlayer.field_13987.method_14364(new class_2770(soundId1, class_3419.field_15247));
                }
            }

            // Returning true lets every break go ahead, so this listener only adds sound and never
            // cancels a break.
            return true;
        });
    }
}
