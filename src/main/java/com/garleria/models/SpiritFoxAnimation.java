package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for SpiritFoxModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class SpiritFoxAnimation {
    /**
     * Holds constants only and is never instantiated.
     */
    private SpiritFoxAnimation() {
    }

    /**
     * Lengths are in seconds. Each clip lasts 1.0 s and moves no part.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition RUN = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition PLAY_BOW = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SIT = AnimationDefinition.Builder.withLength(1.0f).build();
}
