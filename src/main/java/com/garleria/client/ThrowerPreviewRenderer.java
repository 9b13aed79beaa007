/*
 * Draws a client-side aim preview for two held items. A tick handler keeps one preview entity with
 * a fixed id at the local player's position while a thrower is held or the debris launcher is
 * ready, and discards it otherwise. Each frame the renderer reads the local player rather than the
 * entity, asks the matching item class for a trajectory, and collects living entities inside the
 * blast area. It then emits the arc, the landing ring and markers on hit entities as colored
 * quads. Every position is made relative to the preview entity so the geometry lines up with the
 * entity's render pose.
 */
package com.garleria.client;

import com.garleria.entities.ModEntities;
import com.garleria.entities.ThrowerPreviewEntity;
import com.garleria.item.ModShinyItems;
import com.garleria.item.tooltips.DebrisLauncherItem;
import com.garleria.item.tooltips.ThrowerItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class ThrowerPreviewRenderer extends EntityRenderer<ThrowerPreviewEntity, ThrowerPreviewRenderer.PreviewState> {
    /**
     * Translucent colored quads on the debug-quads pipeline; every shape below reaches it as four
     * vertices per quad, each with only a position and a color.
     */
    private static final RenderType PREVIEW_RENDER_TYPE = RenderType.create(
            "chroma_thrower_preview",
            RenderSetup.builder(RenderPipelines.DEBUG_QUADS).createRenderSetup()
    );
    private static final double HIT_MARK_Y_PAD = 0.1;
    /**
     * Half-thickness of each arc beam: renderBeam offsets this far to each side, so a segment is
     * 0.09 wide.
     */
    private static final float PATH_RADIUS = 0.045F;
    /**
     * Band width of the landing ring; the translucent fill stops at the ring's inner edge, radius
     * minus this.
     */
    private static final float RING_WIDTH = 0.075F;
    /**
     * Near-white for the arc and landing area, used unless the debris launcher is still charging.
     */
    private static final int PREVIEW_RED = 245;
    private static final int PREVIEW_GREEN = 250;
    private static final int PREVIEW_BLUE = 255;
    /**
     * Orange tint used while the debris launcher is selected but not charged.
     */
    private static final int CHARGING_RED = 255;
    private static final int CHARGING_GREEN = 125;
    private static final int CHARGING_BLUE = 42;
    /**
     * Color of the markers drawn on entities that would be hit.
     */
    private static final int MARK_RED = 255;
    private static final int MARK_GREEN = 250;
    private static final int MARK_BLUE = 220;
    /**
     * Fixed id under which the tick handler looks up, creates and replaces the single preview
     * entity in the client level.
     */
    private static final int PREVIEW_ENTITY_ID = -1704001;
    /**
     * Segments per marker ring; 24 gives 15-degree steps.
     */
    private static final int MARKER_POINTS = 24;

    public ThrowerPreviewRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow, since the entity only anchors the preview at the player's position.
        this.shadowRadius = 0.0F;
    }

    /**
     * Must be called once during client setup; without this tick handler the preview entity never
     * exists and this renderer is never invoked.
     */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(ThrowerPreviewRenderer::tickPreviewEntity);
    }

    @Override
    public boolean shouldRender(ThrowerPreviewEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // Culling is skipped because the arc and ring reach far beyond the anchor entity's own
        // small box, which would otherwise decide visibility.
        return true;
    }

    @Override
    public PreviewState createRenderState() {
        return new PreviewState();
    }

    @Override
    public void extractRenderState(ThrowerPreviewEntity entity, PreviewState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);

        Minecraft client = Minecraft.getInstance();
        Player player = client.player;
        // The launcher takes precedence: when it is ready, its trajectory and radius are used even
        // if a thrower is also held.
        state.debrisLauncher = player != null && isDebrisLauncherReady(player);
        state.debrisLauncherCharged = player != null && DebrisLauncherItem.isCharged(player);
        state.active = player != null && client.level != null && (isHoldingThrower(player) || state.debrisLauncher);
        // Cleared before the early return so an inactive state never keeps markers from an earlier
        // frame.
        state.targets.clear();

        if (!state.active || client.level == null || player == null) {
            return;
        }

        // All geometry is stored relative to this point, because the pose handed to submit is
        // positioned at the entity.
        state.origin = entity.getPosition(tickDelta);
        state.trajectory = state.debrisLauncher
                ? DebrisLauncherItem.calculateTrajectory(client.level, player, tickDelta)
                : ThrowerItem.calculateTrajectory(client.level, player, tickDelta);

        // Broad phase: a box around the impact widened by 0.35, after which wouldBeHit applies the
        // exact circle and height test; the player is excluded.
        for (LivingEntity target : client.level.getEntitiesOfClass(
                LivingEntity.class,
                damageBox(state.trajectory.impact(), state.debrisLauncher).inflate(0.35),
                candidate -> candidate.isAlive()
                        && candidate != player
                        && wouldBeHit(candidate, state.trajectory.impact(), state.debrisLauncher)
        )) {
            Vec3 targetPos = target.getPosition(tickDelta).subtract(state.origin);
            // Marker radius has a floor of 0.55: a 0.6-wide entity gives 0.468, raised to 0.55,
            // while a 1.4-wide one gives 1.092.
            state.targets.add(new TargetMarker(
                    targetPos,
                    Math.max(target.getBbWidth() * 0.78, 0.55),
                    target.getBbHeight()
            ));
        }
    }

    @Override
    public void submit(PreviewState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);

        // Nothing is drawn until extractRenderState has produced a trajectory for an active state.
        if (!state.active || state.trajectory == null) {
            return;
        }

        submitNodeCollector.submitCustomGeometry(
                poseStack,
                PREVIEW_RENDER_TYPE,
                (pose, vertices) -> {
            // An uncharged launcher switches to the orange tint and lowers every alpha, for
            // example the arc from 145 to 92, so a shot that is not ready reads fainter.
            int red = state.debrisLauncher && !state.debrisLauncherCharged ? CHARGING_RED : PREVIEW_RED;
            int green = state.debrisLauncher && !state.debrisLauncherCharged ? CHARGING_GREEN : PREVIEW_GREEN;
            int blue = state.debrisLauncher && !state.debrisLauncherCharged ? CHARGING_BLUE : PREVIEW_BLUE;
            int arcAlpha = state.debrisLauncher && !state.debrisLauncherCharged ? 92 : 145;
            int ringAlpha = state.debrisLauncher && !state.debrisLauncherCharged ? 120 : 185;
            int fillAlpha = state.debrisLauncher && !state.debrisLauncherCharged ? 24 : 42;
            // Draw order is arc, then landing area, then markers, all in one geometry batch.
            renderArc(vertices, pose, state.trajectory, state.origin, state.debrisLauncher, red, green, blue, arcAlpha);
            renderTargetArea(vertices, pose, state.trajectory.impact().subtract(state.origin), state.debrisLauncher, red, green, blue, ringAlpha, fillAlpha);
            renderMarkedTargets(vertices, pose, state.targets);
                }
        );
    }

    /**
     * Runs at the end of each client tick, keeping at most one preview entity alive under
     * PREVIEW_ENTITY_ID and parking it at the player's feet.
     */
    private static void tickPreviewEntity(Minecraft client) {
        if (client.level == null || client.player == null) {
            return;
        }

        Entity existing = client.level.getEntity(PREVIEW_ENTITY_ID);
        // With neither item active the anchor is removed, so the renderer stops drawing.
        if (!isHoldingThrower(client.player) && !isDebrisLauncherReady(client.player)) {
            if (existing != null) {
                existing.discard();
            }
            return;
        }

        ThrowerPreviewEntity preview;
        // The current anchor is reused; any other entity occupying the id is discarded before a
        // new preview is created under that id.
        if (existing instanceof ThrowerPreviewEntity current) {
            preview = current;
        } else {
            if (existing != null) {
                existing.discard();
            }
            preview = new ThrowerPreviewEntity(ModEntities.THROWER_PREVIEW, client.level);
            preview.setId(PREVIEW_ENTITY_ID);
            client.level.addEntity(preview);
        }

        // Refreshed every tick so the render origin follows the player.
        Vec3 pos = client.player.position();
        preview.setPos(pos.x, pos.y, pos.z);
    }

    private static boolean isHoldingThrower(Player player) {
        return isThrower(player.getMainHandItem()) || isThrower(player.getOffhandItem());
    }

    private static boolean isThrower(ItemStack stack) {
        return stack.is(ModShinyItems.THROWER);
    }

    private static boolean isDebrisLauncherReady(Player player) {
        return DebrisLauncherItem.isReady(player);
    }

    /**
     * Chains straight beams between sampled arc points: point i is pointOnArc at progress i/steps,
     * starting from trajectory.start, so 24 steps yield 24 segments ending exactly at the impact.
     */
    private static void renderArc(VertexConsumer vertices, PoseStack.Pose pose, ThrowerItem.Trajectory trajectory, Vec3 origin, boolean debrisLauncher, int red, int green, int blue, int alpha) {
        Vec3 previous = trajectory.start().subtract(origin);
        int steps = debrisLauncher ? 24 : ThrowerItem.PREVIEW_STEPS;
        for (int i = 1; i <= steps; i++) {
            // Samples come back in world coordinates and are shifted into origin-relative space
            // afterwards.
            Vec3 next = pointOnArc(trajectory.start(), trajectory.impact(), (double) i / steps, debrisLauncher).subtract(origin);
            renderBeam(vertices, pose, previous, next, PATH_RADIUS, red, green, blue, alpha);
            previous = next;
        }
    }

    private static Vec3 pointOnArc(Vec3 start, Vec3 impact, double progress, boolean debrisLauncher) {
        return debrisLauncher
                ? DebrisLauncherItem.pointOnArc(start, impact, progress)
                : ThrowerItem.pointOnArc(start, impact, progress);
    }

    private static void renderTargetArea(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            Vec3 impact,
            boolean debrisLauncher,
            int red,
            int green,
            int blue,
            int ringAlpha,
            int fillAlpha
    ) {
        // Raised 0.055 above the impact point so the disc sits just above the surface rather than
        // level with it.
        Vec3 center = impact.add(0.0, 0.055, 0.0);
        // The launcher radius 5.85 is the same value damageBox and wouldBeHit use, so the drawn
        // circle matches the targets found.
        double radius = debrisLauncher ? 5.85 : ThrowerItem.AREA_RADIUS;
        // At least 12 segments; the launcher uses 36, which is 10 degrees per segment.
        int points = Math.max(
                12,
                debrisLauncher ? 36 : ThrowerItem.PREVIEW_CIRCLE_POINTS
        );
        for (int i = 0; i < points; i++) {
            double a0 = Math.PI * 2.0 * i / points;
            double a1 = Math.PI * 2.0 * (i + 1) / points;
            Vec3 inner0 = center.add(Math.cos(a0) * (radius - RING_WIDTH), 0.0, Math.sin(a0) * (radius - RING_WIDTH));
            Vec3 outer0 = center.add(Math.cos(a0) * radius, 0.0, Math.sin(a0) * radius);
            Vec3 outer1 = center.add(Math.cos(a1) * radius, 0.0, Math.sin(a1) * radius);
            Vec3 inner1 = center.add(Math.cos(a1) * (radius - RING_WIDTH), 0.0, Math.sin(a1) * (radius - RING_WIDTH));
            // Ring segment: a quad between the inner and outer radius spanning angles a0 to a1.
            addQuad(vertices, pose, inner0, outer0, outer1, inner1, red, green, blue, ringAlpha);

            Vec3 fill0 = center.add(Math.cos(a0) * (radius - RING_WIDTH), 0.0, Math.sin(a0) * (radius - RING_WIDTH));
            Vec3 fill1 = center.add(Math.cos(a1) * (radius - RING_WIDTH), 0.0, Math.sin(a1) * (radius - RING_WIDTH));
            // Fill wedge: two corners are the center, so the quad collapses to a triangle from the
            // center to the ring's inner edge.
            addQuad(vertices, pose, center, fill0, fill1, center, red, green, blue, fillAlpha);
        }
    }

    /**
     * For each target: a ring at the feet, a smaller and fainter ring 0.22 above its top, and four
     * slanted beams rising from the base ring.
     */
    private static void renderMarkedTargets(VertexConsumer vertices, PoseStack.Pose pose, Iterable<TargetMarker> targets) {
        for (TargetMarker marker : targets) {
            Vec3 base = marker.center().add(0.0, 0.06, 0.0);
            Vec3 top = marker.center().add(0.0, marker.height() + 0.22, 0.0);
            renderFlatRing(vertices, pose, base, marker.radius(), 0.075, MARK_RED, MARK_GREEN, MARK_BLUE, 175);
            renderFlatRing(vertices, pose, top, marker.radius() * 0.82, 0.055, MARK_RED, MARK_GREEN, MARK_BLUE, 125);

            for (int i = 0; i < 4; i++) {
                // Diagonals at 45, 135, 225 and 315 degrees; each beam ends at 72% of the radius
                // and 72% of the height, so it leans inward.
                double angle = Math.PI * 0.5 * i + Math.PI * 0.25;
                double x = Math.cos(angle) * marker.radius();
                double z = Math.sin(angle) * marker.radius();
                Vec3 from = base.add(x, 0.0, z);
                Vec3 to = base.add(x * 0.72, marker.height() * 0.72, z * 0.72);
                renderBeam(vertices, pose, from, to, 0.028F, MARK_RED, MARK_GREEN, MARK_BLUE, 135);
            }
        }
    }

    /**
     * Axis-aligned query box: a square of side 2*radius around the impact, spanning from 0.25
     * below to 1.8 above it, the same vertical band wouldBeHit checks.
     */
    private static AABB damageBox(Vec3 impact, boolean debrisLauncher) {
        double radius = debrisLauncher ? 5.85 : ThrowerItem.AREA_RADIUS;
        return new AABB(
                impact.x - radius,
                impact.y - 0.25,
                impact.z - radius,
                impact.x + radius,
                impact.y + 1.8,
                impact.z + radius
        );
    }

    /**
     * Exact test: the XZ distance from the impact to the nearest point of the entity's box must be
     * within the radius, and the box must overlap the vertical band. Example: radius 5.85, impact
     * at x=0,z=0, box x 5..5.6 and z 2..2.6; the nearest point is (5,2), and 25+4=29 <= 34.2225,
     * so the entity counts as hit.
     */
    private static boolean wouldBeHit(LivingEntity entity, Vec3 impact, boolean debrisLauncher) {
        double radius = debrisLauncher ? 5.85 : ThrowerItem.AREA_RADIUS;
        AABB box = entity.getBoundingBox();
        double closestX = clamp(impact.x, box.minX, box.maxX);
        double closestZ = clamp(impact.z, box.minZ, box.maxZ);
        double dx = closestX - impact.x;
        double dz = closestZ - impact.z;
        return dx * dx + dz * dz <= radius * radius
                && box.maxY >= impact.y - 0.25
                && box.minY <= impact.y + 1.8;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Flat annulus in the horizontal plane from radius-width out to radius, built from
     * MARKER_POINTS quads.
     */
    private static void renderFlatRing(VertexConsumer vertices, PoseStack.Pose pose, Vec3 center, double radius, double width, int red, int green, int blue, int alpha) {
        for (int i = 0; i < MARKER_POINTS; i++) {
            double a0 = Math.PI * 2.0 * i / MARKER_POINTS;
            double a1 = Math.PI * 2.0 * (i + 1) / MARKER_POINTS;
            Vec3 inner0 = center.add(Math.cos(a0) * (radius - width), 0.0, Math.sin(a0) * (radius - width));
            Vec3 outer0 = center.add(Math.cos(a0) * radius, 0.0, Math.sin(a0) * radius);
            Vec3 outer1 = center.add(Math.cos(a1) * radius, 0.0, Math.sin(a1) * radius);
            Vec3 inner1 = center.add(Math.cos(a1) * (radius - width), 0.0, Math.sin(a1) * (radius - width));
            addQuad(vertices, pose, inner0, outer0, outer1, inner1, red, green, blue, alpha);
        }
    }

    /**
     * Draws a segment as two perpendicular quads crossing along its axis, so it stays visible from
     * any viewing angle.
     */
    private static void renderBeam(VertexConsumer vertices, PoseStack.Pose pose, Vec3 start, Vec3 end, float radius, int red, int green, int blue, int alpha) {
        Vector3f a = new Vector3f((float) start.x, (float) start.y, (float) start.z);
        Vector3f b = new Vector3f((float) end.x, (float) end.y, (float) end.z);
        Vector3f dir = new Vector3f(b).sub(a);
        // Skipped when the points nearly coincide, since normalizing a near-zero direction gives
        // no usable axis.
        if (dir.lengthSquared() < 0.00001F) {
            return;
        }
        dir.normalize();

        // For nearly vertical segments the world up axis is almost parallel to dir and their cross
        // product would vanish, so the X axis is used instead.
        Vector3f up = Math.abs(dir.y) > 0.92F ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F);
        Vector3f sideA = new Vector3f(dir).cross(up).normalize().mul(radius);
        // dir cross sideA is perpendicular to both vectors, which puts the second quad at a right
        // angle to the first.
        Vector3f sideB = new Vector3f(dir).cross(sideA).normalize().mul(radius);
        addBeamQuad(vertices, pose, a, b, sideA, red, green, blue, alpha);
        addBeamQuad(vertices, pose, a, b, sideB, red, green, blue, alpha);
    }

    /**
     * Rectangle twice the side length wide, with corners start+side, start-side, end-side and
     * end+side in winding order.
     */
    private static void addBeamQuad(VertexConsumer vertices, PoseStack.Pose pose, Vector3f start, Vector3f end, Vector3f side, int red, int green, int blue, int alpha) {
        addVertex(vertices, pose, new Vector3f(start).add(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(start).sub(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(end).sub(side), red, green, blue, alpha);
        addVertex(vertices, pose, new Vector3f(end).add(side), red, green, blue, alpha);
    }

    private static void addQuad(VertexConsumer vertices, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int red, int green, int blue, int alpha) {
        addVertex(vertices, pose, a, red, green, blue, alpha);
        addVertex(vertices, pose, b, red, green, blue, alpha);
        addVertex(vertices, pose, c, red, green, blue, alpha);
        addVertex(vertices, pose, d, red, green, blue, alpha);
    }

    /**
     * Narrows double coordinates to float for the vertex consumer.
     */
    private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose, Vec3 pos, int red, int green, int blue, int alpha) {
        vertices.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(red, green, blue, alpha);
    }

    private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose, Vector3f pos, int red, int green, int blue, int alpha) {
        vertices.addVertex(pose, pos.x, pos.y, pos.z)
                .setColor(red, green, blue, alpha);
    }

    /**
     * Per-frame snapshot filled by extractRenderState and read by submit.
     */
    public static final class PreviewState extends EntityRenderState {
        private boolean active;
        private boolean debrisLauncher;
        private boolean debrisLauncherCharged;
        /**
         * Interpolated anchor position, subtracted from every world coordinate to get render-local
         * positions.
         */
        private Vec3 origin = Vec3.ZERO;
        /**
         * Null until the first active extraction; submit checks it before drawing.
         */
        private ThrowerItem.Trajectory trajectory;
        /**
         * The same list is reused and cleared on every extraction.
         */
        private final List<TargetMarker> targets = new ArrayList<>();
    }

    /**
     * center is relative to origin; radius and height size the marker rings and beams.
     */
    private record TargetMarker(Vec3 center, double radius, double height) {
    }
}
