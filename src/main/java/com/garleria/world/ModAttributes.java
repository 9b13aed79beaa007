/*
 * Registers the chroma:max_saturation player attribute and derives hunger limits from it. Every
 * helper below starts from getMaxFoodLevel, which floors the attribute value and never goes below
 * zero, so changing that one method shifts all the thresholds.
 */
package com.garleria.world;

import com.garleria.Chroma;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

public final class ModAttributes {
    /**
     * Defaults to 20 within a range of 0 to 1024; being syncable, the value is also sent to
     * clients.
     */
    public static final Holder<Attribute> MAX_SATURATION = register(
            "max_saturation",
            new RangedAttribute("attribute.name.chroma.max_saturation", 20.0, 0.0, 1024.0)
                    .setSyncable(true));

    private ModAttributes() {
    }

    private static Holder<Attribute> register(String path, Attribute attribute) {
        return Registry.registerForHolder(
                BuiltInRegistries.ATTRIBUTE,
                Identifier.fromNamespaceAndPath("chroma", path),
                attribute);
    }

    /**
     * Calling this forces the class to load, so MAX_SATURATION is registered before the call
     * returns.
     */
    public static void register() {
        Chroma.LOGGER.info("Registering Chroma attributes");
    }

    public static int getMaxFoodLevel(Player player) {
        return Math.max(0, (int) Math.floor(player.getAttributeValue(MAX_SATURATION)));
    }

    /**
     * Rounds half slots up: a maximum of 7 gives 4 slots, and 20 gives 10.
     */
    public static int getMaxFoodSlots(Player player) {
        return (getMaxFoodLevel(player) + 1) / 2;
    }

    public static int getFoodFullThreshold(Player player) {
        return Math.max(1, getMaxFoodLevel(player));
    }

    /**
     * With a maximum of 20, this is ceil(18.0) = 18; with a maximum of 0, the floor of 1 applies.
     */
    public static int getFoodRegenerationThreshold(Player player) {
        return Math.max(1, (int) Math.ceil(getMaxFoodLevel(player) * 0.9));
    }

    /**
     * A maximum of 20 gives 6.0; at a maximum of 3 or less, the result is held at 1.0.
     */
    public static float getFoodSprintThreshold(Player player) {
        return Math.max(1.0f, (float) (getMaxFoodLevel(player) * 0.3));
    }

    /**
     * Lowers food level and saturation independently to the current maximum and never raises
     * either. For example, when the maximum drops from 20 to 18, a food level of 20 becomes 18.
     */
    public static void clampFoodToMaxSaturation(ServerPlayer player) {
        FoodData foodData = player.getFoodData();
        int maxFoodLevel = getMaxFoodLevel(player);
        if (foodData.getFoodLevel() > maxFoodLevel) {
            foodData.setFoodLevel(maxFoodLevel);
        }
        if (foodData.getSaturationLevel() > maxFoodLevel) {
            foodData.setSaturation(maxFoodLevel);
        }
    }
}
