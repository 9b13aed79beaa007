// Stand-in for the host: a line of text on a screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    private final Font font;
    private int maxWidth;
    private TextOverflow overflow = TextOverflow.CLAMPED;

    public StringWidget(Component message, Font font) {
        super(0, 0, font.width(message), font.lineHeight, message);
        this.font = font;
    }

    /**
     * Both values are only stored: the whole message is still drawn, where the game clips or
     * scrolls text past the maximum width.
     */
    public void setMaxWidth(int maxWidth, TextOverflow overflow) {
        this.maxWidth = maxWidth;
        this.overflow = overflow;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            graphics.text(font, getMessage(), getX(), getY(), 0xFFFFFFFF);
        }
    }

    public enum TextOverflow {
        CLAMPED,
        SCROLLING
    }
}
