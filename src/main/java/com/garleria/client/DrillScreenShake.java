/*
 * Holds one global shake shared by all sources: trigger starts or extends it, tick counts it down,
 * and yawOffset and pitchOffset turn the remaining ticks into a fading sine.
 */
package com.garleria.client;

import net.minecraft.util.Mth;

/** Client-only impact jolt triggered by a Drillie shockwave. */
public final class DrillScreenShake {
    private static int ticks;
    private static float strength;
    private static int lastSourceId = Integer.MIN_VALUE;

    private DrillScreenShake() {
    }

    public static void trigger(int sourceId, float newStrength, int durationTicks) {
        // A repeat trigger from the source already shaking is ignored; other triggers keep the
        // larger strength and duration, so a weaker jolt never cuts a stronger one short.
        if (sourceId == lastSourceId && ticks > 0) {
            return;
        }
        lastSourceId = sourceId;
        strength = Math.max(strength, newStrength);
        ticks = Math.max(ticks, durationTicks);
    }

    public static float yawOffset(float partialTick) {
        return offset(partialTick, 1.0F, 23.0F);
    }

    public static float pitchOffset(float partialTick) {
        return offset(partialTick, 0.78F, 31.0F);
    }

    public static void tick() {
        if (ticks <= 0) {
            strength = 0.0F;
            return;
        }
        ticks--;
        if (ticks <= 0) {
            strength = 0.0F;
        }
    }

    private static float offset(float partialTick, float axisScale, float phase) {
        if (ticks <= 0 || strength <= 0.0F) {
            return 0.0F;
        }
        float age = ticks - partialTick;
        // Fade is 1 while 9 or more ticks remain and drops linearly to 0 over the last 9; age 4.5
        // gives 0.5.
        float fade = Mth.clamp(age / 9.0F, 0.0F, 1.0F);
        return Mth.sin((age + phase) * 3.15F) * strength * fade * axisScale;
    }
}
