/*
 * Shows a temporary panel with stored versus required levels whenever a progress payload arrives.
 * show stores the values and, if the panel was hidden, starts a new session whose start progress
 * marks which part of the bar counts as newly added. tick counts the visible time down and eases
 * the displayed progress toward the stored ratio, and extract draws the fading panel and two-tone
 * bar while time remains. All state is static and shared by these three calls. State 1 shows a
 * no-levels message, and state 2 keeps the panel 33 ticks longer with a brighter outline.
 */
package com.garleria.client;

import com.garleria.network.XpFountainProgressPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class XpFountainHud {
    /**
     * Base display time in ticks; each payload resets the countdown to this.
     */
    private static final int VISIBLE_TICKS = 72;
    private static final int WIDTH = 182;
    private static final int HEIGHT = 34;

    private static int storedLevels;
    private static int requiredLevels = 50;
    private static int state;
    private static int visibleTicks;
    private static int displayAge;
    private static float displayedProgress;
    private static float sessionStartProgress;

    private XpFountainHud() {
    }

    public static void show(XpFountainProgressPayload payload) {
        storedLevels = payload.storedLevels();
        // Floored at 1 so the ratio divisions below never divide by zero.
        requiredLevels = Math.max(1, payload.requiredLevels());
        state = payload.state();
        float target = (float) storedLevels / requiredLevels;
        // Only a hidden panel starts a new session; payloads arriving while it is visible keep the
        // old start, so the added segment grows. Example: 10 of 50 gives a target of 0.2 and a
        // start of 0.18, one level lower.
        if (visibleTicks <= 0) {
            sessionStartProgress = state == 1
                    ? target
                    : Math.max(0.0F, target - (1.0F / requiredLevels));
            displayedProgress = sessionStartProgress;
            displayAge = 0;
        }
        visibleTicks = state == 2 ? VISIBLE_TICKS + 33 : VISIBLE_TICKS;
    }

    public static void tick(Minecraft client) {
        // Leaving the world hides the panel and zeroes both progress values.
        if (client.player == null || client.level == null) {
            visibleTicks = 0;
            displayedProgress = 0.0F;
            sessionStartProgress = 0.0F;
            return;
        }

        if (visibleTicks > 0) {
            visibleTicks--;
            displayAge++;
        }

        float target = (float) storedLevels / requiredLevels;
        // Closes 22% of the gap per tick and snaps once the gap is within 0.001; a 0.02 gap snaps
        // on the 13th tick.
        displayedProgress += (target - displayedProgress) * 0.22F;
        if (Math.abs(target - displayedProgress) < 0.001F) {
            displayedProgress = target;
        }
    }

    public static void extract(GuiGraphicsExtractor graphics) {
        if (visibleTicks <= 0) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        // Alpha ramps up over the first 7 ticks and down over the last 7.
        float fadeIn = Mth.clamp(displayAge / 7.0F, 0.0F, 1.0F);
        float fadeOut = Mth.clamp(visibleTicks / 7.0F, 0.0F, 1.0F);
        // Stays 0 while 27 or more ticks remain and reaches 1 at 7 remaining, so the added segment
        // and glint shade back into the base green before the fade-out.
        float addedSettle = 1.0F - Mth.clamp((visibleTicks - 7.0F) / 20.0F, 0.0F, 1.0F);
        int alpha = (int) (255.0F * Math.min(fadeIn, fadeOut));

        int x = (graphics.guiWidth() - WIDTH) / 2;
        int y = graphics.guiHeight() / 2 + 38;
        int accent = state == 2 ? 0xD7F45B : 0x4E6A54;

        graphics.fill(x + 3, y + 4, x + WIDTH + 3, y + HEIGHT + 4, withAlpha(0x000000, alpha / 3));
        graphics.fill(x, y, x + WIDTH, y + HEIGHT, withAlpha(0x101713, (int) (alpha * 0.9F)));
        graphics.fill(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, withAlpha(0x18221B, (int) (alpha * 0.94F)));
        graphics.outline(x, y, WIDTH, HEIGHT, withAlpha(accent, alpha));

        Component title = Component.translatable("hud.chroma.xp_fountain");
        Component value = state == 1
                ? Component.translatable("hud.chroma.xp_fountain.no_levels")
                : Component.literal(storedLevels + " / " + requiredLevels);
        graphics.text(client.font, title, x + 8, y + 6, withAlpha(0xE9F5EA, alpha), true);
        graphics.text(client.font, value, x + WIDTH - 8 - client.font.width(value), y + 6,
                withAlpha(state == 1 ? 0xE6B66A : 0xBDEB72, alpha), true);

        int barX = x + 8;
        int barY = y + 20;
        int barWidth = WIDTH - 16;
        int barHeight = 7;
        graphics.fill(barX, barY, barX + barWidth, barY + barHeight, withAlpha(0x0A0E0B, alpha));
        graphics.outline(barX, barY, barWidth, barHeight, withAlpha(0x35463A, alpha));
        // The inner bar is barWidth-2 = 164 px wide: progress 0.2 fills 33 px, and a session start
        // of 0.18 gives 30, so pixels 30 to 33 use the added color.
        int fill = Math.round((barWidth - 2) * Mth.clamp(displayedProgress, 0.0F, 1.0F));
        if (fill > 0) {
            int baseRgb = 0x52B83E;
            int addedRgb = lerpRgb(0xC8F052, baseRgb, addedSettle);
            int glintRgb = lerpRgb(0xF2FF9A, baseRgb, addedSettle);
            int sessionStart = Math.round((barWidth - 2)
                    * Mth.clamp(sessionStartProgress, 0.0F, 1.0F));
            int baseEnd = Math.min(fill, sessionStart);
            if (baseEnd > 0) {
                graphics.fill(
                        barX + 1,
                        barY + 1,
                        barX + 1 + baseEnd,
                        barY + barHeight - 1,
                        withAlpha(baseRgb, alpha)
                );
            }
            // When fill does not pass the session start, the whole fill is drawn in the base
            // color.
            if (fill > baseEnd) {
                graphics.fill(
                        barX + 1 + baseEnd,
                        barY + 1,
                        barX + 1 + fill,
                        barY + barHeight - 1,
                        withAlpha(addedRgb, alpha)
                );
            } else {
                graphics.fill(
                        barX + 1,
                        barY + 1,
                        barX + 1 + fill,
                        barY + barHeight - 1,
                        withAlpha(baseRgb, alpha)
                );
            }
            // One-pixel highlight along the top row of the fill.
            graphics.fill(barX + 2, barY + 1, barX + fill, barY + 2,
                    withAlpha(glintRgb, (int) (alpha * 0.72F)));
        }
    }

    /**
     * Packs a clamped alpha into the top byte of an RGB value, giving ARGB.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Interpolates each 8-bit channel separately; delta 0 returns from, and delta 1 returns to.
     */
    private static int lerpRgb(int from, int to, float delta) {
        float t = Mth.clamp(delta, 0.0F, 1.0F);
        int fromR = (from >> 16) & 255;
        int fromG = (from >> 8) & 255;
        int fromB = from & 255;
        int toR = (to >> 16) & 255;
        int toG = (to >> 8) & 255;
        int toB = to & 255;
        int r = Mth.lerpInt(t, fromR, toR);
        int g = Mth.lerpInt(t, fromG, toG);
        int b = Mth.lerpInt(t, fromB, toB);
        return (r << 16) | (g << 8) | b;
    }
}
