/*
 * Holds nine empty one-second clips meant for KiwiModel, from idle and walking to swimming and
 * shaking dry; since none has keyframes, the model stays at rest whichever clip plays.
 */
package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for KiwiModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class KiwiAnimation {
    /**
     * The private constructor means no instances are ever created; only the constants are used.
     */
    private KiwiAnimation() {
    }

    /**
     * Each clip is built with length 1.0, with neither looping() nor any animation added.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SPRINT = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition PROBE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition PECK_GROUND = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition ENTER_WATER = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SWIM = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition EXIT_WATER = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SHAKE_DRY = AnimationDefinition.Builder.withLength(1.0f).build();
}
