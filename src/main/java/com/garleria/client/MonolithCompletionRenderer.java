/*
 * Draws a one-off completion effect at a monolith block entity for the 145 ticks after its
 * completion age starts. extractRenderState copies the entity's interpolated completion age and
 * its variant into a State. submit draws nothing for ages outside 0 to 145; otherwise it queues
 * glow geometry whose callback builds three counter-rotating rings, a lotus, a vertical beam and a
 * floating glyph. The size and opacity of each element come from eased ramps over age, so the
 * birth, bloom, beam and glyph phases overlap before everything fades out together.
 */
package com.garleria.client;

import com.garleria.block.entity.MonolithBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class MonolithCompletionRenderer implements BlockEntityRenderer<MonolithBlockEntity, MonolithCompletionRenderer.State> {
    /**
     * Total effect length in ticks; the death ramp in render ends exactly at 108 + 37 = 145.
     */
    private static final float DURATION = 145.0F;

    public MonolithCompletionRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MonolithBlockEntity entity, State state, float partialTicks, Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderState.extractBase(entity, state, crumblingOverlay);
        state.age = entity.getCompletionAge(partialTicks);
        state.variant = entity.getVariant();
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        // A State that was never filled keeps its default age of -1, so it also draws nothing.
        if (state.age < 0.0F || state.age > DURATION) return;
        collector.submitCustomGeometry(pose, OriginVisualGeometry.GLOW,
                (entry, vertices) -> render(vertices, entry, state.age, state.variant));
    }

    private static void render(VertexConsumer vertices, PoseStack.Pose pose, float age, int variant) {
        // birth eases from 0 to 1 over the first 34 ticks, and death eases from 1 to 0 between
        // ticks 108 and 145; at age 17 the input is 0.5 and smoother returns 0.5.
        float birth = smoother(Mth.clamp(age / 34.0F, 0.0F, 1.0F));
        float death = 1.0F - smooth(Mth.clamp((age - 108.0F) / 37.0F, 0.0F, 1.0F));
        float bloom = smoother(Mth.clamp((age - 12.0F) / 56.0F, 0.0F, 1.0F));
        // Spin speed grows slightly with variant: variant 2 turns 0.019 radians per tick.
        float spin = age * (0.016F + variant * 0.0015F);
        // Alpha reaches its 235 peak once birth is complete and holds until the death ramp starts.
        int alpha = Mth.clamp((int) (235.0F * birth * death), 0, 235);
        int[] cyan = {104, 238, 255};
        int[] magenta = {215, 91, 255};

        OriginVisualGeometry.ring(pose, vertices, 0.10F, 0.45F + birth * 4.8F, 0.045F + birth * 0.13F,
                spin, cyan, alpha);
        OriginVisualGeometry.ring(pose, vertices, 0.16F, 0.32F + birth * 3.25F, 0.035F + birth * 0.035F,
                -spin * 1.4F, magenta, (int) (alpha * 0.82F));
        OriginVisualGeometry.ring(pose, vertices, 0.23F + Mth.sin(age * 0.035F) * 0.025F,
                0.22F + birth * 2.15F, 0.025F + birth * 0.025F, spin * 2.1F, cyan, (int) (alpha * 0.48F));
        // For a non-negative variant the lotus has 8, 9 or 10 petals.
        OriginVisualGeometry.lotus(pose, vertices, 8 + variant % 3, bloom, 0.62F + birth * 0.16F,
                spin * 0.65F, alpha);

        // The beam rises between ticks 10 and 42 and fades between ticks 102 and 140, ending
        // slightly before the overall death ramp. It is skipped once its factor is effectively
        // zero.
        float shaft = smoother(Mth.clamp((age - 10.0F) / 32.0F, 0.0F, 1.0F)) *
                (1.0F - smooth(Mth.clamp((age - 102.0F) / 38.0F, 0.0F, 1.0F)));
        if (shaft > 0.001F) {
            OriginVisualGeometry.beam(pose, vertices, 0.45F, 5.2F * smoother(shaft),
                    0.055F + shaft * 0.105F, cyan, Mth.clamp((int) (160.0F * shaft * death), 0, 180));
        }

        // The glyph starts growing at tick 34 and is fully grown by tick 68; its height bobs by
        // ±0.14 on a sine wave.
        float glyph = smoother(Mth.clamp((age - 34.0F) / 34.0F, 0.0F, 1.0F));
        if (glyph > 0.0F) {
            OriginVisualGeometry.rewardGlyph(pose, vertices, 2.25F + Mth.sin(age * 0.09F) * 0.14F,
                    0.34F + glyph * 0.35F, -spin, (int) (alpha * glyph));
        }
    }

    /**
     * Cubic smoothstep 3v² − 2v³, which has zero slope at 0 and at 1.
     */
    private static float smooth(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Quintic 6v⁵ − 15v⁴ + 10v³, which is flat in both slope and curvature at the ends, so ramps
     * start and stop more softly than with smooth.
     */
    private static float smoother(float value) {
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    public static final class State extends BlockEntityRenderState {
        /**
         * -1 marks no active effect, so submit returns early.
         */
        float age = -1.0F;
        int variant;
    }
}
