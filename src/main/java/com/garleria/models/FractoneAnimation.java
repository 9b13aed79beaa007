/*
 * Holds fifteen one-second clips meant for FractoneModel, none with keyframes: idle, run, sit, and
 * twelve damage stages numbered 01 to 12. Whichever clip is played, the model stays at its rest
 * pose, so a new pose can only come from adding keyframes here.
 */
package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for FractoneModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class FractoneAnimation {
    /**
     * The private constructor keeps this a holder of constants with no instances.
     */
    private FractoneAnimation() {
    }

    /**
     * Each clip is built with length 1.0 and no call to looping(), so each one runs a single
     * second and adds no channels.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition RUN = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition SIT = AnimationDefinition.Builder.withLength(1.0f).build();
    /**
     * All twelve damage stages are built alike, so switching between them changes nothing on
     * screen until they are given keyframes.
     */
    public static final AnimationDefinition DAMAGE_STAGE_01 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_02 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_03 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_04 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_05 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_06 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_07 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_08 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_09 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_10 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_11 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_12 = AnimationDefinition.Builder.withLength(1.0f).build();
}
