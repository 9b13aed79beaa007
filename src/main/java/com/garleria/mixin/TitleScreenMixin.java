package com.garleria.mixin;

import com.garleria.CorruptionIntroScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public abstract class TitleScreenMixin {

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void chroma$addCorruptionIntroButton(CallbackInfo ci) {
        ScreenAccess screenAccess = (ScreenAccess) this;
        int w = screenAccess.chroma$getWidth();
        screenAccess.chroma$getHeight();
        int btnW = 140;
        int btnH = 20;
        int marginRight = 6;
        int marginTop = 6;
        // Anchors the button to the top-right corner. With a width of 320, x is 320 - 6 - 140 =
        // 174.
        int x = w - marginRight - btnW;
        int y = marginTop;

        if (y < 0) {
            y = 0;
        }
        // Below a width of 146, x would be negative, so the button is pinned at 0.
        if (x < 0) {
            x = 0;
        }

        class_4185 introButton = class_4185.method_46430(
                class_2561.method_43470("\ud83c\udfac CORRUPTION INTRO!"),
                btn -> {
                    class_310 client = class_310.method_1551();
                    // Queues the screen change on the client rather than replacing the screen
                    // during the click callback.
                    client.execute(() -> client.method_1507(new CorruptionIntroScreen()));
                }
        ).method_46434(x, y, btnW, btnH).method_46431();
        screenAccess.chroma$addDrawableChild(introButton);
    }
}
