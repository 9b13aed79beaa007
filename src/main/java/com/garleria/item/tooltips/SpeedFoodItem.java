/*
 * Food item that shows a custom tooltip image describing a speed effect. Its duration, level and
 * icon path are fixed when the item is constructed. They are packed into a new
 * SpeedFoodTooltipComponent each time a tooltip image is requested.
 */
package com.garleria.item.tooltips;

import java.util.Optional;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SpeedFoodItem extends Item {
    /**
     * Default icon used by the three-argument constructor.
     */
    private static final String SPEED_ICON = "minecraft:textures/mob_effect/speed.png";

    private final int speedSeconds;
    private final int speedLevel;
    private final String iconTexture;

    public SpeedFoodItem(Properties properties, int speedSeconds, int speedLevel) {
        this(properties, speedSeconds, speedLevel, SPEED_ICON);
    }

    public SpeedFoodItem(Properties properties, int speedSeconds, int speedLevel, String iconTexture) {
        super(properties);
        this.speedSeconds = speedSeconds;
        this.speedLevel = speedLevel;
        this.iconTexture = iconTexture;
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The stack is ignored, so every stack of this item shows the same seconds, level and
        // icon.
        return Optional.of(new SpeedFoodTooltipComponent(speedSeconds, speedLevel, iconTexture));
    }
}
