/*
 * Test helper that loads the chroma advancement files into a server's advancement set, looks
 * advancements up for a player, grants their criteria, and fires the end-of-server-tick event.
 * Tests call load first; get, isDone and complete throw IllegalArgumentException for a path that
 * was not loaded.
 */
package com.garleria.advancements;

import java.util.List;

import com.garleria.TestGame;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the mod's advancement files into a server, as the host does when its data loads, and ticks
 * the server so the advancement handlers run.
 */
public final class AdvancementData {
    private AdvancementData() {
    }

    public static void load(MinecraftServer server) {
        // Each file's path under chroma/advancement becomes the id chroma:<path>, and the
        // advancement keeps only the names in its "criteria" object.
        TestGame.dataFiles("chroma/advancement").forEach((path, json) -> server.getAdvancements().add(
                new AdvancementHolder(Identifier.fromNamespaceAndPath("chroma", path), new Advancement(json.getAsJsonObject("criteria").keySet()))));
    }

    private static AdvancementHolder get(ServerPlayer player, String path) {
        AdvancementHolder holder = player.getServer().getAdvancements().get(Identifier.fromNamespaceAndPath("chroma", path));
        if (holder == null) {
            throw new IllegalArgumentException("No advancement file chroma:" + path);
        }
        return holder;
    }

    public static boolean isDone(ServerPlayer player, String path) {
        return player.getAdvancements().getOrStartProgress(get(player, path)).isDone();
    }

    public static void complete(ServerPlayer player, List<String> paths) {
        for (String path : paths) {
            AdvancementHolder holder = get(player, path);
            // Awards every criterion still remaining, which completes the advancement; an
            // advancement already done has none left, so calling this again awards nothing.
            for (String criterion : player.getAdvancements().getOrStartProgress(holder).getRemainingCriteria()) {
                player.getAdvancements().award(holder, criterion);
            }
        }
    }

    public static void tick(MinecraftServer server, int times) {
        for (int i = 0; i < times; i++) {
            // Only the END_SERVER_TICK listeners run, not a whole server tick, so handlers
            // registered there run once per count.
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        }
    }
}
