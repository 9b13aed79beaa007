/*
 * Names nine animation clips for the sky bison, covering ground states, takeoff, flight, gliding,
 * banking turns, landing and calling. Each clip is a static constant, built once when the class
 * loads, with a length of one second.
 */
package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for SkyBisonModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class SkyBisonAnimation {
    /**
     * The private constructor leaves the class as a holder of constants with no instances.
     */
    private SkyBisonAnimation() {
    }

    /**
     * All nine clips share this same length.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SIT = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition TAKEOFF = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition FLY = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition GLIDE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition BANK_TURN = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition LAND = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition CALL = AnimationDefinition.Builder.withLength(1.0f).build();
}
