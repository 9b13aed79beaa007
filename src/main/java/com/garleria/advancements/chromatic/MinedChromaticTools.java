/*
 * Counts blocks broken by a class_3222 holding one of the four items in TOOL_IDS, per
 * method_5667() UUID, and awards chromatic/mined_chromatic_tools once the count reaches TARGET.
 * Breaks with any other held item leave the count unchanged. Counts are held only in minedCounts,
 * so each new instance starts every player at zero.
 */
package com.garleria.advancements.chromatic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1657;
import net.minecraft.class_167;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

public class MinedChromaticTools implements ModInitializer {

    // advancement ids
    private static final class_2960 ADVANCEMENT_ID =
            class_2960.method_60655("chroma", "chromatic/mined_chromatic_tools");

    private static final class_2960[] TOOL_IDS = {
            class_2960.method_60655("chroma", "chromatic_pickaxe"),
            class_2960.method_60655("chroma", "chromatic_axe"),
            class_2960.method_60655("chroma", "chromatic_shovel"),
            class_2960.method_60655("chroma", "chromatic_hoe")
    };

    private static final int TARGET = 15_000;

    private final Map<UUID, Integer> minedCounts = new HashMap<>();

    @Override
    public void onInitialize() {
        // event handler for block break
        PlayerBlockBreakEvents.AFTER.register(this::afterBlockBreak);
    }

    private void afterBlockBreak(class_1937 world, class_1657 playerEntity, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        // ignore client side
        if(world.field_9236) return;

        // ensure player and server world
        if(!(playerEntity instanceof class_3222 player)) return;
        class_3218 serverWorld = (class_3218) world;

        // check if holding chromatic tool
        class_1792 tool = player.method_6047().method_7909();
        boolean isChromatic = false;
        // Each break resolves all four ids again and compares by reference, stopping at the first
        // match.
        for(class_2960 id : TOOL_IDS) {
            if(tool == class_7923.field_41178.method_63535(id)) {
                isChromatic = true;
                break;
            }
        }
        if(!isChromatic) return;

        // increment count
        UUID uuid = player.method_5667();
        // A player's first counted break stores 1; the break that moves the count from 14,999 to
        // 15,000 is the first to meet TARGET.
        int newCount = minedCounts.getOrDefault(uuid, 0) + 1;
        minedCounts.put(uuid, newCount);

        // complete advancement
        if(newCount >= TARGET) {
            MinecraftServer server = serverWorld.method_8503();
            class_8779 entry = server.method_3851().method_12896(ADVANCEMENT_ID);
            // If the advancement id is not loaded, the count keeps growing and nothing is awarded.
            if(entry == null) return;

            class_167 progress = player.method_14236().method_12882(entry);
            if(progress.method_740()) return;

            // Awarding every remaining criterion at once completes it within a single break.
            for(String criterion : progress.method_731()) {
                player.method_14236().method_12878(entry, criterion);
            }
        }
    }
}
