/*
 * Stops any Mob from taking a spirit-veiled entity as its target by cancelling setTarget at its
 * head. The call is dropped entirely, so the mob keeps whatever target it already had instead of
 * switching.
 */
package com.garleria.mixin;

import com.garleria.entities.SpiritFox;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class SpiritVeilTargetMixin {
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void chroma$ignoreSpiritVeiledTarget(LivingEntity target, CallbackInfo ci) {
        if (SpiritFox.isSpiritVeiled(target)) {
            ci.cancel();
        }
    }
}
