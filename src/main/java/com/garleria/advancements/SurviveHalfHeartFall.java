/*
 * Grants the survive half-heart fall advancement when a player wearing the full chromatic armor
 * set lands from a fall. The player's health must go from 20 on the previous tick to 1 on this
 * one. Each server tick compares every online player's health and fall distance with the values
 * saved on the previous tick, then saves the current values, so detection depends on this read,
 * check, store order. The two maps are the only state.
 */
package com.garleria.advancements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;

public class SurviveHalfHeartFall implements ModInitializer {

    private static final Identifier ADVANCEMENT_ID =
            Identifier.fromNamespaceAndPath("chroma", "chromatic/survive_half_heart_fall");
    /**
     * Health and fall distance as seen on the previous tick, keyed by player UUID.
     */
    private final Map<UUID, Float> lastHealth = new HashMap<>();
    private final Map<UUID, Float> lastFallDistance = new HashMap<>();

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    private void onServerTick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            // A player with no saved values uses the current health and a fall distance of 0, so
            // the first tick a player is seen can never count as a landing.
            float prevHealth = lastHealth.getOrDefault(uuid, player.getHealth());
            float prevFall = lastFallDistance.getOrDefault(uuid, 0f);
            float currHealth = player.getHealth();
            // A landing is detected as a positive fall distance last tick becoming 0 this tick.
            // The health checks compare against the fixed values 20 and 1 within 0.001, so a
            // player whose health before the fall is not 20 cannot qualify. For example, 19 damage
            // taken in the landing tick qualifies.
            float currFall = (float) player.fallDistance;

            // Landed this tick, going from full health to half a heart
            if (prevFall > 0 && currFall == 0 && Math.abs(prevHealth - 20.0f) < 0.001f && Math.abs(currHealth - 1.0f) < 0.001f) {
                // Each slot's item is compared by identity with the registry entry for the
                // matching chromatic piece, and the && chain stops at the first slot that does not
                // match.
                boolean fullArmor =
                    player.getItemBySlot(EquipmentSlot.HEAD).getItem() == BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "chromatic_helmet")) &&
                    player.getItemBySlot(EquipmentSlot.CHEST).getItem() == BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "chromatic_chestplate")) &&
                    player.getItemBySlot(EquipmentSlot.LEGS).getItem() == BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "chromatic_leggings")) &&
                    player.getItemBySlot(EquipmentSlot.FEET).getItem() == BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "chromatic_boots"));
                if (fullArmor) {
                    ServerLevel world = player.level();
                    AdvancementHolder entry = server.getAdvancements().get(ADVANCEMENT_ID);
                    if (entry != null) {
                        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
                        // An advancement that is already done is left alone; otherwise every
                        // remaining criterion is awarded.
                        if (!progress.isDone()) {
                            for (String criterion : progress.getRemainingCriteria()) {
                                player.getAdvancements().award(entry, criterion);
                            }
                        }
                    }
                }
            }
            // Both values are stored for every player on every tick, whether or not the check
            // passed, so the next tick compares against this tick's values.
            lastHealth.put(uuid, currHealth);
            lastFallDistance.put(uuid, currFall);
        }
    }
}
