/*
 * Spawns trail particles behind each player who is gliding with a chromatic or celestial elytra in
 * the chest slot. register() adds a handler that runs at the end of every server tick and walks
 * all online players. Each call adds another handler, so it is meant to run once at startup.
 */
package com.garleria.item;

import com.garleria.Chroma;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class ChromaticElytraFlightEffects {
   private ChromaticElytraFlightEffects() {
   }

   public static void register() {
      ServerTickEvents.END_SERVER_TICK.register(server -> {
         for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
            boolean chromatic = chest.is(ModArmor.CHROMATIC_ELYTRA);
            boolean celestial = chest.is(ModArmor.CELESTIAL_ELYTRA);
            // Skips any player who is not gliding, or who wears neither elytra.
            if (!player.isFallFlying() || !chromatic && !celestial) {
               continue;
            }

            if (!(player.level() instanceof ServerLevel level)) {
               continue;
            }

            // The trail point is 0.55 blocks behind along the look direction and 0.75 above the
            // feet, less a quarter of the look's vertical part. Looking level along +X puts it at
            // x-0.55, y+0.75.
            Vec3 look = player.getLookAngle();
            double x = player.getX() - look.x * 0.55d;
            double y = player.getY() + 0.75d - look.y * 0.25d;
            double z = player.getZ() - look.z * 0.55d;
            // Celestial takes priority when checked: 4 particles, 0.32 horizontal spread, speed
            // 0.014. Chromatic gets 2 particles, 0.22 spread and speed 0.008. Vertical spread is
            // 0.14 for both.
            level.sendParticles(celestial ? Chroma.CELESTIAL_PARTICLE : Chroma.CHROMATIC_HIT, x, y, z, celestial ? 4 : 2,
               celestial ? 0.32d : 0.22d, 0.14d, celestial ? 0.32d : 0.22d, celestial ? 0.014d : 0.008d);
         }
      });
   }
}
