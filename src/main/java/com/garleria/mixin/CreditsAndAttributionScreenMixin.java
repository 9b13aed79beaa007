/*
 * Adds a button at the end of the credits-and-attribution screen's setup that opens
 * CorruptionIntroScreen when clicked. The button's position comes from the screen size read
 * through ScreenAccess, and ScreenAccess also registers the button as one of the screen's
 * children.
 */
package com.garleria.mixin;

import com.garleria.CorruptionIntroScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(CreditsAndAttributionScreen.class)
public abstract class CreditsAndAttributionScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void chroma$addCorruptionIntroButton(CallbackInfo ci) {
        ScreenAccess screenAccess = (ScreenAccess) this;
        int w = screenAccess.chroma$getWidth();
        int h = screenAccess.chroma$getHeight();
        int btnW = 200;
        int btnH = 20;
        // Horizontally centered, placed below the upper part of the screen
        int x = w / 2 - btnW / 2;
        // For a 320x240 screen, x = 160 - 100 = 60 and y0 = 60 + 48 = 108, so the button sits at y
        // = 180.
        int y0 = h / 4 + 48;
        int y = y0 + 72;

        // Clamping keeps the button's corner on screen when the screen is narrower than the
        // 200-pixel button.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        Button introButton = Button.builder(
                Component.literal("\ud83c\udfac CORRUPTION INTRO!"),
                btn -> {
                    Minecraft client = Minecraft.getInstance();
                    client.execute(() -> client.gui.setScreen(new CorruptionIntroScreen()));
                }
        ).bounds(x, y, btnW, btnH).build();
        screenAccess.chroma$addDrawableChild(introButton);
    }
}
