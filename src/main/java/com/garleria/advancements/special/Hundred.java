package com.garleria.advancements.special;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_167;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/**
 * Grants the meta advancement once a player has completed every advancement in REQUIRED_IDS; the
 * check runs for every online player at the end of each server tick.
 */
public class Hundred implements ModInitializer
{
    private static final class_2960 META_ID = class_2960.method_60655("chroma", "special/thankyou");
    
    private static final class_2960[] REQUIRED_IDS = {
            class_2960.method_60655("chroma", "celestial/celestial_master"),
            class_2960.method_60655("chroma", "chromatic/chromatic_master"),
            class_2960.method_60655("chroma", "shiny/shiny_master")};

    @Override
    public void onInitialize()
    {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server)
    {
        class_8779 metaEntry = server.method_3851().method_12896(META_ID);
        // If the meta advancement is not loaded, nothing can be granted, so the whole tick is
        // skipped.
        if (metaEntry == null)
            return;

        for (class_3222 player : server.method_3760().method_14571())
        {
            player.method_5667();
            class_167 metaProgress = player.method_14236().method_12882(metaEntry);
            // Players who already own the meta advancement are skipped, so it is never granted
            // twice.
            if (metaProgress.method_740())
                continue;

            boolean allDone = true;
            for (class_2960 reqId : REQUIRED_IDS)
            {
                class_8779 reqEntry = server.method_3851().method_12896(reqId);
                // A required advancement that is missing from the loader counts as not done, so
                // the meta advancement stays locked.
                if (reqEntry == null || !player.method_14236().method_12882(reqEntry).method_740())
                {
                    allDone = false;
                    break;
                }
            }

            if (allDone)
            {
                // Every remaining criterion is awarded, which completes the meta advancement
                // however many criteria it defines.
                for (String criterion : metaProgress.method_731())
                {
                    player.method_14236().method_12878(metaEntry, criterion);
                }
            }
        }
    }
}
