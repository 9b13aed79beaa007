/*
 * An item that carries a fixed flight speed multiplier. The value is checked at construction,
 * exposed through a getter and shown in the tooltip.
 */
package com.garleria.item;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class FlightSpeedElytraItem extends Item {
   private final float flightSpeedMultiplier;

   public FlightSpeedElytraItem(float flightSpeedMultiplier, Item.Properties settings) {
      super(settings);
      // Throws for NaN, infinity, zero or negative values, so no instance holds an unusable
      // multiplier.
      if (!Float.isFinite(flightSpeedMultiplier) || flightSpeedMultiplier <= 0.0f) {
         throw new IllegalArgumentException("Elytra flight speed multiplier must be greater than zero");
      }

      this.flightSpeedMultiplier = flightSpeedMultiplier;
   }

   public float getFlightSpeedMultiplier() {
      return this.flightSpeedMultiplier;
   }

   @Override
   public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
      super.appendHoverText(stack, context, display, tooltip, type);
      // Formats with Locale.ROOT to two decimals, so 1.5 always shows as "1.50" whatever the
      // player's locale. The line is blue and comes after the base tooltip.
      tooltip.accept(
         Component.translatable("item.chroma.elytra_flight_speed", String.format(Locale.ROOT, "%.2f", this.flightSpeedMultiplier))
            .withStyle(ChatFormatting.BLUE)
      );
   }
}
