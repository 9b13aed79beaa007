/*
 * Names fourteen animation clips for the stinger: idle, target aiming, four beam steps, a full
 * collapse and seven numbered damage stages. Each clip is a static constant built once when the
 * class loads, with a length of one second. Callers pick a clip by field, and nothing here orders
 * or links the clips.
 */
package com.garleria.models;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips for StingerModel: each has no keyframes, so every part keeps its rest pose.
 */
public final class StingerAnimation {
    private StingerAnimation() {
    }

    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition AIM_TARGET = AnimationDefinition.Builder.withLength(1.0f).build();
    /**
     * The four beam clips are declared in the order charge, fire, sweep, recover.
     */
    public static final AnimationDefinition BEAM_CHARGE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition BEAM_FIRE = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition BEAM_SWEEP = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition BEAM_RECOVER = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition COLLAPSE_FULL = AnimationDefinition.Builder.withLength(1.0f).build();
    /**
     * The damage stages are seven separate fields, 01 to 07, not an array, so code that picks a
     * stage by number has to map that number to a field itself.
     */
    public static final AnimationDefinition DAMAGE_STAGE_01 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_02 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_03 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_04 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_05 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_06 = AnimationDefinition.Builder.withLength(1.0f).build();
    public static final AnimationDefinition DAMAGE_STAGE_07 = AnimationDefinition.Builder.withLength(1.0f).build();
}
