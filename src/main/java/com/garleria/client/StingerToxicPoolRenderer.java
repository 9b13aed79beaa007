/*
 * Draws a flat toxic pool as stacked discs and rings with wavy edges, plus strips that bridge to
 * nearby pools. extractRenderState copies into State an interpolated age, a seed taken from the
 * entity id, and up to four offsets to neighbouring pools. submit hands renderPool to the
 * collector as custom geometry. renderPool calls disc, ring and bridge, which break each shape
 * into four-corner quads and pass them through quad and vertex into the DEBUG_QUADS render type.
 */
package com.garleria.client;

import com.garleria.entities.StingerToxicPool;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Comparator;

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

public final class StingerToxicPoolRenderer extends EntityRenderer<StingerToxicPool, StingerToxicPoolRenderer.State> {
	/**
	 * Number of angular slices per disc or ring, so each slice covers 9 degrees and each disc or
	 * ring emits 40 quads.
	 */
	private static final int SEGMENTS = 40;
	private static final RenderType RENDER_TYPE = RenderType.create(
		"chroma_stinger_toxic_pool",
		RenderSetup.builder(RenderPipelines.DEBUG_QUADS).createRenderSetup()
	);

	public StingerToxicPoolRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.0F;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(StingerToxicPool entity, State state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Adding partialTick gives a fractional tick count, so the pulse moves smoothly between
		// game ticks.
		state.age = entity.tickCount + partialTick;
		// Scaling the id gives each pool its own edge shape and pulse phase.
		state.seed = entity.getId() * 0.731F;
		// Reset so the link arrays are refilled from index zero on every extraction.
		state.linkCount = 0;
		// Only pools with a higher id are linked, so each bridge is drawn by one pool of the pair.
		entity.level()
			.getEntitiesOfClass(StingerToxicPool.class, entity.getBoundingBox().inflate(3.25D, 0.5D, 3.25D), other -> other != entity && other.getId() > entity.getId())
			.stream()
			.sorted(Comparator.comparingDouble(entity::distanceToSqr))
			.limit(State.MAX_LINKS)
			.forEach(other -> {
				double dx = other.getX() - entity.getX();
				double dz = other.getZ() - entity.getZ();
				// Only neighbours within sqrt(10), about 3.16 blocks horizontally, are linked; for
				// example dx=3 and dz=1.5 gives 11.25 and is skipped.
				if (dx * dx + dz * dz > 10.0D) {
					return;
				}

				// limit(MAX_LINKS) bounds the stream, so index stays below the array length.
				int index = state.linkCount++;
				// Offsets are relative to this pool because the pose origin is this entity's
				// position.
				state.linkX[index] = (float) dx;
				state.linkY[index] = (float) (other.getY() - entity.getY());
				state.linkZ[index] = (float) dz;
			});
	}

	@Override
	public boolean shouldRender(StingerToxicPool entity, Frustum frustum, double x, double y, double z) {
		// The outer ring reaches about 1.24 + 0.035 times an edge factor of up to 1.11, roughly
		// 1.42 blocks, so the box is widened before the visibility test.
		return frustum.isVisible(entity.getBoundingBox().inflate(1.65D, 0.3D, 1.65D));
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
		super.submit(state, poseStack, collector, cameraState);
		// Drawing is deferred; the lambda keeps the State and emits vertices when the collector
		// runs it.
		collector.submitCustomGeometry(poseStack, RENDER_TYPE, (pose, vertices) -> renderPool(vertices, pose, state));
	}

	private static void renderPool(VertexConsumer vertices, PoseStack.Pose pose, State state) {
		// The pulse swings by ±0.035 blocks, with a period of 2π/0.16, about 39 ticks.
		float pulse = 0.035F * (float) Math.sin(state.age * 0.16F + state.seed);
		// Each layer sits slightly higher (0.030 up to 0.051), so smaller, brighter layers draw
		// over larger ones without overlapping at the same height.
		disc(vertices, pose, 1.22F + pulse, 0.030F, state.seed, 18, 105, 91, 245);
		disc(vertices, pose, 0.94F + pulse * 0.60F, 0.037F, state.seed + 1.7F, 34, 188, 144, 250);
		disc(vertices, pose, 0.58F, 0.043F, state.seed + 3.1F, 77, 238, 183, 255);
		ring(vertices, pose, 1.24F + pulse, 0.105F, 0.047F, state.seed, 72, 246, 189, 255);
		// Adding age to the seed slowly shifts this ring's wavy outline over time.
		ring(vertices, pose, 0.72F - pulse, 0.045F, 0.051F, state.seed + state.age * 0.01F, 192, 255, 225, 230);

		// Each link gets a wide dark strip under a narrower bright one, matching the colours of
		// the layers around it.
		for (int i = 0; i < state.linkCount; i++) {
			bridge(vertices, pose, state.linkX[i], state.linkY[i], state.linkZ[i], 0.86F, 0.031F, 18, 105, 91, 245);
			bridge(vertices, pose, state.linkX[i], state.linkY[i], state.linkZ[i], 0.56F, 0.039F, 48, 211, 161, 250);
		}
	}

	private static void bridge(
		VertexConsumer vertices,
		PoseStack.Pose pose,
		float endX,
		float endY,
		float endZ,
		float halfWidth,
		float y,
		int red,
		int green,
		int blue,
		int alpha
	) {
		// Only horizontal length counts; endY just raises the far end.
		float length = (float) Math.sqrt(endX * endX + endZ * endZ);
		// A neighbour almost straight above or below would cause a division by near zero, so no
		// strip is drawn.
		if (length < 0.01F) {
			return;
		}
		// Unit perpendicular in the XZ plane times halfWidth; for an end at (3, 0, 0) the side is
		// (0, 0, 0.86), giving a 1.72-wide strip.
		float sideX = (-endZ / length) * halfWidth;
		float sideZ = (endX / length) * halfWidth;
		quad(
			vertices,
			pose,
			new Vec3(sideX, y, sideZ),
			new Vec3(-sideX, y, -sideZ),
			new Vec3(endX - sideX, endY + y, endZ - sideZ),
			new Vec3(endX + sideX, endY + y, endZ + sideZ),
			red,
			green,
			blue,
			alpha
		);
	}

	private static void disc(
		VertexConsumer vertices,
		PoseStack.Pose pose,
		float radius,
		float y,
		float seed,
		int red,
		int green,
		int blue,
		int alpha
	) {
		// Each slice repeats the centre as its fourth corner, so every quad collapses into a
		// triangle of a fan.
		Vec3 center = new Vec3(0.0D, y, 0.0D);
		for (int i = 0; i < SEGMENTS; i++) {
			double angle0 = Math.PI * 2.0D * i / SEGMENTS;
			double angle1 = Math.PI * 2.0D * (i + 1) / SEGMENTS;
			double radius0 = radius * edgeNoise(angle0, seed);
			double radius1 = radius * edgeNoise(angle1, seed);
			Vec3 start = new Vec3(Math.cos(angle0) * radius0, y, Math.sin(angle0) * radius0);
			Vec3 end = new Vec3(Math.cos(angle1) * radius1, y, Math.sin(angle1) * radius1);
			quad(vertices, pose, center, start, end, center, red, green, blue, alpha);
		}
	}

	private static void ring(
		VertexConsumer vertices,
		PoseStack.Pose pose,
		float radius,
		float width,
		float y,
		float seed,
		int red,
		int green,
		int blue,
		int alpha
	) {
		for (int i = 0; i < SEGMENTS; i++) {
			double angle0 = Math.PI * 2.0D * i / SEGMENTS;
			double angle1 = Math.PI * 2.0D * (i + 1) / SEGMENTS;
			double outer0 = radius * edgeNoise(angle0, seed);
			double outer1 = radius * edgeNoise(angle1, seed);
			// The 0.05 floor keeps the inner edge outside the centre when the ring is small or the
			// noise pulls the outer edge inward.
			double inner0 = Math.max(0.05D, outer0 - width);
			double inner1 = Math.max(0.05D, outer1 - width);
			quad(
				vertices,
				pose,
				new Vec3(Math.cos(angle0) * inner0, y, Math.sin(angle0) * inner0),
				new Vec3(Math.cos(angle0) * outer0, y, Math.sin(angle0) * outer0),
				new Vec3(Math.cos(angle1) * outer1, y, Math.sin(angle1) * outer1),
				new Vec3(Math.cos(angle1) * inner1, y, Math.sin(angle1) * inner1),
				red,
				green,
				blue,
				alpha
			);
		}
	}

	private static double edgeNoise(double angle, float seed) {
		// The multiplier stays within 0.89 to 1.11, and the whole-number lobe counts 3 and 7 make
		// angle 0 and 2π match, so the outline closes without a seam.
		return 1.0D + Math.sin(angle * 3.0D + seed) * 0.075D + Math.sin(angle * 7.0D - seed * 1.6D) * 0.035D;
	}

	private static void quad(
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
		vertex(vertices, pose, a, red, green, blue, alpha);
		vertex(vertices, pose, b, red, green, blue, alpha);
		vertex(vertices, pose, c, red, green, blue, alpha);
		vertex(vertices, pose, d, red, green, blue, alpha);
	}

	private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, Vec3 point, int red, int green, int blue, int alpha) {
		// Vertices carry only position and colour, which is all this pipeline is given.
		vertices.addVertex(pose, (float) point.x, (float) point.y, (float) point.z).setColor(red, green, blue, alpha);
	}

	public static final class State extends EntityRenderState {
		/**
		 * Sets both the link array size and the stream limit in extractRenderState.
		 */
		static final int MAX_LINKS = 4;

		float age;
		float seed;
		int linkCount;
		final float[] linkX = new float[MAX_LINKS];
		final float[] linkY = new float[MAX_LINKS];
		final float[] linkZ = new float[MAX_LINKS];
	}
}
