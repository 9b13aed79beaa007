/*
 * Builds and animates the Sparky block model. getTexturedModelData defines a part tree rooted at
 * "all" on a 128x128 texture. The constructor looks up the animated parts and records their
 * starting offsets, rotations and scales. Each frame, setupAnim first restores that recorded pose,
 * then applies one animation chosen from SparkyRenderState. Sitting shifts all and anti. ATTACK
 * and MOVE spin vorne and hinten. SHOT and the idle variants pulse the scale of big, middle, small
 * or rillen, or move anti along y.
 */
package com.garleria.models;

import com.garleria.entities.Sparky;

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
import net.minecraft.util.Mth;

public class SparkyModel extends EntityModel<SparkyRenderState> {
	/**
	 * Key of the baked layer whose root is passed to the constructor; the child names looked up
	 * there must match those in getTexturedModelData.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "sparky_converted"), "main");
	private final ModelPart all;
	private final ModelPart anti;
	private final ModelPart protection;
	private final ModelPart weapon;
	private final ModelPart big;
	private final ModelPart small;
	private final ModelPart middle;
	private final ModelPart rillen;
	private final ModelPart tech;
	private final ModelPart wheels;
	private final ModelPart vorne;
	private final ModelPart hinten;

	/**
	 * Pose of all as baked, captured once so applyBasePose can undo the previous frame; the
	 * ModelPart objects are reused across frames and keep whatever setupAnim last wrote.
	 */
	private final float allBaseOriginX;
	private final float allBaseOriginY;
	private final float allBaseOriginZ;
	private final float allBasePitch;
	private final float allBaseYaw;
	private final float allBaseRoll;
	private final float allBaseScaleX;
	private final float allBaseScaleY;
	private final float allBaseScaleZ;

	private final float antiBaseOriginX;
	private final float antiBaseOriginY;
	private final float antiBaseOriginZ;
	private final float antiBasePitch;
	private final float antiBaseYaw;
	private final float antiBaseRoll;
	private final float antiBaseScaleX;
	private final float antiBaseScaleY;
	private final float antiBaseScaleZ;

	private final float vorneBaseOriginX;
	private final float vorneBaseOriginY;
	private final float vorneBaseOriginZ;
	private final float vorneBasePitch;
	private final float vorneBaseYaw;
	private final float vorneBaseRoll;
	private final float vorneBaseScaleX;
	private final float vorneBaseScaleY;
	private final float vorneBaseScaleZ;

	private final float hintenBaseOriginX;
	private final float hintenBaseOriginY;
	private final float hintenBaseOriginZ;
	private final float hintenBasePitch;
	private final float hintenBaseYaw;
	private final float hintenBaseRoll;
	private final float hintenBaseScaleX;
	private final float hintenBaseScaleY;
	private final float hintenBaseScaleZ;

	/**
	 * Only scale is recorded for these four parts, because scale is the only thing setupAnim
	 * changes on them.
	 */
	private final float bigBaseScaleX;
	private final float bigBaseScaleY;
	private final float bigBaseScaleZ;
	private final float middleBaseScaleX;
	private final float middleBaseScaleY;
	private final float middleBaseScaleZ;
	private final float smallBaseScaleX;
	private final float smallBaseScaleY;
	private final float smallBaseScaleZ;
	private final float rillenBaseScaleX;
	private final float rillenBaseScaleY;
	private final float rillenBaseScaleZ;

	/**
	 * getChild is called with the part names from getTexturedModelData and follows their nesting:
	 * big, small and middle sit under weapon, and vorne and hinten sit under wheels.
	 */
	public SparkyModel(ModelPart root) {
		super(root);
		this.all = root.getChild("all");
		this.anti = this.all.getChild("anti");
		this.protection = this.all.getChild("protection");
		this.weapon = this.all.getChild("weapon");
		this.big = this.weapon.getChild("big");
		this.small = this.weapon.getChild("small");
		this.middle = this.weapon.getChild("middle");
		this.rillen = this.all.getChild("rillen");
		this.tech = this.all.getChild("tech");
		this.wheels = this.all.getChild("wheels");
		this.vorne = this.wheels.getChild("vorne");
		this.hinten = this.wheels.getChild("hinten");

		// These are read before any setupAnim call, so they hold the pose exactly as
		// getTexturedModelData defined it.
		this.allBaseOriginX = this.all.x;
		this.allBaseOriginY = this.all.y;
		this.allBaseOriginZ = this.all.z;
		this.allBasePitch = this.all.xRot;
		this.allBaseYaw = this.all.yRot;
		this.allBaseRoll = this.all.zRot;
		this.allBaseScaleX = this.all.xScale;
		this.allBaseScaleY = this.all.yScale;
		this.allBaseScaleZ = this.all.zScale;

		this.antiBaseOriginX = this.anti.x;
		this.antiBaseOriginY = this.anti.y;
		this.antiBaseOriginZ = this.anti.z;
		this.antiBasePitch = this.anti.xRot;
		this.antiBaseYaw = this.anti.yRot;
		this.antiBaseRoll = this.anti.zRot;
		this.antiBaseScaleX = this.anti.xScale;
		this.antiBaseScaleY = this.anti.yScale;
		this.antiBaseScaleZ = this.anti.zScale;

		this.vorneBaseOriginX = this.vorne.x;
		this.vorneBaseOriginY = this.vorne.y;
		this.vorneBaseOriginZ = this.vorne.z;
		this.vorneBasePitch = this.vorne.xRot;
		this.vorneBaseYaw = this.vorne.yRot;
		this.vorneBaseRoll = this.vorne.zRot;
		this.vorneBaseScaleX = this.vorne.xScale;
		this.vorneBaseScaleY = this.vorne.yScale;
		this.vorneBaseScaleZ = this.vorne.zScale;

		this.hintenBaseOriginX = this.hinten.x;
		this.hintenBaseOriginY = this.hinten.y;
		this.hintenBaseOriginZ = this.hinten.z;
		this.hintenBasePitch = this.hinten.xRot;
		this.hintenBaseYaw = this.hinten.yRot;
		this.hintenBaseRoll = this.hinten.zRot;
		this.hintenBaseScaleX = this.hinten.xScale;
		this.hintenBaseScaleY = this.hinten.yScale;
		this.hintenBaseScaleZ = this.hinten.zScale;

		this.bigBaseScaleX = this.big.xScale;
		this.bigBaseScaleY = this.big.yScale;
		this.bigBaseScaleZ = this.big.zScale;

		this.middleBaseScaleX = this.middle.xScale;
		this.middleBaseScaleY = this.middle.yScale;
		this.middleBaseScaleZ = this.middle.zScale;

		this.smallBaseScaleX = this.small.xScale;
		this.smallBaseScaleY = this.small.yScale;
		this.smallBaseScaleZ = this.small.zScale;

		this.rillenBaseScaleX = this.rillen.xScale;
		this.rillenBaseScaleY = this.rillen.yScale;
		this.rillenBaseScaleZ = this.rillen.zScale;
	}

	/**
	 * Each part's offset is relative to its parent, so everything under all moves and scales with
	 * it. For example, weapon's pivot is at (0, 13, -8.5) inside all, which is itself at (0, 10,
	 * 8.5).
	 */
	public static LayerDefinition getTexturedModelData() {
		MeshDefinition modelData = new MeshDefinition();
		PartDefinition root = modelData.getRoot();

		PartDefinition all = root.addOrReplaceChild("all", CubeListBuilder.create().texOffs(1, 1).addBox(-5.0F, 7.0F, -15.5F, 10.0F, 5.0F, 16.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 10.0F, 8.5F, 0.0F, 0.0F, 0.0F));

		all.addOrReplaceChild("anti", CubeListBuilder.create().texOffs(0, 0).addBox(-0.25F, 0.0F, -0.25F, 0.5F, 3.0F, 0.5F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// protection and its cube_r children are never animated or restored. The children are
		// tilted 0.7854 rad (45 degrees) about x and 0.7418 rad about y.
		PartDefinition protection = all.addOrReplaceChild("protection", CubeListBuilder.create().texOffs(0, 40).addBox(-6.0F, -6.0F, -8.0F, 12.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(0, 40).addBox(-6.0F, -6.0F, 9.0F, 12.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(10, 62).addBox(4.0F, -8.0F, 9.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(20, 66).addBox(-6.0F, -8.0F, 9.0F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 13.0F, -8.5F, 0.0F, 0.0F, 0.0F));

		protection.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(26, 48).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.6F, -2.0F, -7.0F, 0.7854F, 0.7418F, 0.0F));

		protection.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(26, 44).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(4.0F, -2.0F, -7.0F, 0.7854F, 0.7418F, 0.0F));

		protection.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(26, 40).addBox(-1.0F, -2.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(-3.0F, -2.0F, -7.0F, 0.7854F, 0.7418F, 0.0F));

		// big, middle and small share pivot height y -9 and step along z to -8, -11 and -14. Their
		// boxes are centred on their pivots, so scaling each one grows it in place.
		PartDefinition weapon = all.addOrReplaceChild("weapon", CubeListBuilder.create().texOffs(0, 54).addBox(-2.0F, -11.0F, -10.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(16, 54).addBox(-1.0F, -10.0F, -13.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(26, 66).addBox(-0.5F, -9.5F, -15.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 13.0F, -8.5F, 0.0F, 0.0F, 0.0F));

		weapon.addOrReplaceChild("big", CubeListBuilder.create().texOffs(58, 59).addBox(-3.0F, -3.0F, -0.5F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, -9.0F, -8.0F, 0.0F, 0.0F, 0.0F));

		weapon.addOrReplaceChild("small", CubeListBuilder.create().texOffs(32, 66).addBox(-1.0F, -1.0F, -0.5F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, -9.0F, -14.0F, 0.0F, 0.0F, 0.0F));

		weapon.addOrReplaceChild("middle", CubeListBuilder.create().texOffs(62, 54).addBox(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, -9.0F, -11.0F, 0.0F, 0.0F, 0.0F));

		// Six 6x6x1 slabs at z -6, -4, ..., 4, one unit apart, scaled together about the rillen
		// pivot.
		all.addOrReplaceChild("rillen", CubeListBuilder.create().texOffs(54, 0).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(54, 0).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(54, 0).addBox(-3.0F, -3.0F, -2.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(54, 0).addBox(-3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(54, 0).addBox(-3.0F, -3.0F, 2.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(54, 0).addBox(-3.0F, -3.0F, 4.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 4.0F, -6.5F, 0.0F, 0.0F, 0.0F));

		all.addOrReplaceChild("tech", CubeListBuilder.create().texOffs(0, 22).addBox(-2.0F, -11.0F, -7.0F, 4.0F, 5.0F, 13.0F, new CubeDeformation(0.0F)).texOffs(44, 52).addBox(-4.0F, -12.0F, 6.0F, 8.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(44, 52).addBox(-4.0F, -12.0F, -8.0F, 8.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(34, 22).addBox(-1.0F, -13.0F, -8.0F, 2.0F, 1.0F, 15.0F, new CubeDeformation(0.0F)).texOffs(34, 38).addBox(-1.0F, -12.0F, -7.0F, 2.0F, 1.0F, 13.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 13.0F, -6.5F, 0.0F, 0.0F, 0.0F));

		// wheels holds no boxes of its own; it only groups vorne and hinten, which sit at z -6 and
		// 4 relative to it.
		PartDefinition wheels = all.addOrReplaceChild("wheels", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 12.0F, -6.5F, 0.0F, 0.0F, 0.0F));

		// The -6 x offset puts the two boxes at x -6 and x 5. Each box spans -2..2 in y and z
		// around the pivot, so an x rotation turns them about their centres.
		wheels.addOrReplaceChild("vorne", CubeListBuilder.create().texOffs(10, 66).addBox(11.0F, -2.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(10, 66).addBox(0.0F, -2.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(-6.0F, 0.0F, -6.0F, 0.0F, 0.0F, 0.0F));

		wheels.addOrReplaceChild("hinten", CubeListBuilder.create().texOffs(10, 66).addBox(11.0F, -2.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)).texOffs(10, 66).addBox(0.0F, -2.0F, -2.0F, 1.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(-6.0F, 0.0F, 4.0F, 0.0F, 0.0F, 0.0F));

		// texOffs values throughout index into a 128x128 texture, so the texture image must use
		// that size and layout.
		return LayerDefinition.create(modelData, 128, 128);
	}

	@Override
	public void setupAnim(SparkyRenderState state) {
		// Without this reset, a scale or wheel angle left from an earlier animation would remain
		// after anim changes.
		applyBasePose();

		// age runs continuously and drives the looping animations, while animTicks counts from
		// animTime and drives the one-shot keyframes. At 20 ticks per second, animTime 5 with
		// tickDelta 0.5 gives 5.5 ticks, or 0.275 s.
		float age = state.age + state.tickDelta;
		float animTicks = state.animTime + state.tickDelta;
		float tSec = animTicks / 20.0F;

		if (state.isSitting) {
			// all moves 5.5 units in +y and anti moves 1 unit in -y from their base positions.
			this.all.y = this.allBaseOriginY + 5.5F;
			this.anti.y = this.antiBaseOriginY - 1.0F;
			return;
		}

		if (state.anim == Sparky.Anim.ATTACK) {
			applyWheelRotation(age);

			// The loop repeats every 40 ticks (2 s). anti's offset rises from 1 to 3 over the
			// first 0.5 s, then holds at 3. For example, age 45 gives loopTicks 5, sec 0.25, and
			// antiY 2.
			float loopTicks = age % 40.0F;
			float sec = loopTicks / 20.0F;
			float antiY;
			if (sec <= 0.5F) {
				antiY = lerp(1.0F, 3.0F, sec / 0.5F);
			} else {
				antiY = 3.0F;
			}
			this.anti.y = this.antiBaseOriginY - antiY;
			return;
		}

		if (state.anim == Sparky.Anim.MOVE) {
			applyWheelRotation(age);
			// MOVE holds anti at the same 1-unit offset that sitting uses and that the attack loop
			// starts from.
			this.anti.y = this.antiBaseOriginY - 1.0F;
			return;
		}

		if (state.anim == Sparky.Anim.SHOT) {
			// The three parts pulse one after another. big peaks at 1.3 at 0.0417 s and returns to
			// 1 by 0.25 s; middle peaks at 0.25 s; small peaks at 0.5 s and returns by 0.75 s.
			// middle and small start from 1 at t0 0, so they ramp up over the whole first segment.
			// At tSec 0.125, sBig is 1.18, sMiddle 1.15 and sSmall 1.075. From 0.75 s on, all four
			// stay at 1 because animTime does not loop here.
			float sBig = keyframe3(tSec, 0.0F, 1.0F, 0.0417F, 1.3F, 7.5F / 30.0F, 1.0F);
			float sMiddle = keyframe3(tSec, 0.0F, 1.0F, 7.5F / 30.0F, 1.3F, 15.0F / 30.0F, 1.0F);
			float sSmall = keyframe3(tSec, 0.0F, 1.0F, 15.0F / 30.0F, 1.3F, 22.5F / 30.0F, 1.0F);
			float sRillen = keyframe3(tSec, 0.0F, 1.0F, 7.5F / 30.0F, 1.2F, 15.0F / 30.0F, 1.0F);

			applyScale(this.big, this.bigBaseScaleX, this.bigBaseScaleY, this.bigBaseScaleZ, sBig);
			applyScale(this.middle, this.middleBaseScaleX, this.middleBaseScaleY, this.middleBaseScaleZ, sMiddle);
			applyScale(this.small, this.smallBaseScaleX, this.smallBaseScaleY, this.smallBaseScaleZ, sSmall);
			applyScale(this.rillen, this.rillenBaseScaleX, this.rillenBaseScaleY, this.rillenBaseScaleZ, sRillen);
			return;
		}

		// Any value not matched here, or above, falls to default and keeps the base pose restored
		// by applyBasePose.
		switch (state.anim) {
			case IDLE1: {
				// Same timing as SHOT, but each part peaks at 1.2 and rillen is left alone.
				float sBig = keyframe3(tSec, 0.0F, 1.0F, 0.0417F, 1.2F, 7.5F / 30.0F, 1.0F);
				float sMiddle = keyframe3(tSec, 0.0F, 1.0F, 7.5F / 30.0F, 1.2F, 15.0F / 30.0F, 1.0F);
				float sSmall = keyframe3(tSec, 0.0F, 1.0F, 15.0F / 30.0F, 1.2F, 22.5F / 30.0F, 1.0F);
				applyScale(this.big, this.bigBaseScaleX, this.bigBaseScaleY, this.bigBaseScaleZ, sBig);
				applyScale(this.middle, this.middleBaseScaleX, this.middleBaseScaleY, this.middleBaseScaleZ, sMiddle);
				applyScale(this.small, this.smallBaseScaleX, this.smallBaseScaleY, this.smallBaseScaleZ, sSmall);
				break;
			}
			case IDLE2: {
				// rillen alone, peaking at 1.2 at 0.25 s and back to 1 by 0.5 s.
				float sRillen = keyframe3(tSec, 0.0F, 1.0F, 7.5F / 30.0F, 1.2F, 15.0F / 30.0F, 1.0F);
				applyScale(this.rillen, this.rillenBaseScaleX, this.rillenBaseScaleY, this.rillenBaseScaleZ, sRillen);
				break;
			}
			case IDLE3: {
				// anti's offset goes from 0 up to 2 at 0.4167 s and back to 0 at 0.7917 s. For
				// example, tSec 0.6 gives (0.6 - 0.4167) / 0.375 ≈ 0.489, so antiY ≈ 2 - 2 * 0.489
				// ≈ 1.02.
				float antiY = keyframe3(tSec, 0.0F, 0.0F, 0.4167F, 2.0F, 0.7917F, 0.0F);
				this.anti.y = this.antiBaseOriginY - antiY;
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Restores every property that setupAnim can change: the full pose of all, anti, vorne and
	 * hinten, and the scale of big, middle, small and rillen. A newly animated property must also
	 * be recorded in the constructor and restored here.
	 */
	private void applyBasePose() {
		this.all.x = this.allBaseOriginX;
		this.all.y = this.allBaseOriginY;
		this.all.z = this.allBaseOriginZ;
		this.all.xRot = this.allBasePitch;
		this.all.yRot = this.allBaseYaw;
		this.all.zRot = this.allBaseRoll;
		this.all.xScale = this.allBaseScaleX;
		this.all.yScale = this.allBaseScaleY;
		this.all.zScale = this.allBaseScaleZ;

		this.anti.x = this.antiBaseOriginX;
		this.anti.y = this.antiBaseOriginY;
		this.anti.z = this.antiBaseOriginZ;
		this.anti.xRot = this.antiBasePitch;
		this.anti.yRot = this.antiBaseYaw;
		this.anti.zRot = this.antiBaseRoll;
		this.anti.xScale = this.antiBaseScaleX;
		this.anti.yScale = this.antiBaseScaleY;
		this.anti.zScale = this.antiBaseScaleZ;

		this.vorne.x = this.vorneBaseOriginX;
		this.vorne.y = this.vorneBaseOriginY;
		this.vorne.z = this.vorneBaseOriginZ;
		this.vorne.xRot = this.vorneBasePitch;
		this.vorne.yRot = this.vorneBaseYaw;
		this.vorne.zRot = this.vorneBaseRoll;
		this.vorne.xScale = this.vorneBaseScaleX;
		this.vorne.yScale = this.vorneBaseScaleY;
		this.vorne.zScale = this.vorneBaseScaleZ;

		this.hinten.x = this.hintenBaseOriginX;
		this.hinten.y = this.hintenBaseOriginY;
		this.hinten.z = this.hintenBaseOriginZ;
		this.hinten.xRot = this.hintenBasePitch;
		this.hinten.yRot = this.hintenBaseYaw;
		this.hinten.zRot = this.hintenBaseRoll;
		this.hinten.xScale = this.hintenBaseScaleX;
		this.hinten.yScale = this.hintenBaseScaleY;
		this.hinten.zScale = this.hintenBaseScaleZ;

		applyScale(this.big, this.bigBaseScaleX, this.bigBaseScaleY, this.bigBaseScaleZ, 1.0F);
		applyScale(this.middle, this.middleBaseScaleX, this.middleBaseScaleY, this.middleBaseScaleZ, 1.0F);
		applyScale(this.small, this.smallBaseScaleX, this.smallBaseScaleY, this.smallBaseScaleZ, 1.0F);
		applyScale(this.rillen, this.rillenBaseScaleX, this.rillenBaseScaleY, this.rillenBaseScaleZ, 1.0F);
	}

	private void applyWheelRotation(float age) {
		// One full turn (2π rad) every 40 ticks, applied equally to both groups. For example, age
		// 10 gives t 10 and rotX ≈ 1.5708, a quarter turn added to the base pitch.
		float t = age % 40.0F;
		float rotX = (t / 40.0F) * 6.2831855F;
		this.vorne.xRot = this.vorneBasePitch + rotX;
		this.hinten.xRot = this.hintenBasePitch + rotX;
	}

	private static void applyScale(ModelPart part, float baseX, float baseY, float baseZ, float mul) {
		// The multiplier scales the recorded base, not the current value, so repeated calls never
		// compound.
		part.xScale = baseX * mul;
		part.yScale = baseY * mul;
		part.zScale = baseZ * mul;
	}

	private static float lerp(float a, float b, float t) {
		// Clamping keeps progress within 0..1, so a value past the end holds at b. Mth.lerp takes
		// the progress first, then start and end.
		return Mth.lerp(Mth.clamp(t, 0.0F, 1.0F), a, b);
	}

	// Piecewise-linear interpolation through three keyframes (t0 -> t1 -> t2).
	private static float keyframe3(float t, float t0, float v0, float t1, float v1, float t2, float v2) {
		// Key times must increase. Any t at or before t0 gives v0, and any t at or after t2 gives
		// v2.
		if (t <= t0) return v0;
		// Because t1 uses a strict less-than, t equal to t1 falls into the second segment, which
		// starts at v1, so the curve has no jump there.
		if (t < t1) return lerp(v0, v1, (t - t0) / (t1 - t0));
		if (t < t2) return lerp(v1, v2, (t - t1) / (t2 - t1));
		return v2;
	}
}
