/*
 * Draws a shockwave entity as flat, vertex-colored rings lying just above its origin that grow and
 * fade over DrillShockwaveEntity.DURATION_TICKS. extractRenderState records age including the
 * partial tick, the entity id and the position. submit turns age into progress, radius and alpha,
 * may start a DrillScreenShake when the local player is near a fresh wave, and submits custom
 * geometry. That geometry passes through renderImpactCore and renderRing, which splits each ring
 * into POINTS quads written by addQuad and addVertex.
 */
package com.garleria.client;

import com.garleria.entities.DrillShockwaveEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class DrillShockwaveRenderer extends EntityRenderer<DrillShockwaveEntity, DrillShockwaveRenderer.State> {
    /**
     * Built once and shared by every shockwave; the debug-quads pipeline takes position and color
     * only, which is all addVertex writes.
     */
    private static final RenderType RENDER_TYPE = RenderType.create(
        "chroma_drill_shockwave",
        RenderSetup.builder(RenderPipelines.DEBUG_QUADS).createRenderSetup()
    );
    /**
     * Segments per ring: 56 quads, or 224 vertices, and three rings are drawn per frame.
     */
    private static final int POINTS = 56;
    private static final int CORE_RED = 255;
    private static final int CORE_GREEN = 245;
    private static final int CORE_BLUE = 180;
    private static final int EDGE_RED = 255;
    private static final int EDGE_GREEN = 205;
    private static final int EDGE_BLUE = 75;

    public DrillShockwaveRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(
        DrillShockwaveEntity entity,
        Frustum culledFrustum,
        double camX,
        double camY,
        double camZ
    ) {
        // Never culled, so the rings stay drawn whatever the frustum.
        return true;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DrillShockwaveEntity entity, State state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding the partial tick lets the rings grow smoothly between game ticks.
        state.age = entity.tickCount + partialTick;
        state.entityId = entity.getId();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);

        // Progress runs from 0 to 1 and stays at 1 after the duration; the Math.max guard avoids
        // dividing by a zero duration.
        float progress = Math.min(1.0F, state.age / Math.max(1.0F, DrillShockwaveEntity.DURATION_TICKS));
        // Ease-out curve: progress 0.5 gives 0.75, so the radius reaches 0.2 + 0.8 × 0.75 = 0.8 of
        // RADIUS, starting from 0.2 of it.
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        double radius = DrillShockwaveEntity.RADIUS * (0.20D + 0.80D * eased);
        // Alpha falls linearly from 215: progress 0.5 gives 107, and full progress gives 0, which
        // ends the draw early.
        int alpha = Math.max(0, (int)(215 * (1.0F - progress)));
        if (alpha <= 0) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // The shake fires only during the first 2 ticks and within about 1.34 RADIUS of the wave,
        // because the squared distance is compared with 1.8 times RADIUS squared.
        if (state.age <= 2.0F
            && client.player != null
            && client.player.distanceToSqr(state.x, state.y, state.z)
                <= DrillShockwaveEntity.RADIUS * DrillShockwaveEntity.RADIUS * 1.8D) {
            // Keyed by entity id so each shockwave shakes the screen only once.
            DrillScreenShake.trigger(state.entityId, 1.75F, 10);
        }

        submitNodeCollector.submitCustomGeometry(poseStack, RENDER_TYPE, (pose, vertices) -> {
            renderImpactCore(vertices, pose, progress, alpha);
            // The outer ring follows the eased radius but never goes past 1.45, and it is drawn at
            // half alpha.
            renderRing(vertices, pose, Math.min(radius, 1.45D), 0.13D, 0.055D, EDGE_RED, EDGE_GREEN, EDGE_BLUE, alpha / 2);
        });
    }

    /**
     * A bright inner ring with a fainter, wider ring around it.
     */
    private static void renderImpactCore(VertexConsumer vertices, PoseStack.Pose pose, float progress, int alpha) {
        // The core grows from 0.65 to 1.07 over the wave, and the halo stays at 1.55 times that.
        // The core alpha is raised by 30 but capped at 230, so 215 becomes 230.
        double coreRadius = 0.65D + progress * 0.42D;
        renderRing(vertices, pose, coreRadius, 0.34D, 0.09D, CORE_RED, CORE_GREEN, CORE_BLUE, Math.min(230, alpha + 30));
        renderRing(vertices, pose, coreRadius * 1.55D, 0.12D, 0.075D, EDGE_RED, EDGE_GREEN, EDGE_BLUE, alpha / 2);
    }

    private static void renderRing(
        VertexConsumer vertices,
        PoseStack.Pose pose,
        double radius,
        double width,
        double y,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        for (int i = 0; i < POINTS; i++) {
            // Segment i spans angles a0 to a1; the last segment ends at 2 pi, closing the ring.
            double a0 = (Math.PI * 2.0D * i) / POINTS;
            double a1 = (Math.PI * 2.0D * (i + 1)) / POINTS;
            // The inner edge is floored at 0.05, so a ring wider than its radius fills in as a
            // near disc; radius 0.3 and width 0.34 give an inner edge of 0.05.
            double inner = Math.max(0.05D, radius - width);
            // Corners go inner, outer, outer, inner around the segment, all at one height y.
            addQuad(
                vertices,
                pose,
                new Vec3(Math.cos(a0) * inner, y, Math.sin(a0) * inner),
                new Vec3(Math.cos(a0) * radius, y, Math.sin(a0) * radius),
                new Vec3(Math.cos(a1) * radius, y, Math.sin(a1) * radius),
                new Vec3(Math.cos(a1) * inner, y, Math.sin(a1) * inner),
                red,
                green,
                blue,
                alpha
            );
        }
    }

    private static void renderBeam(
        VertexConsumer vertices,
        PoseStack.Pose pose,
        Vec3 start,
        Vec3 end,
        float radius,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        Vector3f a = new Vector3f((float)start.x, (float)start.y, (float)start.z);
        Vector3f b = new Vector3f((float)end.x, (float)end.y, (float)end.z);
        Vector3f dir = new Vector3f(b).sub(a);
        // Segments shorter than about 0.003 are skipped before normalizing.
        if (dir.lengthSquared() < 0.00001F) {
            return;
        }
        dir.normalize();
        // The side vector is perpendicular to the direction's horizontal part, so the beam is a
        // flat strip 2 × radius wide.
        Vector3f side = new Vector3f(-dir.z, 0.0F, dir.x).normalize().mul(radius);
        addVertex(vertices, pose, new Vector3f(a).add(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(a).sub(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(b).sub(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(b).add(side), red, green, blue, alpha);
    }

    private static void addQuad(
        VertexConsumer vertices,
        PoseStack.Pose pose,
        Vec3 a,
        Vec3 b,
        Vec3 c,
        Vec3 d,
        int red,
        int green,
        int blue,
        int alpha
    ) {
        addVertex(vertices, pose, a, red, green, blue, alpha);
        addVertex(vertices, pose, b, red, green, blue, alpha);
        addVertex(vertices, pose, c, red, green, blue, alpha);
        addVertex(vertices, pose, d, red, green, blue, alpha);
    }

    private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose, Vec3 pos, int red, int green, int blue, int alpha) {
        vertices.addVertex(pose, (float)pos.x, (float)pos.y, (float)pos.z).setColor(red, green, blue, alpha);
    }

    /**
     * Overload for the JOML vectors used by renderBeam.
     */
    private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose, Vector3f pos, int red, int green, int blue, int alpha) {
        vertices.addVertex(pose, pos.x, pos.y, pos.z).setColor(red, green, blue, alpha);
    }

    public static class State extends EntityRenderState {
        public float age;
        public int entityId;
        public double x;
        public double y;
        public double z;
    }
}
