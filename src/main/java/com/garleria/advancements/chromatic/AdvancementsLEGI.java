package com.garleria.advancements.chromatic;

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
 * Same per-tick edge detection for chromatic_master alone, with its own per-player state map kept
 * apart from the other chromatic trackers.
 */
public class AdvancementsLEGI implements ModInitializer {

    // advancement ids
    private static final class_2960 CHROMATIC_MASTER_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/chromatic_master");

    // state
    private final Map<String, Map<class_2960, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            String uuid = player.method_5845();
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            Map<class_2960, Boolean> states = playerAdvancementStates.get(uuid);

            // check each advancement
            checkAdvancement(server, player, states,
                    CHROMATIC_MASTER_ADVANCEMENT, ModSounds.LEGENDARY_ADVANCEMENT);
        }
    }

    private void checkAdvancement(
            MinecraftServer server,
            class_3222 player,
            Map<class_2960, Boolean> stateMap,
            class_2960 advancementId,
            class_3414 sound
    ) {
        class_8779 entry = server.method_3851().method_12896(advancementId);
        // Skipped while the server has no such advancement; nothing is recorded.
        if (entry == null) return;

        class_167 progress = player.method_14236().method_12882(entry);
        boolean hasNow = progress.method_740();
        // No stored value counts as incomplete, so a player who already holds the advancement when
        // first checked hears the sound once.
        boolean hadBefore = stateMap.getOrDefault(advancementId, false);

        // new completion this tick
        if (!hadBefore && hasNow) {

            // stop sounds currently playing for the player
            if (player instanceof class_3222 serverPlayer) {
                // Sent ahead of the new sound so only sounds already playing are stopped.
                serverPlayer.field_13987.method_14364(new class_2770(
                        null, class_3419.field_15248
                ));
            }

            // play sound and broadcast
            server.method_3847(player.method_51469().method_27983())
                    .method_43129(null, player, ModSounds.LEGENDARY_ADVANCEMENT,
                            class_3419.field_15248, 10f, 1f);
        }

        // Written every tick, so losing the advancement rearms the sound for the next completion.
        stateMap.put(advancementId, hasNow);
    }
}
