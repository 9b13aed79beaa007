package com.garleria.handbook;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the handbook screens, which draw in two steps: renderBackground for the dimming and the
 * book, then render for the page content. The screen's widgets (the Done or Back button) are drawn
 * last, over both.
 */
@Environment(EnvType.CLIENT)
public abstract class LegacyHandbookScreen extends Screen {
    protected LegacyHandbookScreen(Component title) {
        super(title);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The order matters. The background comes first so page text lands on top of it, and super
        // comes last so the buttons cover both.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        render(graphics, mouseX, mouseY, partialTick);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Subclasses draw the dimming and the book here, and nothing more.
     */
    protected abstract void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);
}
