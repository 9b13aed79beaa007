/*
 * Renders one tooltip line as text, a 9x9 icon and then an optional suffix, separated by 4-pixel
 * gaps. The text, colour, icon path and suffix all come from an IconTextTooltipComponent.
 */
package com.garleria.client;

import com.garleria.item.tooltips.IconTextTooltipComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class IconTextClientTooltip implements ClientTooltipComponent {
	private static final int ICON_SIZE = 9;
	private static final int GAP = 4;

	private final IconTextTooltipComponent component;

	public IconTextClientTooltip(IconTextTooltipComponent component) {
		this.component = component;
	}

	@Override
	public int getHeight(Font font) {
		return Math.max(ICON_SIZE, font.lineHeight);
	}

	@Override
	public int getWidth(Font font) {
		// Both gaps are always counted, so an empty suffix still leaves 4 pixels of trailing
		// space.
		return font.width(this.component.text()) + GAP + ICON_SIZE + GAP + font.width(this.component.suffix());
	}

	@Override
	public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
		// Centres the icon vertically; with a 9-pixel line height the offset is 0.
		int iconY = y + (getHeight(font) - ICON_SIZE) / 2;

		graphics.text(font, this.component.text(), x, y, this.component.color());
		// The icon path is parsed on every draw, and the whole 9x9 texture is drawn at icon size.
		graphics.blit(
				RenderPipelines.GUI_TEXTURED,
				Identifier.parse(this.component.iconTexture()),
				x + font.width(this.component.text()) + GAP,
				iconY,
				0.0F,
				0.0F,
				ICON_SIZE,
				ICON_SIZE,
				ICON_SIZE,
				ICON_SIZE
		);

		if (!this.component.suffix().isEmpty()) {
			graphics.text(
					font,
					this.component.suffix(),
					x + font.width(this.component.text()) + GAP + ICON_SIZE + GAP,
					y,
					this.component.color()
			);
		}
	}
}
