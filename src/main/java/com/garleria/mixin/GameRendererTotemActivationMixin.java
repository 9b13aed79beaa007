/*
 * On the client, swaps the vanilla totem stack shown by the item-activation animation for the
 * rechargeable totem the local player is holding. The main hand is checked before the off hand.
 */
package com.garleria.mixin;

import com.garleria.item.tooltips.RechargeableTotemItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GameRenderer.class)
public abstract class GameRendererTotemActivationMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @ModifyVariable(method = "displayItemActivation", at = @At("HEAD"), argsOnly = true)
    private ItemStack chroma$replaceTotemActivationStack(ItemStack original) {
        // With no local player, for example outside a world, the stack is left as given.
        if (this.minecraft.player == null) {
            return original;
        }

        if (!original.is(Items.TOTEM_OF_UNDYING)) {
            return original;
        }

        ItemStack mainHand = this.minecraft.player.getMainHandItem();
        if (mainHand.getItem() instanceof RechargeableTotemItem) {
            // A copy is shown, so the animation does not hold the same stack the player keeps in
            // hand.
            return mainHand.copy();
        }

        ItemStack offHand = this.minecraft.player.getOffhandItem();
        if (offHand.getItem() instanceof RechargeableTotemItem) {
            return offHand.copy();
        }

        // Only vanilla totem animations change, and only while a rechargeable totem is held; in
        // every other case the original passes through.
        return original;
    }
}
