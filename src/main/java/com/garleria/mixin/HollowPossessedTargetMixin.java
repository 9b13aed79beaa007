/*
 * Stops a mob from taking a target that HollowPossession.canTarget rejects; cancelling at the head
 * means the mob keeps whatever target it had before. A null target is also passed to canTarget, so
 * that check decides whether clearing the target is allowed too.
 */
package com.garleria.mixin;

import com.garleria.entities.HollowPossession;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class HollowPossessedTargetMixin {
    @Inject(method = "setTarget", at = @At("HEAD"), cancellable = true)
    private void chroma$protectHollowOwner(@Nullable LivingEntity target, CallbackInfo ci) {
        if (!HollowPossession.canTarget((Mob)(Object)this, target)) {
            ci.cancel();
        }
    }
}
