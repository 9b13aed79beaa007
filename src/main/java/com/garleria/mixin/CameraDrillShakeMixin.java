/*
 * After the vanilla camera update has set its rotation, adds drill screen-shake offsets to yaw and
 * pitch and writes the result back.
 */
package com.garleria.mixin;

import com.garleria.client.DrillScreenShake;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraDrillShakeMixin {
    @Shadow
    protected abstract void setRotation(float yaw, float pitch);

    @Shadow
    public abstract float yRot();

    @Shadow
    public abstract float xRot();

    @Inject(method = "update", at = @At("TAIL"))
    private void chroma$applyDrillShake(DeltaTracker deltaTracker, CallbackInfo ci) {
        // The same partial tick is handed to both offset methods, so yaw and pitch are sampled at
        // the current frame's position between game ticks.
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        float yaw = this.yRot() + DrillScreenShake.yawOffset(partialTick);
        float pitch = this.xRot() + DrillScreenShake.pitchOffset(partialTick);
        this.setRotation(yaw, pitch);
    }
}
