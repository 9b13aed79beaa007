/*
 * Makes every TargetingConditions check fail for a spirit-veiled entity, so any lookup that
 * filters candidates through test never picks it.
 */
package com.garleria.mixin;

import com.garleria.entities.SpiritFox;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(TargetingConditions.class)
public abstract class SpiritVeilTargetingConditionsMixin {
    @Inject(method = "test", at = @At("HEAD"), cancellable = true)
    private void chroma$hideSpiritVeiledEntity(ServerLevel level, LivingEntity requestedBy, LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // The check runs at HEAD, ahead of range, visibility and team rules, so a veiled entity is
        // rejected even by conditions that would ignore those rules.
        if (SpiritFox.isSpiritVeiled(entity)) {
            cir.setReturnValue(false);
        }
    }
}
