package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for PhoenixModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class PhoenixAnimation {
    /**
     * Holds constants only and is never instantiated.
     */
    private PhoenixAnimation() {
    }

    /**
     * Length is in seconds, so each clip lasts 1.0 s; with no channels it moves no part.
     */
    public static final AnimationDefinition IDLE_FLY = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition FLY = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition ULTIMATE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition WARP_OUT = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition WARP_IN = AnimationDefinition.Builder.withLength(1.0f).build();
}
