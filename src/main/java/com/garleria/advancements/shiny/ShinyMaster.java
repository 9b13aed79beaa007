package com.garleria.advancements.shiny;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/**
 * Grants shiny_master once a player has completed every advancement listed in REQUIRED_IDS.
 */
public class ShinyMaster implements ModInitializer {

    // The final meta advancement
    private static final class_2960 META_ID =
            class_2960.method_60655("chroma", "shiny/shiny_master");

    // The individual advancements that must be completed
    private static final class_2960[] REQUIRED_IDS = {
            class_2960.method_60655("chroma", "shiny/crafted_explosion_core"),
            class_2960.method_60655("chroma", "shiny/crafted_flight_speed_upgrade"),
            class_2960.method_60655("chroma", "shiny/crafted_wind_chime"),
            class_2960.method_60655("chroma", "shiny/crafted_woodland_carver"),
            class_2960.method_60655("chroma", "shiny/inventory_shiny_star")
    };

    @Override
    public void onInitialize() {
        // Register a callback that runs every server tick
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        // Fetch the meta advancement (if missing, we can't award anything)
        class_8779 metaEntry = server.method_3851().method_12896(META_ID);
        // With the meta advancement missing, no player is processed on this tick.
        if (metaEntry == null) return;

        // Check each player
        for (class_3222 player : server.method_3760().method_14571()) {

            // The returned value is not used.
            player.method_5667();

            // If the player already has "shiny_master," skip
            class_167 metaProgress =
                    player.method_14236().method_12882(metaEntry);
            // Players who already have shiny_master are skipped, so criteria are never granted
            // twice.
            if (metaProgress.method_740()) {
                continue;
            }

            // Check if all required advancements are done
            boolean allDone = true;
            for (class_2960 requiredId : REQUIRED_IDS) {
                class_8779 requiredEntry = server.method_3851().method_12896(requiredId);
                // A missing required advancement blocks the award for everyone rather than being
                // ignored.
                if (requiredEntry == null) {
                    // If an advancement is missing, the player can't complete all
                    allDone = false;
                    break;
                }
                class_167 requiredProgress =
                        player.method_14236().method_12882(requiredEntry);
                if (!requiredProgress.method_740()) {
                    allDone = false;
                    break;
                }
            }

            // If all required are done, now we automatically grant the final advancement
            if (allDone) {
                // Granting every criterion of the meta entry completes it, and from the next tick
                // the check at the top skips this player.
                for (String criterion : metaProgress.method_731()) {
                    player.method_14236().method_12878(metaEntry, criterion);
                }
            }
        }
    }
}
