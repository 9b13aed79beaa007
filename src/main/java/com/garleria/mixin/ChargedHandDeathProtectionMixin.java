/*
 * Replaces the server-side totem check for players with two other death savers. An owned phoenix
 * in egg form nearby is tried first. If it does not act, a fully charged tototem held in either
 * hand restores the player and is drained. Returning true from the check keeps the player alive,
 * and damage of the generic kill type bypasses both.
 */
package com.garleria.mixin;

import com.garleria.entities.Phoenix;
import com.garleria.item.ModShinyItems;

import java.util.Comparator;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ChargedHandDeathProtectionMixin {

    @Inject(method = "checkTotemDeathProtection", at = @At("HEAD"), cancellable = true)
    private void chroma$useChargedHandProtection(DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (self.level().isClientSide()) {
            return;
        }

        if (self instanceof ServerPlayer player) {
            if (source.is(DamageTypes.GENERIC_KILL)) {
                return;
            }

            // Searches a box reaching 128 blocks each way from the player and picks the nearest
            // matching phoenix by squared distance; only that one is asked to activate.
            Phoenix phoenix = player.level().getEntitiesOfClass(
                            Phoenix.class,
                            player.getBoundingBox().inflate(128.0D),
                            pet -> pet.isAlive() && pet.isOwnedBy(player) && pet.getForm() == Phoenix.Form.EGG
                    ).stream()
                    .min(Comparator.comparingDouble(player::distanceToSqr))
                    .orElse(null);
            // When activation fails the code falls through to the held item, so a phoenix that
            // does not act still leaves the tototem as a backup.
            if (phoenix != null && phoenix.activateForOwnerDeath(player)) {
                cir.setReturnValue(true);
                return;
            }

            ItemStack protectionStack = chroma$getProtectionStack(player);
            if (protectionStack.isEmpty()) {
                return;
            }

            chroma$triggerProtection(player);
            chroma$drainCharge(protectionStack);
            cir.setReturnValue(true);
        }
    }

    @Unique
    private static ItemStack chroma$getProtectionStack(ServerPlayer player) {
        // The main hand is checked before the off hand, so with two charged items only the
        // main-hand one is drained.
        ItemStack mainHand = player.getMainHandItem();
        if (chroma$isValidProtectionItem(mainHand)) {
            return mainHand;
        }

        ItemStack offHand = player.getOffhandItem();
        if (chroma$isValidProtectionItem(offHand)) {
            return offHand;
        }

        return ItemStack.EMPTY;
    }

    @Unique
    private static boolean chroma$isValidProtectionItem(ItemStack stack) {
        // Counts as charged only at zero damage with a max damage above 1, so draining it can
        // leave one use instead of breaking it.
        return !stack.isEmpty()
                && stack.is(ModShinyItems.TOTOTOTEM)
                && stack.getMaxDamage() > 1
                && stack.getDamageValue() == 0;
    }

    @Unique
    private static void chroma$drainCharge(ItemStack stack) {
        // Sets damage to one below the maximum, e.g. 99 of 100, which leaves 1 use and makes the
        // item fail the charged check until its damage is back to 0.
        stack.setDamageValue(Math.max(0, stack.getMaxDamage() - 1));
    }

    @Unique
    private static void chroma$triggerProtection(ServerPlayer player) {
        player.setHealth(1.0F);
        player.removeAllEffects();
        player.clearFire();

        // Durations are in ticks: 900 is 45 seconds of Regeneration II, 100 is 5 seconds of
        // Absorption II and 800 is 40 seconds of Fire Resistance I.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));

        // Broadcasts the entity event to clients after the server-side changes are made.
        player.level().broadcastEntityEvent(player, (byte) 35);
    }
}
