/*
 * Each server tick, calls the food clamp first, so it runs even for exempt players. It then hurts
 * overworld players who lack depth protection. A per-player count of consecutive unprotected ticks
 * starts the damage after 80 ticks and repeats it every 40. The count resets once the player is
 * protected, leaves the overworld, or is in creative or spectator mode.
 */
package com.garleria.mixin.worldgen;

import com.garleria.damage.ModDamageTypes;
import com.garleria.item.ChromaDepthProtection;
import com.garleria.world.ModAttributes;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public class ServerPlayerMixin {
  @Unique
  private int chroma$unprotectedDepthTicks;

  @Inject(method = "tick", at = @At("TAIL"))
  private void chroma$applyCharredCavePressure(CallbackInfo ci) {
    ServerPlayer player = (ServerPlayer) (Object) this;
    ModAttributes.clampFoodToMaxSaturation(player);

    if (player.level().dimension() != Level.OVERWORLD
        || player.isCreative()
        || player.isSpectator()
        || !ChromaDepthProtection.needsProtection(player)) {
      chroma$unprotectedDepthTicks = 0;
      return;
    }

    chroma$unprotectedDepthTicks++;
    // Damage lands on ticks 80, 120, 160 and so on; at tick 100 the remainder is 20, so it is
    // skipped.
    if (chroma$unprotectedDepthTicks < 80 || (chroma$unprotectedDepthTicks - 80) % 40 != 0) {
      return;
    }

    ServerLevel level = player.level();
    Vec3 velocityBeforeDamage = player.getDeltaMovement();
    boolean damaged = player.hurtServer(level, player.damageSources().source(ModDamageTypes.CHARRED_CAVE_PRESSURE), 4.0F);
    if (damaged) {
      // Undo the knockback from the pressure damage.
      player.setDeltaMovement(velocityBeforeDamage);
      // Clearing hurtMarked stops this hit from flagging a velocity update for the client, so the
      // restored motion stands.
      player.hurtMarked = false;
    }
  }
}
