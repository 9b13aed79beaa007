/*
 * Stops clicks in the creative inventory from picking up or placing title marker items, whether
 * the marker sits in the clicked slot or is already on the cursor.
 */
package com.garleria.mixin;

import com.garleria.item.CreativeTabLayout;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryTitleClickMixin {

    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void chroma$blockCreativeTitleClick(Slot slot, int slotId, int mouseButton, ContainerInput input, CallbackInfo ci) {
        CreativeModeInventoryScreen screen = (CreativeModeInventoryScreen) (Object) this;
        // The creative screen's menu is the item picker menu, whose carried stack is the item on
        // the cursor.
        ItemStack carried = ((CreativeModeInventoryScreen.ItemPickerMenu) (Object) screen.getMenu()).getCarried();
        if ((slot != null && CreativeTabLayout.isMarker(slot.getItem())) || CreativeTabLayout.isMarker(carried)) {
            // A marker already on the cursor is discarded before the click is cancelled, so a
            // later click cannot drop it into a slot.
            if (CreativeTabLayout.isMarker(carried)) {
                ((CreativeModeInventoryScreen.ItemPickerMenu) (Object) screen.getMenu()).setCarried(ItemStack.EMPTY);
            }
            ci.cancel();
        }
    }
}
