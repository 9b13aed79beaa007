/*
 * Shows the roadmap image over a dark overlay, fitted above a centered Back button, and returns to
 * the screen that opened it when closed. render computes the image's fit from the current screen
 * size each frame, while init places the button 24 pixels above the bottom.
 */
package com.garleria.handbook;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
final class RoadmapScreen extends LegacyHandbookScreen {
    private static final Identifier ROADMAP = Identifier.fromNamespaceAndPath("chroma", "textures/gui/handbook/roadmap.png");
    private static final int TEXTURE_W = 2048;
    private static final int TEXTURE_H = 1024;
    /**
     * A 10-pixel margin surrounds the image, and 30 more pixels are kept below it for the Back
     * button.
     */
    private static final int MARGIN = 10;
    private static final int BUTTON_SPACE = 30;
    private static final float DISPLAY_SCALE = 0.9f;
    private static final int OVERLAY = 0xD0000000;

    private final Screen parent;

    RoadmapScreen(Screen parent) {
        super(Component.translatable("screen.chroma.handbook.roadmap"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Back goes through onClose, which returns to the parent screen.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> onClose())
                .pos((this.width - 200) / 2, this.height - 24)
                .width(200)
                .build());
    }

    @Override
    protected void renderBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, OVERLAY);
    }

    @Override
    protected void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        float availableW = this.width - MARGIN * 2f;
        float availableH = this.height - MARGIN * 2f - BUTTON_SPACE;
        // Fits both axes and then draws at 90%. On a 427x240 screen, availableH is 190, the height
        // ratio 0.1855 is the smaller, and the scale is about 0.167, which gives a 342x171 image.
        float scale = Math.min(availableW / TEXTURE_W, availableH / TEXTURE_H) * DISPLAY_SCALE;
        int drawW = Math.round(TEXTURE_W * scale);
        int drawH = Math.round(TEXTURE_H * scale);
        int x = (this.width - drawW) / 2;
        // Centers the image vertically in the free area without going above the top margin; in
        // that example y is 10 + round(9.5) = 20.
        int y = MARGIN + Math.max(0, Math.round((availableH - drawH) / 2f));

        var pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        pose.scale(scale, scale);
        graphics.blit(RenderPipelines.GUI_TEXTURED, ROADMAP, 0, 0, 0, 0, TEXTURE_W, TEXTURE_H, TEXTURE_W, TEXTURE_H);
        pose.popMatrix();
    }

    @Override
    public void onClose() {
        if (this.minecraft != null) {
            // Returns to the screen that opened the roadmap instead of closing the GUI.
            this.minecraft.gui.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
