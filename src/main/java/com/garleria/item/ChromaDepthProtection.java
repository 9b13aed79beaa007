/*
 * Decides whether a living entity is at or below a danger height without one of four listed
 * helmets. The checks read only the entity's Y and its head slot. The warning, interval and damage
 * constants are public values kept beside them.
 */
package com.garleria.item;

import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ChromaDepthProtection {
   /**
    * The test is inclusive: at Y -66.0 an entity counts as in danger, at -65.9 it does not.
    */
   public static final int DANGER_START_Y = -66;
   public static final int WARNING_TICKS = 80;
   public static final int DAMAGE_INTERVAL_TICKS = 40;
   public static final float DAMAGE_AMOUNT = 4.0f;

   /**
    * Matching is by item, so enchantments, damage or other components on the helmet make no
    * difference.
    */
   private static final Set<Item> PROTECTIVE_HEAD_ITEMS = Set.of(
      Items.NETHERITE_HELMET,
      ModArmor.CHROMATIC_HELMET,
      ModArmor.CELESTIAL_HELMET,
      ModArmor.CORRUPTED_HELMET
   );

   private ChromaDepthProtection() {
   }

   public static boolean isInDangerDepth(LivingEntity entity) {
      return entity.getY() <= DANGER_START_Y;
   }

   public static boolean hasProtection(LivingEntity entity) {
      return PROTECTIVE_HEAD_ITEMS.contains(entity.getItemBySlot(EquipmentSlot.HEAD).getItem());
   }

   /**
    * True only when both checks hold; at Y -70 wearing a netherite helmet the result is false.
    */
   public static boolean needsProtection(LivingEntity entity) {
      return isInDangerDepth(entity) && !hasProtection(entity);
   }
}
