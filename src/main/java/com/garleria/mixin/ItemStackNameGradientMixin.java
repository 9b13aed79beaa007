/*
 * Hooks both of ItemStack's name getters at their return, so each result is passed with the stack
 * through GradientItemNameRegistry.getStyledName and whatever that returns becomes the name
 * callers receive.
 */
package com.garleria.mixin;

import com.garleria.client.GradientItemNameRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStack.class)
public class ItemStackNameGradientMixin {
    /**
     * Replaces the item's name with the one styled by the gradient registry.
     */
    @Inject(method = "getHoverName", at = @At("RETURN"), cancellable = true)
    private void chroma$applyGradientHoverName(CallbackInfoReturnable<Component> cir) {
        // The double cast through Object lets this mixin class refer to the ItemStack it is merged
        // into.
        ItemStack self = (ItemStack) (Object) this;
        cir.setReturnValue(GradientItemNameRegistry.getStyledName(self, cir.getReturnValue()));
    }

    /**
     * The same rewrite on the styled variant keeps both getters consistent.
     */
    @Inject(method = "getStyledHoverName", at = @At("RETURN"), cancellable = true)
    private void chroma$applyGradientStyledHoverName(CallbackInfoReturnable<Component> cir) {
        ItemStack self = (ItemStack) (Object) this;
        cir.setReturnValue(GradientItemNameRegistry.getStyledName(self, cir.getReturnValue()));
    }
}
