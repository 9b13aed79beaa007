/*
 * Counts, per player, the blocks broken on the server with one of the four chromatic tools in the
 * main hand, and grants the mined chromatic tools advancement once that count reaches 15000. The
 * block-break event drives the whole flow: the held item is matched against the registry, the
 * counter is advanced, and the advancement is awarded when the threshold is met. Counts live only
 * in this instance's map.
 */
package com.garleria.advancements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MinedChromaticTools implements ModInitializer {

    private static final Identifier ADVANCEMENT_ID = Identifier.fromNamespaceAndPath("chroma", "chromatic/mined_chromatic_tools");

    private static final Identifier[] TOOL_IDS = {
        Identifier.fromNamespaceAndPath("chroma", "chromatic_pickaxe"),
        Identifier.fromNamespaceAndPath("chroma", "chromatic_axe"),
        Identifier.fromNamespaceAndPath("chroma", "chromatic_shovel"),
        Identifier.fromNamespaceAndPath("chroma", "chromatic_hoe")
    };

    /**
     * Number of breaks needed; the 15000th qualifying break is the first one that can grant the
     * advancement.
     */
    private static final int TARGET = 15000;

    private final Map<UUID, Integer> minedCounts = new HashMap<>();

    @Override
    public void onInitialize() {
        PlayerBlockBreakEvents.AFTER.register(this::afterBlockBreak);
    }

    private void afterBlockBreak(Level world, Player playerEntity, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Breaks in client-side levels or by non-server players are ignored, so the count only
        // changes on the server.
        if (!(world instanceof ServerLevel serverWorld)) return;
        if (!(playerEntity instanceof ServerPlayer player)) return;

        Item tool = player.getMainHandItem().getItem();
        boolean isChromatic = false;
        // Each identifier is resolved through the item registry and compared by identity with the
        // held item; the loop stops at the first match.
        for (Identifier id : TOOL_IDS) {
            if (tool == BuiltInRegistries.ITEM.getValue(id)) {
                isChromatic = true;
                break;
            }
        }
        if (!isChromatic) return;

        UUID uuid = player.getUUID();
        // Counting continues past the target. Each later break repeats the lookup and stops at
        // isDone once the advancement is granted. If the advancement is not loaded, the count
        // still grows, so a later break can grant it once it is available.
        int newCount = minedCounts.getOrDefault(uuid, 0) + 1;
        minedCounts.put(uuid, newCount);

        if (newCount >= TARGET) {
            MinecraftServer server = serverWorld.getServer();
            AdvancementHolder entry = server.getAdvancements().get(ADVANCEMENT_ID);
            if (entry == null) return;
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
            if (progress.isDone()) return;
            for (String criterion : progress.getRemainingCriteria()) {
                player.getAdvancements().award(entry, criterion);
            }
        }
    }
}
