/*
 * Draws the guardian stalker through MobRenderer at 1.15 scale and adds a laser beam made of
 * coloured crossed quads. extractRenderState copies animation data into the render state. Only
 * when a living target is alive and the laser is charging or firing does it also store beam
 * endpoints relative to the entity. submit then draws the model and, if hasLaser is set, queues
 * the beam geometry. shouldRender keeps the entity drawn while the beam box is in view, even when
 * the body is not.
 */
package com.garleria.models;

import com.garleria.entities.GuardianStalker;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class GuardianStalkerRenderer extends MobRenderer<GuardianStalker, GuardianStalkerRenderState, GuardianStalkerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/guardian.png");
    /**
     * Untextured pipeline; addVertex writes only position and colour for each vertex.
     */
    private static final RenderType LASER_RENDER_TYPE = RenderType.create(
            "chroma_guardian_laser",
            RenderSetup.builder(RenderPipelines.DEBUG_QUADS).createRenderSetup()
    );

    public GuardianStalkerRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius.
        super(context, new GuardianStalkerModel(context.bakeLayer(GuardianStalkerModel.LAYER)), 0.45f);
    }

    @Override
    public boolean shouldRender(GuardianStalker entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // If the body itself is visible, the beam checks are skipped.
        if (super.shouldRender(entity, frustum, cameraX, cameraY, cameraZ)) {
            return true;
        }
        // When neither the charge nor the fire counter is positive, there is no beam to keep
        // visible.
        if (entity.getLaserChargeTicks() <= 0 && entity.getLaserFireTicks() <= 0) {
            return false;
        }
        Entity target = entity.level().getEntity(entity.getLaserTargetId());
        if (!(target instanceof LivingEntity livingTarget) || !livingTarget.isAlive()) {
            return false;
        }
        // Keep rendering while the beam is on screen even if the body is not
        Vec3 start = entity.position().add(0.0D, entity.getEyeHeight() * 0.72D, 0.0D);
        // Uses the same 72% and 55% eye-height points as extractRenderState. The box is grown by 1
        // block on each side, which covers the beam radius (at most 0.42) and the 0.48 start
        // offset along the look vector.
        Vec3 end = livingTarget.position().add(0.0D, livingTarget.getEyeHeight() * 0.55D, 0.0D);
        AABB beamBox = new AABB(start, end).inflate(1.0D);
        return frustum.isVisible(beamBox);
    }

    @Override
    public Identifier getTextureLocation(GuardianStalkerRenderState state) {
        return TEXTURE;
    }

    @Override
    public GuardianStalkerRenderState createRenderState() {
        return new GuardianStalkerRenderState();
    }

    @Override
    public void extractRenderState(GuardianStalker entity, GuardianStalkerRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        state.sitting = entity.isInSittingPose();
        // Cleared first so that every early return below leaves the beam off.
        state.hasLaser = false;

        Entity target = entity.level().getEntity(entity.getLaserTargetId());
        if (!(target instanceof LivingEntity livingTarget) || !livingTarget.isAlive()) {
            return;
        }

        boolean charging = entity.getLaserChargeTicks() > 0;
        boolean firing = entity.getLaserFireTicks() > 0;
        if (!charging && !firing) {
            return;
        }

        // Interpolated pose for this frame. The beam starts at 72% of eye height and 0.48 blocks
        // ahead along the look vector.
        Vec3 entityPos = entity.getPosition(tickDelta);
        Vec3 look = entity.getViewVector(tickDelta).normalize();
        Vec3 start = entityPos.add(0.0D, entity.getEyeHeight() * 0.72D, 0.0D).add(look.scale(0.48D));
        Vec3 targetPos = livingTarget.getPosition(tickDelta).add(0.0D, livingTarget.getEyeHeight() * 0.55D, 0.0D);

        // Beam endpoints are stored relative to the entity's render position
        state.hasLaser = true;
        state.laserFiring = firing;
        state.laserCharge = entity.getLaserChargeProgress(tickDelta);
        // For example, an entity at (10, 64, 10) with eye height 1.0 looking along +z has its
        // start at (10, 64.72, 10.48), stored as (0, 0.72, 0.48).
        state.laserStartX = start.x - entityPos.x;
        state.laserStartY = start.y - entityPos.y;
        state.laserStartZ = start.z - entityPos.z;
        state.laserEndX = targetPos.x - entityPos.x;
        state.laserEndY = targetPos.y - entityPos.y;
        state.laserEndZ = targetPos.z - entityPos.z;
    }

    @Override
    public void submit(GuardianStalkerRenderState state, PoseStack poseStack,
                       SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
        if (!state.hasLaser) {
            return;
        }

        double sx = state.laserStartX;
        double sy = state.laserStartY;
        double sz = state.laserStartZ;
        double ex = state.laserEndX;
        double ey = state.laserEndY;
        double ez = state.laserEndZ;
        float charge = state.laserCharge;
        // While charging, the radius grows with the square of the charge and the alpha grows
        // linearly. Charge 0.5 gives radius 0.025 + 0.25 × 0.22 = 0.08 and alpha 110 + 67 = 177;
        // charge 1 gives 0.245 and 245. Firing uses a fixed 0.42 and 245.
        float radius = state.laserFiring ? 0.42f : 0.025f + charge * charge * 0.22f;
        int alpha = state.laserFiring ? 245 : 110 + (int) (charge * 135.0f);

        // The endpoints, radius and alpha are copied into locals so the callback draws with this
        // frame's values.
        submitNodeCollector.submitCustomGeometry(poseStack, LASER_RENDER_TYPE, (pose, vertices) ->
                renderBeam(vertices, pose, sx, sy, sz, ex, ey, ez, radius, alpha, state.laserFiring));
    }

    @Override
    protected void scale(GuardianStalkerRenderState state, PoseStack matrices) {
        float factor = 1.15f;
        // The 1.15 factor is applied before the superclass scaling.
        matrices.scale(factor, factor, factor);
        super.scale(state, matrices);
    }

    private static void renderBeam(VertexConsumer vertices, PoseStack.Pose pose,
                                   double sx, double sy, double sz,
                                   double ex, double ey, double ez,
                                   float radius, int alpha, boolean firing) {
        Vector3f start = new Vector3f((float) sx, (float) sy, (float) sz);
        Vector3f end = new Vector3f((float) ex, (float) ey, (float) ez);
        Vector3f dir = new Vector3f(end).sub(start);
        // Skips a beam whose length is under about 0.003, where normalizing the direction would be
        // meaningless.
        if (dir.lengthSquared() < 1.0E-5f) {
            return;
        }
        dir.normalize();

        // Two perpendicular sides give a crossed-quad beam visible from any angle
        Vector3f up = Math.abs(dir.y) > 0.92f ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 1.0f, 0.0f);
        // The helper axis switches to x when the beam is within about 23 degrees of vertical, so
        // the cross product stays well defined. sideA is perpendicular to the beam and that axis,
        // and sideB is perpendicular to the beam and sideA; both have length radius.
        Vector3f sideA = new Vector3f(dir).cross(up).normalize().mul(radius);
        Vector3f sideB = new Vector3f(dir).cross(sideA).normalize().mul(radius);

        // Firing draws five layers: two full-width cyan quads, then narrower cores at 0.58 and
        // 0.22 of the radius that become whiter and fully opaque. Charging draws three red layers.
        // Alpha plus an increment is capped at 255.
        if (firing) {
            addBeamQuad(vertices, pose, start, end, sideA, 70, 230, 255, alpha);
            addBeamQuad(vertices, pose, start, end, sideB, 25, 175, 255, Math.min(255, alpha + 10));
            addBeamQuad(vertices, pose, start, end, new Vector3f(sideA).mul(0.58f), 210, 255, 255, 255);
            addBeamQuad(vertices, pose, start, end, new Vector3f(sideB).mul(0.58f), 160, 245, 255, 255);
            addBeamQuad(vertices, pose, start, end, new Vector3f(sideA).mul(0.22f), 255, 255, 255, 255);
        } else {
            addBeamQuad(vertices, pose, start, end, sideA, 255, 0, 0, alpha);
            addBeamQuad(vertices, pose, start, end, sideB, 220, 0, 0, Math.min(255, alpha + 10));
            addBeamQuad(vertices, pose, start, end, new Vector3f(sideA).mul(0.42f), 255, 70, 70, Math.min(255, alpha + 35));
        }
    }

    private static void addBeamQuad(VertexConsumer vertices, PoseStack.Pose pose,
                                    Vector3f start, Vector3f end, Vector3f side,
                                    int red, int green, int blue, int alpha) {
        // Corners go around the ribbon in order: start plus side, start minus side, end minus
        // side, end plus side. This gives a flat strip twice the side length wide along the beam.
        addVertex(vertices, pose, new Vector3f(start).add(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(start).sub(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(end).sub(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(end).add(side), red, green, blue, alpha);
    }

    private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose,
                                  Vector3f pos, int red, int green, int blue, int alpha) {
        vertices.addVertex(pose, pos.x, pos.y, pos.z).setColor(red, green, blue, alpha);
    }
}
