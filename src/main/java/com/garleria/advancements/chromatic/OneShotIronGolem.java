package com.garleria.advancements.chromatic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1439;
import net.minecraft.class_1657;
import net.minecraft.class_167;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/**
 * Grants the one-shot advancement when a player kills an iron golem that was at full health at the
 * moment of its last mace hit.
 */
public class OneShotIronGolem implements ModInitializer {
    private static final class_2960 ADVANCEMENT_ID =
            class_2960.method_60655("chroma", "chromatic/oneshot_iron_golem_mace");

    /** Tracks each golem's health at the moment it was last hit with the mace. */
    private final Map<UUID, Float> lastHealthMap = new HashMap<>();

    @Override
    public void onInitialize() {
        // Call with 'this::' so it can be instance-based
        AttackEntityCallback.EVENT.register(this::onAttackGolem);

        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY
                .register((world, attacker, killed) -> onGolemKill(world, attacker, killed));
    }

    /**
     * Called whenever a player attacks *any* entity. We only care if it's a golem
     * and if the player is holding the Chromatic Mace.
     */
    private class_1269 onAttackGolem(
            class_1657 playerEntity,
            class_1937 world,
            class_1268 hand,
            class_1297 target,
            class_3966 hitResult
    ) {
        // Only run on server
        if (world.field_9236) return class_1269.field_5811;
        // Both the attacker and the target are narrowed by pattern matching so later lines can use
        // them without casts.
        if (!(playerEntity instanceof class_3222 player)) return class_1269.field_5811;
        if (!(target instanceof class_1439 golem)) return class_1269.field_5811;

        // Identifier for your Chromatic Mace item
        class_2960 maceId = class_2960.method_60655("chroma", "chromatic_mace");
        // The mace is looked up by id on every attack, so the comparison below always follows the
        // current registry entry.
        class_1792 mace = class_7923.field_41178.method_63535(maceId);

        // Check if they're holding the mace in main hand
        if (player.method_6047().method_7909() != mace) {
            return class_1269.field_5811;
        }

        // Record golem's health before this hit
        float currentHealthBeforeHit = golem.method_6032();
        // A later mace hit overwrites the earlier record, so only the health before the final mace
        // hit counts.
        lastHealthMap.put(golem.method_5667(), currentHealthBeforeHit);

        // The same pass result is returned on every path, so recording health never cancels or
        // changes the attack itself.
        return class_1269.field_5811;
    }

    /**
     * After the golem is killed, check if it was at full health before that final hit.
     * If so, grant the advancement.
     */
    private void onGolemKill(
            class_3218 world,
            class_1297 attacker,
            class_1309 killedEntity
    ) {
        if (!(attacker instanceof class_3222 player)) return;
        if (!(killedEntity instanceof class_1439 golem)) return;

        UUID golemId = golem.method_5667();
        // Removing here keeps the map from growing with dead golems and stops one record from
        // granting the advancement twice.
        Float recordedHealth = lastHealthMap.remove(golemId);  // fetch + remove
        if (recordedHealth == null) {
            // We never saw it hit with the mace
            return;
        }

        // Compare to the golem's maximum
        double golemMax = golem.method_45325(class_5134.field_23716);
        // Small tolerance for float rounding
        if (recordedHealth < (golemMax - 0.001)) {
            // The 0.001 tolerance lets a recorded health that equals the max up to float rounding
            // still count as full.
            return; // It was already damaged, so no advancement
        }

        // Award advancement
        MinecraftServer server = world.method_8503();
        class_8779 entry = server.method_3851().method_12896(ADVANCEMENT_ID);
        // If the advancement file is not loaded, nothing is granted and the recorded health is
        // already discarded.
        if (entry == null) return;

        class_167 progress = player.method_14236().method_12882(entry);
        // Skipping a finished advancement avoids granting criteria again.
        if (progress.method_740()) return;

        // Mark all criteria complete
        for (String crit : progress.method_731()) {
            player.method_14236().method_12878(entry, crit);
        }
    }
}
