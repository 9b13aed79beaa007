/*
 * Lets ReflectorItem.tryCounter intercept every damage call on a server player before vanilla
 * handles it. When tryCounter reports a counter, hurtServer returns false at once, so none of that
 * damage is applied.
 */
package com.garleria.mixin;

import com.garleria.item.tooltips.ReflectorItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ReflectorCounterMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void chroma$reflectorCounter(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // Non-player entities skip the check, and the pattern binding supplies the ServerPlayer
        // that tryCounter needs.
        if (self instanceof ServerPlayer player && ReflectorItem.tryCounter(player, level, source, amount)) {
            cir.setReturnValue(false);
        }
    }
}
