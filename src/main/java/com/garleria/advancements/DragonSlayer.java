/*
 * Grants the chroma chromatic sword advancement to a player who kills an Ender Dragon while
 * holding the chromatic sword in the main hand, and also records each online player's completion
 * of that advancement at the end of every server tick. The combat event drives the kill path and
 * the tick event drives the recording path. Both paths look the advancement up on the server each
 * time and do nothing if it is not loaded. The per-player map is the only state, and only the tick
 * handler touches it.
 */
package com.garleria.advancements;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.item.Item;

public class DragonSlayer implements ModInitializer {

    private static final Identifier DRAGON_ADVANCEMENT_ID =
            Identifier.fromNamespaceAndPath("chroma", "chromatic/entity_chromatic_sword");

    /**
     * The tick handler looks this advancement up once per server tick.
     */
    private static final Identifier TEMPLATE_ADVANCEMENT_ID =
            Identifier.fromNamespaceAndPath("chroma", "chromatic/entity_chromatic_sword");

    /**
     * Holds the completion state from the latest tick, keyed by the player's UUID string. Every
     * online player's entry is rewritten each tick, and nothing here removes entries when a player
     * leaves.
     */
    private final Map<String, Boolean> playerTemplateStates = new HashMap<>();

    @Override
    public void onInitialize() {
        // Listen for when an entity (e.g., dragon) is killed by another entity.
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(this::onEntityKill);
        // Track each player's advancement completion state every tick.
        ServerTickEvents.END_SERVER_TICK.register(this::onServerTick);
    }

    /**
     * The checks run in order and return early: the attacker must be a server player, the victim
     * an Ender Dragon, and the main-hand item the chromatic sword. The offhand is never checked.
     */
    private void onEntityKill(ServerLevel world, Entity attacker, LivingEntity victim, DamageSource damageSource) {
        if (!(attacker instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) attacker;
        if (!(victim instanceof EnderDragon)) return; 

        // The sword is resolved from the item registry on every dragon kill and compared by
        // identity with the held item, since a registry holds one instance per item.
        Item chromaSword = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "chromatic_sword"));
        if (player.getMainHandItem().getItem() != chromaSword) return;

        MinecraftServer server = world.getServer();
        AdvancementHolder entry = server.getAdvancements().get(DRAGON_ADVANCEMENT_ID);
        if (entry == null) {
            return;
        }
        // getOrStartProgress creates a progress record when the player has none, so isDone always
        // has a record to check. Awarding every remaining criterion completes the advancement
        // whatever criteria its data defines.
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
        if (progress.isDone()) {
            return;
        }
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(entry, criterion);
        }
    }

    private void onServerTick(MinecraftServer server) {
        final AdvancementHolder entry = server.getAdvancements().get(TEMPLATE_ADVANCEMENT_ID);
        if (entry == null) return;

        // For each online player, hadBefore reads the previous tick's stored value, or false for a
        // player seen for the first time. The put then replaces it with this tick's value.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String uuid = player.getStringUUID();
            boolean hasNow = player.getAdvancements().getOrStartProgress(entry).isDone();
            boolean hadBefore = playerTemplateStates.getOrDefault(uuid, false);
            playerTemplateStates.put(uuid, hasNow);
        }
    }
}
