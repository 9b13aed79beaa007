/*
 * Draws the current Chroma world version in the title screen's bottom-left corner after vanilla
 * renders, fading it in along with the screen. The shadowed fading and fadeInStart fields drive
 * the same timing vanilla uses.
 */
package com.garleria.mixin;

import com.garleria.world.ChromaWorldVersion;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenChromaVersionMixin {
    @Shadow
    private boolean fading;

    @Shadow
    private long fadeInStart;

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void chroma$showWorldVersion(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        TitleScreen screen = (TitleScreen) (Object) this;
        float alpha = 1.0f;
        if (this.fading) {
            // This gives progress through a 2000 ms fade-in, clamped to 0..1.
            float fade = Mth.clamp((Util.getMillis() - this.fadeInStart) / 2000.0f, 0.0f, 1.0f);
            // The text stays invisible for the first half of the fade, then ramps linearly: at
            // 1500 ms fade is 0.75, giving alpha 0.5.
            alpha = Mth.clampedMap(fade, 0.5f, 1.0f, 0.0f, 1.0f);
        }
        // The text sits 2 pixels from the left edge and 20 above the bottom, with a drop shadow.
        graphics.text(
                screen.getFont(),
                Component.translatable("selectWorld.chroma.version", ChromaWorldVersion.CURRENT),
                2,
                graphics.guiHeight() - 20,
                ARGB.white(alpha),
                true
        );
    }
}
