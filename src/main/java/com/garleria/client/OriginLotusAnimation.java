/*
 * Builds a procedural lotus-and-energy effect out of colored quads written straight into a
 * VertexConsumer. Geometry is recomputed from the time value t on every call, and no state is kept
 * between calls. render turns rune and evolution counters into power and bloom levels, then layers
 * heart rings, ground strands, stem, petals, rays, shockwaves and filaments. renderWorldArms
 * separately draws arms reaching toward per-arm exit points. Shapes go through ribbon or ring into
 * quad and vertex, which shifts every point by (0.5, 2, 0.5) and writes full-bright colors built
 * by color, energyColor and argb.
 */
package com.garleria.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.util.Mth;

final class OriginLotusAnimation {
	/**
	 * Scale from design units to block units, applied by stem, lotus, rays and shockwaves; for
	 * example the stem base at -265 becomes -19.875 blocks.
	 */
	private static final float S = 0.075F;
	private OriginLotusAnimation() {}

	static void render(VertexConsumer c, PoseStack.Pose pose, float t, int runes, float finaleTicks, boolean awakened, float awakenAge,
	                   int targetRuneMask, int lastRune, float evolutionAge, float[][] islandTopY, float[] islandExitWorldToLocalX,
	                   float[] islandExitWorldToLocalZ) {
		// The number of set bits in the mask is the rune count that evolution grows toward.
		int target = Integer.bitCount(targetRuneMask);
		// Evolution stays at 0 until age 42 and then eases to 1 by age 122; at age 82 the clamp
		// gives 0.5 and smooth(0.5) is 0.5. With no evolution running or an empty mask it is fixed
		// at 1.
		float evolution = evolutionAge <= 0F || target <= 0 ? 1F : smooth(Mth.clamp((evolutionAge - 42F) / 80F, 0F, 1F));
		// Steps power from the previous rune count to the new one in fifths. With three target
		// bits and evolution 0.5 this gives lerp(0.5, 0.4, 0.6) = 0.5.
		float evoPower = Mth.lerp(evolution, Math.max(0, target - 1) / 5F, target / 5F);
		float stage = evolutionAge > 0F ? evoPower : Mth.clamp(runes / 5F, 0F, 1F);
		// A single sine hump over the 42 to 122 age window, peaking at 1 halfway through, which
		// briefly boosts the layers below.
		float evoPulse = evolutionAge > 42F && evolutionAge < 122F ? Mth.sin(evolution * Mth.PI) : 0F;
		// Continuing the example, 0.5 + 1 × 0.055 gives a live power of 0.555, and the stage bloom
		// below becomes 0.31 + 0.11 = 0.42.
		float livePower = Mth.clamp(stage + evoPulse * 0.055F, 0F, 1F);
		float stageBloom = Mth.clamp(stage * 0.62F + evoPulse * 0.11F, 0F, 1F);
		// Over 120 finale ticks the bloom eases from the stage value to a full 1.
		float finalBloom = finaleTicks > 0F ? Mth.lerp(smooth(Mth.clamp(finaleTicks / 120F, 0F, 1F)), stageBloom, 1F) : stageBloom;
		float lifeProgress = awakened ? smooth(Mth.clamp(awakenAge / 180F, 0F, 1F)) : 0F;
		// Before awakening only a faint heart is drawn, at strength 0.10; every later layer is
		// skipped.
		if (!awakened) {
			dormantHeart(c, pose, t, 0.10F);
			return;
		}

		dormantHeart(c, pose, t, 0.10F + lifeProgress * 0.90F);
		groundEnergy(c, pose, t, targetRuneMask, lastRune, evolutionAge, islandTopY);
		// The stem keeps at least 42% of the awakening progress, so it appears while it grows even
		// when rune power is still low.
		stem(c, pose, t, Math.max(livePower, lifeProgress * 0.42F));
		lotus(c, pose, t, livePower, finalBloom);
		rays(c, pose, t, Mth.clamp(livePower + evoPulse * 0.12F, 0F, 1F));
		shockwaves(c, pose, t, Mth.clamp(livePower + evoPulse * 0.28F, 0F, 1F));
		celestialFilaments(c, pose, t, Math.max(lifeProgress * 0.45F, Mth.clamp(livePower + evoPulse * 0.16F, 0F, 1F)));
	}

	/** Draws only the arms reaching out toward their targets. */
	static void renderWorldArms(VertexConsumer c, PoseStack.Pose pose, float t, int targetRuneMask,
	                            int lastRune, float evolutionAge, float[] exitWorldToLocalX,
	                            float[] exitWorldToLocalZ) {
		// At power 1 every arm's sequential reveal term is 1, so visibility comes only from the
		// mask and lastRune checks inside arms.
		arms(c, pose, t, 1F, targetRuneMask, lastRune, evolutionAge, exitWorldToLocalX,
			exitWorldToLocalZ);
	}

	/**
	 * Three vines spiral seven full turns upward from -265 to +5 design units, each split into 36
	 * segments. The radius widens from 8 to 23 with a sine wobble.
	 */
	private static void stem(VertexConsumer c, PoseStack.Pose p, float t, float power) {
		for (int vine = 0; vine < 3; vine++) {
			for (int i = 0; i < 36; i++) {
				float progress0 = i / 36F, progress1 = (i + 1) / 36F;
				float y0 = (-265F + progress0 * 270F) * S, y1 = (-265F + progress1 * 270F) * S;
				float r0 = (8F + progress0 * 15F + Mth.sin(progress0 * 19F + t * 0.03F) * 1.6F) * S;
				float r1 = (8F + progress1 * 15F + Mth.sin(progress1 * 19F + t * 0.03F) * 1.6F) * S;
				float phase = Mth.TWO_PI * vine / 3.0F + t * (0.018F + vine * 0.002F);
				float a0 = phase + progress0 * Mth.TWO_PI * 7.0F;
				float a1 = phase + progress1 * Mth.TWO_PI * 7.0F;
				// A bright band runs up each vine and wraps from top back to bottom. The wrapped
				// distance keeps the band continuous across that seam.
				float travel = (t * 0.016F + vine * 0.19F) % 1F;
				float wrapped = Math.min(Math.abs(progress0 - travel), 1F - Math.abs(progress0 - travel));
				// Alpha runs from 45 away from the band to 190 at its center, then is scaled by
				// power.
				int alpha = (int) ((45 + Mth.clamp(1F - wrapped / 0.085F, 0F, 1F) * 145) * power);
				ribbon(c, p, Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0, Mth.cos(a1) * r1, y1,
					Mth.sin(a1) * r1, 0.060000002F, color(vine % 3, progress0, vine, t, alpha));
			}
		}
	}

	/**
	 * Three petal rows of 14, 10 and 7 petals each; the inner rows are shorter, sit higher and
	 * curl more. Each petal has 8 segments along its length u.
	 */
	private static void lotus(VertexConsumer c, PoseStack.Pose p, float t, float power, float bloom) {
		int[] rows = {14, 10, 7}; float[] length = {168F, 118F, 74F}, lift = {24F, 48F, 72F}, curl = {76F, 132F, 196F};
		float[] curlAt = {0.58F, 0.50F, 0.42F}, base = {13F, -2F, 2F}, width = {17F, 13.5F, 10F};
		// Petals scale from 70% size at zero power to 108% at full power.
		float growth = 0.70F + power * 0.38F;
		for (int row = 0; row < 3; row++) {
			// Rows open in turn: row 0 over power 0 to 1/3, row 1 over 1/3 to 2/3, row 2 over 2/3
			// to 1. Since later rows can only be smaller, returning on the first empty row skips
			// nothing that would be visible.
			float rowProgress = smooth(Mth.clamp(power * 3F - row, 0F, 1F)); if (rowProgress <= 0F) return;
			for (int petal = 0; petal < rows[row]; petal++) {
				float a = Mth.TWO_PI * petal / rows[row] + row * 0.17F + Mth.sin(t * 0.006F + petal * 0.7F) * 0.025F;
				float fold = Mth.sin(t * 0.018F + petal * 1.31F + row) * 0.08F;
				for (int i = 0; i < 8; i++) {
					float u0 = i / 8F, u1 = (i + 1) / 8F;
					float r0 = length[row] * growth * Mth.sin(u0 * Mth.HALF_PI) * S * rowProgress;
					float r1 = length[row] * growth * Mth.sin(u1 * Mth.HALF_PI) * S * rowProgress;
					// Curl starts at the row's curlAt fraction of the length and eases to 1 at the
					// tip. Bloom scales how far it bends upward.
					float c0 = smooth(Mth.clamp((u0 - curlAt[row]) / (1F - curlAt[row]), 0F, 1F));
					float c1 = smooth(Mth.clamp((u1 - curlAt[row]) / (1F - curlAt[row]), 0F, 1F));
					float y0 = (base[row] + Mth.sin(u0 * Mth.PI) * lift[row] * growth + c0 * curl[row] * bloom)
						* S * rowProgress;
					float y1 = (base[row] + Mth.sin(u1 * Mth.PI) * lift[row] * growth + c1 * curl[row] * bloom)
						* S * rowProgress;
					float a0 = a + fold * u0 + Mth.sin(u0 * Mth.PI) * 0.055F;
					float a1 = a + fold * u1 + Mth.sin(u1 * Mth.PI) * 0.055F;
					// Width follows sin(uπ), so a petal is widest at mid-length and narrows to
					// 0.30 units at both ends.
					float w0 = (Mth.sin(u0 * Mth.PI) * width[row] * growth + 0.30F) * S;
					float w1 = (Mth.sin(u1 * Mth.PI) * width[row] * growth + 0.30F) * S;
					float vein = (t * (0.012F + row * 0.002F) + petal * 0.047F) % 1F;
					// Alpha is a base of 30, plus up to 35 at mid-petal, plus up to 110 from a
					// vein highlight that moves out along u; the total is scaled by rowProgress.
					int alpha = (int) ((30 + Mth.sin(u0 * Mth.PI) * 35
						+ Mth.clamp(1F - Math.abs(u0 - vein) / 0.11F, 0F, 1F) * 110) * rowProgress);
					// Corners are offset by ±w along (-sin a, cos a), the direction at right
					// angles to the petal's radial line, so each segment lies flat across the
					// petal.
					quad(c, p, Mth.cos(a0) * r0 - Mth.sin(a0) * w0, y0, Mth.sin(a0) * r0 + Mth.cos(a0) * w0,
						Mth.cos(a0) * r0 + Mth.sin(a0) * w0, y0, Mth.sin(a0) * r0 - Mth.cos(a0) * w0,
						Mth.cos(a1) * r1 + Mth.sin(a1) * w1, y1, Mth.sin(a1) * r1 - Mth.cos(a1) * w1,
						Mth.cos(a1) * r1 - Mth.sin(a1) * w1, y1, Mth.sin(a1) * r1 + Mth.cos(a1) * w1,
						color(row, u0, petal, t, alpha));
				}
			}
		}
	}

	private static void dome(VertexConsumer c, PoseStack.Pose p, float t, float power) {
		float radius = (225F + Mth.sin(t * 0.006F) * 6F) * S * power;
		for (int lat = 1; lat < 5; lat++) {
			float a0 = Mth.HALF_PI * lat / 5F, a1 = Mth.HALF_PI * (lat + 1) / 5F;
			for (int lon = 0; lon < 24; lon++) {
				float b0 = Mth.TWO_PI * lon / 24F + t * 0.00035F, b1 = Mth.TWO_PI * (lon + 1) / 24F + t * 0.00035F;
				quad(c, p, Mth.cos(b0) * Mth.cos(a0) * radius, Mth.sin(a0) * radius, Mth.sin(b0) * Mth.cos(a0) * radius,
					Mth.cos(b1) * Mth.cos(a0) * radius, Mth.sin(a0) * radius, Mth.sin(b1) * Mth.cos(a0) * radius,
					Mth.cos(b1) * Mth.cos(a1) * radius, Mth.sin(a1) * radius, Mth.sin(b1) * Mth.cos(a1) * radius,
					Mth.cos(b0) * Mth.cos(a1) * radius, Mth.sin(a1) * radius, Mth.sin(b0) * Mth.cos(a1) * radius,
					color((lon + lat) % 3, lat / 5F, lon, t, (int) (6 + lat * 3 * power)));
			}
		}
	}

	/**
	 * Fifteen rays arc outward from radius 0.9 in 10 segments. Their height follows sin(v·0.72π),
	 * so each ray rises and then sinks a little before its end.
	 */
	private static void rays(VertexConsumer c, PoseStack.Pose p, float t, float power) {
		for (int ray = 0, count = 15; ray < count; ray++) for (int i = 0; i < 10; i++) {
			float v0 = i / 10F, v1 = (i + 1) / 10F;
			float a = Mth.TWO_PI * ray / count + Mth.sin(t * 0.004F + ray) * 0.045F;
			// This noise repeats every five rays, so rays 0, 5 and 10 always share the same length
			// and height.
			float afterglowNoise = 0.5F + 0.5F * Mth.sin(Mth.TWO_PI * (ray % 5) / 5F + t * 0.002F);
			float travel = (135F + afterglowNoise * 52F) * S;
			float height = (72F + afterglowNoise * 78F) * S;
			ribbon(c, p, Mth.cos(a) * (0.90000004F + travel * v0), Mth.sin(v0 * Mth.PI * 0.72F) * height, Mth.sin(a) * (0.90000004F + travel * v0),
				Mth.cos(a) * (0.90000004F + travel * v1), Mth.sin(v1 * Mth.PI * 0.72F) * height, Mth.sin(a) * (0.90000004F + travel * v1),
				0.045F, color(ray % 3, v0, ray, t, (int) (28 + 92 * power)));
		}
	}

	/**
	 * Three rings are staggered by a third of a cycle. Each one rises to 0.8, widens from 1.5 to
	 * 17.25 blocks and fades out as age goes from 0 to 1.
	 */
	private static void shockwaves(VertexConsumer c, PoseStack.Pose p, float t, float power) {
		for (int pulse = 0; pulse < 3; pulse++) {
			float age = (t * 0.0085F + pulse / 3F) % 1F;
			ring(c, p, age * 0.8F, (20F + age * 210F) * S, (0.7F + age * 3.8F) * S, 48, t * 0.001F,
				color(pulse % 3, age, pulse, t, (int) ((1F - age) * 82 * power)));
		}
	}

	/**
	 * Two counter-rotating rings whose radii pulse by ±8%. Strength scales their alpha up to 210
	 * and 120.
	 */
	private static void dormantHeart(VertexConsumer c, PoseStack.Pose p, float t, float strength) {
		float pulse = 1F + Mth.sin(t * 0.09F) * 0.08F;
		ring(c, p, 0F, 0.48F * pulse, 0.055F, 32, t * 0.018F, color(1, 0.5F, 0, t, (int) (210F * strength)));
		ring(c, p, 0.08F, 0.78F * pulse, 0.025F, 32, -t * 0.012F, color(0, 0.5F, 1, t, (int) (120F * strength)));
	}

	private static void arms(VertexConsumer c, PoseStack.Pose p, float t, float power, int targetRuneMask,
	                         int lastRune, float evolutionAge, float[] exitWorldToLocalX,
	                         float[] exitWorldToLocalZ) {
		// Arms for bits already in the mask are hidden. The exception is lastRune, whose arm
		// shrinks back over 46 evolution ticks as its ground energy grows in groundEnergy.
		for (int arm = 0; arm < 5; arm++) {
			float reveal = smooth(Mth.clamp(power * 5F - arm, 0F, 1F));
			if ((targetRuneMask & 1 << arm) != 0) reveal *= arm == lastRune
				? 1F - smooth(Mth.clamp(evolutionAge / 46F, 0F, 1F)) : 0F;
			if (reveal <= 0F) continue;
			// Each arm points at its exit, so the exit arrays need at least five entries.
			float angle = (float) Math.atan2(exitWorldToLocalZ[arm], exitWorldToLocalX[arm]);
			for (int strand = 0; strand < 5; strand++) {
				// Five strands sit side by side at offsets from -0.68 to +0.68; the middle strand
				// is the widest.
				int segments = 64; float offset = (strand - 2) * 0.34F;
				for (int i = 0; i < segments; i++) {
					float u0 = (float) i / segments, u1 = (i + 1F) / segments;
					// Drawing stops at reveal, and the last segment is clipped to it, so the arm
					// grows out from the center.
					if (u0 >= reveal) break; u1 = Math.min(u1, reveal);
					// Each ribbon covers only 8% to 78% of its segment, which leaves short gaps
					// and gives the strands a dashed look.
					float local0 = Mth.lerp(0.08F, u0, u1), local1 = Mth.lerp(0.78F, u0, u1);
					float[] a = armPoint(angle, local0, t, arm, strand, offset, exitWorldToLocalX[arm], exitWorldToLocalZ[arm]);
					float[] b = armPoint(angle, local1, t, arm, strand, offset, exitWorldToLocalX[arm], exitWorldToLocalZ[arm]);
					float wave = (t * 0.022F + arm * 0.17F + strand * 0.11F) % 1F;
					float distance = Math.abs(u0 - wave); distance = Math.min(distance, 1F - distance);
					// A wrapping brightness wave lifts alpha from 65 to 240. The +35 passed on
					// below is capped at 255.
					int alpha = 65 + (int) (Mth.clamp(1F - distance / 0.09F, 0F, 1F) * 175F);
					float width = strand == 2 ? 0.42F : strand == 1 || strand == 3 ? 0.24F : 0.13F;
					ribbon(c, p, a[0], a[1], a[2], b[0], b[1], b[2], width,
						energyColor(u0, arm + strand, t, Math.min(255, alpha + 35)));
				}
			}
		}
	}

	/**
	 * Draws three braided strands for each arm in the mask. They run inward from radius 29 to the
	 * center at the fixed pentagon angles that start at -π/2.
	 */
	private static void groundEnergy(VertexConsumer c, PoseStack.Pose p, float t, int targetRuneMask,
	                                 int lastRune, float evolutionAge, float[][] islandTopY) {
		for (int arm = 0; arm < 5; arm++) {
			if ((targetRuneMask & 1 << arm) == 0) continue;
			// The lastRune strand extends over 42 evolution ticks; the other set arms are shown in
			// full.
			float reveal = arm == lastRune ? smooth(Mth.clamp(evolutionAge / 42F, 0F, 1F)) : 1F;
			float angle = -Mth.HALF_PI + Mth.TWO_PI * arm / 5F;
			for (int strand = 0; strand < 3; strand++) {
				for (int segment = 0; segment < 44; segment++) {
					float u0 = segment / 44F, u1 = (segment + 1F) / 44F;
					if (u0 >= reveal) break; u1 = Math.min(u1, reveal);
					float radius0 = 29F * (1F - u0), radius1 = 29F * (1F - u1);
					float braid0 = Mth.sin(u0 * 13F + t * 0.055F + strand) * (0.18F + strand * 0.08F);
					float braid1 = Mth.sin(u1 * 13F + t * 0.055F + strand) * (0.18F + strand * 0.08F);
					float offset = (strand - 1) * 0.14F;
					float x0 = Mth.cos(angle) * radius0 + Mth.cos(angle + Mth.HALF_PI) * (braid0 + offset);
					float z0 = Mth.sin(angle) * radius0 + Mth.sin(angle + Mth.HALF_PI) * (braid0 + offset);
					float x1 = Mth.cos(angle) * radius1 + Mth.cos(angle + Mth.HALF_PI) * (braid1 + offset);
					float z1 = Mth.sin(angle) * radius1 + Mth.sin(angle + Mth.HALF_PI) * (braid1 + offset);
					float wave = (t * 0.045F + arm * 0.13F) % 1F;
					float distance = Math.abs(u0 - wave);
					int pressure = 70 + (int) (Mth.clamp(1F - distance / 0.10F, 0F, 1F) * 180F);
					float emerge0 = 1F - smooth(Mth.clamp(u0 / 0.08F, 0F, 1F));
					float emerge1 = 1F - smooth(Mth.clamp(u1 / 0.08F, 0F, 1F));
					// Heights come from islandTopY per segment, so each arm's row needs 45
					// entries. Over the first 8% of the path the strand dips up to 0.42 below that
					// height so it seems to come out of the ground.
					float y0 = islandTopY[arm][segment] - emerge0 * 0.42F;
					float y1 = islandTopY[arm][segment + 1] - emerge1 * 0.42F;
					float width = strand == 1 ? 0.095F : 0.043F;
					int strandColor = energyColor(u0, arm + strand, t, pressure);
					ribbon(c, p, x0, y0, z0, x1, y1, z1, width, strandColor);
				}
			}
		}
	}

	/**
	 * Sixteen filaments fan up and outward using raw block units, without S. They are skipped
	 * entirely at power 0.05 or below.
	 */
	private static void celestialFilaments(VertexConsumer c, PoseStack.Pose p, float t, float power) {
		if (power <= 0.05F) return;
		float strength = smooth(Mth.clamp(power, 0F, 1F));
		for (int fan = 0; fan < 16; fan++) {
			for (int i = 0; i < 9; i++) {
				float s0 = i / 9F, s1 = (i + 1F) / 9F;
				float a = Mth.TWO_PI * fan / 16F + Mth.sin(t * 0.006F + fan) * 0.06F;
				// At full strength a filament reaches from distance 7 to 35 and climbs from height
				// 8 to 42, twisting 0.22 radians along its length.
				float d0 = (7F + s0 * 28F) * strength, d1 = (7F + s1 * 28F) * strength;
				float y0 = 2F + (6F + s0 * 34F + Mth.sin(s0 * Mth.PI + t * 0.018F + fan) * 1.8F) * strength;
				float y1 = 2F + (6F + s1 * 34F + Mth.sin(s1 * Mth.PI + t * 0.018F + fan) * 1.8F) * strength;
				ribbon(c, p, Mth.cos(a + s0 * 0.22F) * d0, y0, Mth.sin(a + s0 * 0.22F) * d0,
					Mth.cos(a + s1 * 0.22F) * d1, y1, Mth.sin(a + s1 * 0.22F) * d1,
					0.055F * strength, energyColor(s0, fan, t, (int) (105 * strength)));
			}
		}
	}

	/**
	 * Returns one point on an arm at fraction u. The radius eases from 1.10 to the target's
	 * distance, while two sines coil it sideways, with amplitude growing toward the target.
	 */
	private static float[] armPoint(float angle, float u, float t, int arm, int strand, float offset,
	                                float targetX, float targetZ) {
		float eased = smooth(u), targetRadius = Mth.sqrt(targetX * targetX + targetZ * targetZ);
		float radius = 1.10F + (targetRadius - 1.10F) * eased;
		float coil = Mth.sin(u * Mth.TWO_PI * 1.65F + t * 0.018F + arm * 1.7F + strand) * (0.55F + 1.75F * u)
			+ Mth.sin(u * Mth.TWO_PI * 3.7F - t * 0.011F + arm) * (0.18F + 0.42F * u) + offset;
		float x = Mth.cos(angle) * radius + Mth.cos(angle + Mth.HALF_PI) * coil;
		float z = Mth.sin(angle) * radius + Mth.sin(angle + Mth.HALF_PI) * coil;
		// Height arches to 42 plus 5.5% of the target distance at mid-span. It also rises 3.8 by
		// the end and bobs by ±0.7.
		float y = 1.2F + Mth.sin(u * Mth.PI) * (42F + targetRadius * 0.055F)
			+ u * 3.8F + Mth.sin(t * 0.025F + u * 9F + arm) * 0.7F;
		return new float[] {x, y, z};
	}

	/**
	 * Smoothstep 3v² - 2v³. Callers clamp the input to 0..1; for example, 0.25 maps to 0.15625.
	 */
	private static float smooth(float value) { return value * value * (3F - 2F * value); }

	/**
	 * Width is applied only along y, so the strip is a vertical band; when a and b differ only in
	 * y it has no area.
	 */
	private static void ribbon(VertexConsumer c, PoseStack.Pose p, float ax, float ay, float az,
	                           float bx, float by, float bz, float width, int col) {
		quad(c, p, ax, ay - width, az, ax, ay + width, az, bx, by + width, bz, bx, by - width, bz, col);
	}

	/**
	 * A flat ring at height y, built from seg quads between radius - width and radius + width and
	 * turned by rot radians.
	 */
	private static void ring(VertexConsumer c, PoseStack.Pose p, float y, float radius, float width, int seg, float rot, int col) {
		for (int i = 0; i < seg; i++) {
			float a0 = rot + Mth.TWO_PI * i / seg, a1 = rot + Mth.TWO_PI * (i + 1) / seg;
			quad(c, p, Mth.cos(a0) * (radius - width), y, Mth.sin(a0) * (radius - width),
				Mth.cos(a1) * (radius - width), y, Mth.sin(a1) * (radius - width),
				Mth.cos(a1) * (radius + width), y, Mth.sin(a1) * (radius + width),
				Mth.cos(a0) * (radius + width), y, Mth.sin(a0) * (radius + width), col);
		}
	}

	private static void quad(VertexConsumer c, PoseStack.Pose p, float x0, float y0, float z0,
	                         float x1, float y1, float z1, float x2, float y2, float z2,
	                         float x3, float y3, float z3, int col) {
		// The corners are emitted in one order and then reversed, so the face shows from both
		// sides even when back faces are culled.
		vertex(c, p, x0, y0, z0, col); vertex(c, p, x1, y1, z1, col);
		vertex(c, p, x2, y2, z2, col); vertex(c, p, x3, y3, z3, col);
		vertex(c, p, x3, y3, z3, col); vertex(c, p, x2, y2, z2, col);
		vertex(c, p, x1, y1, z1, col); vertex(c, p, x0, y0, z0, col);
	}

	private static void vertex(VertexConsumer c, PoseStack.Pose p, float x, float y, float z, int col) {
		// Unpacks the ARGB int built by argb.
		int alpha = col >>> 24 & 255, red = col >>> 16 & 255, green = col >>> 8 & 255, blue = col & 255;
		// Points are moved half a block on x and z and 2 up, so local (0, 0, 0) maps to that spot.
		// Light 0xF000F0 is full block and sky light, so colors do not darken.
		c.addVertex(p, x + 0.5F, y + 2F, z + 0.5F).setColor(red, green, blue, alpha)
			.setUv(0F, 0F).setLight(0xF000F0).setOverlay(0).setNormal(p, 0F, 1F, 0F);
	}

	/**
	 * Kind 0 and kind 1 pick their own color pairs, and every other kind uses the warm pair. Mix
	 * grows with radial, so radial 0.5 gives about 0.48 ± 0.09 of shimmer.
	 */
	private static int color(int kind, float radial, int index, float time, int alpha) {
		int colA = switch (kind) { case 0 -> 0x62CFFF; case 1 -> 0xC8EEFF; default -> 0xFFD85C; };
		int colB = switch (kind) { case 0 -> 0xDCEBFF; case 1 -> 0xFFD6A0; default -> 0xFF7948; };
		float mix = Mth.clamp(radial * 0.72F + Mth.sin(time * 0.007F + index * 0.63F) * 0.09F + 0.12F, 0F, 1F);
		return argb(colA, colB, mix, alpha);
	}

	private static int energyColor(float radial, int index, float time, int alpha) {
		// floorMod keeps the palette index in 0..4 for negative indexes as well.
		int warmA = switch (Math.floorMod(index, 5)) {
			case 0 -> 0xF7FFFF;
			case 1 -> 0x67D9FF;
			case 2 -> 0x7297FF;
			case 3 -> 0xFF72D2;
			default -> 0xD58BFF;
		};
		int warmB = switch (Math.floorMod(index, 5)) {
			case 0 -> 0xCDEEFF;
			case 1 -> 0xE5FAFF;
			case 2 -> 0xD9DCFF;
			case 3 -> 0xFFD9F4;
			default -> 0xF1E1FF;
		};
		// A pulse moves along radial over time. It pushes the mix toward warmB and scales alpha by
		// 0.82 to 1.10, capped at 255.
		float pulse = 0.5F + 0.5F * Mth.sin(time * 0.045F - radial * 18F + index * 0.8F);
		float mix = Mth.clamp(0.18F + radial * 0.34F + pulse * 0.42F, 0F, 1F);
		float brightness = 0.82F + pulse * 0.28F;
		return argb(warmA, warmB, mix, Math.min(255, (int) (alpha * brightness)));
	}

	private static int argb(int a, int b, float mix, int alpha) {
		// Alpha is clamped to 0..255 and placed in the top byte. Each color channel is
		// interpolated separately between a and b by mix.
		return Mth.clamp(alpha, 0, 255) << 24 | Mth.lerpInt(mix, a >> 16 & 255, b >> 16 & 255) << 16
			| Mth.lerpInt(mix, a >> 8 & 255, b >> 8 & 255) << 8 | Mth.lerpInt(mix, a & 255, b & 255);
	}
}
