/*
 * Grants the one-shot iron golem advancement when a player kills an iron golem that was at full
 * health when it last took a chromatic mace attack. An attack callback records the golem's health,
 * keyed by the golem's UUID, just before each mace hit. The kill handler takes that record out and
 * compares it with the golem's maximum health. The two handlers share only that map, so a grant
 * requires the attack callback to have run for that golem first.
 */
package com.garleria.advancements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class OneShotIronGolem implements ModInitializer {

    private static final Identifier ADVANCEMENT_ID =
            Identifier.fromNamespaceAndPath("chroma", "chromatic/oneshot_iron_golem_mace");

    /**
     * Holds each golem's health at the moment of its latest chromatic mace attack. A new attack
     * overwrites the value, and the kill handler removes it.
     */
    private final Map<UUID, Float> lastHealthMap = new HashMap<>();

    @Override
    public void onInitialize() {
        // Record the health of Iron Golems when attacked with a Chromatic Mace.
        AttackEntityCallback.EVENT.register(this::onAttackGolem);
        // Detect when a golem is killed.
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(this::onGolemKill);
    }

    /**
     * Every path returns PASS, so the attack proceeds unchanged and later callbacks still run; the
     * handler only records health.
     */
    private InteractionResult onAttackGolem(Player playerEntity, Level world, InteractionHand hand, Entity target, EntityHitResult hitResult) {
        if (!(world instanceof ServerLevel)) {
            return InteractionResult.PASS;
        }
        if (!(playerEntity instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }
        if (!(target instanceof IronGolem)) {
            return InteractionResult.PASS;
        }
        IronGolem golem = (IronGolem) target;
        Item mace = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "chromatic_mace"));
        // Only the main hand is checked, by identity with the registry's mace item.
        if (player.getMainHandItem().getItem() != mace) {
            return InteractionResult.PASS;
        }
        // Record the golem's health *before* the attack.
        lastHealthMap.put(golem.getUUID(), golem.getHealth());
        return InteractionResult.PASS;
    }

    private void onGolemKill(ServerLevel world, Entity attacker, LivingEntity killedEntity, DamageSource damageSource) {
        if (!(attacker instanceof ServerPlayer)) return;
        ServerPlayer player = (ServerPlayer) attacker;
        if (!(killedEntity instanceof IronGolem)) return;
        IronGolem golem = (IronGolem) killedEntity;
        UUID golemId = golem.getUUID();
        // remove both reads and clears the record, so the golem's death consumes its entry. With
        // no record, no mace attack was seen and nothing is granted.
        Float recordedHealth = lastHealthMap.remove(golemId);
        if (recordedHealth == null) {
            return;
        }
        // The recorded health must be within 0.001 of maximum health. For example, with max 100, a
        // record of 100 passes, while 99.5 falls below 99.999 and returns. The handler checks
        // neither the killing weapon nor the number of hits, only this recorded value.
        double maxHealth = golem.getAttributeValue(Attributes.MAX_HEALTH);
        if (recordedHealth < maxHealth - 0.001) {
            return;
        }
        AdvancementHolder entry = world.getServer().getAdvancements().get(ADVANCEMENT_ID);
        if (entry == null) {
            return;
        }
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(entry);
        if (progress.isDone()) {
            return;
        }
        for (String criterion : progress.getRemainingCriteria()) {
            player.getAdvancements().award(entry, criterion);
        }
    }
}
