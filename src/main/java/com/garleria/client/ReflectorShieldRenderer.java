/*
 * Draws a translucent honeycomb shield in front of the local player while ReflectorItem.isGuarding
 * holds it. After guarding ends, a short cracked fade-out plays if a reflector in either hand is
 * on cooldown. A client tick handler keeps one client-side ThrowerPreviewEntity under a fixed id
 * at the player's chest height, creating it when guarding starts and discarding it when neither
 * guarding nor cracking, and the renderer draws through that entity. The static crackTicks and
 * wasGuarding are shared between the tick handler and extractRenderState. Each frame
 * extractRenderState builds a fade and a view-aligned basis, and submit queues renderShield, which
 * lays hex cells over an oval and bends them forward through shieldPoint.
 */
package com.garleria.client;

import com.garleria.entities.ModEntities;
import com.garleria.entities.ThrowerPreviewEntity;
import com.garleria.item.ModShinyItems;
import com.garleria.item.tooltips.ReflectorItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class ReflectorShieldRenderer extends EntityRenderer<ThrowerPreviewEntity, ReflectorShieldRenderer.ShieldState> {
	/**
	 * Built on the debug-quads pipeline, so each run of four vertices from addQuad becomes one
	 * quad carrying only position and colour.
	 */
	private static final RenderType SHIELD_RENDER_TYPE = RenderType.create("chroma_reflector_shield", RenderSetup.builder(RenderPipelines.DEBUG_QUADS).createRenderSetup());
	/**
	 * A fixed id lets tickShieldEntity find the same entity again through level.getEntity on every
	 * tick.
	 */
	private static final int SHIELD_ENTITY_ID = -1_704_003;

	/**
	 * Half-axes of the shield oval, in blocks along the right and up vectors.
	 */
	private static final double WIDTH_RADIUS = 1.45;
	private static final double HEIGHT_RADIUS = 1.35;
	private static final double HEX_RADIUS = 0.22;
	/**
	 * Cell spacing works out to 0.341 between columns and 0.297 between rows, so the hexes are
	 * shrunk slightly in renderHex and do not touch.
	 */
	private static final double HEX_X_STEP = HEX_RADIUS * 1.55;
	private static final double HEX_Y_STEP = HEX_RADIUS * 1.35;
	/**
	 * Used both as the fade-in length counted from the entity's age and as the crack duration.
	 */
	private static final int FADE_TICKS = 8;
	/**
	 * Counted down by the tick handler; extractRenderState subtracts partialTicks from it so the
	 * crack fade moves smoothly between ticks.
	 */
	private static int crackTicks;
	/**
	 * True only if the previous tick was guarding, so a crack can start only on the tick that
	 * guarding stops.
	 */
	private static boolean wasGuarding;

	public ReflectorShieldRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0f;
	}

	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(ReflectorShieldRenderer::tickShieldEntity);
	}

	@Override
	public boolean shouldRender(ThrowerPreviewEntity preview, Frustum frustum, double x, double y, double z) {
		return true;
	}

	@Override
	public ShieldState createRenderState() {
		return new ShieldState();
	}

	@Override
	public void extractRenderState(ThrowerPreviewEntity preview, ShieldState state, float partialTicks) {
		super.extractRenderState(preview, state, partialTicks);

		Minecraft client = Minecraft.getInstance();
		Player player = client.player;
		boolean guarding = player != null && ReflectorItem.isGuarding(player);
		// Cracking is only reported while not guarding, so a new guard replaces a running crack at
		// once.
		boolean cracking = !guarding && crackTicks > 0;
		state.active = guarding || cracking;
		state.cracking = cracking;
		// While guarding, fade ramps up with entity age, e.g. tickCount 4 and partial 0.5 give
		// 4.5/8 = 0.5625. While cracking it falls, e.g. crackTicks 6 and partial 0.25 give 5.75/8
		// ≈ 0.72.
		state.fade = guarding ? Mth.clamp((preview.tickCount + partialTicks) / FADE_TICKS, 0f, 1f) : Mth.clamp((crackTicks - partialTicks) / FADE_TICKS, 0f, 1f);
		state.age = preview.tickCount + partialTicks;

		// The basis fields keep their earlier values here; submit checks active before anything
		// reads them.
		if (!state.active || player == null) return;

		Vec3 facing = player.getViewVector(partialTicks);
		// Falls back to +Z when the view vector is near zero, so normalize is never applied to a
		// zero vector.
		Vec3 forward = facing.lengthSqr() < 1.0E-5 ? new Vec3(0.0, 0.0, 1.0) : facing.normalize();
		// The cross product with world up vanishes when looking straight up or down, so +X is used
		// then.
		Vec3 right = forward.cross(new Vec3(0.0, 1.0, 0.0));
		if (right.lengthSqr() < 1.0E-5) right = new Vec3(1.0, 0.0, 0.0);
		else right = right.normalize();
		// Taken from right × forward, so up is perpendicular to both and the three vectors form an
		// orthonormal frame.
		Vec3 up = right.cross(forward).normalize();

		// The same 58%-of-height anchor the tick handler uses for the entity position.
		Vec3 shieldAnchor = player.getPosition(partialTicks).add(0.0, player.getBbHeight() * 0.58, 0.0);
		Vec3 entityPos = preview.getPosition(partialTicks);
		// Geometry is emitted relative to the entity's render origin, so this offset moves the
		// shield onto the player's interpolated anchor.
		state.offset = shieldAnchor.subtract(entityPos);
		state.forward = forward;
		state.right = right;
		state.up = up;
	}

	@Override
	public void submit(ShieldState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
		super.submit(state, poseStack, submitNodeCollector, camera);
		if (!state.active) return;

		submitNodeCollector.submitCustomGeometry(poseStack, SHIELD_RENDER_TYPE, (pose, consumer) -> renderShield(consumer, pose, state));
	}

	private static void tickShieldEntity(Minecraft client) {
		// With no level or player nothing changes, including a crack already counting down.
		if (client.level == null || client.player == null) return;

		Entity entity = client.level.getEntity(SHIELD_ENTITY_ID);
		boolean guarding = ReflectorItem.isGuarding(client.player);
		if (guarding) {
			wasGuarding = true;
			crackTicks = 0;
			ThrowerPreviewEntity preview;
			// An entity under the id that is some other type is discarded and replaced.
			if (entity instanceof ThrowerPreviewEntity current) preview = current;
			else {
				if (entity != null) entity.discard();
				preview = new ThrowerPreviewEntity(ModEntities.REFLECTOR_SHIELD, client.level);
				preview.setId(SHIELD_ENTITY_ID);
				client.level.addEntity(preview);
			}
			Vec3 shieldAnchor = client.player.position().add(0.0, client.player.getBbHeight() * 0.58, 0.0);
			// Moved every tick so the entity follows the player.
			preview.setPos(shieldAnchor.x, shieldAnchor.y, shieldAnchor.z);
		} else {
			// A crack starts only when the entity exists, the previous tick was guarding, a held
			// reflector is on cooldown, and no crack is already running.
			if (entity != null && wasGuarding && isReflectorCoolingDown(client.player) && crackTicks <= 0) crackTicks = FADE_TICKS;
			wasGuarding = false;
			if (entity != null && crackTicks > 0) {
				Vec3 shieldAnchor = client.player.position().add(0.0, client.player.getBbHeight() * 0.58, 0.0);
				entity.setPos(shieldAnchor.x, shieldAnchor.y, shieldAnchor.z);
				// Decremented on the same tick it is set, so 8 leaves the render state seeing 7
				// down to 1 before the entity is discarded at 0.
				crackTicks--;
			} else {
				if (entity != null) entity.discard();
				crackTicks = 0;
			}
		}
	}

	private static boolean isReflectorCoolingDown(Player player) {
		// Because && binds tighter than ||, this is true if the main hand holds a reflector on
		// cooldown, or the offhand does.
		return player.getMainHandItem().is(ModShinyItems.REFLECTOR) && player.getCooldowns().isOnCooldown(player.getMainHandItem()) || player.getOffhandItem().is(ModShinyItems.REFLECTOR) && player.getCooldowns().isOnCooldown(player.getOffhandItem());
	}

	private static void renderShield(VertexConsumer consumer, PoseStack.Pose pose, ShieldState state) {
		int row = 0;
		// Rows run from -1.35 in steps of 0.297. The 0.001 tolerance absorbs floating drift, so
		// the row at 1.323 is still included, giving ten rows.
		for (double y = -HEIGHT_RADIUS; y <= HEIGHT_RADIUS + 0.001; y += HEX_Y_STEP, row++) {
			// Odd rows shift half a column (about 0.17) to form the honeycomb.
			double rowOffset = (row & 1) == 0 ? 0.0 : HEX_X_STEP * 0.5;
			for (double x = -WIDTH_RADIUS; x <= WIDTH_RADIUS + 0.001; x += HEX_X_STEP) {
				double sampleX = x + rowOffset;
				double oval = sampleX * sampleX / (WIDTH_RADIUS * WIDTH_RADIUS) + y * y / (HEIGHT_RADIUS * HEIGHT_RADIUS);
				// Drops cells whose centre lies outside the oval, and any row below -1.107, which
				// flattens the bottom.
				if (oval > 1.0 || y < -HEIGHT_RADIUS * 0.82) continue;
				// Full-fade alphas are 38 for fill and 74 for edges, e.g. fade 0.5 gives 19 and
				// 37.
				int fillAlpha = (int) (38.0 * state.fade);
				int edgeAlpha = (int) (74.0 * state.fade);
				renderHex(consumer, pose, state, sampleX, y, HEX_RADIUS * 0.92, fillAlpha, edgeAlpha);
			}
		}
		// Crack lines are drawn last, over the hexes, with alpha up to 122.
		if (state.cracking) renderCrack(consumer, pose, state, (int) (122 * state.fade));
	}

	private static void renderCrack(VertexConsumer consumer, PoseStack.Pose pose, ShieldState state, int alpha) {
		// A fade near zero truncates the alpha to 0, and then nothing is drawn.
		if (alpha <= 0) return;
		// Six fixed segments in shield-plane coordinates share endpoints, forming one branching
		// crack from near the top.
		renderStrip(consumer, pose, state, -0.12, 0.92, 0.06, 0.44, 0.016, 185, 240, 255, alpha);
		renderStrip(consumer, pose, state, 0.06, 0.44, -0.28, 0.18, 0.014, 185, 240, 255, alpha);
		renderStrip(consumer, pose, state, 0.06, 0.44, 0.34, 0.12, 0.014, 185, 240, 255, alpha);
		renderStrip(consumer, pose, state, -0.28, 0.18, -0.46, -0.16, 0.012, 185, 240, 255, alpha);
		renderStrip(consumer, pose, state, 0.34, 0.12, 0.22, -0.28, 0.012, 185, 240, 255, alpha);
		renderStrip(consumer, pose, state, 0.22, -0.28, 0.48, -0.52, 0.010, 185, 240, 255, alpha);
	}

	private static void renderHex(VertexConsumer consumer, PoseStack.Pose pose, ShieldState state, double x, double y, double radius, int fillAlpha, int edgeAlpha) {
		Vec3 center = shieldPoint(state, x, y, 0.0);
		Vec3[] points = new Vec3[6];
		for (int i = 0; i < points.length; i++) {
			// Starting at 30° and stepping by 60° places a vertex at 90°, so each hex is point-up.
			double angle = Math.PI / 6.0 + (Math.PI * 2.0 * i / 6.0);
			points[i] = shieldPoint(state, x + Math.cos(angle) * radius, y + Math.sin(angle) * radius, 0.0);
		}
		for (int i = 0; i < points.length; i++) {
			// Repeating the centre as the fourth vertex collapses the quad to a triangle, so six
			// of them fill the hexagon.
			addQuad(consumer, pose, center, points[i], points[(i + 1) % points.length], center, 42, 178, 255, fillAlpha);
			renderEdge(consumer, pose, points[i], points[(i + 1) % points.length], state.forward, 0.018, 120, 230, 255, edgeAlpha);
		}
	}

	private static void renderStrip(VertexConsumer consumer, PoseStack.Pose pose, ShieldState state, double x0, double y0, double x1, double y1, double width, int red, int green, int blue, int alpha) {
		// The 0.012 forward push puts the crack just in front of the hex surface it crosses.
		Vec3 a = shieldPoint(state, x0, y0, 0.012);
		Vec3 b = shieldPoint(state, x1, y1, 0.012);
		renderEdge(consumer, pose, a, b, state.forward, width, red, green, blue, alpha);
	}

	private static void renderEdge(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 normal, double width, int red, int green, int blue, int alpha) {
		Vec3 direction = b.subtract(a);
		// Near-zero segments are skipped, since normalize would have no direction to use.
		if (direction.lengthSqr() < 1.0E-5) return;
		// The quad width is taken sideways across the given normal. An edge parallel to the
		// normal has no cross product, so it falls back to +X.
		Vec3 side = direction.normalize().cross(normal);
		if (side.lengthSqr() < 1.0E-5) side = new Vec3(1.0, 0.0, 0.0);
		side = side.normalize().scale(width);
		// The quad spans twice the width across the segment, e.g. 0.018 gives 0.036 blocks.
		addQuad(consumer, pose, a.add(side), a.subtract(side), b.subtract(side), b.add(side), red, green, blue, alpha);
	}

	private static Vec3 shieldPoint(ShieldState state, double x, double y, double extraForward) {
		// Clamped to 1, so points past the oval, such as outer hex corners, stay on the flat 1.72
		// rim.
		double edge = Math.min(1.0, x * x / (WIDTH_RADIUS * WIDTH_RADIUS) + y * y / (HEIGHT_RADIUS * HEIGHT_RADIUS));
		double curve = 0.26 * (1.0 - edge);
		// The bulge is deepest at the centre, e.g. (0,0) sits 1.98 forward and the oval rim sits
		// 1.72 forward.
		double forward = 1.72 + curve + extraForward;
		// The 0.15 added to y lifts the whole shield slightly above the anchor.
		return state.offset.add(state.forward.scale(forward)).add(state.right.scale(x)).add(state.up.scale(y + 0.15));
	}

	private static void addQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int r, int g, int bl, int alpha) {
		// Vertices go in the given order, so callers list them around the quad's perimeter.
		addVertex(consumer, pose, a, r, g, bl, alpha);
		addVertex(consumer, pose, b, r, g, bl, alpha);
		addVertex(consumer, pose, c, r, g, bl, alpha);
		addVertex(consumer, pose, d, r, g, bl, alpha);
	}

	private static void addVertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 pos, int red, int green, int blue, int alpha) {
		consumer.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z).setColor(red, green, blue, alpha);
	}

	/**
	 * Filled by extractRenderState and read during submit; the default vectors give a usable basis
	 * before the first extraction.
	 */
	public static final class ShieldState extends EntityRenderState {
		private boolean active;
		private boolean cracking;
		private float age;
		private float fade;
		private Vec3 offset = Vec3.ZERO;
		private Vec3 forward = new Vec3(0.0, 0.0, 1.0);
		private Vec3 right = new Vec3(1.0, 0.0, 0.0);
		private Vec3 up = new Vec3(0.0, 1.0, 0.0);
	}
}
