/*
 * Replaces vanilla's hunger-bar drawing with one that draws as many food icons as
 * ModAttributes.getMaxFoodSlots returns, starting a new row above the last after every ten icons.
 * It reuses vanilla's sprites, random source and tick counter. It then cancels the original
 * method, so only these icons are drawn.
 */
package com.garleria.mixin;

import com.garleria.world.ModAttributes;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class HudFoodMixin {
    @Shadow
    @Final
    private RandomSource random;

    @Shadow
    private int tickCount;

    @Shadow
    @Final
    private static Identifier FOOD_EMPTY_HUNGER_SPRITE;

    @Shadow
    @Final
    private static Identifier FOOD_HALF_HUNGER_SPRITE;

    @Shadow
    @Final
    private static Identifier FOOD_FULL_HUNGER_SPRITE;

    @Shadow
    @Final
    private static Identifier FOOD_EMPTY_SPRITE;

    @Shadow
    @Final
    private static Identifier FOOD_HALF_SPRITE;

    @Shadow
    @Final
    private static Identifier FOOD_FULL_SPRITE;

    @Inject(method = "extractFood", at = @At("HEAD"), cancellable = true)
    private void chroma$extractFoodWithMaxSaturationRows(GuiGraphicsExtractor graphics, Player player, int y, int right,
            CallbackInfo ci) {
        FoodData foodData = player.getFoodData();
        int foodLevel = foodData.getFoodLevel();
        int foodSlots = ModAttributes.getMaxFoodSlots(player);
        Identifier emptySprite;
        Identifier halfSprite;
        Identifier fullSprite;
        // The hunger effect switches all three sprites to vanilla's hunger variants.
        if (player.hasEffect(MobEffects.HUNGER)) {
            emptySprite = FOOD_EMPTY_HUNGER_SPRITE;
            halfSprite = FOOD_HALF_HUNGER_SPRITE;
            fullSprite = FOOD_FULL_HUNGER_SPRITE;
        } else {
            emptySprite = FOOD_EMPTY_SPRITE;
            halfSprite = FOOD_HALF_SPRITE;
            fullSprite = FOOD_FULL_SPRITE;
        }

        for (int i = 0; i < foodSlots; i++) {
            // Each row of ten sits 10 pixels higher than the one before: icon 12 is in row 1,
            // drawn at y - 10.
            int drawY = y - i / 10 * 10;
            // With no saturation left, icons shake by -1, 0 or 1 pixel. The divisor foodLevel * 3
            // + 1 is at least 1 for a non-negative level, and a lower food level makes the shake
            // happen more often.
            if (foodData.getSaturationLevel() <= 0.0F && this.tickCount % (foodLevel * 3 + 1) == 0) {
                drawY += this.random.nextInt(3) - 1;
            }

            int slotInRow = i % 10;
            // Icons run right to left, starting at right - 9 and stepping 8 pixels, so slot 2 of a
            // row is drawn at right - 25.
            int x = right - slotInRow * 8 - 9;
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, emptySprite, x, drawY, 9, 9);
            // Each icon covers two food points and each row twenty, so the level minus the points
            // held by earlier rows is compared with the icon's odd point. With foodLevel 25, icon
            // 11 (slot 1, 3 < 5) is full, icon 12 (slot 2, 5 == 5) is half, and later icons show
            // only the empty background.
            if (slotInRow * 2 + 1 < foodLevel - i / 10 * 20) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, fullSprite, x, drawY, 9, 9);
            }

            if (slotInRow * 2 + 1 == foodLevel - i / 10 * 20) {
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, halfSprite, x, drawY, 9, 9);
            }
        }

        // Cancelling skips vanilla's own loop, so its fixed ten icons are not drawn over these.
        ci.cancel();
    }
}
