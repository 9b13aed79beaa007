/*
 * Points a compass stack at an origin column while its holder is in the Skylands dimension, and
 * clears the target anywhere else. Each inventory tick rebuilds the target from the world seed and
 * the holder's block X and Z through OriginRuneLayout, with the height fixed at 445. It then
 * writes a lodestone tracker whenever the stored one is missing, empty or points somewhere else.
 */
package com.garleria.item;

import com.garleria.worldgen.sky.OriginRuneLayout;
import com.garleria.worldgen.sky.Skylands;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;

public final class CelestialCompassItem extends Item {
   public CelestialCompassItem(Item.Properties settings) {
      super(settings);
   }

   @Override
   public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
      // Outside the Skylands the tracker is removed, so no Skylands target stays on the stack
      // after the holder leaves.
      if (level.dimension() != Skylands.DIMENSION) {
         stack.remove(DataComponents.LODESTONE_TRACKER);
         return;
      }

      BlockPos origin = OriginRuneLayout.currentOriginFor(level.getSeed(), entity.getBlockX(), entity.getBlockZ());
      BlockPos target = new BlockPos(origin.getX(), 445, origin.getZ());
      GlobalPos trackedTarget = GlobalPos.of(level.dimension(), target);
      LodestoneTracker current = stack.get(DataComponents.LODESTONE_TRACKER);
      // Comparing first means the component is replaced only when the target actually moves. The
      // false flag means the target is not checked against a real lodestone block.
      if (current == null || current.target().isEmpty() || !current.target().get().equals(trackedTarget)) {
         stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(trackedTarget), false));
      }
   }
}
