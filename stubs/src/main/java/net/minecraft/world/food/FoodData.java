// Stand-in for the host: a player's hunger and saturation.
package net.minecraft.world.food;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    public static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;

    public FoodData() {
    }

    // Adds nutrition (up to the maximum) and saturation (up to the new food level).
    private void add(int nutrition, float saturation) {
        foodLevel = Mth.clamp(foodLevel + nutrition, 0, MAX_FOOD);
        saturationLevel = Math.max(0.0F, Math.min(saturationLevel + saturation, foodLevel));
    }

    // The saturation gained is nutrition * modifier * 2.
    public void eat(int nutrition, float saturationModifier) {
        add(nutrition, nutrition * saturationModifier * 2.0F);
    }

    public void eat(FoodProperties food) {
        add(food.nutrition(), food.saturation());
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }

    // Above 6 food points a player may sprint.
    public boolean hasEnoughFood() {
        return foodLevel > 6.0F;
    }

    // No exhaustion, healing or starving is worked out here.
    public void tick(Player player) {
    }
}
