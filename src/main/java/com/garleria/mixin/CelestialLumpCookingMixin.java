/*
 * Changes the output of single-item recipes so that turning a celestial lump into celestial
 * nuggets yields a random stack size instead of the recipe's fixed count.
 */
package com.garleria.mixin;

import com.garleria.item.ModItems;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SingleItemRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SingleItemRecipe.class)
public abstract class CelestialLumpCookingMixin {

    @Inject(method = "assemble(Lnet/minecraft/world/item/crafting/SingleRecipeInput;)Lnet/minecraft/world/item/ItemStack;", at = @At("RETURN"), cancellable = true)
    private void chroma$randomizeCelestialNuggets(SingleRecipeInput input, CallbackInfoReturnable<ItemStack> cir) {
        ItemStack result = cir.getReturnValue();
        // Every other single-item recipe keeps its result; both the input and the output must
        // match.
        if (!input.item().is(ModItems.CELESTIAL_LUMP) || !result.is(ModItems.CELESTIAL_NUGGET)) {
            return;
        }

        // The result is copied before its count changes. nextInt excludes its upper bound, so the
        // stack holds 2 to 5 nuggets.
        ItemStack randomized = result.copy();
        randomized.setCount(ThreadLocalRandom.current().nextInt(2, 6));
        cir.setReturnValue(randomized);
    }
}
