/*
 * Raises the tool tier needed for blocks in two tags. A block tagged as needing a chromatic tool
 * drops only for the three listed mod pickaxes. One tagged for netherite also accepts the
 * netherite pickaxe. Untagged blocks keep vanilla's answer.
 */
package com.garleria.mixin.worldgen;

import com.garleria.item.ModTools;
import com.garleria.tags.ModTags;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackMixin {
  @Inject(method = "isCorrectToolForDrops", at = @At("HEAD"), cancellable = true)
  private void chroma$requireTieredTool(BlockState state, CallbackInfoReturnable<Boolean> cir) {
    // The chromatic tag is checked first, so a block in both tags follows the stricter rule.
    if (state.typeHolder().is(ModTags.NEEDS_CHROMATIC_TOOL)) {
      ItemStack stack = (ItemStack) (Object) this;
      // For tagged blocks the list is the whole answer, and vanilla's tool check is skipped.
      cir.setReturnValue(chroma$isChromaticOrBetterPickaxe(stack.getItem()));
      return;
    }

    if (state.typeHolder().is(ModTags.NEEDS_NETHERITE_TOOL)) {
      ItemStack stack = (ItemStack) (Object) this;
      cir.setReturnValue(chroma$isNetheriteOrBetterPickaxe(stack.getItem()));
    }
  }

  @Unique
  private static boolean chroma$isChromaticOrBetterPickaxe(Item item) {
    return item == ModTools.CHROMATIC_PICKAXE
        || item == ModTools.CELESTIAL_PICKAXE
        || item == ModTools.CORRUPTED_PICKAXE;
  }

  /**
   * Items are compared by identity, so only these exact item instances pass.
   */
  @Unique
  private static boolean chroma$isNetheriteOrBetterPickaxe(Item item) {
    return item == Items.NETHERITE_PICKAXE
        || item == ModTools.CHROMATIC_PICKAXE
        || item == ModTools.CELESTIAL_PICKAXE
        || item == ModTools.CORRUPTED_PICKAXE;
  }
}
