/*
 * Plays a sound at a player when the single celestial_master advancement is first seen done, using
 * a per-player flag map and an end-of-tick comparison. CelestialMaster awards this id from its own
 * end-of-tick handler. If that handler runs after this one in a tick, the completion is seen here
 * on the next tick, so the sound can lag the award by one tick.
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

public class AdvancementsLEGI implements ModInitializer {

    // advancement ids
    private static final Identifier CELESTIAL_MASTER_ADVANCEMENT =
            Identifier.fromNamespaceAndPath("chroma", "celestial/celestial_master");

    // state
    private final Map<String, Map<Identifier, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String uuid = player.getStringUUID();
            // Each player's inner map only ever holds the celestial_master key.
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            Map<Identifier, Boolean> states = playerAdvancementStates.get(uuid);

            // check each advancement
            checkAdvancement(server, player, states,
                    CELESTIAL_MASTER_ADVANCEMENT, ModSounds.LEGENDARY_ADVANCEMENT_CELESTIAL);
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
        // If no advancement with this id is loaded, nothing is recorded or played.
        if (entry == null) return;

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
        boolean hasNow = progress.isDone();
        boolean hadBefore = stateMap.getOrDefault(advancementId, false);

        // new completion this tick
        if (!hadBefore && hasNow) {

            // stop sounds currently playing for the player
            if (player instanceof ServerPlayer serverPlayer) {
                serverPlayer.connection.send(new ClientboundStopSoundPacket(
                        null, SoundSource.MASTER
                ));
            }

            // play sound and broadcast
            server.getLevel(player.level().dimension())
                    .playSound(null, player, ModSounds.LEGENDARY_ADVANCEMENT_CELESTIAL,
                            SoundSource.MASTER, 10f, 1f);
        }

        // Stored after the sound so this tick's result becomes next tick's hadBefore; once true it
        // stays true until progress reports not done.
        stateMap.put(advancementId, hasNow);
    }
}
