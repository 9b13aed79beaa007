/*
 * Immutable tooltip data of text, icon texture, suffix and color; the shorter constructor sets the
 * suffix to an empty string.
 */
package com.garleria.item.tooltips;

import net.minecraft.world.inventory.tooltip.TooltipComponent;

public record IconTextTooltipComponent(
        String text,
        String iconTexture,
        String suffix,
        int color
) implements TooltipComponent {
    public IconTextTooltipComponent(String text, String iconTexture, int color) {
        this(text, iconTexture, "", color);
    }
}
