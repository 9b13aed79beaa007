/*
 * Awards chromatic_master to each online player once all ten ids in REQUIRED_IDS are done,
 * rechecking at the end of every server tick. Nothing is cached: the meta and each requirement are
 * looked up and read fresh for every player on every tick. Players already holding the meta are
 * skipped before any requirement is read. entity_chromatic_sword and mined_chromatic_tools are
 * granted by DragonSlayer and MinedChromaticTools, so this award can follow from those handlers.
 */
package com.garleria.advancements.chromatic;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ChromaticMaster implements ModInitializer {

    // meta advancement to watch
    private static final Identifier META_ID =
            Identifier.fromNamespaceAndPath("chroma", "chromatic/chromatic_master");

    // everything that must be complete first
    private static final Identifier[] REQUIRED_IDS = {
            Identifier.fromNamespaceAndPath("chroma", "chromatic/crafted_chromatic_ingot"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/inventory_chromatic_upgrade_template"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/crafted_chromatic_tools"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/crafted_chromatic_tools_all"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/crafted_chromatic_armor"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/crafted_chromatic_armor_all"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/entity_chromatic_sword"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/mined_chromatic_tools"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/oneshot_iron_golem_mace"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/survive_half_heart_fall")
    };

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(
                this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        // get meta advancement
        AdvancementHolder metaEntry = server.getAdvancements().get(META_ID);
        // If the meta advancement is not loaded, no player is checked this tick.
        if (metaEntry == null) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.getUUID();

            // get progress
            AdvancementProgress metaProgress = player.getAdvancements().getOrStartProgress(metaEntry);

            // already complete, nothing to do
            if (metaProgress.isDone()) continue;

            // check if all required are complete
            boolean allDone = true;
            // The array order decides when the loop stops: the first unfinished or unknown
            // requirement ends it, so later ids are not read.
            for (Identifier reqId : REQUIRED_IDS) {
                AdvancementHolder reqEntry = server.getAdvancements().get(reqId);
                // Unknown requirement ids count as unmet.
                if (reqEntry == null) {
                    allDone = false;
                    break;
                }

                AdvancementProgress reqProgress = player.getAdvancements().getOrStartProgress(reqEntry);
                if (!reqProgress.isDone()) {
                    allDone = false;
                    break;
                }
            }

            // all requirements met, grant meta
            if (allDone) {
                // Each remaining criterion is awarded in turn; once all of them are granted the
                // meta reads done, and the next tick skips this player.
                for (String criterion : metaProgress.getRemainingCriteria()) {
                    player.getAdvancements().award(metaEntry, criterion);
                }
            }
        }
    }
}
