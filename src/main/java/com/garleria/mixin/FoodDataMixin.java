/*
 * Lets a player's hunger limits come from ModAttributes instead of vanilla's fixed numbers: the
 * food cap in add, the limit in needsFood, the sprint threshold, and the two regeneration
 * thresholds in tick. Every hook falls back to the vanilla value until chroma$setOwner has given
 * this FoodData a player, so the owner must be set before the scaled limits take effect.
 */
package com.garleria.mixin;

import com.garleria.world.MaxSaturationFoodData;
import com.garleria.world.ModAttributes;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(FoodData.class)
public abstract class FoodDataMixin implements MaxSaturationFoodData {
    /**
     * Null until it is set through the MaxSaturationFoodData interface; every hook below checks
     * it.
     */
    @Unique
    private Player chroma$owner;

    @Override
    public void chroma$setOwner(Player owner) {
        this.chroma$owner = owner;
    }

    /**
     * Replaces only the upper bound of the clamp in add, so added food is capped at the
     * attribute-derived maximum.
     */
    @ModifyArg(method = "add", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;clamp(III)I"), index = 2)
    private int chroma$useMaxSaturationAsFoodCap(int vanillaMax) {
        return this.chroma$owner == null ? vanillaMax : ModAttributes.getMaxFoodLevel(this.chroma$owner);
    }

    @ModifyConstant(method = "needsFood", constant = @Constant(intValue = 20))
    private int chroma$needsFoodBelowMaxSaturation(int vanillaMax) {
        return this.chroma$owner == null ? vanillaMax : ModAttributes.getMaxFoodLevel(this.chroma$owner);
    }

    @ModifyConstant(method = "hasEnoughFood", constant = @Constant(floatValue = 6.0F))
    private float chroma$scaleSprintFoodThreshold(float vanillaThreshold) {
        return this.chroma$owner == null ? vanillaThreshold : ModAttributes.getFoodSprintThreshold(this.chroma$owner);
    }

    /**
     * A ModifyConstant without an ordinal matches every occurrence of its literal in the target
     * method, so every 20 in tick is replaced here and every 18 by the next hook.
     */
    @ModifyConstant(method = "tick", constant = @Constant(intValue = 20))
    private int chroma$scaleFullRegenFoodThreshold(int vanillaThreshold) {
        return this.chroma$owner == null ? vanillaThreshold : ModAttributes.getFoodFullThreshold(this.chroma$owner);
    }

    @ModifyConstant(method = "tick", constant = @Constant(intValue = 18))
    private int chroma$scaleSlowRegenFoodThreshold(int vanillaThreshold) {
        return this.chroma$owner == null ? vanillaThreshold : ModAttributes.getFoodRegenerationThreshold(this.chroma$owner);
    }
}
