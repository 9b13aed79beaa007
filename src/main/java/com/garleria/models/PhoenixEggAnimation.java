package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for the phoenix egg: each has no keyframes, so every part keeps its rest pose.
 */
public final class PhoenixEggAnimation {
    private PhoenixEggAnimation() {
    }

    /**
     * Length is in seconds: a 1.0 s clip that moves no part.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
}
