/*
 * Draws one speed-food tooltip line on the client: an 18-pixel icon from the component's texture
 * path, then, after a 5-pixel gap, the component's seconds as text such as "30s". getWidth and
 * getHeight report the same layout that extractImage draws, so the tooltip box fits its contents.
 */
package com.garleria.client;

import com.garleria.item.tooltips.SpeedFoodTooltipComponent;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class SpeedFoodClientTooltip implements ClientTooltipComponent {
    private static final int ICON_SIZE = 18;
    private static final int GAP = 5;

    private final SpeedFoodTooltipComponent component;

    public SpeedFoodClientTooltip(SpeedFoodTooltipComponent component) {
        this.component = component;
    }

    @Override
    public int getHeight(Font font) {
        return ICON_SIZE;
    }

    @Override
    public int getWidth(Font font) {
        return ICON_SIZE + GAP + font.width(label());
    }

    @Override
    public void extractImage(Font font, int x, int y, int width, int height, GuiGraphicsExtractor graphics) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, Identifier.parse(component.iconTexture()), x, y, 0, 0, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        // The text sits 5 pixels down so it lines up roughly with the middle of the 18-pixel icon.
        graphics.text(font, label(), x + ICON_SIZE + GAP, y + 5, 0xFF55FFFF);
    }

    private String label() {
        return component.seconds() + "s";
    }
}
