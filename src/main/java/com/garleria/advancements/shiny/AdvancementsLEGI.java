package com.garleria.advancements.shiny;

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
 * Plays the legendary shiny sound when the shiny_master advancement becomes complete for a player.
 */
public class AdvancementsLEGI implements ModInitializer {
    // Advancement IDs
    private static final Identifier SHINY_MASTER_ADVANCEMENT = Identifier.fromNamespaceAndPath("chroma", "shiny/shiny_master");

    // Track which advancements were completed in the previous tick
    private final Map<String, Map<Identifier, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // Register a server tick callback
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The String id serves as the map key, as in Advancements.
            String uuid = player.getStringUUID();

            // Ensure that the player has an entry in the state map
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            Map<Identifier, Boolean> states = playerAdvancementStates.get(uuid);

            // Check each advancement
            checkAdvancement(server, player, states, SHINY_MASTER_ADVANCEMENT, ModSounds.LEGENDARY_ADVANCEMENT_SHINY);
        }
    }

    private void checkAdvancement(MinecraftServer server, ServerPlayer player, Map<Identifier, Boolean> stateMap, Identifier advancementId, SoundEvent sound) {
        AdvancementHolder advancement = server.getAdvancements().get(advancementId);
        // A missing advancement is skipped without recording any state.
        if (advancement == null) return; // Advancement not found, skip

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        boolean isCompletedNow = progress.isDone(); // Returns true if the advancement is fully completed
        // The first observation only records the state, so it never counts as a transition
        boolean wasCompletedBefore = stateMap.getOrDefault(advancementId, isCompletedNow);

        // If the advancement transitioned from incomplete to complete, play the sound
        if (!wasCompletedBefore && isCompletedNow) {
            // The parameter already has this type, so this check always succeeds.
            if (player instanceof ServerPlayer serverPlayer) {
                // Stop all sounds of this category for the player
                serverPlayer.connection.send(
                        new ClientboundStopSoundPacket(null, SoundSource.MASTER)
                );
            }
            // The volume of 10.0 lets the sound carry well beyond the player's own position.
            server.getLevel(player.level().dimension()).playSound(
                    null, // No player excluded
                    player, // Sound plays at the player's position
                    ModSounds.LEGENDARY_ADVANCEMENT_SHINY, // Sound Event
                    SoundSource.MASTER, // Category
                    10.0F, // Volume
                    1.0F // Pitch
            );
        }

        // Update state map
        stateMap.put(advancementId, isCompletedNow);
    }
}
