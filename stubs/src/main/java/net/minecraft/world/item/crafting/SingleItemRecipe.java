// Stand-in for the host: a recipe that turns one item into a result (cooking, cutting).
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public abstract class SingleItemRecipe {
    private final ItemStack result;

    protected SingleItemRecipe(ItemStack result) {
        this.result = result;
    }

    // A copy of the result, so the recipe's own stack is never handed out.
    public ItemStack assemble(SingleRecipeInput input) {
        return result.copy();
    }
}
