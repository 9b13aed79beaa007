/*
 * Cancels dropAllDeathLoot at its head for any entity carrying the chroma_void_arrow_kill tag, so
 * no part of that method runs for it.
 */
package com.garleria.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Suppresses death loot from entities tagged as killed by a Void Arrow. */
@Mixin(LivingEntity.class)
public abstract class VoidArrowNoDropsMixin {
    @Inject(method = "dropAllDeathLoot", at = @At("HEAD"), cancellable = true)
    private void chroma$voidArrowSkipsDeathDrops(ServerLevel level, DamageSource source, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // The tag must already be on the entity when death loot is handled, and the string must
        // match exactly; untagged entities drop loot normally.
        if (entity.entityTags().contains("chroma_void_arrow_kill")) {
            ci.cancel();
        }
    }
}
