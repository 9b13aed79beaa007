/*
 * Defines four keyframe clips for the odd rock's bones root, body, jaw, leg_left and leg_right.
 * IDLE and RUN loop, while HEADBUTT and ULTIMATE play once. Each clip chains builder calls that
 * attach rotation or position channels to a bone by name, and the private helpers turn plain
 * (time, x, y, z) tuples into Catmull-Rom keyframes. The definitions are static and built when the
 * class loads, and OddRockModel bakes each one against a part tree whose names match these bones.
 */
package com.garleria.models;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Holds only constants and helpers, with times in seconds and angles in degrees.
 */
public final class OddRockAnimation {
    /**
     * The constructor is private so this holder is never instantiated.
     */
    private OddRockAnimation() {
    }

    /**
     * Loops every 2.4 s, and each channel's last key repeats its first, so the wrap from 2.4 back
     * to 0 has no jump. The body sways on all three axes while rising 0.7 at the midpoint. The jaw
     * pitch dips to -10 degrees early, then sits at -6 before returning to 0.
     */
    public static final AnimationDefinition IDLE = AnimationDefinition.Builder.withLength(2.4f).looping()
            .addAnimation("body", rotation(
                    rot(0.0f, 0.0f, 2.0f, 0.0f),
                    rot(0.6f, -2.0f, -3.0f, -1.0f),
                    rot(1.2f, 1.0f, -2.0f, 1.0f),
                    rot(1.8f, -1.0f, 4.0f, 0.0f),
                    rot(2.4f, 0.0f, 2.0f, 0.0f)))
            .addAnimation("body", position(
                    pos(0.0f, 0.0f, 0.0f, 0.0f),
                    pos(1.2f, 0.0f, 0.7f, 0.0f),
                    pos(2.4f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("jaw", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.45f, -10.0f, 0.0f, 0.0f),
                    rot(0.75f, -2.0f, 0.0f, 0.0f),
                    rot(1.5f, -6.0f, 0.0f, 0.0f),
                    rot(2.4f, 0.0f, 0.0f, 0.0f)))
            .build();

    /**
     * Loops every 0.64 s. The legs swing between -34 and 38 degrees in opposite phase, so when one
     * is at -34 the other is at 38. The root rolls ±6 degrees and lifts 1.4 at 0.16 and again at
     * 0.48, which gives two bounces per cycle.
     */
    public static final AnimationDefinition RUN = AnimationDefinition.Builder.withLength(0.64f).looping()
            .addAnimation("root", rotation(
                    rot(0.0f, 0.0f, 0.0f, -6.0f),
                    rot(0.32f, 0.0f, 0.0f, 6.0f),
                    rot(0.64f, 0.0f, 0.0f, -6.0f)))
            .addAnimation("root", position(
                    pos(0.0f, 0.0f, 0.0f, 0.0f),
                    pos(0.16f, 0.0f, 1.4f, 0.0f),
                    pos(0.32f, 0.0f, 0.0f, 0.0f),
                    pos(0.48f, 0.0f, 1.4f, 0.0f),
                    pos(0.64f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("leg_left", rotation(
                    rot(0.0f, -34.0f, 0.0f, 0.0f),
                    rot(0.32f, 38.0f, 0.0f, 0.0f),
                    rot(0.64f, -34.0f, 0.0f, 0.0f)))
            .addAnimation("leg_right", rotation(
                    rot(0.0f, 38.0f, 0.0f, 0.0f),
                    rot(0.32f, -34.0f, 0.0f, 0.0f),
                    rot(0.64f, 38.0f, 0.0f, 0.0f)))
            .addAnimation("body", rotation(
                    rot(0.0f, -4.0f, -3.0f, 0.0f),
                    rot(0.32f, -4.0f, 3.0f, 0.0f),
                    rot(0.64f, -4.0f, -3.0f, 0.0f)))
            .addAnimation("jaw", rotation(
                    rot(0.0f, -8.0f, 0.0f, 0.0f),
                    rot(0.32f, -18.0f, 0.0f, 0.0f),
                    rot(0.64f, -8.0f, 0.0f, 0.0f)))
            .build();

    /**
     * Plays once over 1.05 s. Root pitch goes to -18 at 0.28, then 24 at 0.52, then -46 at 0.61,
     * while its z offset reaches -8. Every channel returns to 0 at 1.05, so the clip ends in the
     * rest pose. Both legs share identical keys and move together.
     */
    public static final AnimationDefinition HEADBUTT = AnimationDefinition.Builder.withLength(1.05f)
            .addAnimation("root", position(
                    pos(0.0f, 0.0f, 0.0f, 0.0f),
                    pos(0.28f, 0.0f, 0.0f, 3.0f),
                    pos(0.52f, 0.0f, 1.0f, -2.0f),
                    pos(0.61f, 0.0f, 0.0f, -8.0f),
                    pos(0.76f, 0.0f, 0.0f, -5.0f),
                    pos(1.05f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("root", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.28f, -18.0f, 0.0f, 0.0f),
                    rot(0.52f, 24.0f, 0.0f, 0.0f),
                    rot(0.61f, -46.0f, 0.0f, 0.0f),
                    rot(0.76f, -28.0f, 0.0f, 0.0f),
                    rot(1.05f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("body", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.28f, 20.0f, 0.0f, 0.0f),
                    rot(0.52f, 30.0f, 0.0f, 0.0f),
                    rot(0.61f, -34.0f, 0.0f, 0.0f),
                    rot(0.78f, -18.0f, 0.0f, 0.0f),
                    rot(1.05f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("jaw", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.35f, -7.0f, 0.0f, 0.0f),
                    rot(0.57f, -24.0f, 0.0f, 0.0f),
                    rot(0.72f, -12.0f, 0.0f, 0.0f),
                    rot(1.05f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("leg_left", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.30f, -32.0f, 0.0f, 0.0f),
                    rot(0.58f, 36.0f, 0.0f, 0.0f),
                    rot(1.05f, 0.0f, 0.0f, 0.0f)))
            .addAnimation("leg_right", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.30f, -32.0f, 0.0f, 0.0f),
                    rot(0.58f, 36.0f, 0.0f, 0.0f),
                    rot(1.05f, 0.0f, 0.0f, 0.0f)))
            .build();

    /**
     * Plays once over 4.0 s. Until 1.90 s the root, body and jaw alternate small pitches and
     * rolls. Between 1.90 and 2.10 the root pitch swings from 32 to -72 and the legs from -70 to
     * 58. The last keys at 2.10 or 2.2 are repeated at 4.0, so that end pose is held for the rest
     * of the clip.
     */
    public static final AnimationDefinition ULTIMATE = AnimationDefinition.Builder.withLength(4.0f)
            .addAnimation("root", position(
                    pos(0.0f, 0.0f, 0.0f, 0.0f),
                    pos(0.5f, 0.0f, -1.0f, 2.0f),
                    pos(1.0f, 0.0f, -2.0f, 0.0f),
                    pos(1.5f, 0.0f, -1.0f, 1.0f),
                    pos(2.0f, 0.0f, 2.0f, 0.0f),
                    pos(2.2f, 0.0f, 4.0f, -2.0f),
                    pos(4.0f, 0.0f, 4.0f, -2.0f)))
            .addAnimation("root", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.50f, 15.0f, 0.0f, -4.0f),
                    rot(0.85f, 22.0f, 0.0f, 5.0f),
                    rot(1.20f, 12.0f, 0.0f, -7.0f),
                    rot(1.55f, 26.0f, 0.0f, 7.0f),
                    rot(1.90f, 32.0f, 0.0f, -5.0f),
                    rot(2.10f, -72.0f, 0.0f, 0.0f),
                    rot(4.0f, -72.0f, 0.0f, 0.0f)))
            .addAnimation("body", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.50f, 18.0f, 0.0f, 0.0f),
                    rot(0.85f, 12.0f, -8.0f, 4.0f),
                    rot(1.20f, 24.0f, 8.0f, -5.0f),
                    rot(1.55f, 14.0f, -10.0f, 6.0f),
                    rot(1.90f, 30.0f, 10.0f, -5.0f),
                    rot(2.10f, -18.0f, 0.0f, 0.0f),
                    rot(4.0f, -18.0f, 0.0f, 0.0f)))
            .addAnimation("jaw", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.60f, -12.0f, 0.0f, 0.0f),
                    rot(1.00f, -28.0f, 0.0f, 0.0f),
                    rot(1.35f, -8.0f, 0.0f, 0.0f),
                    rot(1.70f, -34.0f, 0.0f, 0.0f),
                    rot(2.10f, -22.0f, 0.0f, 0.0f),
                    rot(4.0f, -22.0f, 0.0f, 0.0f)))
            .addAnimation("leg_left", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.60f, -55.0f, 0.0f, 0.0f),
                    rot(1.90f, -70.0f, 0.0f, 0.0f),
                    rot(2.10f, 58.0f, 0.0f, 0.0f),
                    rot(4.0f, 58.0f, 0.0f, 0.0f)))
            .addAnimation("leg_right", rotation(
                    rot(0.0f, 0.0f, 0.0f, 0.0f),
                    rot(0.60f, -55.0f, 0.0f, 0.0f),
                    rot(1.90f, -70.0f, 0.0f, 0.0f),
                    rot(2.10f, 58.0f, 0.0f, 0.0f),
                    rot(4.0f, 58.0f, 0.0f, 0.0f)))
            .build();

    /**
     * Wraps the keys as a rotation channel, and every clip above lists its keys in ascending time.
     */
    private static AnimationChannel rotation(final Keyframe... frames) {
        return new AnimationChannel(AnimationChannel.Targets.ROTATION, frames);
    }

    /**
     * Same as rotation, but the keys drive the bone's offset.
     */
    private static AnimationChannel position(final Keyframe... frames) {
        return new AnimationChannel(AnimationChannel.Targets.POSITION, frames);
    }

    /**
     * degreeVec converts the degree values to radians. Catmull-Rom passes through every key but
     * shapes each segment from the keys on either side of it. A large swing such as ULTIMATE's 32
     * to -72 root pitch can therefore run past a held value before settling on it.
     */
    private static Keyframe rot(final float time, final float x, final float y, final float z) {
        return new Keyframe(time, KeyframeAnimations.degreeVec(x, y, z), AnimationChannel.Interpolations.CATMULLROM);
    }

    /**
     * posVec builds the offset vector for a position key, with the same interpolation as rotation
     * keys.
     */
    private static Keyframe pos(final float time, final float x, final float y, final float z) {
        return new Keyframe(time, KeyframeAnimations.posVec(x, y, z), AnimationChannel.Interpolations.CATMULLROM);
    }
}
