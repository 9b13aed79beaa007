/*
 * Draws the stinger mob and, during its firing phases, a glowing beam as extra geometry.
 * extractRenderState copies the phase, timers, boiler angles and a fade value into
 * StingerRenderState, and turns the beam's world endpoints into offsets from the entity's
 * interpolated position. submit draws the body through the parent and then, when hasWorldBeam is
 * set, queues renderBeam with those offsets under the same pose. renderBeam builds a local frame
 * around the beam axis and composes the beam from an eight-sided prism, a cross of two flat quads
 * and a diamond flare at the far end. All of these are emitted by quad and vertex as coloured
 * four-vertex quads.
 */
package com.garleria.models;

import com.garleria.entities.Stinger;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class StingerRenderer extends MobRenderer<Stinger, StingerRenderState, StingerModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/stinger.png");
    /**
     * vertex writes only a position and a colour, with no UV, normal or light values, which suits
     * this debug-quads pipeline.
     */
    private static final RenderType BEAM_RENDER_TYPE = RenderType.create(
            "chroma_stinger_model_beam",
            RenderSetup.builder(RenderPipelines.DEBUG_QUADS).createRenderSetup());

    public StingerRenderer(EntityRendererProvider.Context context) {
        super(context, new StingerModel(context.bakeLayer(StingerModel.LAYER)), 0.72f);
    }

    @Override
    public Identifier getTextureLocation(StingerRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public StingerRenderState createRenderState() {
        return new StingerRenderState();
    }

    @Override
    public void extractRenderState(Stinger entity, StingerRenderState renderState, float partialTicks) {
        super.extractRenderState(entity, renderState, partialTicks);
        renderState.phase = entity.getPhase();
        renderState.phaseTime = entity.getPhaseTime();
        renderState.damageStage = entity.getDamageStage();
        renderState.damageAnimTime = entity.getDamageAnimationTime();
        renderState.boilerYaw = entity.getVisualBoilerYaw(partialTicks);
        renderState.boilerPitch = entity.getVisualBoilerPitch(partialTicks);
        renderState.age = entity.tickCount;
        renderState.tickDelta = partialTicks;
        // RECOVER is included so the beam's fade-out is still drawn after the sweep ends.
        renderState.hasWorldBeam = renderState.phase == Stinger.Phase.FIRE
                || renderState.phase == Stinger.Phase.SWEEP
                || renderState.phase == Stinger.Phase.RECOVER;
        // FIRE ramps in over 6 ticks (phaseTime 3 with partial 0 gives 0.5). SWEEP holds full
        // strength. RECOVER fades over 18 ticks (phaseTime 9 gives 0.5). Every other phase gives
        // 0.
        renderState.beamFade = switch (renderState.phase) {
            case FIRE -> Math.min(1.0f, (renderState.phaseTime + partialTicks) / 6.0f);
            case SWEEP -> 1.0f;
            case RECOVER -> Math.max(0.0f, 1.0f - (renderState.phaseTime + partialTicks) / 18.0f);
            default -> 0.0f;
        };

        // Subtracting the interpolated position lets the endpoints be drawn under the same pose as
        // the body. For example, start (10, 65, 4) with origin (9, 64, 4) becomes (1, 1, 0).
        Vec3 origin = entity.getPosition(partialTicks);
        Vec3 beamStart = entity.getVisualBeamStart(partialTicks);
        Vec3 beamEnd = entity.getVisualBeamEnd(partialTicks);
        renderState.beamStartX = beamStart.x - origin.x;
        renderState.beamStartY = beamStart.y - origin.y;
        renderState.beamStartZ = beamStart.z - origin.z;
        renderState.beamEndX = beamEnd.x - origin.x;
        renderState.beamEndY = beamEnd.y - origin.y;
        renderState.beamEndZ = beamEnd.z - origin.z;
    }

    @Override
    public boolean shouldRender(Stinger entity, Frustum camera, double x, double y, double z) {
        if (super.shouldRender(entity, camera, x, y, z)) {
            return true;
        }
        // Keep rendering while an active beam is visible, even if the body is off-screen.
        if (entity.getPhase() != Stinger.Phase.FIRE && entity.getPhase() != Stinger.Phase.SWEEP) {
            return false;
        }
        // Uses the non-visual beam endpoints and pads the box by half a block. RECOVER is not
        // checked here, so a fading beam is culled once the body is off-screen.
        AABB beamBounds = new AABB(entity.getBeamStart(), entity.getBeamEnd()).inflate(0.5D);
        return camera.isVisible(beamBounds);
    }

    @Override
    public void submit(StingerRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       CameraRenderState cameraRenderState) {
        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
        // Outside the beam phases only the body is drawn.
        if (!renderState.hasWorldBeam) {
            return;
        }

        // The lambda reads renderState's fields whenever the collector invokes it.
        submitNodeCollector.submitCustomGeometry(poseStack, BEAM_RENDER_TYPE,
                (pose, buffer) -> renderBeam(
                        buffer,
                        pose,
                        new Vector3f((float) renderState.beamStartX, (float) renderState.beamStartY, (float) renderState.beamStartZ),
                        new Vector3f((float) renderState.beamEndX, (float) renderState.beamEndY, (float) renderState.beamEndZ),
                        renderState.age + renderState.tickDelta,
                        renderState.beamFade));
    }

    @Override
    protected void scale(StingerRenderState renderState, PoseStack poseStack) {
        // Draws the body at 70% size before the parent's scaling.
        poseStack.scale(0.70f, 0.70f, 0.70f);
        super.scale(renderState, poseStack);
    }

    private static void renderBeam(VertexConsumer buffer, PoseStack.Pose pose, Vector3f start,
                                   Vector3f end, float age, float alphaScale) {
        Vector3f direction = new Vector3f(end).sub(start);
        // Beams shorter than about 0.003 blocks (squared length under 1e-5) are skipped, because
        // normalising a near-zero vector gives no usable direction.
        if (direction.lengthSquared() < 1.0e-5f) {
            return;
        }

        direction.normalize();
        // Picks a reference axis that is not close to parallel with the beam. It uses world Y
        // unless the beam is within about 23 degrees of vertical (|y| > 0.92), and then world X,
        // so the cross product stays well defined.
        Vector3f reference = Math.abs(direction.y) > 0.92f ? new Vector3f(1.0f, 0.0f, 0.0f) : new Vector3f(0.0f, 1.0f, 0.0f);
        // side and up are perpendicular to the beam and to each other. They span the plane in
        // which the prism ring, the cross and the flare are laid out.
        Vector3f side = new Vector3f(direction).cross(reference).normalize();
        Vector3f up = new Vector3f(direction).cross(side).normalize();
        // Smoothstep of the fade. A fade of 0.5 stays 0.5, but 0.25 gives 0.25 * 0.25 * 2.5 =
        // 0.156, so the beam eases in and out. blend scales both the widths and the alpha.
        float blend = alphaScale * alphaScale * (3.0f - 2.0f * alphaScale);
        // Swings the radii by up to ±0.012. sin(age * 0.48) repeats about every 13 ticks.
        float pulse = 0.012f * (float) Math.sin(age * 0.48f);
        // A blend of 0.5 gives alpha 127, and the clamp keeps it within 0 to 255.
        int alpha = Math.max(0, Math.min(255, (int) (255.0f * blend)));

        // At full fade the outer prism tapers from a radius of about 0.205 at the start to 0.105
        // at the end. Its four colours cycle over the eight faces.
        addPrism(buffer, pose, start, end, side, up,
                (0.205f + pulse) * blend, (0.105f + pulse) * blend,
                new int[][] {
                        { 225, 255, 250 },
                        { 80, 246, 232 },
                        { 30, 204, 207 },
                        { 168, 255, 244 }
                },
                alpha);
        // A thin, near-white cross along the axis forms the beam's core.
        addCross(buffer, pose, start, end, side, up, 0.064f * blend, 245, 255, 252, alpha);
        // A flare at the endpoint, with a radius of 0.24 at full fade.
        addEndpointFlare(buffer, pose, end, side, up, 0.24f * blend, alpha);
    }

    private static void addPrism(VertexConsumer buffer, PoseStack.Pose pose, Vector3f start, Vector3f end,
                                 Vector3f side, Vector3f up, float startRadius, float endRadius,
                                 int[][] colors, int alpha) {
        final int faces = 8;
        for (int i = 0; i < faces; i++) {
            // Each face spans 45 degrees. Face 0 runs from 0 to PI/4, and face 7 closes the ring
            // at 2PI.
            double a0 = (Math.PI * 2.0D * i) / faces;
            double a1 = (Math.PI * 2.0D * (i + 1)) / faces;
            Vector3f s0 = radial(side, up, a0, startRadius);
            Vector3f s1 = radial(side, up, a1, startRadius);
            Vector3f e0 = radial(side, up, a0, endRadius);
            Vector3f e1 = radial(side, up, a1, endRadius);
            // Colours repeat every colors.length faces, so with four colours faces 0 and 4 share
            // one.
            int[] c = colors[i % colors.length];
            // The corners go start-a0, start-a1, end-a1, end-a0, so each face is a closed quad
            // rather than a bow-tie.
            quad(buffer, pose,
                    new Vector3f(start).add(s0),
                    new Vector3f(start).add(s1),
                    new Vector3f(end).add(e1),
                    new Vector3f(end).add(e0),
                    c[0], c[1], c[2], alpha);
        }
    }

    /**
     * Returns a point on a circle of the given radius in the side/up plane. Angle 0 gives side *
     * radius, and PI/2 gives up * radius.
     */
    private static Vector3f radial(Vector3f side, Vector3f up, double angle, float radius) {
        return new Vector3f(side).mul((float) Math.cos(angle) * radius)
                .add(new Vector3f(up).mul((float) Math.sin(angle) * radius));
    }

    private static void addCross(VertexConsumer buffer, PoseStack.Pose pose, Vector3f start, Vector3f end,
                                 Vector3f side, Vector3f up, float radius, int red, int green, int blue, int alpha) {
        Vector3f s = new Vector3f(side).mul(radius);
        Vector3f u = new Vector3f(up).mul(radius);
        // Two quads, one in the side plane and one in the up plane. Each is 2 * radius wide along
        // the whole beam.
        quad(buffer, pose, new Vector3f(start).add(s), new Vector3f(start).sub(s), new Vector3f(end).sub(s), new Vector3f(end).add(s), red, green, blue, alpha);
        quad(buffer, pose, new Vector3f(start).add(u), new Vector3f(start).sub(u), new Vector3f(end).sub(u), new Vector3f(end).add(u), red, green, blue, alpha);
    }

    private static void addEndpointFlare(VertexConsumer buffer, PoseStack.Pose pose, Vector3f end,
                                         Vector3f side, Vector3f up, float radius, int alpha) {
        Vector3f s = new Vector3f(side).mul(radius);
        Vector3f u = new Vector3f(up).mul(radius);
        // A diamond around end, with corners at distance radius along up, side, -up and -side.
        quad(buffer, pose,
                new Vector3f(end).add(u),
                new Vector3f(end).add(s),
                new Vector3f(end).sub(u),
                new Vector3f(end).sub(s),
                205, 255, 239, alpha);
    }

    private static void quad(VertexConsumer buffer, PoseStack.Pose pose, Vector3f a, Vector3f b,
                             Vector3f c, Vector3f d, int red, int green, int blue, int alpha) {
        // Emits a, b, c and d in order as one quad, all with the same colour.
        vertex(buffer, pose, a, red, green, blue, alpha);
        vertex(buffer, pose, b, red, green, blue, alpha);
        vertex(buffer, pose, c, red, green, blue, alpha);
        vertex(buffer, pose, d, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vector3f pos, int red,
                               int green, int blue, int alpha) {
        // The position is transformed by pose, and only a colour is added.
        buffer.addVertex(pose, pos.x, pos.y, pos.z).setColor(red, green, blue, alpha);
    }
}
