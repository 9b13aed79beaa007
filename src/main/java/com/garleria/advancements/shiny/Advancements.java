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
 * Plays the shiny sound when any of these five advancements changes from incomplete to complete
 * for a player.
 */
public class Advancements implements ModInitializer {
    // Advancement IDs
    private static final Identifier CRAFTED_EXPLOSION_CORE_ADVANCEMENT = Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_explosion_core");
    /**
     * These five ids match the requirement list in ShinyMaster; a change in one place needs the
     * same change in the other.
     */
    private static final Identifier CRAFTED_FLIGHT_SPEED_UPGRADE_ADVANCEMENT = Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_flight_speed_upgrade");
    private static final Identifier CRAFTED_WIND_CHIME_ADVANCEMENT = Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_wind_chime");
    private static final Identifier CRAFTED_WOODLAND_CARVER_ADVANCEMENT = Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_woodland_carver");
    private static final Identifier INVENTORY_SHINY_STAR_ADVANCEMENT = Identifier.fromNamespaceAndPath("chroma", "shiny/inventory_shiny_star");

    // Track which advancements were completed in the previous tick
    private final Map<String, Map<Identifier, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // Register a server tick callback
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Kept as a String to match the map key type; it is not the UUID object used by other
            // classes.
            String uuid = player.getStringUUID();

            // Ensure that the player has an entry in the state map
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            // After putIfAbsent, this lookup never returns null.
            Map<Identifier, Boolean> states = playerAdvancementStates.get(uuid);

            // Check each advancement
            checkAdvancement(server, player, states, CRAFTED_EXPLOSION_CORE_ADVANCEMENT, ModSounds.ADVANCEMENT);
            // Every advancement passes the same sound argument, but checkAdvancement plays
            // ModSounds.ADVANCEMENT_SHINY whatever is passed.
            checkAdvancement(server, player, states, CRAFTED_FLIGHT_SPEED_UPGRADE_ADVANCEMENT, ModSounds.ADVANCEMENT);
            checkAdvancement(server, player, states, CRAFTED_WIND_CHIME_ADVANCEMENT, ModSounds.ADVANCEMENT);
            checkAdvancement(server, player, states, CRAFTED_WOODLAND_CARVER_ADVANCEMENT, ModSounds.ADVANCEMENT);
            checkAdvancement(server, player, states, INVENTORY_SHINY_STAR_ADVANCEMENT, ModSounds.ADVANCEMENT);
        }
    }

    /**
     * Compares this tick's completion state with the one stored last tick; the sound parameter is
     * not read.
     */
    private void checkAdvancement(MinecraftServer server, ServerPlayer player, Map<Identifier, Boolean> stateMap, Identifier advancementId, SoundEvent sound) {
        AdvancementHolder advancement = server.getAdvancements().get(advancementId);
        // A missing advancement leaves the state map untouched for that id.
        if (advancement == null) return; // Advancement not found, skip

        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        boolean isCompletedNow = progress.isDone(); // Returns true if the advancement is fully completed
        // The first observation only records the state, so it never counts as a transition
        boolean wasCompletedBefore = stateMap.getOrDefault(advancementId, isCompletedNow);

        // If the advancement transitioned from incomplete to complete, play the sound
        if (!wasCompletedBefore && isCompletedNow) {
            // The player parameter already has this type, so this check always passes.
            if (player instanceof ServerPlayer serverPlayer) {
                // Stop all sounds of this category for the player
                serverPlayer.connection.send(
                        new ClientboundStopSoundPacket(null, SoundSource.MASTER)
                );
            }
            // The sound plays in the player's current world, at the player's position, and
            // everyone nearby hears it.
            server.getLevel(player.level().dimension()).playSound(
                    null, // No player excluded
                    player, // Sound plays at the player's position
                    ModSounds.ADVANCEMENT_SHINY, // Sound Event
                    SoundSource.MASTER, // Category
                    10.0F, // Volume
                    1.0F // Pitch
            );
        }

        // Update state map
        stateMap.put(advancementId, isCompletedNow);
    }
}
