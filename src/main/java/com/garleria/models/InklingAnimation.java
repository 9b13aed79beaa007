package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for InklingModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class InklingAnimation {
    private InklingAnimation() {
    }

    /**
     * Each clip lasts 1.0 second with no channels and no looping flag, so playing it moves no
     * part.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SWIM = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SWIM_FAST = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition ATTACK = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition HURT = AnimationDefinition.Builder.withLength(1.0f).build();
}
