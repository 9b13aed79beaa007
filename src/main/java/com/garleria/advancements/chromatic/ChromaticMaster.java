package com.garleria.advancements.chromatic;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/**
 * Grants chromatic_master once all ten ids in REQUIRED_IDS are complete, checked for each online
 * player at the end of every server tick.
 */
public class ChromaticMaster implements ModInitializer {

    // meta advancement to watch
    private static final class_2960 META_ID =
            class_2960.method_60655("chroma", "chromatic/chromatic_master");

    // everything that must be complete first
    private static final class_2960[] REQUIRED_IDS = {
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_ingot"),
            class_2960.method_60655("chroma", "chromatic/inventory_chromatic_upgrade_template"),
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_tools"),
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_tools_all"),
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_armor"),
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_armor_all"),
            class_2960.method_60655("chroma", "chromatic/entity_chromatic_sword"),
            class_2960.method_60655("chroma", "chromatic/mined_chromatic_tools"),
            class_2960.method_60655("chroma", "chromatic/oneshot_iron_golem_mace"),
            class_2960.method_60655("chroma", "chromatic/survive_half_heart_fall")
    };

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(
                this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        // get meta advancement
        class_8779 metaEntry = server.method_3851().method_12896(META_ID);
        // Without the meta advancement loaded there is nothing to grant, so the whole tick is
        // skipped.
        if (metaEntry == null) return;

        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_5667();

            // get progress
            class_167 metaProgress = player.method_14236().method_12882(metaEntry);

            // already complete, nothing to do
            if (metaProgress.method_740()) continue;

            // check if all required are complete
            boolean allDone = true;
            // Stops at the first unmet requirement. An empty list would grant the meta advancement
            // to every player.
            for (class_2960 reqId : REQUIRED_IDS) {
                class_8779 reqEntry = server.method_3851().method_12896(reqId);
                // A required id the server does not know blocks the grant for every player until
                // that id exists.
                if (reqEntry == null) {
                    allDone = false;
                    break;
                }

                class_167 reqProgress = player.method_14236().method_12882(reqEntry);
                if (!reqProgress.method_740()) {
                    allDone = false;
                    break;
                }
            }

            // all requirements met, grant meta
            if (allDone) {
                // Awards every criterion the progress reports; once complete, the check above
                // skips this player on later ticks.
                for (String criterion : metaProgress.method_731()) {
                    player.method_14236().method_12878(metaEntry, criterion);
                }
            }
        }
    }
}
