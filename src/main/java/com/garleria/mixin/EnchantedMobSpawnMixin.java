/*
 * At the end of every Mob's finalizeSpawn, passes the mob to EnchantedMobSystem.tryEnchant, so
 * spawning through finalizeSpawn is the point where a mob may become enchanted.
 */
package com.garleria.mixin;

import com.garleria.enchantedmob.EnchantedMobSystem;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Mob.class)
public abstract class EnchantedMobSpawnMixin {
    @Inject(method = "finalizeSpawn", at = @At("TAIL"))
    private void chroma$rollEnchantedRarity(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason spawnReason, SpawnGroupData spawnGroupData, CallbackInfoReturnable<SpawnGroupData> cir) {
        // Runs after vanilla's spawn setup has finished, so tryEnchant sees the mob as that setup
        // left it.
        EnchantedMobSystem.tryEnchant((Mob)(Object)this);
    }
}
