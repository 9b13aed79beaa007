/*
 * Draws creative tab title images in place of the marker items that reserve their slots. The slot,
 * highlight, tooltip and click hooks cancel vanilla handling when the slot or the hovered slot
 * holds a marker, so the marker itself is neither drawn nor moved. After the screen contents are
 * drawn, each marker in the first column of row 0 or 1 blits its half of the title texture across
 * the whole row.
 */
package com.garleria.mixin;

import com.garleria.item.CreativeTabLayout;
import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
public abstract class CreativeTabTitleMixin {

    /**
     * 162 pixels is nine 18-pixel slot columns, so a title spans the full row.
     */
    private static final int TITLE_DISPLAY_WIDTH = 162;
    /**
     * Covers two slot rows of 18; rows 0 and 1 draw the display slices 0 to 18 and 18 to 36.
     */
    private static final int TITLE_DISPLAY_HEIGHT = 36;
    private static final int SLOT_ROW_HEIGHT = 18;
    /**
     * One-pixel shifts move the image up and left of the slot's item position.
     */
    private static final int TITLE_OFFSET_X = -1;
    private static final int TITLE_OFFSET_Y = -1;

    @Shadow protected Slot hoveredSlot;
    @Shadow protected int leftPos;
    @Shadow protected int topPos;

    @Inject(method = "extractSlot", at = @At("HEAD"), cancellable = true)
    private void chroma$hideTitleMarker(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        if (CreativeTabLayout.isMarker(slot.getItem())) {
            ci.cancel();
        }
    }

    @Inject(method = "extractSlotHighlightBack", at = @At("HEAD"), cancellable = true)
    private void chroma$hideTitleHighlightBack(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        if (hoveredSlot != null && CreativeTabLayout.isMarker(hoveredSlot.getItem())) {
            ci.cancel();
        }
    }

    @Inject(method = "extractSlotHighlightFront", at = @At("HEAD"), cancellable = true)
    private void chroma$hideTitleHighlightFront(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        if (hoveredSlot != null && CreativeTabLayout.isMarker(hoveredSlot.getItem())) {
            ci.cancel();
        }
    }

    @Inject(method = "extractTooltip", at = @At("HEAD"), cancellable = true)
    private void chroma$hideTitleTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY, CallbackInfo ci) {
        if (hoveredSlot != null && CreativeTabLayout.isMarker(hoveredSlot.getItem())) {
            ci.cancel();
        }
    }

    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void chroma$disableTitleClick(Slot slot, int slotId, int mouseButton, ContainerInput input, CallbackInfo ci) {
        if (slot != null && CreativeTabLayout.isMarker(slot.getItem())) {
            ci.cancel();
        }
    }

    @Inject(method = "extractContents", at = @At("TAIL"))
    private void chroma$extractCreativeTabTitles(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;

        for (Slot slot : screen.getMenu().slots) {
            ItemStack stack = slot.getItem();
            CreativeTabLayout.TitleMarker marker = CreativeTabLayout.readMarker(stack);
            // Only markers in a non-negative cell at the start of a nine-wide row draw, such as
            // cells 0 and 9; cells 4 or 10 are skipped.
            if (marker == null || marker.cell() < 0 || marker.cell() % 9 != 0) {
                continue;
            }

            // Title images span two slot rows; each marker draws its row's half
            int titleRow = marker.cell() / 9;
            // Rows 2 and beyond have no half of the image to draw and are skipped.
            if (titleRow >= 2) {
                continue;
            }

            AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(marker.texture());
            GpuTexture gpuTexture = texture.getTexture();
            int sourceWidth = gpuTexture.getWidth(0);
            int sourceHeight = gpuTexture.getHeight(0);
            // The texture's own height sets the source slice. A 64-pixel-high image gives rows 0
            // to 32 and 32 to 64, while a 65-pixel one gives 0 to 32 and 32 to 65, so the integer
            // division leaves no gap between halves.
            int sourceY = sourceHeight * titleRow / 2;
            int sourceEndY = sourceHeight * (titleRow + 1) / 2;
            int sourceSliceHeight = sourceEndY - sourceY;

            int displayY = TITLE_DISPLAY_HEIGHT * titleRow / 2;
            int displayEndY = TITLE_DISPLAY_HEIGHT * (titleRow + 1) / 2;
            int displaySliceHeight = displayEndY - displayY;

            // The source slice, full texture width by slice height, is scaled into a 162-wide
            // display slice. The last two arguments give the whole texture size so that the v
            // offset lands inside it.
            graphics.blit(
                    RenderPipelines.GUI_TEXTURED,
                    marker.texture(),
                    this.leftPos + slot.x + TITLE_OFFSET_X,
                    this.topPos + slot.y + TITLE_OFFSET_Y,
                    0.0F,
                    sourceY,
                    TITLE_DISPLAY_WIDTH,
                    displaySliceHeight,
                    sourceWidth,
                    sourceSliceHeight,
                    sourceWidth,
                    sourceHeight
            );
        }
    }
}
