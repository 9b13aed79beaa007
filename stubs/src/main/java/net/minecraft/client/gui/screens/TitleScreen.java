// Stand-in for the host: the main menu shown when the game starts.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    // Whether the menu fades in, and since when (milliseconds).
    private boolean fading;
    private long fadeInStart;

    public TitleScreen() {
        super(Component.empty());
    }

    /**
     * No buttons are added here, unlike the game's main menu.
     */
    @Override
    protected void init() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
