/*
 * Awards chromatic/entity_chromatic_sword when a kill event reports an attacker of type class_3222
 * and a victim of type class_1510, and the attacker's method_6047().method_7909() item is the
 * entry class_7923.field_41178 returns for chroma:chromatic_sword. A separate end-of-tick handler
 * reads each online player's done flag for the same advancement. It stores that flag in
 * playerTemplateStates keyed by method_5845().
 */
package com.garleria.advancements.chromatic;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_167;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

public class DragonSlayer implements ModInitializer {

    // advancement ids
    private static final class_2960 DRAGON_ADVANCEMENT_ID =
            class_2960.method_60655("chroma", "chromatic/entity_chromatic_sword");

    /**
     * Names the same advancement as DRAGON_ADVANCEMENT_ID, so the tick handler tracks exactly what
     * the kill handler awards.
     */
    private static final class_2960 TEMPLATE_ADVANCEMENT_ID = class_2960.method_60655("chroma", "chromatic/entity_chromatic_sword");

    // state
    private final Map<String, Boolean> playerTemplateStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // entity kill event handler
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(this::onEntityKill);

        // server tick for tracking advancement state
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onEntityKill(class_3218 world, class_1297 attacker, class_1309 victim) {
        // check if attacker is a player
        if(!(attacker instanceof class_3222 player)) return;

        // check victim is ender dragon
        if(!(victim instanceof class_1510)) return;
        // Looked up again on every kill that passes the type checks; the comparison below is by
        // reference, so it matches only the exact object this lookup returns.
        class_1792 chromaSword = class_7923.field_41178
                .method_63535(class_2960.method_60655("chroma", "chromatic_sword"));

        // verify weapon is chromatic sword
        if(player.method_6047().method_7909() != chromaSword) {
            return;
        }

        // get advancement entry
        MinecraftServer server = world.method_8503();
        class_8779 entry = server.method_3851().method_12896(DRAGON_ADVANCEMENT_ID);
        // If no advancement with this id is loaded, the kill is ignored.
        if(entry == null) return;

        class_167 progress = player.method_14236().method_12882(entry);
        // An advancement that is already done returns here, so repeat kills award nothing.
        if(progress.method_740()) return;

        // complete advancement
        for(String criterion : progress.method_731()) {
            // Each criterion still listed by method_731 is awarded, so none is left open.
            player.method_14236().method_12878(entry, criterion);
        }
    }

    private void onServerTick(MinecraftServer server) {
        // remember each player's completion state
        class_8779 entry = server.method_3851().method_12896(TEMPLATE_ADVANCEMENT_ID);
        // Without the advancement loaded, no flags are stored this tick.
        if(entry == null) return;

        for(class_3222 player : server.method_3760().method_14571()) {
            String uuid = player.method_5845();
            class_167 progress = player.method_14236().method_12882(entry);
            boolean hasNow = progress.method_740();
            boolean hadBefore = playerTemplateStates.getOrDefault(uuid, false);

            // Overwritten every tick with the latest done flag, one entry per distinct
            // method_5845() value seen.
            playerTemplateStates.put(uuid, hasNow);
        }
    }
}
