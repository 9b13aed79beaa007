/*
 * Makes a warden's canTargetEntity return false whenever HollowPossession.canTargetEntity rejects
 * the target; when the helper allows the target, the warden's own check still runs and decides.
 */
package com.garleria.mixin;

import com.garleria.entities.HollowPossession;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.warden.Warden;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Warden.class)
public abstract class HollowPossessedWardenMixin {
    @Inject(method = "canTargetEntity", at = @At("HEAD"), cancellable = true)
    private void chroma$protectHollowFromWardenAnger(Entity target, CallbackInfoReturnable<Boolean> cir) {
        if (!HollowPossession.canTargetEntity((Warden)(Object)this, target)) {
            cir.setReturnValue(false);
        }
    }
}
