/*
 * Grants the chroma special/thankyou advancement to each online player who has finished all three
 * advancements listed in REQUIRED_IDS. The handler registered at startup runs at the end of every
 * server tick and looks up the meta advancement. For each player whose meta progress is not done,
 * it checks the required advancements in order and stops at the first unfinished one. Nothing is
 * cached between ticks, so every lookup and check is repeated on each tick.
 */
package com.garleria.advancements.special;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class Hundred implements ModInitializer
{
    private static final Identifier META_ID = Identifier.fromNamespaceAndPath("chroma", "special/thankyou");
    
    /**
     * A required ID that resolves to no loaded advancement counts as unfinished, so while any of
     * these three is missing the meta advancement is never granted here.
     */
    private static final Identifier[] REQUIRED_IDS = {
            Identifier.fromNamespaceAndPath("chroma", "celestial/celestial_master"),
            Identifier.fromNamespaceAndPath("chroma", "chromatic/chromatic_master"),
            Identifier.fromNamespaceAndPath("chroma", "shiny/shiny_master")};

    @Override
    public void onInitialize()
    {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server)
    {
        // When the meta advancement itself is not loaded, the whole tick is skipped before any
        // player is examined.
        AdvancementHolder metaEntry = server.getAdvancements().get(META_ID);
        if (metaEntry == null)
            return;

        for (ServerPlayer player : server.getPlayerList().getPlayers())
        {
            player.getUUID();
            AdvancementProgress metaProgress = player.getAdvancements().getOrStartProgress(metaEntry);
            if (metaProgress.isDone())
                continue;

            boolean allDone = true;
            for (Identifier reqId : REQUIRED_IDS)
            {
                AdvancementHolder reqEntry = server.getAdvancements().get(reqId);
                if (reqEntry == null || !player.getAdvancements().getOrStartProgress(reqEntry).isDone())
                {
                    allDone = false;
                    break;
                }
            }

            if (allDone)
            {
                // Awarding every remaining criterion completes the meta advancement, and the
                // isDone check then skips this player on later ticks.
                for (String criterion : metaProgress.getRemainingCriteria())
                {
                    player.getAdvancements().award(metaEntry, criterion);
                }
            }
        }
    }
}
