// Stand-in for the host: the resolved look of one item stack; it keeps the stack it was given.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;

    public void clear() {
        this.stack = ItemStack.EMPTY;
    }

    public boolean isEmpty() {
        return this.stack.isEmpty();
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
