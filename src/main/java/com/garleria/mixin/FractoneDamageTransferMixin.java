/*
 * Sends damage aimed at a server player through Fractone.absorbOwnerDamage first, so the player
 * takes only what is left. A thread-local flag marks the re-entrant call that applies the
 * remainder; that call skips the transfer and so cannot recurse.
 */
package com.garleria.mixin;

import com.garleria.entities.Fractone;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class FractoneDamageTransferMixin {
    private static final ThreadLocal<Boolean> CHROMA_REMAINDER_DAMAGE = ThreadLocal.withInitial(() -> false);

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void chroma$transferDamageToFractone(ServerLevel level, DamageSource source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // Set only while the remainder is being applied below, so the inner call gets vanilla
        // handling.
        if (CHROMA_REMAINDER_DAMAGE.get())
            return;

        if (!((LivingEntity)(Object)this instanceof ServerPlayer player))
            return;

        float remainder = Fractone.absorbOwnerDamage(player, level, source, amount);
        // Nothing was absorbed, so vanilla runs with the original amount.
        if (remainder >= amount)
            return;

        // A fully absorbed hit reports no damage taken. Otherwise, for example 10 incoming with 4
        // left over, hurtServer is called again with 4, and its result replaces the original
        // call's result.
        if (remainder <= 0.0F) {
            cir.setReturnValue(false);
        } else {
            CHROMA_REMAINDER_DAMAGE.set(true);
            try {
                cir.setReturnValue(player.hurtServer(level, source, remainder));
            } finally {
                CHROMA_REMAINDER_DAMAGE.set(false);
            }
        }
    }
}
