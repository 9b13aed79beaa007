/*
 * Draws an animated flame dome around the local player while FireballItem reports that they are
 * shielding. A client tick handler keeps one client-only ThrowerPreviewEntity with a fixed id in
 * the level, moves it to FireballItem.domeCenter each tick and discards it when shielding stops,
 * which gives the entity pipeline something to call this renderer for. Each frame
 * extractRenderState copies the shielding flag, the animation age and an offset from the entity to
 * the player's smoothed centre into a DomeState. submit then queues renderDome, which builds every
 * layer as coloured quads around that offset.
 */
package com.garleria.client;

import com.garleria.entities.ModEntities;
import com.garleria.entities.ThrowerPreviewEntity;
import com.garleria.item.tooltips.FireballItem;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class FireballDomeRenderer extends EntityRenderer<ThrowerPreviewEntity, FireballDomeRenderer.DomeState> {
	/**
	 * All layers share one untextured render type on the debug-quads pipeline, so every four
	 * vertices emitted by addQuad form one coloured quad.
	 */
	private static final RenderType DOME_RENDER_TYPE = RenderType.create(
			"chroma_fireball_dome",
			RenderSetup.builder(RenderPipelines.DEBUG_QUADS)
					.createRenderSetup()
	);

	/**
	 * A fixed id lets tickDomeEntity find the same entity again on later ticks instead of adding a
	 * new one each time.
	 */
	private static final int DOME_ENTITY_ID = -1_704_002;
	/**
	 * These are the latitude bands and longitude segments of the main sphere grid; LONGITUDE_STEPS
	 * also sets the number of ember ring segments.
	 */
	private static final int LATITUDE_STEPS = 9;
	private static final int LONGITUDE_STEPS = 34;
	private static final int FLAME_COLUMNS = 20;

	public FireballDomeRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.0F;
	}

	/**
	 * Must be called once during client setup; without it the dome entity is never created and
	 * nothing is drawn.
	 */
	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(FireballDomeRenderer::tickDomeEntity);
	}

	@Override
	public boolean shouldRender(ThrowerPreviewEntity entity, Frustum frustum,
								double cameraX, double cameraY, double cameraZ) {
		// Frustum culling is skipped, so the dome is drawn whenever the entity exists, whichever
		// way the camera faces.
		return true;
	}

	@Override
	public DomeState createRenderState() {
		return new DomeState();
	}

	@Override
	public void extractRenderState(ThrowerPreviewEntity entity, DomeState state, float tickDelta) {
		super.extractRenderState(entity, state, tickDelta);

		Minecraft client = Minecraft.getInstance();
		Player player = client.player;
		// Shielding is checked again here, so the dome stops drawing on the first frame after
		// shielding ends, even before the tick discards the entity.
		state.active = player != null && FireballItem.isShielding(player);
		state.offset = Vec3.ZERO;

		if (state.active && player != null) {
			// The pose stack sits at the entity's interpolated position, and the entity only moves
			// once per tick. The offset carries vertices to the player's interpolated position
			// raised by 52% of their bounding-box height, so the dome follows the player smoothly
			// between ticks.
			Vec3 smoothCenter = player.getPosition(tickDelta).add(0.0, player.getBbHeight() * 0.52, 0.0);
			state.offset = smoothCenter.subtract(entity.getPosition(tickDelta));
		}

		// Age is the number of ticks since this entity was added plus the partial tick, and it
		// drives every rotation and flicker; it restarts at zero when a new dome entity replaces
		// the old one.
		state.age = entity.tickCount + tickDelta;
	}

	@Override
	public void submit(DomeState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
					   CameraRenderState cameraRenderState) {
		super.submit(state, poseStack, submitNodeCollector, cameraRenderState);

		// The base submit still runs when the dome is inactive; only the dome geometry is skipped.
		if (!state.active) {
			return;
		}

		submitNodeCollector.submitCustomGeometry(
				poseStack,
				DOME_RENDER_TYPE,
				(pose, vertices) -> renderDome(vertices, pose, state.age, state.offset)
		);
	}

	private static void tickDomeEntity(Minecraft client) {
		if (client.level == null || client.player == null) {
			return;
		}

		Entity existing = client.level.getEntity(DOME_ENTITY_ID);
		// When shielding stops the entity is removed, so the always-true shouldRender cannot keep
		// a dome on screen.
		if (!FireballItem.isShielding(client.player)) {
			if (existing != null) {
				existing.discard();
			}
			return;
		}

		ThrowerPreviewEntity dome;
		// An existing dome is reused; anything else holding the fixed id is discarded first so the
		// id belongs to the new dome.
		if (existing instanceof ThrowerPreviewEntity current) {
			dome = current;
		} else {
			if (existing != null) {
				existing.discard();
			}
			dome = new ThrowerPreviewEntity(ModEntities.FIREBALL_DOME, client.level);
			dome.setId(DOME_ENTITY_ID);
			client.level.addEntity(dome);
		}

		Vec3 center = FireballItem.domeCenter(client.player);
		// The dome is repositioned on every tick while shielding lasts; the renderer interpolates
		// between these positions.
		dome.setPos(center.x, center.y, center.z);
	}

	private static void renderDome(VertexConsumer vertices, PoseStack.Pose pose, float age, Vec3 offset) {
		// Base radius in blocks: the heat shell sits at 98% of it, and the licks and embers reach
		// out to 111%.
		double radius = 3.35;
		renderHeatShell(vertices, pose, age, offset, radius * 0.98, 24, 255, 178, 38, 18);

		for (int lat = 0; lat < LATITUDE_STEPS; lat++) {
			// phi runs from -π/2 at the lower pole to π/2 at the upper pole in LATITUDE_STEPS
			// equal bands; for example, lat 0 covers -π/2 to -π/2+π/9.
			double phi0 = -Math.PI / 2.0 + Math.PI * lat / LATITUDE_STEPS;
			double phi1 = -Math.PI / 2.0 + Math.PI * (lat + 1) / LATITUDE_STEPS;

			for (int lon = 0; lon < LONGITUDE_STEPS; lon++) {
				// Both edges turn by age*0.035 radians, so the whole grid spins slowly about the
				// vertical axis.
				double theta0 = Math.PI * 2.0 * lon / LONGITUDE_STEPS + age * 0.035;
				double theta1 = Math.PI * 2.0 * (lon + 1) / LONGITUDE_STEPS + age * 0.035;
				// The bright cells drift diagonally as age grows. At age 10, (int)4.5 is 4, so lat
				// 0 with lon 1 gives 5%5=0 and alpha 86, while lon 2 gives 30.
				int alpha = (((lon + lat + (int) (age * 0.45F)) % 5) == 0 ? 86 : 30);
				// Green rises by 10 per band, from 74 in the lowest band to 154 in the highest.
				int green = 74 + lat * 10;
				addQuad(
						vertices,
						pose,
						offset.add(flameSphere(radius, phi0, theta0, age, lat, lon)),
						offset.add(flameSphere(radius, phi1, theta0, age, lat + 1, lon)),
						offset.add(flameSphere(radius, phi1, theta1, age, lat + 1, lon + 1)),
						offset.add(flameSphere(radius, phi0, theta1, age, lat, lon + 1)),
						255,
						green,
						14,
						alpha
				);
			}
		}

		renderFlameLicks(vertices, pose, age, offset, radius);
		renderEquatorEmbers(vertices, pose, age, offset, radius);
	}

	private static void renderHeatShell(VertexConsumer vertices, PoseStack.Pose pose, float age, Vec3 offset,
										double radius, int steps, int red, int green, int blue, int alpha) {
		for (int i = 0; i < steps; i++) {
			// Sweeps a latitude range that is symmetric about the equator in steps slices, and
			// turns each slice a further 0.71 radians so the strips spiral around the sphere.
			double phi0 = -1.350884841043611 + (2.701769682087222 * i / steps);
			double phi1 = -1.350884841043611 + (2.701769682087222 * (i + 1) / steps);
			double theta = age * 0.052 + i * 0.71;
			// The strip's radial half-thickness pulses between 0.01 and 0.046 blocks.
			double width = 0.028 + 0.018 * Math.sin(age * 0.11 + i);
			addQuad(
					vertices,
					pose,
					offset.add(sphere(radius - width, phi0, theta)),
					offset.add(sphere(radius + width, phi0, theta + 0.15)),
					offset.add(sphere(radius + width, phi1, theta + 0.22)),
					offset.add(sphere(radius - width, phi1, theta + 0.07)),
					red,
					green,
					blue,
					alpha
			);
		}
	}

	private static void renderFlameLicks(VertexConsumer vertices, PoseStack.Pose pose, float age, Vec3 offset,
										 double radius) {
		for (int i = 0; i < FLAME_COLUMNS; i++) {
			// Columns are evenly spaced and rotate with age; the 1.73 phase step keeps
			// neighbouring columns flickering out of step.
			double baseTheta = Math.PI * 2.0 * i / FLAME_COLUMNS + age * 0.045;
			double phase = age * 0.16 + i * 1.73;
			// Bases cycle through seven heights: i%7 of 0 gives -0.58 and i%7 of 6 gives 0.44. The
			// tip rises 0.55±0.16 above the base, capped at 1.18.
			double basePhi = -0.58 + (i % 7) * 0.17;
			double tipPhi = Math.min(1.18, basePhi + 0.55 + 0.16 * Math.sin(phase));
			double side = 0.045 + 0.02 * Math.sin(phase * 0.7);
			double lean = 0.18 * Math.sin(phase);

			// The outer lick runs from a narrow base just outside the sphere to a tip at up to
			// 1.11 times the radius, shifted sideways by lean.
			Vec3 a = offset.add(sphere(radius * 1.012, basePhi, baseTheta - side));
			Vec3 b = offset.add(sphere(radius * 1.018, basePhi, baseTheta + side));
			Vec3 c = offset.add(sphere(radius * 1.11, tipPhi, baseTheta + lean + side * 0.4));
			Vec3 d = offset.add(sphere(radius * 1.07, tipPhi - 0.08, baseTheta + lean - side * 0.4));
			// Alpha pulses between 68 and 92 in step with the tip height.
			int alpha = 68 + (int) (24.0 * (0.5 + 0.5 * Math.sin(phase)));
			addQuad(vertices, pose, a, b, c, d, 255, 112 + (i % 3) * 34, 12, alpha);

			// A smaller inner core is drawn over each lick with a higher alpha of at most 110.
			Vec3 inner0 = offset.add(sphere(radius * 0.985, basePhi + 0.08, baseTheta - side * 0.45));
			Vec3 inner1 = offset.add(sphere(radius * 0.99, basePhi + 0.08, baseTheta + side * 0.45));
			Vec3 inner2 = offset.add(sphere(radius * 1.07, tipPhi - 0.12, baseTheta + lean));
			Vec3 inner3 = offset.add(sphere(radius * 1.02, tipPhi - 0.18, baseTheta + lean - side * 0.2));
			addQuad(vertices, pose, inner0, inner1, inner2, inner3, 255, 205, 58, Math.min(112, alpha + 18));
		}
	}

	private static void renderEquatorEmbers(VertexConsumer vertices, PoseStack.Pose pose, float age, Vec3 offset,
											double radius) {
		for (int i = 0; i < LONGITUDE_STEPS; i++) {
			// Age is subtracted here, so the ring turns opposite to the sphere grid.
			double a0 = Math.PI * 2.0 * i / LONGITUDE_STEPS - age * 0.062;
			double a1 = Math.PI * 2.0 * (i + 1) / LONGITUDE_STEPS - age * 0.062;
			// Each segment's latitude waves by up to 0.08 radians about the equator; wave1 uses
			// i+1, so adjacent segments share their edges.
			double wave0 = 0.08 * Math.sin(age * 0.19 + i * 0.8);
			double wave1 = 0.08 * Math.sin(age * 0.19 + (i + 1) * 0.8);
			addQuad(
					vertices,
					pose,
					offset.add(sphere(radius * 1.035, wave0 - 0.025, a0)),
					offset.add(sphere(radius * 1.075, wave0 + 0.025, a0)),
					offset.add(sphere(radius * 1.075, wave1 + 0.025, a1)),
					offset.add(sphere(radius * 1.035, wave1 - 0.025, a1)),
					255,
					164,
					32,
					(i % 3) == 0 ? 104 : 58
			);
		}
	}

	private static Vec3 flameSphere(double radius, double phi, double theta, float age, int lat, int lon) {
		// Two sines over age and cell indices give noise in -1.55..1.55, which moves each corner
		// radially by at most about 0.085 blocks.
		double noise = Math.sin(age * 0.13 + lat * 1.27 + lon * 0.63) +
				0.55 * Math.sin(age * 0.21 - lat * 0.76 + lon * 1.31);
		return sphere(radius + noise * 0.055, phi, theta);
	}

	/**
	 * phi is the latitude above the horizontal plane and theta the angle about the vertical axis;
	 * for example, phi 0 with theta 0 gives (radius, 0, 0), and phi π/2 gives (0, radius, 0).
	 */
	private static Vec3 sphere(double radius, double phi, double theta) {
		double y = Math.sin(phi) * radius;
		double horizontal = Math.cos(phi) * radius;
		return new Vec3(
				Math.cos(theta) * horizontal,
				y,
				Math.sin(theta) * horizontal
		);
	}

	/**
	 * Vertices are emitted in the order given, so callers pass the corners going around the quad,
	 * not across it.
	 */
	private static void addQuad(VertexConsumer vertices, PoseStack.Pose pose,
								Vec3 a, Vec3 b, Vec3 c, Vec3 d,
								int red, int green, int blue, int alpha) {
		addVertex(vertices, pose, a, red, green, blue, alpha);
		addVertex(vertices, pose, b, red, green, blue, alpha);
		addVertex(vertices, pose, c, red, green, blue, alpha);
		addVertex(vertices, pose, d, red, green, blue, alpha);
	}

	private static void addVertex(VertexConsumer vertices, PoseStack.Pose pose, Vec3 pos,
								  int red, int green, int blue, int alpha) {
		vertices.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
				.setColor(red, green, blue, alpha);
	}

	/**
	 * A per-frame snapshot that extractRenderState fills and the submitted lambda reads.
	 */
	public static final class DomeState extends EntityRenderState {
		private boolean active;
		private Vec3 offset = Vec3.ZERO;
		private float age;
	}
}
