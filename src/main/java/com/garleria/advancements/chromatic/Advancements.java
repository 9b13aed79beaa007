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
 * Every server tick, plays a sound for each player whose listed chromatic advancement is complete
 * now but was not recorded as complete last tick. All ten ids share one per-player map.
 */
public class Advancements implements ModInitializer {

    // advancement ids
    private static final class_2960 CRAFTED_INGOT_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_ingot");

    private static final class_2960 INVENTORY_UPGRADE_TEMPLATE_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/inventory_chromatic_upgrade_template");

    private static final class_2960 CRAFTED_TOOLS_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_tools");

    private static final class_2960 CRAFTED_TOOLS_ALL_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_tools_all");

    private static final class_2960 CRAFTED_ARMOR_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_armor");

    private static final class_2960 CRAFTED_ARMOR_ALL_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/crafted_chromatic_armor_all");

    private static final class_2960 ENTITY_SWORD_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/entity_chromatic_sword");

    private static final class_2960 MINED_TOOLS_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/mined_chromatic_tools");

    private static final class_2960 ONESHOT_IRON_GOLEM_MACE_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/oneshot_iron_golem_mace");

    private static final class_2960 SURVIVE_HALF_HEART_FALL_ADVANCEMENT =
            class_2960.method_60655("chroma", "chromatic/survive_half_heart_fall");

    // state
    private final Map<String, Map<class_2960, Boolean>> playerAdvancementStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // End-of-tick callbacks run on the server thread, so the plain HashMap state needs no
        // locking.
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            String uuid = player.method_5845();
            // Created on a player's first check and never removed, so recorded states survive a
            // disconnect and are reused on return.
            playerAdvancementStates.putIfAbsent(uuid, new HashMap<>());
            Map<class_2960, Boolean> states = playerAdvancementStates.get(uuid);

            // check each advancement
            checkAdvancement(server, player, states,
                    CRAFTED_INGOT_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    INVENTORY_UPGRADE_TEMPLATE_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_TOOLS_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_TOOLS_ALL_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_ARMOR_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    CRAFTED_ARMOR_ALL_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    ENTITY_SWORD_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    MINED_TOOLS_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    ONESHOT_IRON_GOLEM_MACE_ADVANCEMENT, ModSounds.ADVANCEMENT);

            checkAdvancement(server, player, states,
                    SURVIVE_HALF_HEART_FALL_ADVANCEMENT, ModSounds.ADVANCEMENT);
        }
    }

    /**
     * Edge detection per id. For example, stored false and now true plays the sound, while stored
     * true and now true does nothing, and so does stored false and now false.
     */
    private void checkAdvancement(
            MinecraftServer server,
            class_3222 player,
            Map<class_2960, Boolean> stateMap,
            class_2960 advancementId,
            class_3414 sound
    ) {
        class_8779 entry = server.method_3851().method_12896(advancementId);
        // Unknown ids are skipped and leave the state map untouched.
        if (entry == null) return;

        class_167 progress = player.method_14236().method_12882(entry);
        boolean hasNow = progress.method_740();
        // No stored value counts as incomplete, so an advancement already done when a player is
        // first checked also plays the sound.
        boolean hadBefore = stateMap.getOrDefault(advancementId, false);

        // new completion this tick
        if (!hadBefore && hasNow) {

            // stop sounds currently playing for the player
            if (player instanceof class_3222 serverPlayer) {
                // Sent before the new sound so the stop reaches the client first and does not cut
                // the new sound off.
                serverPlayer.field_13987.method_14364(new class_2770(
                        null, class_3419.field_15248
                ));
            }

            // play sound and broadcast
            server.method_3847(player.method_51469().method_27983())
                    .method_43129(null, player, ModSounds.ADVANCEMENT, class_3419.field_15248, 10f, 1f);
        }

        // Stored every tick, false included, so a revoked and re-earned advancement plays the
        // sound again.
        stateMap.put(advancementId, hasNow);
    }
}
