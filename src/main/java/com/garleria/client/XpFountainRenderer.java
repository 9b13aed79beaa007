/*
 * Draws an animated, full-bright energy effect around the fountain block on the client, driven by
 * two values: the block's PROGRESS property and a ritual value from 0 to 1. extractRenderState
 * copies those values and an animation clock into the render state; submit then queues one
 * custom-geometry callback that appends every layer, in a fixed order, into a single translucent
 * emissive buffer. Each layer turns the ritual value into smoothstep ramps (pull toward a focus
 * point at (0.5, 1.48, 0.5), early fade, explosion fade) and the progress into reveal factors.
 * Shapes are built from shared primitives (rings, prisms, curtains, spheres, star bursts), which
 * all end in the same per-vertex writer.
 */
package com.garleria.client;

import com.garleria.block.XpFountainBlock;
import com.garleria.block.entity.XpFountainBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps no per-instance state: every shape is recomputed each frame from the render state values
 * alone, so one renderer instance can draw any number of fountains.
 */
public class XpFountainRenderer implements BlockEntityRenderer<XpFountainBlockEntity, XpFountainRenderState> {
	/**
	 * The single texture used by every quad; each quad maps it with UVs from 0 to 1, so it is
	 * stretched across each quad rather than tiled.
	 */
	private static final Identifier ENERGY_TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/misc/energy_white.png");
	/**
	 * All layers share this one render type, which is what lets submit emit the whole effect
	 * through a single custom-geometry callback.
	 */
	private static final RenderType ENERGY_RENDER_TYPE = RenderTypes.entityTranslucentEmissive(ENERGY_TEXTURE);
	/**
	 * Packed light value handed to setLight for every vertex, so each vertex gets the same light
	 * whatever the world lighting at its position.
	 */
	private static final int FULL_BRIGHT = 15_728_880;

	public XpFountainRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public XpFountainRenderState createRenderState() {
		return new XpFountainRenderState();
	}

	/**
	 * Runs before submit and copies everything the drawing needs into the state, so submit never
	 * touches the block entity.
	 */
	@Override
	public void extractRenderState(
		XpFountainBlockEntity blockEntity,
		XpFountainRenderState state,
		float tickDelta,
		Vec3 cameraPos,
		ModelFeatureRenderer.CrumblingOverlay breakProgress
	) {
		// Fills the base fields of the state from the block entity and the break progress before
		// the fountain-specific fields are set.
		BlockEntityRenderState.extractBase(blockEntity, state, breakProgress);
		state.progress = blockEntity.getBlockState().getValue(XpFountainBlock.PROGRESS);
		// Adding tickDelta to the game time gives a clock that moves smoothly between ticks; with
		// no level, only the partial tick is used, so the animations stay near their starting
		// phase.
		state.animationTime = blockEntity.getLevel() == null
			? tickDelta
			: blockEntity.getLevel().getGameTime() + tickDelta;
		// Converts visual ritual ticks to the 0..1 value every layer keys on; for example 50 ticks
		// gives 0.25, and anything from 200 ticks up is clamped to 1.0.
		state.ritualProgress = Mth.clamp(blockEntity.getVisualRitualTicks(tickDelta) / 200.0F, 0.0F, 1.0F);
	}

	/**
	 * At progress 0 or below nothing is drawn at all, including the ritual layers that ignore
	 * progress. Otherwise the layers are appended to the buffer in the listed order inside one
	 * callback that captures the state.
	 */
	@Override
	public void submit(XpFountainRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
		if (state.progress <= 0) {
			return;
		}

		// Only the column takes this fraction; progress 5 maps to 1.0 and progress 1 to 0.2. The
		// other layers take the integer progress and scale it themselves.
		float intensity = state.progress / 5.0F;
		collector.submitCustomGeometry(poseStack, ENERGY_RENDER_TYPE, (pose, vertices) -> {
			renderColumn(pose, vertices, state.animationTime, intensity, state.ritualProgress);
			renderOrbitRings(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderDome(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderAurora(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderDistantAurora(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderCrown(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderCosmicHalos(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderStarField(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderLightRays(pose, vertices, state.animationTime, state.progress, state.ritualProgress);
			renderAccretionDisk(pose, vertices, state.animationTime, state.ritualProgress);
			renderMatterStreams(pose, vertices, state.animationTime, state.ritualProgress);
			renderFocusStar(pose, vertices, state.animationTime, state.ritualProgress);
			renderSingularity(pose, vertices, state.animationTime, state.ritualProgress);
			renderInfiniteLight(pose, vertices, state.animationTime, state.ritualProgress);
		});
	}

	/**
	 * Off-screen rendering is kept on because the effect reaches far past the block: the distant
	 * aurora sits roughly 6 to 13 blocks out, and the final light sphere and disc grow past 8 and
	 * 11 blocks.
	 */
	@Override
	public boolean shouldRenderOffScreen() {
		return true;
	}

	/**
	 * Matches the large reach of the effect so the curtains and rings stay visible from far away.
	 */
	@Override
	public int getViewDistance() {
		return 128;
	}

	private static void renderPool(PoseStack.Pose pose, VertexConsumer vertices, float time, float intensity, float ritual) {
		float collapse = focusCollapse(ritual);
		float y = Mth.lerp(collapse, 0.582F + intensity * 0.006F, 1.48F);
		float pulse = 0.92F + Mth.sin(time * 0.09F) * 0.04F;
		float radius = (0.34F + intensity * 0.34F) * pulse * (1.0F - collapse * 0.96F);
		xpDisc(pose, vertices, 0.5F, y, 0.5F, radius, 40, 145, time * 0.003F, 0.08F);

		float upperY = Mth.lerp(collapse, 0.852F + intensity * 0.004F, 1.48F);
		xpDisc(pose, vertices, 0.5F, upperY, 0.5F, radius * 0.48F, 32, 165, -time * 0.0035F, 0.45F);
	}

	private static void renderFountainStreams(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float intensity, float ritual) {
		float pull = blackHolePull(ritual);
		float fade = earlyFade(ritual);
		if (fade <= 0.01F) {
			return;
		}
		int crownStreams = Math.min(8, 2 + progress);
		for (int i = 0; i < crownStreams; i++) {
			float angle = (Mth.TWO_PI * i / crownStreams) + time * 0.003F;
			float pulse = 0.94F + Mth.sin(time * 0.07F + i * 1.31F) * 0.06F;
			float[] start = blackHolePoint(point(0.5F, 1.105F, 0.5F), ritual, time, i);
			float[] end = blackHolePoint(point(0.5F + Mth.cos(angle) * 0.28F, 0.865F, 0.5F + Mth.sin(angle) * 0.28F), ritual, time, i);
			streamArc(
				pose,
				vertices,
				start,
				end,
				0.24F + intensity * 0.10F,
				16,
				0.005F + intensity * 0.0035F,
				(int)(205.0F * fade * pulse),
				i * 0.11F
			);
		}

		if (progress < 2) {
			return;
		}
		int overflowStreams = Math.min(12, 4 + progress * 2);
		for (int i = 0; i < overflowStreams; i++) {
			float angle = (Mth.TWO_PI * i / overflowStreams) - time * 0.0017F;
			float startRadius = 0.285F;
			float endRadius = 0.670F;
			float stagger = Mth.sin(time * 0.055F + i * 1.77F) * 0.025F;
			streamArc(
				pose,
				vertices,
				blackHolePoint(point(0.5F + Mth.cos(angle) * startRadius, 0.848F + stagger, 0.5F + Mth.sin(angle) * startRadius), ritual, time, i + 20),
				blackHolePoint(point(0.5F + Mth.cos(angle) * endRadius, 0.590F, 0.5F + Mth.sin(angle) * endRadius), ritual, time, i + 20),
				0.07F + intensity * 0.035F,
				14,
				0.004F + intensity * 0.0025F,
				(int)(185.0F * fade),
				i * 0.073F + 0.38F
			);
		}
	}

	/**
	 * Draws a vertical column from y 1.105 as an outer prism, a thinner counter-rotating inner
	 * prism and a tapered tip. It grows with intensity and ritual and is squeezed into the focus
	 * point as collapse rises. With intensity 1 and no ritual the column is 2.75 tall; once
	 * ritualRise reaches 1 it is 6.55 tall.
	 */
	private static void renderColumn(PoseStack.Pose pose, VertexConsumer vertices, float time, float intensity, float ritual) {
		float baseY = 1.105F;
		float collapse = focusCollapse(ritual);
		float fade = earlyFade(ritual);
		if (fade <= 0.01F) {
			return;
		}
		// The rise ramps in while ritual goes from 0.08 to 0.56; ritual 0.32 gives a clamped input
		// of 0.5 and a rise of 0.5.
		float ritualRise = smoothStep(Mth.clamp((ritual - 0.08F) / 0.48F, 0.0F, 1.0F));
		float normalHeight = 0.85F + intensity * 1.90F + ritualRise * 3.80F;
		float bottomY = Mth.lerp(collapse, baseY, 1.48F);
		float topY = Mth.lerp(collapse, baseY + normalHeight, 1.48F);
		// As collapse nears 1, both ends are pulled to 1.48 and their difference tends to zero;
		// the floor keeps the prism height positive.
		float height = Math.max(0.002F, topY - bottomY);
		float pulse = 1.0F + Mth.sin(time * 0.12F) * 0.08F;
		// At full collapse the radius is cut to 18 percent of its value, so the column ends as a
		// thin sliver at the focus point.
		float radius = (0.055F + intensity * 0.055F) * pulse * (1.0F - collapse * 0.82F);
		prism(pose, vertices, 0.5F, bottomY, 0.5F, radius, height, 10, time * 0.022F, (int)(165.0F * fade), 0.08F);

		// Starts 0.08 higher, has 42 percent of the radius and a brighter alpha, and spins the
		// other way at a different speed, so the two prisms shimmer against each other.
		prism(pose, vertices, 0.5F, Mth.lerp(collapse, baseY + 0.08F, 1.48F), 0.5F, radius * 0.42F, height * 0.96F, 8, -time * 0.032F, (int)(225.0F * fade), 0.60F);

		// The factor (1 - collapse) brings the tip height to zero at full collapse, so the cone
		// vanishes instead of poking out of the focus point.
		float tipHeight = (0.42F + intensity * 0.18F + ritualRise * 0.75F) * (1.0F - collapse);
		taperedPrism(pose, vertices, 0.5F, topY, 0.5F, radius, 0.002F, tipHeight, 10, time * 0.035F, color(255, 102, 125, (int)(125.0F * fade)));
	}

	/**
	 * Draws up to three tilted rings whose count follows progress, clamped to the range 1 to 3.
	 * Each ring fades in at its own progress threshold, grows as the ritual advances, and is then
	 * pulled flat, small and level into the focus point.
	 */
	private static void renderOrbitRings(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		int count = Math.min(3, Math.max(1, progress));
		// Growth ramps over ritual 0.02 to 0.84, so the rings keep expanding until well after the
		// pull has started.
		float ritualGrowth = smoothStep(Mth.clamp((ritual - 0.02F) / 0.82F, 0.0F, 1.0F));
		float fade = explosionFade(ritual);
		if (fade <= 0.01F) {
			return;
		}
		for (int i = 0; i < count; i++) {
			// Thresholds 0.45, 1.55 and 2.65; for example ring 1 at progress 2 gives a clamped
			// input of (2 - 1.55 + 0.45) / 1.15 ≈ 0.78 and a reveal of about 0.88.
			float reveal = progressReveal(progress, 0.45F + i * 1.10F);
			float pull = blackHolePull(ritual);
			float orbitScale = 1.0F + ritualGrowth * (1.48F + i * 0.20F);
			// At full pull the orbit keeps only 6 percent of its grown size.
			orbitScale *= 1.0F - pull * 0.94F;
			float radius = (0.620F + i * 0.280F + progress * 0.065F) * reveal * orbitScale;
			float originalY = 0.980F + i * 0.310F + ritualGrowth * (0.25F + i * 0.10F);
			// Rings end at heights 1.455, 1.48 and 1.505 instead of all at 1.48, so they stay
			// apart when pulled in.
			float y = Mth.lerp(pull, originalY, 1.48F + (i - 1) * 0.025F);
			// Even rings spin one way and odd rings the other; the ritual-squared term makes the
			// spin speed up sharply late in the ritual.
			float rotation = time * (0.0060F + i * 0.0025F + ritual * ritual * 0.012F) * (i % 2 == 0 ? 1.0F : -1.0F);
			int alpha = (int)((i == 1 ? 205.0F : 180.0F) * fade * reveal);
			// The 0.045 floor keeps a small ring at the focus point even when reveal or pull
			// drives the computed radius toward zero; the tilts are blended toward near-flat
			// values as pull grows.
			haloRing(
				pose,
				vertices,
				0.5F,
				y,
				0.5F,
				Math.max(0.045F, radius),
				(0.062F + i * 0.014F) * (1.0F - pull * 0.38F),
				Mth.lerp(pull, 0.38F + i * 0.39F, 0.040F + i * 0.025F),
				Mth.lerp(pull, -0.27F + i * 0.31F, -0.035F + i * 0.018F),
				rotation,
				80,
				alpha,
				i * 0.29F
			);
		}
	}

	/**
	 * Draws a faint upper hemisphere of 8 latitude bands by 32 longitude slices, colour-cycled
	 * around its circumference. It appears once progress passes its reveal threshold, and
	 * domePoint twists and shrinks every corner into the focus point as collapse rises. It is
	 * skipped entirely once collapse reaches 0.995.
	 */
	private static void renderDome(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 1.35F);
		float collapse = focusCollapse(ritual);
		if (reveal <= 0.01F || collapse >= 0.995F) {
			return;
		}
		// At full reveal and progress 3 the radius is 1.65 + 1.92 = 3.57, breathing by up to
		// 0.045.
		float radius = (1.650F + progress * 0.640F) * reveal + Mth.sin(time * 0.018F) * 0.045F;
		int latitudes = 8;
		int longitudes = 32;
		for (int lat = 0; lat < latitudes; lat++) {
			// Theta runs from 0 at the top to a quarter turn at the rim, because domePoint takes
			// height from cos(theta), so only the upper half is built.
			float theta0 = (float)(lat * Math.PI * 0.5 / latitudes);
			float theta1 = (float)((lat + 1) * Math.PI * 0.5 / latitudes);
			for (int lon = 0; lon < longitudes; lon++) {
				float phi0 = Mth.TWO_PI * lon / longitudes + time * 0.002F;
				float phi1 = Mth.TWO_PI * (lon + 1) / longitudes + time * 0.002F;
				// Bands get slightly more opaque toward the rim, from 10 to about 19.8 before
				// scaling, and the whole dome follows the explosion fade.
				int alpha = (int)((10.0F + lat * 1.4F) * reveal * explosionFade(ritual));
				// Corners on the next latitude are offset by 0.13 in palette phase, so colour
				// shifts diagonally across each quad.
				float phase00 = lon / (float)longitudes * 0.78F + lat * 0.055F;
				float phase10 = (lon + 1) / (float)longitudes * 0.78F + lat * 0.055F;
				float phase11 = phase10 + 0.13F;
				float phase01 = phase00 + 0.13F;
				gradientQuad(
					pose,
					vertices,
					domePoint(theta0, phi0, radius, collapse, time),
					domePoint(theta0, phi1, radius, collapse, time),
					domePoint(theta1, phi1, radius, collapse, time),
					domePoint(theta1, phi0, radius, collapse, time),
					chromaticColor(phase00, alpha),
					chromaticColor(phase10, alpha),
					chromaticColor(phase11, alpha),
					chromaticColor(phase01, alpha)
				);
			}
		}
	}

	/**
	 * Draws seven aurora curtains around the fountain, each a main sheet plus an inner, slightly
	 * shifted, fainter sheet. Curtains appear one by one as progress rises, and swell with the
	 * ritual up to 1.34 times their size.
	 */
	private static void renderAurora(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 0.85F);
		float fade = explosionFade(ritual);
		if (reveal <= 0.01F || fade <= 0.01F) {
			return;
		}
		// Surge goes from 1.0 to 1.34 as ritual climbs to 0.72.
		float ritualSurge = 1.0F + smoothStep(Mth.clamp(ritual / 0.72F, 0.0F, 1.0F)) * 0.34F;
		int curtains = 7;
		for (int curtain = 0; curtain < curtains; curtain++) {
			// Thresholds step by 0.48; at progress 1, curtain 0 reveals to about 0.53, curtain 1
			// to about 0.03, and curtains from 2 on compute 0 and are skipped.
			float curtainReveal = progressReveal(progress, 0.85F + curtain * 0.48F);
			if (curtainReveal <= 0.01F) {
				continue;
			}
			// Even curtains drift one way and odd curtains the other, at different speeds.
			float centerAngle = (Mth.TWO_PI * curtain / curtains) + time * (curtain % 2 == 0 ? 0.0012F : -0.0009F);
			float radius = (2.000F + progress * 0.500F + curtain % 3 * 0.240F) * curtainReveal * ritualSurge;
			float span = 0.720F + progress * 0.095F;
			float baseY = 0.080F;
			float height = (2.150F + progress * 0.680F + curtain % 2 * 0.520F) * (0.92F + ritualSurge * 0.08F);
			auroraCurtain(
				pose,
				vertices,
				0.5F,
				baseY,
				0.5F,
				radius,
				centerAngle,
				span,
				height,
				28,
				time,
				curtain,
				ritual,
				(int)(42.0F * curtainReveal * fade * Math.min(1.28F, ritualSurge))
			);
			// The time offset of 37 and seed offset of 9 put this sheet out of phase with the main
			// one, so their waves do not line up.
			auroraCurtain(
				pose,
				vertices,
				0.5F,
				baseY + 0.04F,
				0.5F,
				radius - 0.14F,
				centerAngle + 0.06F,
				span * 0.88F,
				height * 0.83F,
				24,
				time + 37.0F,
				curtain + 9,
				ritual,
				(int)(28.0F * curtainReveal * fade)
			);
		}
	}

	/**
	 * Draws eleven faint, slowly drifting curtain pairs far from the block, about 6 to 13 blocks
	 * out, once progress passes its threshold. Every parameter comes from a per-curtain seed and
	 * sums of slow sines, so the layout is stable between frames but wanders over long times.
	 */
	private static void renderDistantAurora(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 2.35F);
		float fade = explosionFade(ritual);
		if (reveal <= 0.01F || fade <= 0.01F) {
			return;
		}

		int curtains = 11;
		for (int curtain = 0; curtain < curtains; curtain++) {
			// Deterministic from the index, so each curtain keeps its own phase frame after frame.
			float seed = curtain * 7.731F + 2.19F;
			float drift = Mth.sin(time * (0.00043F + curtain * 0.000017F) + seed) * 0.72F
				+ Mth.sin(time * (0.00019F + curtain * 0.000011F) - seed * 0.61F) * 0.43F
				+ Mth.sin(time * 0.000071F + seed * 1.37F) * 0.24F;
			// Curtains are spread by a fixed angular step per index, then offset by the seed and
			// the slow drift of up to about 1.4 radians.
			float centerAngle = curtain * 2.3999632F + seed * 0.17F + drift;
			float distancePulse = Mth.sin(time * (0.00031F + curtain * 0.000009F) + seed * 2.3F) * 1.15F
				+ Mth.sin(time * 0.00013F - seed) * 0.62F;
			// The base radius cycles through 6.20, 7.62, 9.04, 10.46 and 11.88 by index mod 5, and
			// the pulse moves it by up to 1.77 either way.
			float radius = 6.20F + curtain % 5 * 1.42F + distancePulse;
			float span = 0.760F + curtain % 4 * 0.210F + Mth.sin(time * (0.00053F + curtain * 0.000013F) + seed) * 0.24F;
			float height = 3.80F + curtain % 3 * 1.35F + Mth.sin(time * 0.00037F + seed * 0.8F) * 0.72F;
			float baseY = -0.15F + Mth.sin(time * 0.00027F - seed * 1.4F) * 0.34F;
			// Alpha is 18, 22 or 26 by index mod 3 before reveal and fade, which keeps this layer
			// much fainter than the near aurora.
			int alpha = (int)((18.0F + curtain % 3 * 4.0F) * reveal * fade);

			auroraCurtain(
				pose,
				vertices,
				0.5F,
				baseY,
				0.5F,
				radius,
				centerAngle,
				span,
				height,
				34,
				time + seed * 53.0F,
				curtain * 13 + 31,
				ritual,
				alpha
			);
			// A second, narrower and shorter sheet slightly farther out, using a time scaled by
			// 0.83 and a different seed, so it moves out of step with the first.
			auroraCurtain(
				pose,
				vertices,
				0.5F,
				baseY + 0.12F,
				0.5F,
				radius + 0.28F + Mth.sin(time * 0.00041F + seed) * 0.16F,
				centerAngle - 0.09F,
				span * 0.72F,
				height * 0.76F,
				28,
				time * 0.83F - seed * 29.0F,
				curtain * 17 + 47,
				ritual,
				(int)(alpha * 0.58F)
			);
		}
	}

	/**
	 * Draws two small counter-rotating rings high above the fountain, starting at y 2.25 plus 0.34
	 * per progress level. They appear from progress 3: progress 2 reveals to 0 and progress 3 to
	 * about 0.72. As pull rises they sink to 1.48, flatten and shrink to 8 percent.
	 */
	private static void renderCrown(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 2.70F);
		float fade = earlyFade(ritual);
		if (fade <= 0.01F || reveal <= 0.01F) {
			return;
		}
		float pull = blackHolePull(ritual);
		float originalY = 2.250F + progress * 0.340F + Mth.sin(time * 0.035F) * 0.045F;
		float y = Mth.lerp(pull, originalY, 1.48F);
		float radiusScale = 1.0F - pull * 0.92F;
		haloRing(
			pose,
			vertices,
			0.5F,
			y,
			0.5F,
			(0.320F + progress * 0.065F) * radiusScale,
			0.038F,
			Mth.lerp(pull, 0.22F, 0.025F),
			Mth.lerp(pull, -0.14F, 0.018F),
			time * (0.0090F + ritual * ritual * 0.008F),
			48,
			(int)(205.0F * fade * reveal),
			0.08F
		);
		// The upper ring sits 0.13 above the first, and its height is also blended toward 1.48, so
		// both rings meet at the focus point.
		haloRing(
			pose,
			vertices,
			0.5F,
			Mth.lerp(pull, y + 0.13F, 1.48F),
			0.5F,
			(0.220F + progress * 0.048F) * radiusScale,
			0.022F,
			Mth.lerp(pull, -0.31F, -0.020F),
			Mth.lerp(pull, 0.28F, 0.015F),
			-time * (0.0110F + ritual * ritual * 0.009F),
			44,
			(int)(190.0F * fade * reveal),
			0.50F
		);
	}

	/**
	 * Draws three thin tilted rings centred at y 1.55, revealed from progress 2. They swell with
	 * the ritual through the awakening factor, which goes from 0.72 to 1.27 as ritual reaches
	 * 0.55, and are then pulled to 7 percent size at 1.48. The middle ring spins in reverse.
	 */
	private static void renderCosmicHalos(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 1.90F);
		float fade = explosionFade(ritual);
		float awakening = 0.72F + smoothStep(Mth.clamp(ritual / 0.55F, 0.0F, 1.0F)) * 0.55F;
		if (fade <= 0.01F || reveal <= 0.01F) {
			return;
		}
		float pull = blackHolePull(ritual);
		for (int i = 0; i < 3; i++) {
			float pulse = 1.0F + Mth.sin(time * (0.055F + i * 0.013F) + i * 2.1F) * 0.035F;
			haloRing(
				pose,
				vertices,
				0.5F,
				Mth.lerp(pull, 1.55F, 1.48F),
				0.5F,
				(1.050F + progress * 0.240F + i * 0.310F) * awakening * pulse * reveal * (1.0F - pull * 0.93F),
				0.018F + i * 0.004F,
				Mth.lerp(pull, 0.42F + i * 0.47F, 0.025F + i * 0.018F),
				Mth.lerp(pull, -0.31F + i * 0.36F, -0.020F + i * 0.014F),
				time * (0.0050F + i * 0.0015F + ritual * ritual * 0.008F) * (i == 1 ? -1.0F : 1.0F),
				72,
				(int)((82 + i * 18) * fade * reveal),
				i * 0.31F
			);
		}
	}

	/**
	 * Scatters 5 + 5·progress small star bursts on a shell around the fountain. There is no early
	 * return: stars whose index threshold is above the progress get a starReveal of 0 and are
	 * emitted fully transparent. Positions come from integer modulo patterns, so each star keeps
	 * its place between frames, and collapse spirals the stars into the focus point.
	 */
	private static void renderStarField(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 1.15F);
		float collapse = focusCollapse(ritual);
		float fade = explosionFade(ritual);
		int starCount = 5 + progress * 5;
		for (int i = 0; i < starCount; i++) {
			// Thresholds rise by 0.105 per star, so at progress 1 only the first few stars show;
			// star 0 reveals to about 0.17.
			float starReveal = progressReveal(progress, 1.15F + i * 0.105F);
			float longitude = i * 2.3999632F + time * (0.0012F + i % 3 * 0.00035F);
			// The modulo pattern spreads values over 0.16 to 1.16; for example star 1 gives 37 /
			// 82 + 0.16 ≈ 0.61. Converted to an angle from the vertical, values past 1 put a star
			// below the shell's centre height.
			float vertical = 0.16F + (i * 37 % 83) / 82.0F;
			float latitude = (float)(vertical * Math.PI * 0.5);
			// Shell distance from 1.10 out to 1.10 + (1.10 + 0.40·progress) times the reveal; a
			// reveal of 0 puts every star at radius zero.
			float shell = (1.10F + (i * 29 % 100) / 100.0F * (1.10F + progress * 0.40F)) * reveal;
			float originalX = 0.5F + Mth.cos(longitude) * Mth.sin(latitude) * shell;
			float originalY = 0.18F + Mth.cos(latitude) * shell;
			float originalZ = 0.5F + Mth.sin(longitude) * Mth.sin(latitude) * shell;
			float relativeX = originalX - 0.5F;
			float relativeZ = originalZ - 0.5F;
			// Rotates the star about the vertical axis through x = z = 0.5, with outer stars
			// twisting more, while (1 - collapse) draws it in toward the centre.
			float spiral = collapse * (4.8F + shell * 0.72F);
			float cos = Mth.cos(spiral);
			float sin = Mth.sin(spiral);
			float x = 0.5F + (relativeX * cos - relativeZ * sin) * (1.0F - collapse);
			float y = Mth.lerp(collapse, originalY, 1.48F);
			float z = 0.5F + (relativeX * sin + relativeZ * cos) * (1.0F - collapse);
			// Size oscillates per star between about 0.07 and 0.12 and is enlarged by up to 2.4
			// times as ritual reaches 1.
			float twinkle = 0.070F + (0.5F + 0.5F * Mth.sin(time * (0.035F + i * 0.0007F) + i * 1.73F)) * (0.032F + i % 4 * 0.006F);
			twinkle *= 1.0F + ritual * 1.40F;
			starBurst(pose, vertices, x, y, z, twinkle, twinkle * 0.36F, time * 0.012F + i, chromaticColor(i * 0.137F, (int)(210.0F * fade * starReveal)));
		}
	}

	/**
	 * Draws seven thin tapered rays rising from y 0.72 around the fountain, on alternating radii
	 * of 0.34 and 0.50, with heights cycling through 2.15, 2.52 and 2.89. The squared sine keeps
	 * the flicker between 70 and 100 percent of the early fade. Reveal reaches 1 by progress 1 and
	 * is not used in the early return.
	 */
	private static void renderLightRays(PoseStack.Pose pose, VertexConsumer vertices, float time, int progress, float ritual) {
		float reveal = progressReveal(progress, 0.25F);
		float fade = earlyFade(ritual) * (0.70F + 0.30F * Mth.sin(time * 0.08F) * Mth.sin(time * 0.08F));
		if (fade <= 0.01F) {
			return;
		}
		for (int i = 0; i < 7; i++) {
			float angle = Mth.TWO_PI * i / 7.0F + time * 0.012F;
			float radius = 0.34F + (i % 2) * 0.16F;
			float x = 0.5F + Mth.cos(angle) * radius;
			float z = 0.5F + Mth.sin(angle) * radius;
			taperedPrism(
				pose,
				vertices,
				x,
				0.72F,
				z,
				0.026F,
				0.003F,
				2.15F + i % 3 * 0.37F,
				6,
				-angle,
				chromaticColor(i * 0.19F, (int)(62.0F * fade * reveal))
			);
		}
	}

	/**
	 * Shows a growing, pulsing star at the focus point while ritual goes from 0.42 to 0.88: a
	 * coloured burst plus a smaller counter-rotating pale burst. Both vanish under the explosion
	 * fade.
	 */
	private static void renderFocusStar(PoseStack.Pose pose, VertexConsumer vertices, float time, float ritual) {
		float gather = smoothStep(Mth.clamp((ritual - 0.42F) / 0.46F, 0.0F, 1.0F));
		float fade = explosionFade(ritual);
		if (gather <= 0.01F || fade <= 0.01F) {
			return;
		}
		float pulse = 0.19F + gather * 0.58F + Mth.sin(time * (0.18F + gather * 0.22F)) * (0.04F + gather * 0.08F);
		starBurst(pose, vertices, 0.5F, 1.48F, 0.5F, pulse, pulse * 0.28F, time * 0.035F, chromaticColor(0.12F, (int)(245.0F * fade)));
		starBurst(pose, vertices, 0.5F, 1.48F, 0.5F, pulse * 0.58F, pulse * 0.58F, -time * 0.11F, color(255, 244, 186, (int)(250.0F * fade)));
	}

	/**
	 * Builds a five-ring disk around the focus point that forms over ritual 0.035 to 0.275 and
	 * then shrinks from 5.35 to 0.42 in outer radius over ritual 0.48 to 0.91. Inner rings are
	 * thicker and more opaque, and alternate rings spin the other way at 0.72 speed.
	 */
	private static void renderAccretionDisk(PoseStack.Pose pose, VertexConsumer vertices, float time, float ritual) {
		float formation = smoothStep(Mth.clamp((ritual - 0.035F) / 0.240F, 0.0F, 1.0F));
		float collapse = smoothStep(Mth.clamp((ritual - 0.48F) / 0.43F, 0.0F, 1.0F));
		float fade = explosionFade(ritual);
		if (formation <= 0.01F || fade <= 0.01F) {
			return;
		}
		float outerRadius = Mth.lerp(collapse, 5.35F, 0.42F);
		float speed = 0.009F + ritual * ritual * 0.014F;
		int ringCount = 5;
		for (int i = 0; i < ringCount; i++) {
			// Dividing by ringCount - 1 spreads layers as 0, 0.25, 0.5, 0.75 and 1, so radii run
			// from 22 to 100 percent of the outer radius; ringCount must stay at least 2.
			float layer = (float)i / (ringCount - 1);
			float radius = outerRadius * (0.22F + layer * 0.78F);
			float thickness = (0.070F + (1.0F - layer) * 0.055F) * (1.0F - collapse * 0.22F);
			float wobble = Mth.sin(time * (0.013F + i * 0.001F) + i * 1.83F) * 0.025F * (1.0F - collapse);
			// Rings are stacked 0.055 apart around 1.48, and the gap narrows to 30 percent at full
			// collapse.
			float y = 1.480F + (i - 2) * 0.055F * (1.0F - collapse * 0.70F) + wobble;
			int alpha = (int)((125.0F + (1.0F - layer) * 85.0F) * formation * fade);
			haloRing(
				pose,
				vertices,
				0.5F,
				y,
				0.5F,
				radius,
				thickness,
				(i - 2) * 0.014F * (1.0F - collapse),
				(2 - i) * 0.011F * (1.0F - collapse),
				time * speed * (i % 2 == 0 ? 1.0F : -0.72F) + i * 0.37F,
				112,
				alpha,
				i * 0.145F
			);
		}
	}

	/**
	 * Winds fourteen spiral arms from about 6.3 to 8.8 blocks out down toward the focus point,
	 * forming over ritual 0.08 to 0.32. As collapse goes from ritual 0.38 to 0.91, the outer
	 * radius shrinks to 0.30 and the inner end widens slightly from 0.13 to 0.21.
	 */
	private static void renderMatterStreams(PoseStack.Pose pose, VertexConsumer vertices, float time, float ritual) {
		float formation = smoothStep(Mth.clamp((ritual - 0.080F) / 0.240F, 0.0F, 1.0F));
		float collapse = smoothStep(Mth.clamp((ritual - 0.38F) / 0.53F, 0.0F, 1.0F));
		float fade = explosionFade(ritual);
		if (formation <= 0.01F || fade <= 0.01F) {
			return;
		}
		float outerRadius = Mth.lerp(collapse, 8.80F, 0.30F);
		for (int arm = 0; arm < 14; arm++) {
			float seed = arm * 2.3999632F;
			// Arms whose index is a multiple of 3 turn the other way at 70 percent speed; the
			// ritual-squared term speeds up the whole swirl late in the ritual.
			float rotation = seed + time * (0.0040F + ritual * ritual * 0.011F) * (arm % 3 == 0 ? -0.70F : 1.0F);
			spiralRibbon(
				pose,
				vertices,
				0.5F,
				1.480F,
				0.5F,
				outerRadius * (0.72F + arm % 5 * 0.065F),
				0.130F + collapse * 0.080F,
				rotation,
				3.40F + arm % 4 * 0.42F,
				44,
				0.028F + arm % 3 * 0.009F,
				(int)((78.0F + arm % 4 * 19.0F) * formation * fade),
				arm * 0.091F,
				collapse
			);
		}
	}

	/**
	 * Draws a near-black sphere at the focus point with two tilted rings around it. It is born
	 * over ritual 0.20 to 0.50, swells under pressure from 0.52 to 0.90, and fades out between
	 * 0.93 and 0.985.
	 */
	private static void renderSingularity(PoseStack.Pose pose, VertexConsumer vertices, float time, float ritual) {
		float birth = smoothStep(Mth.clamp((ritual - 0.200F) / 0.300F, 0.0F, 1.0F));
		float pressure = smoothStep(Mth.clamp((ritual - 0.52F) / 0.38F, 0.0F, 1.0F));
		float fade = 1.0F - smoothStep(Mth.clamp((ritual - 0.930F) / 0.055F, 0.0F, 1.0F));
		if (birth <= 0.01F || fade <= 0.01F) {
			return;
		}
		// With birth and pressure both at 1 the radius is 0.44, wobbling by 0.018 at a rate that
		// rises with pressure.
		float radius = 0.110F + birth * 0.170F + pressure * 0.160F + Mth.sin(time * (0.09F + pressure * 0.16F)) * 0.018F;
		sphereShell(
			pose,
			vertices,
			0.5F,
			1.480F,
			0.5F,
			radius,
			9,
			18,
			color(0, 0, 2, (int)(245.0F * fade)),
			time * 0.004F
		);
		for (int i = 0; i < 2; i++) {
			haloRing(
				pose,
				vertices,
				0.5F,
				1.480F + (i == 0 ? -0.045F : 0.045F),
				0.5F,
				radius * (1.55F + i * 0.72F),
				0.055F + i * 0.018F,
				i == 0 ? -0.035F : 0.035F,
				i == 0 ? 0.025F : -0.025F,
				time * (0.0150F + pressure * 0.018F) * (i % 2 == 0 ? 1.0F : -1.0F),
				72,
				(int)((220.0F - i * 38.0F) * birth * fade),
				i * 0.38F
			);
		}
	}

	/**
	 * Produces the final flash once ritual passes 0.91: two nested glowing spheres, two crossed
	 * star bursts and a large colour disc, all centred on the focus point. The explosion and early
	 * fades have removed every other visible layer by ritual 1.0.
	 */
	private static void renderInfiniteLight(PoseStack.Pose pose, VertexConsumer vertices, float time, float ritual) {
		float ignition = smoothStep(Mth.clamp((ritual - 0.910F) / 0.090F, 0.0F, 1.0F));
		if (ignition <= 0.001F) {
			return;
		}
		float whiteout = smoothStep(Mth.clamp((ritual - 0.955F) / 0.045F, 0.0F, 1.0F));
		// Squaring ignition makes the start slow; at ritual 0.955 ignition is 0.5 and the radius
		// 2.285, and at ritual 1 it reaches 8.66.
		float radius = 0.160F + ignition * ignition * 8.50F;
		// Alpha starts at 42 and, once whiteout reaches 1, climbs to 134; the inner sphere goes
		// from 88 to 233.
		sphereShell(pose, vertices, 0.5F, 1.480F, 0.5F, radius, 10, 24, color(255, 246, 205, (int)(42.0F + whiteout * 92.0F)), -time * 0.008F);
		sphereShell(pose, vertices, 0.5F, 1.480F, 0.5F, radius * 0.58F, 9, 20, color(255, 255, 255, (int)(88.0F + whiteout * 145.0F)), time * 0.011F);
		starBurst(pose, vertices, 0.5F, 1.480F, 0.5F, 0.45F + ignition * 10.50F, 0.060F + ignition * 0.240F, time * 0.015F, color(255, 255, 255, (int)(235.0F * ignition)));
		starBurst(pose, vertices, 0.5F, 1.480F, 0.5F, 0.35F + ignition * 8.00F, 0.050F + ignition * 0.210F, time * 0.015F + Mth.HALF_PI, chromaticColor(0.12F, (int)(245.0F * ignition)));
		disc(pose, vertices, 0.5F, 1.480F, 0.5F, 0.30F + ignition * 11.50F, 96, (int)(150.0F * ignition), time * 0.007F, 0.08F);
	}

	/**
	 * Builds a flat disc as a fan of wedges: each quad repeats the centre as its first and last
	 * corner, so it fills one triangle. The rim colour cycles once through the palette around the
	 * disc, and the centre uses phase + 0.18.
	 */
	private static void disc(PoseStack.Pose pose, VertexConsumer vertices, float cx, float y, float cz, float radius, int segments, int alpha, float rotation, float colorPhase) {
		for (int i = 0; i < segments; i++) {
			float a0 = rotation + Mth.TWO_PI * i / segments;
			float a1 = rotation + Mth.TWO_PI * (i + 1) / segments;
			gradientQuad(
				pose,
				vertices,
				point(cx, y, cz),
				point(cx + Mth.cos(a0) * radius, y, cz + Mth.sin(a0) * radius),
				point(cx + Mth.cos(a1) * radius, y, cz + Mth.sin(a1) * radius),
				point(cx, y, cz),
				chromaticColor(colorPhase + 0.18F, alpha),
				chromaticColor(colorPhase + i / (float)segments, alpha),
				chromaticColor(colorPhase + (i + 1) / (float)segments, alpha),
				chromaticColor(colorPhase + 0.18F, alpha)
			);
		}
	}

	private static void xpDisc(PoseStack.Pose pose, VertexConsumer vertices, float cx, float y, float cz, float radius, int segments, int alpha, float rotation, float colorPhase) {
		for (int i = 0; i < segments; i++) {
			float a0 = rotation + Mth.TWO_PI * i / segments;
			float a1 = rotation + Mth.TWO_PI * (i + 1) / segments;
			gradientQuad(
				pose,
				vertices,
				point(cx, y, cz),
				point(cx + Mth.cos(a0) * radius, y, cz + Mth.sin(a0) * radius),
				point(cx + Mth.cos(a1) * radius, y, cz + Mth.sin(a1) * radius),
				point(cx, y, cz),
				xpColor(colorPhase + 0.12F, alpha + 22),
				xpColor(colorPhase + i / (float)segments * 0.34F, alpha),
				xpColor(colorPhase + (i + 1) / (float)segments * 0.34F, alpha),
				xpColor(colorPhase + 0.12F, alpha + 22)
			);
		}
	}

	/**
	 * Emits only the side walls of a regular prism, with no caps. Colour varies around the sides
	 * and is offset by 0.46 in palette phase from bottom to top, giving a vertical gradient.
	 */
	private static void prism(PoseStack.Pose pose, VertexConsumer vertices, float cx, float y, float cz, float radius, float height, int sides, float rotation, int alpha, float colorPhase) {
		for (int i = 0; i < sides; i++) {
			float a0 = rotation + Mth.TWO_PI * i / sides;
			float a1 = rotation + Mth.TWO_PI * (i + 1) / sides;
			gradientQuad(
				pose,
				vertices,
				point(cx + Mth.cos(a0) * radius, y, cz + Mth.sin(a0) * radius),
				point(cx + Mth.cos(a1) * radius, y, cz + Mth.sin(a1) * radius),
				point(cx + Mth.cos(a1) * radius, y + height, cz + Mth.sin(a1) * radius),
				point(cx + Mth.cos(a0) * radius, y + height, cz + Mth.sin(a0) * radius),
				chromaticColor(colorPhase + i / (float)sides, alpha),
				chromaticColor(colorPhase + (i + 1) / (float)sides, alpha),
				chromaticColor(colorPhase + (i + 1) / (float)sides + 0.46F, alpha),
				chromaticColor(colorPhase + i / (float)sides + 0.46F, alpha)
			);
		}
	}

	/**
	 * Emits the sides of a frustum in one flat colour; a top radius near zero, as the callers
	 * pass, makes it a pointed cone.
	 */
	private static void taperedPrism(PoseStack.Pose pose, VertexConsumer vertices, float cx, float y, float cz, float bottomRadius, float topRadius, float height, int sides, float rotation, int color) {
		for (int i = 0; i < sides; i++) {
			float a0 = rotation + Mth.TWO_PI * i / sides;
			float a1 = rotation + Mth.TWO_PI * (i + 1) / sides;
			quad(
				pose,
				vertices,
				point(cx + Mth.cos(a0) * bottomRadius, y, cz + Mth.sin(a0) * bottomRadius),
				point(cx + Mth.cos(a1) * bottomRadius, y, cz + Mth.sin(a1) * bottomRadius),
				point(cx + Mth.cos(a1) * topRadius, y + height, cz + Mth.sin(a1) * topRadius),
				point(cx + Mth.cos(a0) * topRadius, y + height, cz + Mth.sin(a0) * topRadius),
				color
			);
		}
	}

	private static void ribbonRing(PoseStack.Pose pose, VertexConsumer vertices, float cx, float cy, float cz, float radius, float thickness, float tilt, float rotation, int segments, int alpha, float colorPhase) {
		for (int i = 0; i < segments; i++) {
			float a0 = rotation + Mth.TWO_PI * i / segments;
			float a1 = rotation + Mth.TWO_PI * (i + 1) / segments;
			float y0 = cy + Mth.sin(a0 * 2.0F) * tilt;
			float y1 = cy + Mth.sin(a1 * 2.0F) * tilt;
			int color0 = chromaticColor(colorPhase + i / (float)segments, alpha);
			int color1 = chromaticColor(colorPhase + (i + 1) / (float)segments, alpha);
			gradientQuad(
				pose,
				vertices,
				point(cx + Mth.cos(a0) * (radius - thickness), y0, cz + Mth.sin(a0) * (radius - thickness)),
				point(cx + Mth.cos(a1) * (radius - thickness), y1, cz + Mth.sin(a1) * (radius - thickness)),
				point(cx + Mth.cos(a1) * (radius + thickness), y1, cz + Mth.sin(a1) * (radius + thickness)),
				point(cx + Mth.cos(a0) * (radius + thickness), y0, cz + Mth.sin(a0) * (radius + thickness)),
				color0,
				color1,
				color1,
				color0
			);
		}
	}

	/**
	 * Builds a flat band from radius - thickness to radius + thickness, then tilts each corner
	 * through tiltedRingPoint. Corner colours step through the full palette once around the ring,
	 * and both corners at a given angle share a colour, so colour changes only along the ring.
	 */
	private static void haloRing(PoseStack.Pose pose, VertexConsumer vertices, float cx, float cy, float cz, float radius, float thickness, float tiltX, float tiltZ, float rotation, int segments, int alpha, float colorPhase) {
		for (int i = 0; i < segments; i++) {
			float a0 = rotation + Mth.TWO_PI * i / segments;
			float a1 = rotation + Mth.TWO_PI * (i + 1) / segments;
			float[] inner0 = tiltedRingPoint(cx, cy, cz, radius - thickness, a0, tiltX, tiltZ);
			float[] inner1 = tiltedRingPoint(cx, cy, cz, radius - thickness, a1, tiltX, tiltZ);
			float[] outer1 = tiltedRingPoint(cx, cy, cz, radius + thickness, a1, tiltX, tiltZ);
			float[] outer0 = tiltedRingPoint(cx, cy, cz, radius + thickness, a0, tiltX, tiltZ);
			int color0 = chromaticColor(colorPhase + i / (float)segments, alpha);
			int color1 = chromaticColor(colorPhase + (i + 1) / (float)segments, alpha);
			gradientQuad(pose, vertices, inner0, inner1, outer1, outer0, color0, color1, color1, color0);
		}
	}

	/**
	 * Builds a wavy sheet following an arc around (cx, cz): one column of quads for each segment
	 * along the arc, each cut into four vertical bands. Every corner is passed through
	 * blackHolePoint with the same seed, so the whole curtain is dragged into the focus point as
	 * the ritual advances.
	 */
	private static void auroraCurtain(PoseStack.Pose pose, VertexConsumer vertices, float cx, float baseY, float cz, float radius, float centerAngle, float span, float height, int segments, float time, int seed, float ritual, int alpha) {
		int verticalBands = 4;
		for (int segment = 0; segment < segments; segment++) {
			float along0 = segment / (float)segments;
			float along1 = (segment + 1) / (float)segments;
			float angle0 = centerAngle + (along0 - 0.5F) * span;
			float angle1 = centerAngle + (along1 - 0.5F) * span;
			// Zero at both ends and 1 at the middle of the arc; it shapes both the height and the
			// alpha, so curtains taper to nothing at their edges.
			float edgeFade0 = Mth.sin(along0 * Mth.PI);
			float edgeFade1 = Mth.sin(along1 * Mth.PI);
			// The wave has two cycles along the arc and the ripple five; the seed shifts their
			// phase so neighbouring curtains differ.
			float wave0 = Mth.sin(along0 * Mth.TWO_PI * 2.0F + time * 0.018F + seed * 1.7F);
			float wave1 = Mth.sin(along1 * Mth.TWO_PI * 2.0F + time * 0.018F + seed * 1.7F);
			float ripple0 = Mth.sin(along0 * Mth.TWO_PI * 5.0F - time * 0.011F + seed) * 0.08F;
			float ripple1 = Mth.sin(along1 * Mth.TWO_PI * 5.0F - time * 0.011F + seed) * 0.08F;

			for (int band = 0; band < verticalBands; band++) {
				float vertical0 = band / (float)verticalBands;
				float vertical1 = (band + 1) / (float)verticalBands;
				// Sideways drift grows from 0.08 at the base to 0.30 at the top, so curtains sway
				// more at their upper edge.
				float drift0 = wave0 * (0.08F + vertical0 * 0.22F);
				float drift1 = wave1 * (0.08F + vertical0 * 0.22F);
				float nextDrift0 = wave0 * (0.08F + vertical1 * 0.22F);
				float nextDrift1 = wave1 * (0.08F + vertical1 * 0.22F);
				float radius00 = radius + ripple0 + drift0;
				float radius10 = radius + ripple1 + drift1;
				float radius11 = radius + ripple1 + nextDrift1;
				float radius01 = radius + ripple0 + nextDrift0;
				// Where edgeFade is 0 the sag is 0.16·height, and the height term vanishes, so at
				// the arc's ends y falls below baseY as vertical rises, drooping the curtain
				// edges.
				float sag0 = (1.0F - edgeFade0) * height * 0.16F;
				float sag1 = (1.0F - edgeFade1) * height * 0.16F;
				float y00 = baseY + height * vertical0 * edgeFade0 - sag0 * vertical0;
				float y10 = baseY + height * vertical0 * edgeFade1 - sag1 * vertical0;
				float y11 = baseY + height * vertical1 * edgeFade1 - sag1 * vertical1;
				float y01 = baseY + height * vertical1 * edgeFade0 - sag0 * vertical1;
				float verticalFade0 = Mth.sin(vertical0 * Mth.PI);
				float verticalFade1 = Mth.sin(vertical1 * Mth.PI);
				// The vertical factor is 0.18 at the bottom and top rows and 1.0 at mid-height;
				// for example a corner at vertical 0.5 in the arc middle keeps the full alpha.
				int alpha00 = (int)(alpha * edgeFade0 * (0.18F + verticalFade0 * 0.82F));
				int alpha10 = (int)(alpha * edgeFade1 * (0.18F + verticalFade0 * 0.82F));
				int alpha11 = (int)(alpha * edgeFade1 * (0.18F + verticalFade1 * 0.82F));
				int alpha01 = (int)(alpha * edgeFade0 * (0.18F + verticalFade1 * 0.82F));
				float phase0 = seed * 0.117F + along0 * 0.46F + vertical0 * 0.18F;
				float phase1 = seed * 0.117F + along1 * 0.46F + vertical0 * 0.18F;
				float phase2 = seed * 0.117F + along1 * 0.46F + vertical1 * 0.18F;
				float phase3 = seed * 0.117F + along0 * 0.46F + vertical1 * 0.18F;
				gradientDoubleSidedQuad(
					pose,
					vertices,
					blackHolePoint(point(cx + Mth.cos(angle0) * radius00, y00, cz + Mth.sin(angle0) * radius00), ritual, time, seed),
					blackHolePoint(point(cx + Mth.cos(angle1) * radius10, y10, cz + Mth.sin(angle1) * radius10), ritual, time, seed),
					blackHolePoint(point(cx + Mth.cos(angle1) * radius11, y11, cz + Mth.sin(angle1) * radius11), ritual, time, seed),
					blackHolePoint(point(cx + Mth.cos(angle0) * radius01, y01, cz + Mth.sin(angle0) * radius01), ritual, time, seed),
					chromaticColor(phase0, alpha00),
					chromaticColor(phase1, alpha10),
					chromaticColor(phase2, alpha11),
					chromaticColor(phase3, alpha01)
				);
			}
		}
	}

	private static void streamArc(PoseStack.Pose pose, VertexConsumer vertices, float[] start, float[] end, float lift, int segments, float thickness, int alpha, float colorPhase) {
		float dx = end[0] - start[0];
		float dz = end[2] - start[2];
		float horizontalLength = Mth.sqrt(dx * dx + dz * dz);
		float normalX = horizontalLength < 0.0001F ? thickness : -dz / horizontalLength * thickness;
		float normalZ = horizontalLength < 0.0001F ? 0.0F : dx / horizontalLength * thickness;
		for (int i = 0; i < segments; i++) {
			float t0 = i / (float)segments;
			float t1 = (i + 1) / (float)segments;
			float[] p0 = arcPoint(start, end, lift, t0);
			float[] p1 = arcPoint(start, end, lift, t1);
			int color0 = xpColor(colorPhase + t0 * 0.18F, alpha);
			int color1 = xpColor(colorPhase + t1 * 0.18F, alpha);
			gradientDoubleSidedQuad(
				pose,
				vertices,
				point(p0[0] - normalX, p0[1], p0[2] - normalZ),
				point(p1[0] - normalX, p1[1], p1[2] - normalZ),
				point(p1[0] + normalX, p1[1], p1[2] + normalZ),
				point(p0[0] + normalX, p0[1], p0[2] + normalZ),
				color0,
				color1,
				color1,
				color0
			);
			gradientDoubleSidedQuad(
				pose,
				vertices,
				point(p0[0], p0[1] - thickness, p0[2]),
				point(p1[0], p1[1] - thickness, p1[2]),
				point(p1[0], p1[1] + thickness, p1[2]),
				point(p0[0], p0[1] + thickness, p0[2]),
				color0,
				color1,
				color1,
				color0
			);
		}
	}

	private static float[] arcPoint(float[] start, float[] end, float lift, float t) {
		float arc = 4.0F * t * (1.0F - t) * lift;
		return point(
			Mth.lerp(t, start[0], end[0]),
			Mth.lerp(t, start[1], end[1]) + arc,
			Mth.lerp(t, start[2], end[2])
		);
	}

	/**
	 * Lays a ribbon along a spiral from outerRadius to innerRadius over the given number of turns,
	 * with smoothStep easing on the radius. Its vertical wobble shrinks toward the inner end and
	 * under collapse, and alpha rises from 28 percent at the outer end to full at the inner end.
	 */
	private static void spiralRibbon(PoseStack.Pose pose, VertexConsumer vertices, float cx, float cy, float cz, float outerRadius, float innerRadius, float rotation, float turns, int segments, float thickness, int alpha, float colorPhase, float collapse) {
		for (int i = 0; i < segments; i++) {
			float t0 = i / (float)segments;
			float t1 = (i + 1) / (float)segments;
			float eased0 = smoothStep(t0);
			float eased1 = smoothStep(t1);
			float radius0 = Mth.lerp(eased0, outerRadius, innerRadius);
			float radius1 = Mth.lerp(eased1, outerRadius, innerRadius);
			float angle0 = rotation + t0 * Mth.TWO_PI * turns;
			float angle1 = rotation + t1 * Mth.TWO_PI * turns;
			float y0 = cy + Mth.sin(angle0 * 0.73F + t0 * 9.0F) * 0.42F * (1.0F - eased0) * (1.0F - collapse * 0.82F);
			float y1 = cy + Mth.sin(angle1 * 0.73F + t1 * 9.0F) * 0.42F * (1.0F - eased1) * (1.0F - collapse * 0.82F);
			// Offsets each edge along (-sin, cos) of the angle, which is perpendicular to the
			// radial direction, so the ribbon's width lies across the spiral path.
			float normalX0 = -Mth.sin(angle0) * thickness;
			float normalZ0 = Mth.cos(angle0) * thickness;
			float normalX1 = -Mth.sin(angle1) * thickness;
			float normalZ1 = Mth.cos(angle1) * thickness;
			int color0 = chromaticColor(colorPhase + t0 * 0.72F, (int)(alpha * (0.28F + eased0 * 0.72F)));
			int color1 = chromaticColor(colorPhase + t1 * 0.72F, (int)(alpha * (0.28F + eased1 * 0.72F)));
			gradientDoubleSidedQuad(
				pose,
				vertices,
				point(cx + Mth.cos(angle0) * radius0 - normalX0, y0, cz + Mth.sin(angle0) * radius0 - normalZ0),
				point(cx + Mth.cos(angle1) * radius1 - normalX1, y1, cz + Mth.sin(angle1) * radius1 - normalZ1),
				point(cx + Mth.cos(angle1) * radius1 + normalX1, y1, cz + Mth.sin(angle1) * radius1 + normalZ1),
				point(cx + Mth.cos(angle0) * radius0 + normalX0, y0, cz + Mth.sin(angle0) * radius0 + normalZ0),
				color0,
				color1,
				color1,
				color0
			);
		}
	}

	/**
	 * Covers a full sphere in one colour, with latitude running from -π/2 at the bottom pole to
	 * π/2 at the top pole; rotation spins the longitude seams.
	 */
	private static void sphereShell(PoseStack.Pose pose, VertexConsumer vertices, float cx, float cy, float cz, float radius, int latitudes, int longitudes, int color, float rotation) {
		for (int lat = 0; lat < latitudes; lat++) {
			float theta0 = -Mth.HALF_PI + (Mth.PI * lat / latitudes);
			float theta1 = -Mth.HALF_PI + (Mth.PI * (lat + 1) / latitudes);
			for (int lon = 0; lon < longitudes; lon++) {
				float phi0 = rotation + (Mth.TWO_PI * lon / longitudes);
				float phi1 = rotation + (Mth.TWO_PI * (lon + 1) / longitudes);
				gradientDoubleSidedQuad(
					pose,
					vertices,
					spherePoint(cx, cy, cz, radius, theta0, phi0),
					spherePoint(cx, cy, cz, radius, theta0, phi1),
					spherePoint(cx, cy, cz, radius, theta1, phi1),
					spherePoint(cx, cy, cz, radius, theta1, phi0),
					color,
					color,
					color,
					color
				);
			}
		}
	}

	/**
	 * Theta is measured from the equator: cos(theta) gives the horizontal radius and sin(theta)
	 * the height, so theta = π/2 is the top pole.
	 */
	private static float[] spherePoint(float cx, float cy, float cz, float radius, float theta, float phi) {
		float horizontal = Mth.cos(theta) * radius;
		return point(
			cx + Mth.cos(phi) * horizontal,
			cy + Mth.sin(theta) * radius,
			cz + Mth.sin(phi) * horizontal
		);
	}

	/**
	 * Starts from a point on a flat circle in the XZ plane, rotates it about the X axis by tiltX,
	 * then about the Z axis by tiltZ, and finally adds the centre. With both tilts 0 the result is
	 * a level circle at height cy.
	 */
	private static float[] tiltedRingPoint(float cx, float cy, float cz, float radius, float angle, float tiltX, float tiltZ) {
		float x = Mth.cos(angle) * radius;
		float z = Mth.sin(angle) * radius;
		float yAfterX = -z * Mth.sin(tiltX);
		float zAfterX = z * Mth.cos(tiltX);
		float xAfterZ = x * Mth.cos(tiltZ) - yAfterX * Mth.sin(tiltZ);
		float yAfterZ = x * Mth.sin(tiltZ) + yAfterX * Mth.cos(tiltZ);
		return point(cx + xAfterZ, cy + yAfterZ, cz + zAfterX);
	}

	/**
	 * Builds three flat diamonds through one point. The first lies in the XY plane and is turned
	 * by rotation; at rotation 0 its long axis is vertical. The other two are fixed: a vertical
	 * diamond in the YZ plane and a horizontal one in the XY plane.
	 */
	private static void starBurst(PoseStack.Pose pose, VertexConsumer vertices, float x, float y, float z, float longRadius, float shortRadius, float rotation, int color) {
		float c = Mth.cos(rotation);
		float s = Mth.sin(rotation);
		float[] top = point(x - s * longRadius, y + c * longRadius, z);
		float[] right = point(x + c * shortRadius, y + s * shortRadius, z);
		float[] bottom = point(x + s * longRadius, y - c * longRadius, z);
		float[] left = point(x - c * shortRadius, y - s * shortRadius, z);
		doubleSidedQuad(pose, vertices, top, right, bottom, left, color);
		doubleSidedQuad(pose, vertices, point(x, y + longRadius, z), point(x, y, z + shortRadius), point(x, y - longRadius, z), point(x, y, z - shortRadius), color);
		doubleSidedQuad(pose, vertices, point(x - longRadius, y, z), point(x, y + shortRadius, z), point(x + longRadius, y, z), point(x, y - shortRadius, z), color);
	}

	/**
	 * Places a point on the dome (height from cos(theta), base at y 0.04). It then rotates the
	 * point about the vertical axis through x = z = 0.5 and scales its offset from (0.5, 1.48,
	 * 0.5) by 1 - collapse. Wider points twist more, and the time term only adds spin once
	 * collapse is above 0.
	 */
	private static float[] domePoint(float theta, float phi, float radius, float collapse, float time) {
		float scale = 1.0F - collapse;
		float horizontal = Mth.sin(theta) * radius;
		float originalX = 0.5F + Mth.cos(phi) * horizontal;
		float originalY = 0.040F + Mth.cos(theta) * radius;
		float originalZ = 0.5F + Mth.sin(phi) * horizontal;
		float relativeX = originalX - 0.5F;
		float relativeZ = originalZ - 0.5F;
		float spiral = collapse * (4.20F + horizontal * 0.62F) + time * collapse * collapse * 0.015F;
		float cos = Mth.cos(spiral);
		float sin = Mth.sin(spiral);
		return point(
			0.5F + (relativeX * cos - relativeZ * sin) * scale,
			1.480F + (originalY - 1.480F) * scale,
			0.5F + (relativeX * sin + relativeZ * cos) * scale
		);
	}

	/**
	 * Leaves points untouched until the pull is noticeable, returning the same array instead of a
	 * new one. Otherwise the point is spun about the vertical axis through the centre by an angle
	 * that grows with distance, shrunk to 1.5 percent of its offset at full pull, and blended in
	 * height toward 1.48. The low two bits of the seed choose one of four drift speeds.
	 */
	private static float[] blackHolePoint(float[] original, float ritual, float time, int seed) {
		float pull = blackHolePull(ritual);
		if (pull <= 0.0001F) {
			return original;
		}
		float relativeX = original[0] - 0.5F;
		float relativeZ = original[2] - 0.5F;
		float distance = Mth.sqrt(relativeX * relativeX + relativeZ * relativeZ);
		float slowDrift = Mth.sin(time * (0.0012F + (seed & 3) * 0.00008F) + seed * 0.37F) * 0.090F;
		float spiral = pull * (2.35F + distance * 0.22F + slowDrift);
		float cos = Mth.cos(spiral);
		float sin = Mth.sin(spiral);
		float scale = 1.0F - pull * 0.985F;
		return point(
			0.5F + (relativeX * cos - relativeZ * sin) * scale,
			Mth.lerp(pull, original[1], 1.480F),
			0.5F + (relativeX * sin + relativeZ * cos) * scale
		);
	}

	private static float[] point(float x, float y, float z) {
		return new float[] { x, y, z };
	}

	/**
	 * Emits four vertices in the given order, with UV corners 0,0 / 1,0 / 1,1 / 0,1. Callers list
	 * corners around the perimeter, and repeat a corner when they need a triangle.
	 */
	private static void quad(PoseStack.Pose pose, VertexConsumer vertices, float[] a, float[] b, float[] c, float[] d, int color) {
		vertex(pose, vertices, a, color, 0.0F, 0.0F);
		vertex(pose, vertices, b, color, 1.0F, 0.0F);
		vertex(pose, vertices, c, color, 1.0F, 1.0F);
		vertex(pose, vertices, d, color, 0.0F, 1.0F);
	}

	private static void gradientQuad(PoseStack.Pose pose, VertexConsumer vertices, float[] a, float[] b, float[] c, float[] d, int colorA, int colorB, int colorC, int colorD) {
		vertex(pose, vertices, a, colorA, 0.0F, 0.0F);
		vertex(pose, vertices, b, colorB, 1.0F, 0.0F);
		vertex(pose, vertices, c, colorC, 1.0F, 1.0F);
		vertex(pose, vertices, d, colorD, 0.0F, 1.0F);
	}

	private static void gradientDoubleSidedQuad(PoseStack.Pose pose, VertexConsumer vertices, float[] a, float[] b, float[] c, float[] d, int colorA, int colorB, int colorC, int colorD) {
		gradientQuad(pose, vertices, a, b, c, d, colorA, colorB, colorC, colorD);
	}

	private static void doubleSidedQuad(PoseStack.Pose pose, VertexConsumer vertices, float[] a, float[] b, float[] c, float[] d, int color) {
		quad(pose, vertices, a, b, c, d, color);
	}

	/**
	 * Every vertex gets the same full light, no overlay and an upward normal, so shading never
	 * depends on the surface's orientation.
	 */
	private static void vertex(PoseStack.Pose pose, VertexConsumer vertices, float[] point, int color, float u, float v) {
		vertices.addVertex(pose, point[0], point[1], point[2])
			.setColor(color)
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(FULL_BRIGHT)
			.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}

	/**
	 * Packs the channels as alpha, red, green, blue from high byte to low; each channel must stay
	 * within 0..255, or it spills into its neighbour. Alpha above 127 makes the int negative,
	 * which is expected.
	 */
	private static int color(int red, int green, int blue, int alpha) {
		return alpha << 24 | red << 16 | green << 8 | blue;
	}

	/**
	 * Cycles through a six-colour palette, blending neighbours with smoothStep and wrapping from
	 * the last back to the first. For example phase 1.25 wraps to 0.25 and scales to 1.5, which
	 * blends entries 1 and 2 equally into about (220, 37, 220). Negative phases wrap as well: -0.1
	 * becomes 0.9. Alpha is clamped to 0..255.
	 */
	private static int chromaticColor(float phase, int alpha) {
		int[][] palette = {
			{ 255, 80, 246 },
			{ 234, 46, 234 },
			{ 206, 29, 206 },
			{ 255, 102, 125 },
			{ 252, 161, 64 },
			{ 255, 215, 0 }
		};
		float wrapped = phase - Mth.floor(phase);
		float scaled = wrapped * palette.length;
		// The modulo keeps the index in range if float rounding makes the scaled value exactly 6.
		int index = Mth.floor(scaled) % palette.length;
		int next = (index + 1) % palette.length;
		float blend = smoothStep(scaled - Mth.floor(scaled));
		return color(
			(int)Mth.lerp(blend, palette[index][0], palette[next][0]),
			(int)Mth.lerp(blend, palette[index][1], palette[next][1]),
			(int)Mth.lerp(blend, palette[index][2], palette[next][2]),
			Mth.clamp(alpha, 0, 255)
		);
	}

	private static int xpColor(float phase, int alpha) {
		int[][] palette = {
			{ 45, 132, 24 },
			{ 73, 196, 34 },
			{ 151, 234, 43 },
			{ 224, 255, 92 },
			{ 255, 246, 122 },
			{ 111, 219, 38 }
		};
		float wrapped = phase - Mth.floor(phase);
		float scaled = wrapped * palette.length;
		int index = Mth.floor(scaled) % palette.length;
		int next = (index + 1) % palette.length;
		float blend = smoothStep(scaled - Mth.floor(scaled));
		return color(
			(int)Mth.lerp(blend, palette[index][0], palette[next][0]),
			(int)Mth.lerp(blend, palette[index][1], palette[next][1]),
			(int)Mth.lerp(blend, palette[index][2], palette[next][2]),
			Mth.clamp(alpha, 0, 255)
		);
	}

	/**
	 * Cubic ease 3v² - 2v³, mapping 0, 0.5 and 1 to themselves with zero slope at both ends;
	 * callers clamp the input to 0..1 first.
	 */
	private static float smoothStep(float value) {
		return value * value * (3.0F - 2.0F * value);
	}

	/**
	 * Ramps from 0 at progress = threshold - 0.45 to 1 at threshold + 0.70; for example threshold
	 * 1.35 at progress 2 gives (0.65 + 0.45) / 1.15 ≈ 0.957 and a reveal of about 0.99.
	 */
	private static float progressReveal(int progress, float threshold) {
		return smoothStep(Mth.clamp((progress - threshold + 0.45F) / 1.15F, 0.0F, 1.0F));
	}

	/**
	 * Uses the same curve as the pull, so the dome, column and stars collapse in step with the
	 * points moved by blackHolePoint.
	 */
	private static float focusCollapse(float ritual) {
		return blackHolePull(ritual);
	}

	/**
	 * Zero up to ritual 0.12 and 1 from ritual 0.90; ritual 0.51 gives exactly 0.5.
	 */
	private static float blackHolePull(float ritual) {
		return smoothStep(Mth.clamp((ritual - 0.120F) / 0.780F, 0.0F, 1.0F));
	}

	/**
	 * Stays at 1 until ritual 0.68 and reaches 0 at 0.90; the column, crown and rays use it.
	 */
	private static float earlyFade(float ritual) {
		return 1.0F - smoothStep(Mth.clamp((ritual - 0.680F) / 0.220F, 0.0F, 1.0F));
	}

	/**
	 * Stays at 1 until ritual 0.84 and reaches 0 at ritual 1.0, so at the ritual's end only the
	 * final light layer is still drawn with visible alpha.
	 */
	private static float explosionFade(float ritual) {
		return 1.0F - smoothStep(Mth.clamp((ritual - 0.840F) / 0.160F, 0.0F, 1.0F));
	}
}
