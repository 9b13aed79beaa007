/*
 * Injects a 140x20 button into the top-right corner of the title screen once its setup finishes;
 * clicking it switches to CorruptionIntroScreen. ScreenAccess supplies the width and registers the
 * button as a child of the screen.
 */
package com.garleria.mixin;

import com.garleria.CorruptionIntroScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void chroma$addCorruptionIntroButton(CallbackInfo ci) {
        ScreenAccess screenAccess = (ScreenAccess) this;
        int w = screenAccess.chroma$getWidth();
        screenAccess.chroma$getHeight();
        int btnW = 140;
        int btnH = 20;
        int marginRight = 6;
        int marginTop = 6;
        // Right-aligned with a 6-pixel margin: a 320-wide screen gives x = 320 - 6 - 140 = 174, so
        // the button ends at 314.
        int x = w - marginRight - btnW;
        int y = marginTop;

        if (y < 0) {
            y = 0;
        }
        // On screens narrower than 146 pixels x would be negative, so the button is pinned to the
        // left edge instead.
        if (x < 0) {
            x = 0;
        }

        Button introButton = Button.builder(
                Component.literal("\ud83c\udfac CORRUPTION INTRO!"),
                btn -> {
                    Minecraft client = Minecraft.getInstance();
                    // The screen switch is queued with client.execute instead of being run
                    // directly inside the click callback.
                    client.execute(() -> client.gui.setScreen(new CorruptionIntroScreen()));
                }
        ).bounds(x, y, btnW, btnH).build();
        screenAccess.chroma$addDrawableChild(introButton);
    }
}
