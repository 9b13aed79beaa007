package com.garleria.mixin;

import com.garleria.CorruptionIntroScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_8219;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_8219.class)
public abstract class CreditsAndAttributionScreenMixin {

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chroma$addCorruptionIntroButton(CallbackInfo ci) {
        // The cast works only while ScreenAccess is mixed into this target at runtime; otherwise
        // it throws ClassCastException.
        ScreenAccess screenAccess = (ScreenAccess) this;
        int w = screenAccess.chroma$getWidth();
        int h = screenAccess.chroma$getHeight();
        int btnW = 200;
        int btnH = 20;
        // Horizontally centered, placed below the upper part of the screen
        int x = w / 2 - btnW / 2;
        // With a height of 240, y0 is 108 and y is 180, so the button sits 72 pixels below y0.
        int y0 = h / 4 + 48;
        int y = y0 + 72;

        // If the screen is narrower than 200, x goes negative, so the button is pinned to the left
        // edge.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        class_4185 introButton = class_4185.method_46430(
                class_2561.method_43470("\ud83c\udfac CORRUPTION INTRO!"),
                btn -> {
                    class_310 client = class_310.method_1551();
                    // Queues the screen switch on the client instead of switching inside the
                    // button's own click handler.
                    client.execute(() -> client.method_1507(new CorruptionIntroScreen()));
                }
        ).method_46434(x, y, btnW, btnH).method_46431();
        screenAccess.chroma$addDrawableChild(introButton);
    }
}
