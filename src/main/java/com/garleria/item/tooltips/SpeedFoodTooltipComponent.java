/*
 * Immutable carrier of the seconds, level and icon texture for a speed food's tooltip image.
 */
package com.garleria.item.tooltips;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record SpeedFoodTooltipComponent(
        int seconds,
        int level,
        String iconTexture
) implements TooltipComponent {
}
