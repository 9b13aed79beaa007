package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for XBowModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class XBowAnimation {
    /**
     * Holds constants only and is never instantiated.
     */
    private XBowAnimation() {
    }

    /**
     * Lengths are in seconds. Both clips last 1.0 s and move no part.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SHOOT = AnimationDefinition.Builder.withLength(1.0f).build();
}
