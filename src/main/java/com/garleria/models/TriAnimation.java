package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for TriModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class TriAnimation {
    /**
     * Holds constants only and is never instantiated.
     */
    private TriAnimation() {
    }

    /**
     * Lengths are in seconds. Each clip lasts 1.0 s and moves no part.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition MOVE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition HIT_CONFIRM = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SIT = AnimationDefinition.Builder.withLength(1.0f).build();
}
