package com.garleria.advancements.shiny;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Grants shiny_master once a player has completed every advancement listed in REQUIRED_IDS.
 */
public class ShinyMaster implements ModInitializer {

    // The final meta advancement
    private static final Identifier META_ID =
            Identifier.fromNamespaceAndPath("chroma", "shiny/shiny_master");

    // The individual advancements that must be completed
    private static final Identifier[] REQUIRED_IDS = {
            Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_explosion_core"),
            Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_flight_speed_upgrade"),
            Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_wind_chime"),
            Identifier.fromNamespaceAndPath("chroma", "shiny/crafted_woodland_carver"),
            Identifier.fromNamespaceAndPath("chroma", "shiny/inventory_shiny_star")
    };

    @Override
    public void onInitialize() {
        // Register a callback that runs every server tick
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        // Fetch the meta advancement (if missing, we can't award anything)
        AdvancementHolder metaEntry = server.getAdvancements().get(META_ID);
        // With the meta advancement missing, no player is processed on this tick.
        if (metaEntry == null) return;

        // Check each player
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {

            // The returned value is not used.
            player.getUUID();

            // If the player already has "shiny_master," skip
            AdvancementProgress metaProgress =
                    player.getAdvancements().getOrStartProgress(metaEntry);
            // Players who already have shiny_master are skipped, so criteria are never granted
            // twice.
            if (metaProgress.isDone()) {
                continue;
            }

            // Check if all required advancements are done
            boolean allDone = true;
            for (Identifier requiredId : REQUIRED_IDS) {
                AdvancementHolder requiredEntry = server.getAdvancements().get(requiredId);
                // A missing required advancement blocks the award for everyone rather than being
                // ignored.
                if (requiredEntry == null) {
                    // If an advancement is missing, the player can't complete all
                    allDone = false;
                    break;
                }
                AdvancementProgress requiredProgress =
                        player.getAdvancements().getOrStartProgress(requiredEntry);
                if (!requiredProgress.isDone()) {
                    allDone = false;
                    break;
                }
            }

            // If all required are done, now we automatically grant the final advancement
            if (allDone) {
                // Granting every criterion of the meta entry completes it, and from the next tick
                // the check at the top skips this player.
                for (String criterion : metaProgress.getRemainingCriteria()) {
                    player.getAdvancements().award(metaEntry, criterion);
                }
            }
        }
    }
}
