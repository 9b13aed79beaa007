/*
 * Defines a hostile monster that fights only in melee: a static attribute builder sets its base
 * stats, a static spawn check defers wholly to the standard monster rules, and registerGoals wires
 * its behaviour. Target goals choose whom to chase; the melee goal then closes in and strikes,
 * while lower-priority goals fill idle time with wandering and looking around.
 */
package com.garleria.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Tall hostile walker of the charred caves and the fountain dungeon's spawners. It hunts players
 * on foot and strikes in melee; what it holds in hand is drawn by its renderer.
 */
public class CharredStalker extends Monster {
    public CharredStalker(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Returns a builder rather than finished attributes, so the caller must register it with the
     * entity type; each add overrides or extends the monster defaults.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.ATTACK_DAMAGE, 7.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.26D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3D);
    }

    /**
     * Adds no rules of its own, so it spawns wherever an ordinary monster could.
     */
    public static boolean checkCharredStalkerSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level, EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        return Monster.checkMonsterSpawnRules(type, level, spawnReason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals compete for the same controls; FloatGoal at 0 keeps it
        // swimming ahead of everything else.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The 1.1 is a speed multiplier while chasing; false means it gives up the chase once the
        // target is out of sight.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.1D, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliation outranks hunting, so whoever hurts it becomes the target before the nearest
        // player does; true on the player goal requires line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }
}
