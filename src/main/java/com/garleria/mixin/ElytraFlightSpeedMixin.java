/*
 * Adjusts elytra flight in two ways. The horizontal drag constant in fall-flying movement is
 * rescaled for an equipped FlightSpeedElytraItem. After movement is computed, entities without a
 * Skylands elytra that are not creative or spectator players are slowed in the Skylands dimension
 * and have their climb capped above a set height in the Overworld.
 */
package com.garleria.mixin;

import com.garleria.item.FlightSpeedElytraItem;
import com.garleria.tags.ModTags;
import com.garleria.worldgen.sky.Skylands;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class ElytraFlightSpeedMixin {
    /**
     * Must equal the target method's drag constant exactly as a double for the constant to be
     * matched.
     */
    private static final double VANILLA_ELYTRA_DRAG = 0.9900000095367432D;

    private static final double SKY_BRAKE_START_Y = 235.0D;

    private static final double SKY_SOFT_CEILING_Y = 295.0D;

    private static final double MAX_ASCENT_AT_BRAKE_START = 3.0D;

    @ModifyConstant(method = "updateFallFlyingMovement", constant = @Constant(doubleValue = VANILLA_ELYTRA_DRAG))
    private double chroma$modifyElytraHorizontalDrag(double vanillaDrag) {
        LivingEntity entity = (LivingEntity) (Object) this;
        ItemStack chest = entity.getItemBySlot(EquipmentSlot.CHEST);

        if (chest.getItem() instanceof FlightSpeedElytraItem elytra) {
            double multiplier = elytra.getFlightSpeedMultiplier();
            // Divides the per-tick speed loss by the multiplier: with 2.0 the loss of 0.01 becomes
            // 0.005, a drag of 0.995, while 1.0 keeps vanilla.
            return 1.0D - (1.0D - vanillaDrag) / multiplier;
        }

        return vanillaDrag;
    }

    @Inject(method = "updateFallFlyingMovement", at = @At("RETURN"), cancellable = true)
    private void chroma$softenUnqualifiedSkyAscent(Vec3 movement, CallbackInfoReturnable<Vec3> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;
        boolean privilegedPlayer = entity instanceof Player player && (player.isCreative() || player.isSpectator());
        boolean skyworthy = privilegedPlayer || entity.getItemBySlot(EquipmentSlot.CHEST).is(ModTags.SKYLANDS_ELYTRAS);
        Vec3 result = cir.getReturnValue();

        if (entity.level().dimension() == Skylands.DIMENSION && !skyworthy) {
            // Horizontal speed is cut by 13 percent; rising speed is quartered and all vertical
            // speed is pulled down by 0.02, so a 0.4 climb becomes 0.08.
            double weakenedY = result.y > 0.0D ? result.y * 0.25D - 0.02D : result.y - 0.02D;
            cir.setReturnValue(new Vec3(result.x * 0.87D, weakenedY, result.z * 0.87D));
            return;
        }

        if (entity.level().dimension() != Level.OVERWORLD || entity.getY() <= SKY_BRAKE_START_Y || skyworthy) {
            return;
        }

        if (result.y <= 0.0D) {
            return;
        }

        // Smoothstep the allowed climb rate down to zero between the brake start and the soft ceiling
        double progress = Math.min(1.0D, Math.max(0.0D, (entity.getY() - SKY_BRAKE_START_Y) / (SKY_SOFT_CEILING_Y - SKY_BRAKE_START_Y)));
        double smooth = progress * progress * (3.0D - 2.0D * progress);
        // At y 265 progress is 0.5, smooth is 0.5 and the cap is 1.5; at 295 or above the cap is
        // 0, so the entity can no longer rise.
        double maximumRiseSpeed = MAX_ASCENT_AT_BRAKE_START * (1.0D - smooth);

        // Only the vertical part is clamped; horizontal speed keeps its computed value.
        if (result.y > maximumRiseSpeed) {
            cir.setReturnValue(new Vec3(result.x, maximumRiseSpeed, result.z));
        }
    }
}
