/*
 * Draws a warning image centred near the top of the HUD while the client player is in a state
 * ChromaDepthProtection.needsProtection flags. extractWarning asks shouldWarn, sizes the image to
 * fit the screen at its 2:1 ratio, then blits the whole texture scaled into that box. tick touches
 * only soundCooldownTicks, setting it to zero.
 */
package com.garleria.client;

import com.garleria.item.ChromaDepthProtection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;

public final class CharredPressureWarningClient {
    public static final boolean WARNING_OVERLAY_ENABLED = true;

    public static final Identifier WARNING_TEXTURE = Identifier.fromNamespaceAndPath(
        "chroma",
        "textures/gui/pressure_warning_charred_cave.png"
    );

    /** The source PNG is a wide 2:1 warning image. */
    public static final int WARNING_TEXTURE_WIDTH = 400;
    public static final int WARNING_TEXTURE_HEIGHT = 200;
    /** Largest size the warning is drawn at on screen. */
    public static final int WARNING_RENDER_WIDTH = 280;
    public static final int WARNING_RENDER_HEIGHT = 140;
    /** Distance of the warning from the top of the screen. */
    public static final int WARNING_TOP_MARGIN = 36;

    /** The warning sound is currently off. */
    public static final boolean WARNING_SOUND_ENABLED = false;
    public static final SoundEvent WARNING_SOUND = SoundEvents.BELL_BLOCK;
    public static final int WARNING_SOUND_INTERVAL_TICKS = 100;
    public static final float WARNING_SOUND_VOLUME = 0.7F;
    public static final float WARNING_SOUND_PITCH = 0.65F;

    private static int soundCooldownTicks;

    private CharredPressureWarningClient() {
    }

    public static void tick(Minecraft client) {
        // No sound is played; only the cooldown is reset.
        soundCooldownTicks = 0;
    }

    public static void extractWarning(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        if (!shouldWarn(client)) {
            return;
        }

        // Subtracting 16 keeps at least 8 GUI pixels free on each side once the image is centred.
        int maxWidth = Math.min(WARNING_RENDER_WIDTH, graphics.guiWidth() - 16);
        int maxHeight = Math.min(WARNING_RENDER_HEIGHT, graphics.guiHeight() - 16);

        // Width-driven fit preserves the 2:1 texture aspect in every HUD scale.
        int drawWidth = maxWidth;
        int drawHeight = drawWidth * WARNING_TEXTURE_HEIGHT / WARNING_TEXTURE_WIDTH;
        // When the width-based height is too tall, height becomes the limit instead: a 200 by 100
        // GUI gives maxWidth 184 and height 92, which exceeds maxHeight 84, so the box becomes 168
        // by 84.
        if (drawHeight > maxHeight) {
            drawHeight = maxHeight;
            drawWidth = drawHeight * WARNING_TEXTURE_WIDTH / WARNING_TEXTURE_HEIGHT;
        }

        // Integer division centres the box horizontally, dropping a half pixel on odd remainders.
        int x = (graphics.guiWidth() - drawWidth) / 2;
        int y = WARNING_TOP_MARGIN;

        // The full 400 by 200 texture region is sampled from UV 0,0 and scaled into the drawWidth
        // by drawHeight box.
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            WARNING_TEXTURE,
            x,
            y,
            0.0F,
            0.0F,
            drawWidth,
            drawHeight,
            WARNING_TEXTURE_WIDTH,
            WARNING_TEXTURE_HEIGHT,
            WARNING_TEXTURE_WIDTH,
            WARNING_TEXTURE_HEIGHT
        );
    }

    private static boolean shouldWarn(Minecraft client) {
        // Null checks come first so later calls never touch a missing player or level; an open
        // screen, death, creative or spectator mode each hide the warning.
        return client.player != null
            && client.level != null
            && client.gui.screen() == null
            && client.player.isAlive()
            && client.level.dimension() == Level.OVERWORLD
            && !client.player.isCreative()
            && !client.player.isSpectator()
            && ChromaDepthProtection.needsProtection(client.player);
    }
}
