/*
 * Grants the celestial_master advancement to any online player who has finished all four
 * advancements in REQUIRED_IDS, checking again at the end of every server tick. It holds no state
 * of its own: progress is read fresh from the server and the player each tick. A player whose
 * celestial_master is already done is skipped.
 */
package com.garleria.advancements.celestial;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CelestialMaster implements ModInitializer {

    // meta advancement to watch
    private static final Identifier META_ID =
            Identifier.fromNamespaceAndPath("chroma", "celestial/celestial_master");

    // everything that must be complete first
    private static final Identifier[] REQUIRED_IDS = {
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_ingot"),
            Identifier.fromNamespaceAndPath("chroma", "celestial/inventory_celestial_upgrade_template"),
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_tools"),
            Identifier.fromNamespaceAndPath("chroma", "celestial/crafted_celestial_tools_all")
    };

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(
                this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        // get meta advancement
        AdvancementHolder metaEntry = server.getAdvancements().get(META_ID);
        // Without the meta advancement loaded, the whole tick is skipped for every player.
        if (metaEntry == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.getUUID();

            // get progress
            AdvancementProgress metaProgress = player.getAdvancements().getOrStartProgress(metaEntry);

            // already complete, nothing to do
            if (metaProgress.isDone()) continue;

            // check if all required are complete
            boolean allDone = true;
            for (Identifier reqId : REQUIRED_IDS) {
                AdvancementHolder reqEntry = server.getAdvancements().get(reqId);
                // A required id that is not loaded counts as not done, so this class does not
                // grant the meta while any of them is missing.
                if (reqEntry == null) {
                    allDone = false;
                    break;
                }

                AdvancementProgress reqProgress = player.getAdvancements().getOrStartProgress(reqEntry);
                // Stops at the first unfinished requirement; with only the ingot done, the loop
                // ends on the upgrade template and never looks at the tool ids.
                if (!reqProgress.isDone()) {
                    allDone = false;
                    break;
                }
            }

            // all requirements met, grant meta
            if (allDone) {
                // Awarding every remaining criterion makes the meta done, so on the next tick the
                // isDone check skips this player.
                for (String criterion : metaProgress.getRemainingCriteria()) {
                    player.getAdvancements().award(metaEntry, criterion);
                }
            }
        }
    }
}
