/*
 * At the end of every server tick, checks each online player against seven celestial advancements
 * in the chroma namespace and plays a sound at the player the first time one of them is seen going
 * from not done to done. playerAdvancementStates keeps the last done flag seen for each
 * advancement id, per player string UUID. onServerTick finds or creates a player's inner map, and
 * checkAdvancement compares against it and writes back. Flags start as false, so an advancement
 * already done when this instance first sees a player also plays the sound on that first tick.
 */
package com.garleria.advancements.celestial;

import com.garleria.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Entries in playerAdvancementStates are never removed here, so a player's flags outlive a
 * disconnect and are reused on rejoin for as long as this instance exists.
 */
public class Advancements implements ModInitializer {

    // advancement ids
    private static final Identifier CRAFTED_INGOT_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_ingot");

    private static final Identifier INVENTORY_UPGRADE_TEMPLATE_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/inventory_celestial_upgrade_template");

    private static final Identifier CRAFTED_TOOLS_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_tools");

    private static final Identifier CRAFTED_TOOLS_ALL_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_tools_all");

    private static final Identifier CRAFTED_ARMOR_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_armor");

    private static final Identifier CRAFTED_ARMOR_ALL_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_armor_all");

    private static final Identifier TICK_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/tick");

    // state
    private final Map<String, Map<Identifier, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // Running at the end of the tick means an advancement granted during the tick's own
        // processing is detected in that same tick's check.
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String uuid = player.getStringUUID();
            // putIfAbsent creates a map only on a player's first appearance; later ticks get the
            // same map back, which is what lets the previous tick's flags survive.
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            Map<Identifier, Boolean> states = playerAdvancementStates.get(uuid);

            // check each advancement
            checkAdvancement(server, player, states,
                    CRAFTED_INGOT_ADVANCEMENT, ModSounds.ADVANCEMENT);

            // Checks run in this order for each player; if several of these complete in the same
            // tick, each newly completed one sends its own stop packet and then its sound, in this
            // order.
            checkAdvancement(server, player, states,
                    INVENTORY_UPGRADE_TEMPLATE_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_TOOLS_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_TOOLS_ALL_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_ARMOR_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_ARMOR_ALL_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    TICK_ADVANCEMENT, ModSounds.ADVANCEMENT);
        }
    }

    private void checkAdvancement(
            MinecraftServer server,
            ServerPlayer player,
            Map<Identifier, Boolean> stateMap,
            Identifier advancementId,
            SoundEvent sound
    ) {
        AdvancementHolder entry = server.getAdvancements().get(advancementId);
        // An id with no loaded advancement returns before the map is touched, so its flag stays at
        // whatever it was.
        if (entry == null) return;

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
        boolean hasNow = progress.isDone();
        // A missing key reads as false, meaning not done yet.
        boolean hadBefore = stateMap.getOrDefault(advancementId, false);

        // new completion this tick
        if (!hadBefore && hasNow) {

            // stop sounds currently playing for the player
            if (player instanceof ServerPlayer serverPlayer) {
                // A null sound id means the stop request is not limited to one named sound, only
                // to the MASTER source.
                serverPlayer.connection.send(new ClientboundStopSoundPacket(
                        null, SoundSource.MASTER
                ));
            }

            // play sound and broadcast
            server.getLevel(player.level().dimension())
                    .playSound(null, player, ModSounds.ADVANCEMENT_CELESTIAL, SoundSource.MASTER, 10f, 1f);
        }

        // Writing hasNow on every call, not only on completion, lets a revoked advancement reset
        // its flag: done, then revoked, then done again reads true, false, true, and the sound
        // plays again on the second true.
        stateMap.put(advancementId, hasNow);
    }
}
