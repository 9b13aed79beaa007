/*
 * Static helpers for binding a living entity to a possessing Hollow by UUID, read and written
 * through HollowPossessionAccess. controller resolves that UUID to a live Hollow on the server,
 * and the targeting and damage checks use it to stop a possessed mob from turning on its Hollow,
 * the Hollow's owner or that owner's pets. They also stop the Hollow and its owner from harming
 * the mob.
 */
package com.garleria.entities;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;

import org.jetbrains.annotations.Nullable;

public final class HollowPossession {
    private HollowPossession() {
    }

    /**
     * The cast throws ClassCastException if the entity does not implement HollowPossessionAccess;
     * the same holds for every method here.
     */
    public static boolean isPossessed(LivingEntity entity) {
        return ((HollowPossessionAccess) entity).chroma$isHollowPossessed();
    }

    public static void bind(LivingEntity entity, Hollow hollow) {
        ((HollowPossessionAccess) entity).chroma$setHollowPossessor(hollow.getUUID());
    }

    /**
     * Clears the binding only when it belongs to the given controller, so a different Hollow
     * cannot release another's vessel.
     */
    public static void release(LivingEntity entity, UUID controller) {
        HollowPossessionAccess access = (HollowPossessionAccess) entity;
        if (controller.equals(access.chroma$getHollowPossessor())) {
            access.chroma$setHollowPossessor(null);
        }
    }

    /**
     * Null on the client, when no UUID is stored, or when the UUID does not resolve to a living
     * Hollow.
     */
    public static @Nullable Hollow controller(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return null;
        }

        UUID possessor = ((HollowPossessionAccess) entity).chroma$getHollowPossessor();
        Entity controller = possessor == null ? null : level.getEntity(possessor);
        return controller instanceof Hollow hollow && hollow.isAlive() ? hollow : null;
    }

    /**
     * A null target always passes, so clearing a target is never blocked.
     */
    public static boolean canTarget(Mob mob, @Nullable LivingEntity target) {
        if (target == null) {
            return true;
        }

        return canTargetEntity(mob, target);
    }

    public static boolean canTargetEntity(Mob mob, @Nullable Entity target) {
        if (target == null || !isPossessed(mob)) {
            return true;
        }

        Hollow controller = controller(mob);
        if (controller == null) {
            return true;
        }

        LivingEntity owner = controller.getOwner();
        return target != controller
                && target != owner
                && !(target instanceof TamableAnimal pet && owner != null && pet.isOwnedBy(owner));
    }

    /**
     * Blocks damage from a possessed attacker to its Hollow, the Hollow's owner or the owner's
     * pets. It also blocks hits on a possessed target from its Hollow or that Hollow's owner; the
     * owner's hit also notifies the Hollow on the server.
     */
    public static boolean blocksFriendlyDamage(LivingEntity target, DamageSource source) {
        Entity attacker = source.getEntity();
        if (!(attacker instanceof LivingEntity livingAttacker)) {
            return false;
        }

        Hollow attackerController = controller(livingAttacker);
        if (attackerController != null) {
            LivingEntity owner = attackerController.getOwner();
            if (target == attackerController || target == owner) {
                return true;
            }
            if (target instanceof TamableAnimal pet && owner != null && pet.isOwnedBy(owner)) {
                return true;
            }
        }

        Hollow targetController = controller(target);
        if (targetController != null && livingAttacker == targetController.getOwner()) {
            if (target.level() instanceof ServerLevel level) {
                targetController.onOwnerStruckVessel(level, target);
            }
            return true;
        }

        return targetController != null && livingAttacker == targetController;
    }
}
