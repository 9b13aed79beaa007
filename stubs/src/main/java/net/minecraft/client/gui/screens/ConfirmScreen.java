// Stand-in for the host: a yes-or-no question; the answer goes to the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * No yes or no buttons are added, unlike the game's screen, so no click here ever reaches the
 * callback.
 */
public class ConfirmScreen extends Screen {
    protected final BooleanConsumer callback;
    private final Component message;
    private final Component yesButton;
    private final Component noButton;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, 0, 0, 0xFFFFFFFF);
        graphics.text(font, message, 0, 0, 0xFFFFFFFF);
        graphics.text(font, yesButton, 0, 0, 0xFFFFFFFF);
        graphics.text(font, noButton, 0, 0, 0xFFFFFFFF);
    }
}
