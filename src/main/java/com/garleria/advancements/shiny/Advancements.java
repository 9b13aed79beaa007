package com.garleria.advancements.shiny;

import com.garleria.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_167;
import net.minecraft.class_2770;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the shiny sound when any of these five advancements changes from incomplete to complete
 * for a player.
 */
public class Advancements implements ModInitializer {
    // Advancement IDs
    private static final class_2960 A1 = class_2960.method_60655("chroma", "shiny/crafted_explosion_core");
    /**
     * These five ids match the requirement list in ShinyMaster; a change in one place needs the
     * same change in the other.
     */
    private static final class_2960 A2 = class_2960.method_60655("chroma", "shiny/crafted_flight_speed_upgrade");
    private static final class_2960 A3 = class_2960.method_60655("chroma", "shiny/crafted_wind_chime");
    private static final class_2960 A4 = class_2960.method_60655("chroma", "shiny/crafted_woodland_carver");
    private static final class_2960 A5 = class_2960.method_60655("chroma", "shiny/inventory_shiny_star");

    // Track which advancements were completed in the previous tick
    private final Map<String, Map<class_2960, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // Register a server tick callback
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // Kept as a String to match the map key type; it is not the UUID object used by other
            // classes.
            String uuid = player.method_5845();

            // Ensure that the player has an entry in the state map
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            // After putIfAbsent, this lookup never returns null.
            Map<class_2960, Boolean> states = playerAdvancementStates.get(uuid);

            // Check each advancement
            checkAdvancement(server, player, states, A1, ModSounds.ADVANCEMENT);
            // Every advancement passes the same sound argument, but checkAdvancement plays
            // ModSounds.ADVANCEMENT_SHINY whatever is passed.
            checkAdvancement(server, player, states, A2, ModSounds.ADVANCEMENT);
            checkAdvancement(server, player, states, A3, ModSounds.ADVANCEMENT);
            checkAdvancement(server, player, states, A4, ModSounds.ADVANCEMENT);
            checkAdvancement(server, player, states, A5, ModSounds.ADVANCEMENT);
        }
    }

    /**
     * Compares this tick's completion state with the one stored last tick; the sound parameter is
     * not read.
     */
    private void checkAdvancement(MinecraftServer server, class_3222 player, Map<class_2960, Boolean> stateMap, class_2960 advancementId, class_3414 sound) {
        class_8779 advancement = server.method_3851().method_12896(advancementId);
        // A missing advancement leaves the state map untouched for that id.
        if (advancement == null) return; // Advancement not found, skip

        class_167 progress = player.method_14236().method_12882(advancement);
        boolean isCompletedNow = progress.method_740(); // Returns true if the advancement is fully completed
        // The first observation only records the state, so it never counts as a transition
        boolean wasCompletedBefore = stateMap.getOrDefault(advancementId, isCompletedNow);

        // If the advancement transitioned from incomplete to complete, play the sound
        if (!wasCompletedBefore && isCompletedNow) {
            // The player parameter already has this type, so this check always passes.
            if (player instanceof class_3222 serverPlayer) {
                // Stop all sounds of this category for the player
                serverPlayer.field_13987.method_14364(
                        new class_2770(null, class_3419.field_15248)
                );
            }
            // The sound plays in the player's current world, at the player's position, and
            // everyone nearby hears it.
            server.method_3847(player.method_51469().method_27983()).method_43129(
                    null, // No player excluded
                    player, // Sound plays at the player's position
                    ModSounds.ADVANCEMENT_SHINY, // Sound Event
                    class_3419.field_15248, // Category
                    10.0F, // Volume
                    1.0F // Pitch
            );
        }

        // Update state map
        stateMap.put(advancementId, isCompletedNow);
    }
}
