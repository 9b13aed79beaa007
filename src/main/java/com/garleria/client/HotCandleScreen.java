/*
 * Draws the hot candle menu on the standard 176x166 dispenser background, cut down to a single
 * centre slot. The base screen then draws slots, items and labels on top.
 */
package com.garleria.client;

import com.garleria.menu.HotCandleMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public final class HotCandleScreen extends AbstractContainerScreen<HotCandleMenu> {
	private static final Identifier DISPENSER = Identifier.withDefaultNamespace("textures/gui/container/dispenser.png");

	public HotCandleScreen(HotCandleMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 176, 166);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		int x = this.leftPos;
		int y = this.topPos;

		// The background is drawn first so everything super draws appears over it.
		graphics.blit(RenderPipelines.GUI_TEXTURED, DISPENSER, x, y, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);

		// Cover the dispenser's 3x3 grid, then redraw only the centre slot
		graphics.fill(x + 60, y + 15, x + 118, y + 72, 0xFFC6C6C6);

		// Source and target offsets are both 79,34, so the original 18x18 slot frame is copied
		// back into its own place.
		graphics.blit(RenderPipelines.GUI_TEXTURED, DISPENSER, x + 79, y + 34, 79.0F, 34.0F, 18, 18, 256, 256);
		super.extractRenderState(graphics, mouseX, mouseY, delta);
	}
}
