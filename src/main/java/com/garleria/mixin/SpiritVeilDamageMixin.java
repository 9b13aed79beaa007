/*
 * Makes spirit-veiled living entities immune to damage whose causing entity is a Mob, by ending
 * hurtServer at its head with a false result. Damage from players, the environment, or sources
 * with no entity still goes through.
 */
package com.garleria.mixin;

import com.garleria.entities.SpiritFox;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class SpiritVeilDamageMixin {
    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void chroma$ignoreMobDamageWhileSpiritVeiled(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity self = (LivingEntity) (Object) this;
        // getEntity is the responsible entity, not the direct one, so for a projectile the shooter
        // is what gets tested.
        if (!SpiritFox.isSpiritVeiled(self) || !(source.getEntity() instanceof Mob)) {
            return;
        }
        cir.setReturnValue(false);
    }
}
