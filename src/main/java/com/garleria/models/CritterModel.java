/*
 * Defines the critter's mesh, a body with four legs and a head, and animates it from a
 * CritterRenderState. The constructor looks up the parts and caches their rest rotations. Each
 * setupAnim call first restores that rest pose, then overlays at most one animation: a one-shot
 * hit nod, a looping walk, or an idle head spin that plays once while animTime is positive and
 * then loops. Time comes from age plus the partial tick, converted to seconds at 20 ticks per
 * second, and every animation is a linear interpolation between keyframes given in degrees.
 */
package com.garleria.models;

import com.garleria.entities.Critter;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

public class CritterModel extends EntityModel<CritterRenderState> {
	/**
	 * The key the renderer bakes to get the root part passed to the constructor; it must carry the
	 * definition from getTexturedModelData.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "critter_converted"), "main");
	private final ModelPart critter;
	private final ModelPart leg_down_left;
	private final ModelPart leg_down_right;
	private final ModelPart leg_up_left;
	private final ModelPart leg_up_right;
	private final ModelPart head;

	/**
	 * Rest rotations read once in the constructor; applyBasePose writes them back each frame
	 * because part rotations persist between frames and the animations add offsets to them.
	 */
	private final float critterBasePitch, critterBaseYaw, critterBaseRoll;
	private final float legDownLeftBasePitch, legDownLeftBaseYaw, legDownLeftBaseRoll;
	private final float legDownRightBasePitch, legDownRightBaseYaw, legDownRightBaseRoll;
	private final float legUpLeftBasePitch, legUpLeftBaseYaw, legUpLeftBaseRoll;
	private final float legUpRightBasePitch, legUpRightBaseYaw, legUpRightBaseRoll;
	private final float headBasePitch, headBaseYaw, headBaseRoll;

	/**
	 * At 20 ticks per second these tick counts equal the second lengths below: 5 ticks is 0.25 s
	 * and 10 ticks is 0.5 s.
	 */
	public static final int WALK_TICKS = 10;
	public static final int HIT_TICKS = 5;
	public static final int IDLE_TICKS = 10; // 10 ticks = 0.5s

	/**
	 * One-shot animations clamp their elapsed time to these lengths, and loops use them as their
	 * period.
	 */
	private static final float WALK_LEN_SEC = 0.5f;
	private static final float HIT_LEN_SEC = 0.25f;
	private static final float IDLE_LEN_SEC = 0.5f;

	/**
	 * The child names must match those given in getTexturedModelData; every part cached here is
	 * defined with zero rotation, so its base values are zero.
	 */
	public CritterModel(ModelPart root) {
		super(root);
		this.critter = root.getChild("critter");
		this.leg_down_left = this.critter.getChild("leg_down_left");
		this.leg_down_right = this.critter.getChild("leg_down_right");
		this.leg_up_left = this.critter.getChild("leg_up_left");
		this.leg_up_right = this.critter.getChild("leg_up_right");
		this.head = this.critter.getChild("head");

		// Cache base pose
		critterBasePitch = this.critter.xRot;
		critterBaseYaw = this.critter.yRot;
		critterBaseRoll = this.critter.zRot;

		legDownLeftBasePitch = leg_down_left.xRot;
		legDownLeftBaseYaw = leg_down_left.yRot;
		legDownLeftBaseRoll = leg_down_left.zRot;

		legDownRightBasePitch = leg_down_right.xRot;
		legDownRightBaseYaw = leg_down_right.yRot;
		legDownRightBaseRoll = leg_down_right.zRot;

		legUpLeftBasePitch = leg_up_left.xRot;
		legUpLeftBaseYaw = leg_up_left.yRot;
		legUpLeftBaseRoll = leg_up_left.zRot;

		legUpRightBasePitch = leg_up_right.xRot;
		legUpRightBaseYaw = leg_up_right.yRot;
		legUpRightBaseRoll = leg_up_right.zRot;

		headBasePitch = head.xRot;
		headBaseYaw = head.yRot;
		headBaseRoll = head.zRot;
	}

	/**
	 * Each leg is an empty pivot whose tilted child cube carries the geometry, so animating the
	 * pivot's xRot swings the already tilted leg without changing its tilt.
	 */
	public static LayerDefinition getTexturedModelData() {
		MeshDefinition modelData = new MeshDefinition();
		PartDefinition root = modelData.getRoot();

		PartDefinition critter = root.addOrReplaceChild("critter",
				CubeListBuilder.create()
				.texOffs(26, 33).addBox(-3.0F, -6.0F, -2.0F, 6.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F)
		);

		PartDefinition leg_down_left = critter.addOrReplaceChild("leg_down_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-3.0F, -3.0F, 3.0F, 0.0F, 0.0F, 0.0F)
		);

		leg_down_left.addOrReplaceChild("cube_r1",
				CubeListBuilder.create()
				.texOffs(38, 17).addBox(-2.0F, -3.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 3.0F, 0.0F, 0.4363F, -0.0873F, 0.48F)
		);

		PartDefinition leg_down_right = critter.addOrReplaceChild("leg_down_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(2.0F, -3.25F, 3.0F, 0.0F, 0.0F, 0.0F)
		);

		leg_down_right.addOrReplaceChild("cube_r2",
				CubeListBuilder.create()
				.texOffs(38, 17).addBox(-2.0F, -3.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.5F, 2.75F, 0.0F, 0.4363F, -0.0873F, -0.48F)
		);

		PartDefinition leg_up_left = critter.addOrReplaceChild("leg_up_left",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(-2.0F, -2.25F, -2.0F, 0.0F, 0.0F, 0.0F)
		);

		leg_up_left.addOrReplaceChild("cube_r3",
				CubeListBuilder.create()
				.texOffs(38, 17).addBox(-2.0F, -3.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 2.25F, -2.0F, -0.4363F, -0.0873F, 0.48F)
		);

		PartDefinition leg_up_right = critter.addOrReplaceChild("leg_up_right",
				CubeListBuilder.create(),
				PartPose.offsetAndRotation(2.0F, -3.25F, -2.0F, 0.0F, 0.0F, 0.0F)
		);

		leg_up_right.addOrReplaceChild("cube_r4",
				CubeListBuilder.create()
				.texOffs(38, 17).addBox(-2.0F, -3.0F, 0.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 2.0F, -2.0F, -0.4363F, -0.0873F, -0.48F)
		);

		// The head is a child of the body, so body yaw and pitch also carry the head, and head
		// rotations add on top of them.
		PartDefinition head = critter.addOrReplaceChild("head",
				CubeListBuilder.create()
				.texOffs(34, 23).addBox(-1.0F, -9.0F, -3.5F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.0F)
		);

		head.addOrReplaceChild("cube_r5",
				CubeListBuilder.create()
				.texOffs(8, 42).addBox(-2.0F, -1.0F, 0.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(1.0F, -2.25F, -6.5F, 0.2618F, 0.0F, 0.0F)
		);

		head.addOrReplaceChild("cube_r6",
				CubeListBuilder.create()
				.texOffs(34, 29).addBox(-3.0F, -1.0F, -1.0F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
				.texOffs(34, 29).addBox(4.0F, -1.0F, -1.0F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
				.texOffs(0, 33).addBox(-2.0F, -4.0F, 0.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-2.0F, -2.75F, -4.5F, 0.2618F, 0.0F, 0.0F)
		);

		head.addOrReplaceChild("cube_r7",
				CubeListBuilder.create()
				.texOffs(0, 0).addBox(-8.0F, -4.0F, -6.0F, 12.0F, 4.0F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 0.0F, 0.5F, 0.2618F, 0.0F, 0.0F)
		);

		head.addOrReplaceChild("cube_r8",
				CubeListBuilder.create()
				.texOffs(0, 13).addBox(-7.0F, -1.0F, -5.75F, 10.0F, 1.0F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 1.0F, 0.75F, 0.2618F, 0.0F, 0.0F)
		);

		head.addOrReplaceChild("cube_r9",
				CubeListBuilder.create()
				.texOffs(0, 23).addBox(-6.0F, -1.0F, -5.5F, 8.0F, 1.0F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 2.0F, 1.0F, 0.2618F, 0.0F, 0.0F)
		);

		// The UV offsets above are laid out against a 64 by 64 texture.
		return LayerDefinition.create(modelData, 64, 64);
	}

	/**
	 * Precedence is HIT while animTime is positive, then WALK, then IDLE; any other state, or HIT
	 * with animTime at zero, leaves only the rest pose.
	 */
	@Override
	public void setupAnim(CritterRenderState state) {
		applyBasePose();

		float tTicks = state.age + state.tickDelta;
		// For example age 30 with tickDelta 0.5 gives 30.5 ticks, which is 1.525 seconds.
		float t = tTicks / 20.0f;

		// HIT: one-shot transition
		if (state.anim == Critter.Anim.HIT && state.animTime > 0) {
			// Elapsed ticks count up as animTime counts down; animTime 3 with tickDelta 0.5 gives
			// 2.5 ticks, 0.125 s, the peak of the nod.
			float elapsed = (HIT_TICKS - state.animTime) + state.tickDelta;
			float et = clamp(elapsed / 20.0f, 0f, HIT_LEN_SEC);
			applyHit(et);
			return;
		}

		// WALK: loop
		if (state.anim == Critter.Anim.WALK) {
			// The phase comes from total age, not from when walking began, so a walk may start
			// mid-cycle; 1.525 s gives phase 0.05.
			float u = loopPhase(t, WALK_LEN_SEC);
			applyWalk(u);
			return;
		}

		// IDLE: one-shot then loop idle
		if (state.anim == Critter.Anim.IDLE) {
			if (state.animTime > 0) {
				float elapsed = (IDLE_TICKS - state.animTime) + state.tickDelta;
				float et = clamp(elapsed / 20.0f, 0f, IDLE_LEN_SEC);
				applyIdleOneShot(et);
			} else {
				float u = loopPhase(t, IDLE_LEN_SEC);
				applyIdleLoop(u);
			}
		}
	}

	/**
	 * Needed because each animation touches only some parts; without it, for example, head yaw
	 * left by the idle spin would remain while walking.
	 */
	private void applyBasePose() {
		critter.xRot = critterBasePitch;
		critter.yRot = critterBaseYaw;
		critter.zRot = critterBaseRoll;

		leg_down_left.xRot = legDownLeftBasePitch;
		leg_down_left.yRot = legDownLeftBaseYaw;
		leg_down_left.zRot = legDownLeftBaseRoll;

		leg_down_right.xRot = legDownRightBasePitch;
		leg_down_right.yRot = legDownRightBaseYaw;
		leg_down_right.zRot = legDownRightBaseRoll;

		leg_up_left.xRot = legUpLeftBasePitch;
		leg_up_left.yRot = legUpLeftBaseYaw;
		leg_up_left.zRot = legUpLeftBaseRoll;

		leg_up_right.xRot = legUpRightBasePitch;
		leg_up_right.yRot = legUpRightBaseYaw;
		leg_up_right.zRot = legUpRightBaseRoll;

		head.xRot = headBasePitch;
		head.yRot = headBaseYaw;
		head.zRot = headBaseRoll;
	}

	/**
	 * Diagonal legs move together: up-right and down-left swing positive at the quarter while
	 * up-left and down-right swing negative, reversing at three quarters; at u 0.125 up-right is
	 * 30 degrees.
	 */
	private void applyWalk(float u) {
		// leg_up_right rotX: (0, 60 -> 0 -> -40 -> 0)
		float[] times = new float[] { 0.00f, 0.25f, 0.50f, 0.75f, 1.00f };
		float[] legUpRightX = new float[] { 0f, 60f, 0f, -40f, 0f };
		float[] legUpLeftX = new float[] { 0f, -40f, 0f, 60f, 0f };
		float[] legDownRightX = new float[] { 0f, -60f, 0f, 40f, 0f };
		float[] legDownLeftX = new float[] { 0f, 40f, 0f, -60f, 0f };

		float urX = lerpKeyframes(u, times, legUpRightX);
		float ulX = lerpKeyframes(u, times, legUpLeftX);
		float drX = lerpKeyframes(u, times, legDownRightX);
		float dlX = lerpKeyframes(u, times, legDownLeftX);

		leg_up_right.xRot = legUpRightBasePitch + degToRad(urX);
		leg_up_left.xRot = legUpLeftBasePitch + degToRad(ulX);
		leg_down_right.xRot = legDownRightBasePitch + degToRad(drX);
		leg_down_left.xRot = legDownLeftBasePitch + degToRad(dlX);

		// critter yaw: (0, 10 -> 0 -> -10 -> 0)
		float[] critYaw = new float[] { 0f, 10f, 0f, -10f, 0f };
		float yaw = lerpKeyframes(u, times, critYaw);
		critter.yRot = critterBaseYaw + degToRad(invertYawDeg(yaw));
	}

	/**
	 * Takes seconds from 0 to 0.25 and peaks at 0.125; at 0.0625 the head pitches 20 degrees and
	 * the body 15.
	 */
	private void applyHit(float t) {
		// head rotX: 0 -> 40 -> 0 ; critter rotX: 0 -> 30 -> 0
		float headX = lerp3(t, 0.00f, 0.125f, 0.25f, 0f, 40f, 0f);
		float critX = lerp3(t, 0.00f, 0.125f, 0.25f, 0f, 30f, 0f);

		head.xRot = headBasePitch + degToRad(headX);
		critter.xRot = critterBasePitch + degToRad(critX);
	}

	/**
	 * Takes seconds from 0 to 0.5; the head turns a full circle, so it ends facing as it began,
	 * while the body sways 10 degrees each way.
	 */
	private void applyIdleOneShot(float t) {
		// head spins a full turn while the body sways
		float[] times = new float[] { 0f, 0.125f, 0.25f, 0.375f, 0.5f };
		float[] headYaw = new float[] { 0f, -90f, -180f, -270f, -360f };
		float[] critYaw = new float[] { 0f, -10f, 0f, 10f, 0f };

		float hY = lerpKeyframes(t, times, headYaw);
		float cY = lerpKeyframes(t, times, critYaw);

		head.yRot = headBaseYaw + degToRad(invertYawDeg(hY));
		critter.yRot = critterBaseYaw + degToRad(invertYawDeg(cY));
	}

	/**
	 * Same keyframes spread over a phase from 0 to 1 of a 0.5 s period, so the loop spins at the
	 * same rate as the one-shot.
	 */
	private void applyIdleLoop(float u) {
		float[] times = new float[] { 0f, 0.25f, 0.5f, 0.75f, 1f };
		float[] headYaw = new float[] { 0f, -90f, -180f, -270f, -360f };
		float[] critYaw = new float[] { 0f, -10f, 0f, 10f, 0f };

		float hY = lerpKeyframes(u, times, headYaw);
		float cY = lerpKeyframes(u, times, critYaw);

		head.yRot = headBaseYaw + degToRad(invertYawDeg(hY));
		critter.yRot = critterBaseYaw + degToRad(invertYawDeg(cY));
	}

	// -------------------- helpers --------------------
	private static float degToRad(float deg) {
		return deg * ((float) Math.PI / 180.0f);
	}

	private static float invertYawDeg(float yawDeg) {
		// Flip yaw direction for rendering
		return -yawDeg;
	}

	private static float clamp(float v, float lo, float hi) {
		return Math.max(lo, Math.min(hi, v));
	}

	/**
	 * Returns the fraction of the current cycle, at least 0 and below 1; negative time wraps
	 * forward, so -0.1 s with length 0.5 gives 0.4 s, phase 0.8, and a length of zero or less
	 * yields 0.
	 */
	private static float loopPhase(float tSeconds, float lengthSeconds) {
		if (lengthSeconds <= 0f)
			return 0f;
		float mod = tSeconds % lengthSeconds;
		if (mod < 0f)
			mod += lengthSeconds;
		return mod / lengthSeconds;
	}

	private static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/**
	 * Expects times in ascending order; values before the first or after the last time are held,
	 * and mismatched or empty arrays give 0. With the walk times, t 0.6 falls between 0.5 and 0.75
	 * at fraction 0.4, so values 0 and -40 give -16.
	 */
	private static float lerpKeyframes(float t, float[] times, float[] values) {
		if (times.length != values.length || times.length == 0)
			return 0f;
		if (t <= times[0])
			return values[0];
		int last = times.length - 1;
		if (t >= times[last])
			return values[last];

		for (int i = 0; i < last; i++) {
			float t0 = times[i];
			float t1 = times[i + 1];
			if (t >= t0 && t <= t1) {
				// Two equal neighbouring times would divide by zero, so the segment's start value
				// is used instead.
				float u = (t1 - t0) <= 0f ? 0f : (t - t0) / (t1 - t0);
				return lerp(values[i], values[i + 1], u);
			}
		}
		return values[last];
	}

	/**
	 * A fixed three-key form of lerpKeyframes, with the middle key counted in the first segment; a
	 * zero-length segment returns its start value.
	 */
	private static float lerp3(float t, float t0, float t1, float t2, float v0, float v1, float v2) {
		if (t <= t0)
			return v0;
		if (t >= t2)
			return v2;
		if (t <= t1) {
			float u = (t1 - t0) <= 0f ? 0f : (t - t0) / (t1 - t0);
			return lerp(v0, v1, u);
		} else {
			float u = (t2 - t1) <= 0f ? 0f : (t - t1) / (t2 - t1);
			return lerp(v1, v2, u);
		}
	}
}
