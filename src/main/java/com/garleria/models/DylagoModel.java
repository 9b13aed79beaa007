/*
 * Builds the textured mesh for a four-legged creature model and animates its parts each frame from
 * a render state. getTexturedModelData defines the part tree on a 64 by 64 texture, and the
 * constructor looks the named parts up in the baked root and records each part's starting offset
 * and rotation. setupAnim first restores all those recorded values. It then picks at most one pose
 * by a fixed priority (sitting, then the shot, attack, move and idle animations) and writes
 * base-plus-offset values on top. Timed poses turn the state's remaining animation time into a 0
 * to 1 progress and shape it with sine waves, a smoothstep bump or a ramped hold.
 */
package com.garleria.models;

import com.garleria.entities.Dylago;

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

/**
 * Each ModelPart field is a live node of the baked tree. Animation writes their x, y, z and
 * rotation fields in place, so a value set in one frame stays into the next unless something
 * overwrites it.
 */
public class DylagoModel extends EntityModel<DylagoRenderState> {
    /**
     * Layer key built from namespace chroma, path dylago_converted and layer name main. The part
     * names looked up in the constructor must match those defined in getTexturedModelData for this
     * layer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        Identifier.fromNamespaceAndPath("chroma", "dylago_converted"), "main");
	/**
	 * Root part with every other looked-up part below it, so moving it, as the sit pose does,
	 * carries the whole model.
	 */
	private final ModelPart dylago;
	private final ModelPart effect;
	private final ModelPart tail;
	/**
	 * Child of tail, so it inherits tail's pitch before adding its own yaw in the move and attack
	 * poses.
	 */
	private final ModelPart tail_tail;
	private final ModelPart decoration;
	private final ModelPart head;
	/**
	 * Child of head at an offset that cancels head's own offset, so its pivot sits at the root's
	 * origin while still following head.
	 */
	private final ModelPart tank;
	/**
	 * Child of tank, so the shot pose's tank motion carries it, and the attack pose swings it on
	 * its own.
	 */
	private final ModelPart rod;
	private final ModelPart head_head;
	private final ModelPart horn;
	private final ModelPart eyer;
	private final ModelPart eyel;
	private final ModelPart legs;
	private final ModelPart backleft;
	private final ModelPart backright;
	private final ModelPart frontleft;
	private final ModelPart frontright;
	private final ModelPart body;

    /**
     * Snapshot of each part's pose as baked, with six values per part: offset x, y, z and rotation
     * about x, y, z in radians. applyBasePose copies them back every frame, and every pose writes
     * base plus offset, so no change builds up across frames.
     */
    private final float dylagoBaseOriginX;
    private final float dylagoBaseOriginY;
    private final float dylagoBaseOriginZ;
    private final float dylagoBasePitch;
    private final float dylagoBaseYaw;
    private final float dylagoBaseRoll;
    private final float effectBaseOriginX;
    private final float effectBaseOriginY;
    private final float effectBaseOriginZ;
    private final float effectBasePitch;
    private final float effectBaseYaw;
    private final float effectBaseRoll;
    private final float tailBaseOriginX;
    private final float tailBaseOriginY;
    private final float tailBaseOriginZ;
    private final float tailBasePitch;
    private final float tailBaseYaw;
    private final float tailBaseRoll;
    private final float tailTailBaseOriginX;
    private final float tailTailBaseOriginY;
    private final float tailTailBaseOriginZ;
    private final float tailTailBasePitch;
    private final float tailTailBaseYaw;
    private final float tailTailBaseRoll;
    private final float decorationBaseOriginX;
    private final float decorationBaseOriginY;
    private final float decorationBaseOriginZ;
    private final float decorationBasePitch;
    private final float decorationBaseYaw;
    private final float decorationBaseRoll;
    private final float headBaseOriginX;
    private final float headBaseOriginY;
    private final float headBaseOriginZ;
    private final float headBasePitch;
    private final float headBaseYaw;
    private final float headBaseRoll;
    private final float tankBaseOriginX;
    private final float tankBaseOriginY;
    private final float tankBaseOriginZ;
    private final float tankBasePitch;
    private final float tankBaseYaw;
    private final float tankBaseRoll;
    private final float rodBaseOriginX;
    private final float rodBaseOriginY;
    private final float rodBaseOriginZ;
    private final float rodBasePitch;
    private final float rodBaseYaw;
    private final float rodBaseRoll;
    private final float headHeadBaseOriginX;
    private final float headHeadBaseOriginY;
    private final float headHeadBaseOriginZ;
    private final float headHeadBasePitch;
    private final float headHeadBaseYaw;
    private final float headHeadBaseRoll;
    private final float hornBaseOriginX;
    private final float hornBaseOriginY;
    private final float hornBaseOriginZ;
    private final float hornBasePitch;
    private final float hornBaseYaw;
    private final float hornBaseRoll;
    private final float eyerBaseOriginX;
    private final float eyerBaseOriginY;
    private final float eyerBaseOriginZ;
    private final float eyerBasePitch;
    private final float eyerBaseYaw;
    private final float eyerBaseRoll;
    private final float eyelBaseOriginX;
    private final float eyelBaseOriginY;
    private final float eyelBaseOriginZ;
    private final float eyelBasePitch;
    private final float eyelBaseYaw;
    private final float eyelBaseRoll;
    private final float legsBaseOriginX;
    private final float legsBaseOriginY;
    private final float legsBaseOriginZ;
    private final float legsBasePitch;
    private final float legsBaseYaw;
    private final float legsBaseRoll;
    private final float backleftBaseOriginX;
    private final float backleftBaseOriginY;
    private final float backleftBaseOriginZ;
    private final float backleftBasePitch;
    private final float backleftBaseYaw;
    private final float backleftBaseRoll;
    private final float backrightBaseOriginX;
    private final float backrightBaseOriginY;
    private final float backrightBaseOriginZ;
    private final float backrightBasePitch;
    private final float backrightBaseYaw;
    private final float backrightBaseRoll;
    private final float frontleftBaseOriginX;
    private final float frontleftBaseOriginY;
    private final float frontleftBaseOriginZ;
    private final float frontleftBasePitch;
    private final float frontleftBaseYaw;
    private final float frontleftBaseRoll;
    private final float frontrightBaseOriginX;
    private final float frontrightBaseOriginY;
    private final float frontrightBaseOriginZ;
    private final float frontrightBasePitch;
    private final float frontrightBaseYaw;
    private final float frontrightBaseRoll;
    private final float bodyBaseOriginX;
    private final float bodyBaseOriginY;
    private final float bodyBaseOriginZ;
    private final float bodyBasePitch;
    private final float bodyBaseYaw;
    private final float bodyBaseRoll;

    /**
     * Attack duration in ticks, used as the divisor in oneShotProgress; raising it plays the same
     * motion more slowly.
     */
    private static final int TICKS_ATTACK = 10;
    /**
     * Period of the walk cycle in ticks, so the sway repeats every 10 ticks of age.
     */
    private static final int TICKS_MOVE_LOOP = 10;
    /**
     * Shot duration in ticks. The shot's timing points are fractions of it, so the beam hold from
     * 0.0833 to 0.6667 of progress spans about 1.25 to 10 ticks.
     */
    private static final int TICKS_SHOT = 15;
    /**
     * Idle duration in ticks, over which the head yaws through two full sine cycles.
     */
    private static final int TICKS_IDLE1 = 20;

	/**
	 * Walks the baked tree by name along the parent chain defined in getTexturedModelData, then
	 * snapshots every part's starting pose. The snapshot has to be taken here, before any
	 * setupAnim call has moved a part.
	 */
	public DylagoModel(ModelPart root) {
		super(root);
        // Each lookup goes through the part's parent, so a part moved under another parent in
        // getTexturedModelData must be looked up through that new parent here too.
        this.dylago = root.getChild("dylago");
        this.effect = dylago.getChild("effect");
        this.tail = dylago.getChild("tail");
        this.tail_tail = tail.getChild("tail_tail");
        this.decoration = tail.getChild("decoration");
        this.head = dylago.getChild("head");
        this.tank = head.getChild("tank");
        this.rod = tank.getChild("rod");
        this.head_head = head.getChild("head_head");
        this.horn = head_head.getChild("horn");
        this.eyer = head_head.getChild("eyer");
        this.eyel = head_head.getChild("eyel");
        this.legs = dylago.getChild("legs");
        this.backleft = legs.getChild("backleft");
        this.backright = legs.getChild("backright");
        this.frontleft = legs.getChild("frontleft");
        this.frontright = legs.getChild("frontright");
        this.body = dylago.getChild("body");
        this.dylagoBaseOriginX = dylago.x;
        this.dylagoBaseOriginY = dylago.y;
        this.dylagoBaseOriginZ = dylago.z;
        this.dylagoBasePitch = dylago.xRot;
        this.dylagoBaseYaw = dylago.yRot;
        this.dylagoBaseRoll = dylago.zRot;
        this.effectBaseOriginX = effect.x;
        this.effectBaseOriginY = effect.y;
        this.effectBaseOriginZ = effect.z;
        this.effectBasePitch = effect.xRot;
        this.effectBaseYaw = effect.yRot;
        this.effectBaseRoll = effect.zRot;
        this.tailBaseOriginX = tail.x;
        this.tailBaseOriginY = tail.y;
        this.tailBaseOriginZ = tail.z;
        this.tailBasePitch = tail.xRot;
        this.tailBaseYaw = tail.yRot;
        this.tailBaseRoll = tail.zRot;
        this.tailTailBaseOriginX = tail_tail.x;
        this.tailTailBaseOriginY = tail_tail.y;
        this.tailTailBaseOriginZ = tail_tail.z;
        this.tailTailBasePitch = tail_tail.xRot;
        this.tailTailBaseYaw = tail_tail.yRot;
        this.tailTailBaseRoll = tail_tail.zRot;
        this.decorationBaseOriginX = decoration.x;
        this.decorationBaseOriginY = decoration.y;
        this.decorationBaseOriginZ = decoration.z;
        this.decorationBasePitch = decoration.xRot;
        this.decorationBaseYaw = decoration.yRot;
        this.decorationBaseRoll = decoration.zRot;
        this.headBaseOriginX = head.x;
        this.headBaseOriginY = head.y;
        this.headBaseOriginZ = head.z;
        this.headBasePitch = head.xRot;
        this.headBaseYaw = head.yRot;
        this.headBaseRoll = head.zRot;
        this.tankBaseOriginX = tank.x;
        this.tankBaseOriginY = tank.y;
        this.tankBaseOriginZ = tank.z;
        this.tankBasePitch = tank.xRot;
        this.tankBaseYaw = tank.yRot;
        this.tankBaseRoll = tank.zRot;
        this.rodBaseOriginX = rod.x;
        this.rodBaseOriginY = rod.y;
        this.rodBaseOriginZ = rod.z;
        this.rodBasePitch = rod.xRot;
        this.rodBaseYaw = rod.yRot;
        this.rodBaseRoll = rod.zRot;
        this.headHeadBaseOriginX = head_head.x;
        this.headHeadBaseOriginY = head_head.y;
        this.headHeadBaseOriginZ = head_head.z;
        this.headHeadBasePitch = head_head.xRot;
        this.headHeadBaseYaw = head_head.yRot;
        this.headHeadBaseRoll = head_head.zRot;
        this.hornBaseOriginX = horn.x;
        this.hornBaseOriginY = horn.y;
        this.hornBaseOriginZ = horn.z;
        this.hornBasePitch = horn.xRot;
        this.hornBaseYaw = horn.yRot;
        this.hornBaseRoll = horn.zRot;
        this.eyerBaseOriginX = eyer.x;
        this.eyerBaseOriginY = eyer.y;
        this.eyerBaseOriginZ = eyer.z;
        this.eyerBasePitch = eyer.xRot;
        this.eyerBaseYaw = eyer.yRot;
        this.eyerBaseRoll = eyer.zRot;
        this.eyelBaseOriginX = eyel.x;
        this.eyelBaseOriginY = eyel.y;
        this.eyelBaseOriginZ = eyel.z;
        this.eyelBasePitch = eyel.xRot;
        this.eyelBaseYaw = eyel.yRot;
        this.eyelBaseRoll = eyel.zRot;
        this.legsBaseOriginX = legs.x;
        this.legsBaseOriginY = legs.y;
        this.legsBaseOriginZ = legs.z;
        this.legsBasePitch = legs.xRot;
        this.legsBaseYaw = legs.yRot;
        this.legsBaseRoll = legs.zRot;
        this.backleftBaseOriginX = backleft.x;
        this.backleftBaseOriginY = backleft.y;
        this.backleftBaseOriginZ = backleft.z;
        this.backleftBasePitch = backleft.xRot;
        this.backleftBaseYaw = backleft.yRot;
        this.backleftBaseRoll = backleft.zRot;
        this.backrightBaseOriginX = backright.x;
        this.backrightBaseOriginY = backright.y;
        this.backrightBaseOriginZ = backright.z;
        this.backrightBasePitch = backright.xRot;
        this.backrightBaseYaw = backright.yRot;
        this.backrightBaseRoll = backright.zRot;
        this.frontleftBaseOriginX = frontleft.x;
        this.frontleftBaseOriginY = frontleft.y;
        this.frontleftBaseOriginZ = frontleft.z;
        this.frontleftBasePitch = frontleft.xRot;
        this.frontleftBaseYaw = frontleft.yRot;
        this.frontleftBaseRoll = frontleft.zRot;
        this.frontrightBaseOriginX = frontright.x;
        this.frontrightBaseOriginY = frontright.y;
        this.frontrightBaseOriginZ = frontright.z;
        this.frontrightBasePitch = frontright.xRot;
        this.frontrightBaseYaw = frontright.yRot;
        this.frontrightBaseRoll = frontright.zRot;
        this.bodyBaseOriginX = body.x;
        this.bodyBaseOriginY = body.y;
        this.bodyBaseOriginZ = body.z;
        this.bodyBasePitch = body.xRot;
        this.bodyBaseYaw = body.yRot;
        this.bodyBaseRoll = body.zRot;
	}

    /**
     * Declares the part tree. Empty grouping parts set pivots and take the animated rotations,
     * while cube_r parts hold boxes with fixed tilts, so the groups themselves start at zero
     * rotation. PartPose offsets are relative to the parent's pivot.
     */
    public static LayerDefinition getTexturedModelData() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Root pivot placed 16 units along y and 4 toward negative z; every other part is
		// positioned relative to it.
		PartDefinition dylago = partdefinition.addOrReplaceChild("dylago", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 16.0F, -4.0F, 0.0F, 0.0F, 0.0F));

		// A single flat box with zero x size, 4 tall and 12 deep, spanning z from -2 to 10 in the
		// part's space; the shot pose slides it along z.
		dylago.addOrReplaceChild("effect", CubeListBuilder.create().texOffs(0, 48).addBox(0.0F, -2.0F, -2.0F, 0.0F, 4.0F, 12.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// Tail pivot is 11 units toward positive z and 1 toward negative y from the root, and
		// tail_tail and decoration rotate around it.
		PartDefinition tail = dylago.addOrReplaceChild("tail", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -1.0F, 11.0F, 0.0F, 0.0F, 0.0F));

		// Tail segment made of two boxes along z: a 2 by 2 by 4 box from z 2 to 6 and a 1.8 wide
		// box from z 0 to 4, overlapping between z 2 and 4.
		tail.addOrReplaceChild("tail_tail", CubeListBuilder.create().texOffs(40, 38).addBox(-1.0F, 0.0F, 2.0F, 2.0F, 2.0F, 4.0F, new CubeDeformation(0.0F))
		.texOffs(13, 40).addBox(-0.9F, -1.0F, 0.0F, 1.8F, 2.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		PartDefinition decoration = tail.addOrReplaceChild("decoration", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		// Flat 8 by 8 plane tilted -0.7854 radians (-45 degrees) about x. The tilt sits in its own
		// cube_r part, so the decoration group keeps zero pitch for the shot and idle poses to add
		// to.
		decoration.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(0, 31).addBox(-4.0F, -8.0F, 1.0F, 8.0F, 8.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, -1.0F, -0.7854F, 0.0F, 0.0F));

		// Head group sits at (3, 8, 10) from the root. Its children tank and head_head subtract
		// that offset again, which places their pivots relative to the root while they still
		// follow head.
		PartDefinition head = dylago.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offsetAndRotation(3.0F, 8.0F, 10.0F, 0.0F, 0.0F, 0.0F));

		PartDefinition tank = head.addOrReplaceChild("tank", CubeListBuilder.create(), PartPose.offsetAndRotation(-3.0F, -8.0F, -10.0F, 0.0F, 0.0F, 0.0F));

		// Both tank boxes share a tilt of 0.2182 radians (12.5 degrees) about x.
		tank.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(12, 46).addBox(-2.0F, -3.0F, 0.0F, 4.0F, 6.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, -1.75F, 0.2182F, 0.0F, 0.0F));

		tank.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(12, 54).addBox(-1.0F, -1.0F, 0.5F, 2.0F, 2.0F, 0.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, -2.75F, 0.2182F, 0.0F, 0.0F));

		// Rod pivot sits 2 units toward negative y and 2 toward negative z from the tank pivot.
		PartDefinition rod = tank.addOrReplaceChild("rod", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -2.0F, -2.0F, 0.0F, 0.0F, 0.0F));

		// Two 1 by 1 by 5 rods, 5 units apart in x, tilted 1.1781 radians (67.5 degrees) about x.
		// The attack pose adds up to -90 degrees to the rod group on top of this tilt.
		rod.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(12, 47).addBox(-1.0F, -1.0F, -8.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
		.texOffs(12, 47).addBox(4.0F, -1.0F, -8.0F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -6.0F, 4.0F, 1.1781F, 0.0F, 0.0F));

		// With head's offset added back, this pivot lands at (0, -4, -1) from the root.
		PartDefinition head_head = head.addOrReplaceChild("head_head", CubeListBuilder.create(), PartPose.offsetAndRotation(-3.0F, -12.0F, -11.0F, 0.0F, 0.0F, 0.0F));

		// Main head box, 4 by 9 by 4, leaning 0.3491 radians (20 degrees) about x.
		head_head.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(30, 25).addBox(-2.0F, -9.0F, -3.0F, 4.0F, 9.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 2.0F, 3.0F, 0.3491F, 0.0F, 0.0F));

		head_head.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(44, 0).addBox(-1.75F, -6.0F, -3.0F, 3.5F, 6.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -4.0F, 1.0F, -0.7854F, 0.0F, 0.0F));

		head_head.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(4, 0).addBox(1.0F, -5.0F, -1.0F, 0.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0F, -2.0F, 3.75F, 0.3491F, 0.0F, 0.0F));

		// Horn group of three pieces, each tilted -0.4363 radians (-25 degrees). The attack pose
		// pitches and shifts the whole group as one.
		PartDefinition horn = head_head.addOrReplaceChild("horn", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -5.0F, 1.15F, 0.0F, 0.0F, 0.0F));

		horn.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(19, 46).addBox(-1.75F, -6.4226F, -1.0937F, 0.5F, 7.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.424F, -2.6182F, -0.4363F, 0.0F, 0.0F));

		// One part carries two small boxes 3 units apart in x.
		horn.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(18, 51).addBox(-1.75F, 1.5F, -2.25F, 0.5F, 1.0F, 1.25F, new CubeDeformation(0.0F))
		.texOffs(14, 51).addBox(-4.75F, 1.5F, -2.25F, 0.5F, 1.0F, 1.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -1.576F, -1.3682F, -0.4363F, 0.0F, 0.0F));

		horn.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(19, 46).addBox(-1.75F, -6.0F, -2.0F, 0.5F, 7.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, 0.424F, -1.6182F, -0.4363F, 0.0F, 0.0F));

		// The two eye parts have mirrored rolls of +1.0472 and -1.0472 radians (60 degrees each
		// way). eyer places itself through its group offset, while eyel keeps a zero group offset
		// and positions its cube part directly.
		PartDefinition eyer = head_head.addOrReplaceChild("eyer", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, -4.75F, -3.0F, 0.0F, 0.0F, 0.0F));

		eyer.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(15, 49).addBox(-1.0F, -1.0F, 0.75F, 0.25F, 1.0F, 0.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.6F, 0.9F, -0.6F, 0.0F, 0.0F, 1.0472F));

		PartDefinition eyel = head_head.addOrReplaceChild("eyel", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

		eyel.addOrReplaceChild("cube_r12", CubeListBuilder.create().texOffs(15, 49).addBox(-1.0F, -1.0F, 0.75F, 0.25F, 1.0F, 0.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.25F, -5.35F, -3.6F, 0.0F, 0.0F, -1.0472F));

		// Legs group sits at (0, 8, 4) from the root, and each leg then offsets -6 in y, so the
		// leg pivots end 2 units along y from the root pivot.
		PartDefinition legs = dylago.addOrReplaceChild("legs", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 8.0F, 4.0F, 0.0F, 0.0F, 0.0F));

		// Each leg is a 3 by 6 by 3 box plus four thin 0.25 strips on its sides from y 2 to 6.
		// Back legs sit at z 6 and front legs at z -3 within legs, with left legs at x -4 and
		// right legs at x 4.
		legs.addOrReplaceChild("backleft", CubeListBuilder.create().texOffs(0, 39).addBox(-1.0F, 0.0F, -2.0F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(-1.25F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(2.0F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(0.0F, 2.0F, -2.25F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(0.0F, 2.0F, 1.0F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -6.0F, 6.0F, 0.0F, 0.0F, 0.0F));

		legs.addOrReplaceChild("backright", CubeListBuilder.create().texOffs(0, 39).addBox(-2.0F, 0.0F, -2.0F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(1.0F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(-2.25F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(-1.0F, 2.0F, 1.0F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(-1.0F, 2.0F, -2.25F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -6.0F, 6.0F, 0.0F, 0.0F, 0.0F));

		legs.addOrReplaceChild("frontleft", CubeListBuilder.create().texOffs(0, 39).addBox(-1.0F, 0.0F, -2.0F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(0.0F, 2.0F, 1.0F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(0.0F, 2.0F, -2.25F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(-1.25F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(2.0F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -6.0F, -3.0F, 0.0F, 0.0F, 0.0F));

		legs.addOrReplaceChild("frontright", CubeListBuilder.create().texOffs(0, 39).addBox(-2.0F, 0.0F, -2.0F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(-1.0F, 2.0F, 1.0F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F))
		.texOffs(0, 48).addBox(-1.0F, 2.0F, -2.25F, 1.0F, 4.0F, 0.25F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(-2.25F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F))
		.texOffs(0, 47).addBox(1.0F, 2.0F, -1.0F, 0.25F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, -6.0F, -3.0F, 0.0F, 0.0F, 0.0F));

		// Body is three stacked slabs, each 10 wide, whose depth shrinks from 12 to 9 to 5 going
		// toward negative y; all three start at z -7.
		dylago.addOrReplaceChild("body", CubeListBuilder.create().texOffs(0, 0).addBox(-5.0F, -2.0F, -7.0F, 10.0F, 3.0F, 12.0F, new CubeDeformation(0.0F))
		.texOffs(0, 15).addBox(-5.0F, -3.0F, -7.0F, 10.0F, 1.0F, 9.0F, new CubeDeformation(0.0F))
		.texOffs(4, 15).addBox(-5.0F, -4.0F, -7.0F, 10.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 1.0F, 6.0F, 0.0F, 0.0F, 0.0F));

		// The texOffs values above are pixel coordinates in this 64 by 64 texture.
		return LayerDefinition.create(meshdefinition, 64, 64);
	}

	/**
	 * Runs once per rendered frame with that frame's state. applyBasePose must run first, because
	 * each pose sets only the parts it animates, and the other parts must not keep values left by
	 * a different animation in an earlier frame.
	 */
	@Override
	public void setupAnim(DylagoRenderState state) {
        applyBasePose();
        // Adding the partial tick lets the looping walk move smoothly between ticks; for example,
        // age 42 with tickDelta 0.5 gives 42.5.
        float age = state.age + state.tickDelta;

        // Sitting wins over any anim value, so a sitting state never plays shot or attack. Each
        // branch returns, so at most one pose applies, and an anim matching no branch leaves only
        // the base pose.
        if (state.isSitting || state.anim == Dylago.Anim.SIT) {
            applySitPose();
            return;
        }
        if (state.anim == Dylago.Anim.SHOT) {
            applyShotPose(state);
            return;
        }
        if (state.anim == Dylago.Anim.ATTACK) {
            applyAttackPose(state);
            return;
        }
        // Only the walk uses age; the timed poses read animTime through oneShotProgress instead.
        if (state.anim == Dylago.Anim.MOVE) {
            applyMoveLoop(age);
            return;
        }
        if (state.anim == Dylago.Anim.IDLE1) {
            applyIdle1(state, age);
            return;
        }
	}

    /**
     * Writes every snapshotted offset and rotation back for all eighteen part fields. A new part
     * given fields and a snapshot must be added here too, or it keeps whatever the last pose
     * wrote.
     */
    private void applyBasePose() {
        dylago.x = dylagoBaseOriginX;
        dylago.y = dylagoBaseOriginY;
        dylago.z = dylagoBaseOriginZ;
        dylago.xRot = dylagoBasePitch;
        dylago.yRot = dylagoBaseYaw;
        dylago.zRot = dylagoBaseRoll;
        effect.x = effectBaseOriginX;
        effect.y = effectBaseOriginY;
        effect.z = effectBaseOriginZ;
        effect.xRot = effectBasePitch;
        effect.yRot = effectBaseYaw;
        effect.zRot = effectBaseRoll;
        tail.x = tailBaseOriginX;
        tail.y = tailBaseOriginY;
        tail.z = tailBaseOriginZ;
        tail.xRot = tailBasePitch;
        tail.yRot = tailBaseYaw;
        tail.zRot = tailBaseRoll;
        tail_tail.x = tailTailBaseOriginX;
        tail_tail.y = tailTailBaseOriginY;
        tail_tail.z = tailTailBaseOriginZ;
        tail_tail.xRot = tailTailBasePitch;
        tail_tail.yRot = tailTailBaseYaw;
        tail_tail.zRot = tailTailBaseRoll;
        decoration.x = decorationBaseOriginX;
        decoration.y = decorationBaseOriginY;
        decoration.z = decorationBaseOriginZ;
        decoration.xRot = decorationBasePitch;
        decoration.yRot = decorationBaseYaw;
        decoration.zRot = decorationBaseRoll;
        head.x = headBaseOriginX;
        head.y = headBaseOriginY;
        head.z = headBaseOriginZ;
        head.xRot = headBasePitch;
        head.yRot = headBaseYaw;
        head.zRot = headBaseRoll;
        tank.x = tankBaseOriginX;
        tank.y = tankBaseOriginY;
        tank.z = tankBaseOriginZ;
        tank.xRot = tankBasePitch;
        tank.yRot = tankBaseYaw;
        tank.zRot = tankBaseRoll;
        rod.x = rodBaseOriginX;
        rod.y = rodBaseOriginY;
        rod.z = rodBaseOriginZ;
        rod.xRot = rodBasePitch;
        rod.yRot = rodBaseYaw;
        rod.zRot = rodBaseRoll;
        head_head.x = headHeadBaseOriginX;
        head_head.y = headHeadBaseOriginY;
        head_head.z = headHeadBaseOriginZ;
        head_head.xRot = headHeadBasePitch;
        head_head.yRot = headHeadBaseYaw;
        head_head.zRot = headHeadBaseRoll;
        horn.x = hornBaseOriginX;
        horn.y = hornBaseOriginY;
        horn.z = hornBaseOriginZ;
        horn.xRot = hornBasePitch;
        horn.yRot = hornBaseYaw;
        horn.zRot = hornBaseRoll;
        eyer.x = eyerBaseOriginX;
        eyer.y = eyerBaseOriginY;
        eyer.z = eyerBaseOriginZ;
        eyer.xRot = eyerBasePitch;
        eyer.yRot = eyerBaseYaw;
        eyer.zRot = eyerBaseRoll;
        eyel.x = eyelBaseOriginX;
        eyel.y = eyelBaseOriginY;
        eyel.z = eyelBaseOriginZ;
        eyel.xRot = eyelBasePitch;
        eyel.yRot = eyelBaseYaw;
        eyel.zRot = eyelBaseRoll;
        legs.x = legsBaseOriginX;
        legs.y = legsBaseOriginY;
        legs.z = legsBaseOriginZ;
        legs.xRot = legsBasePitch;
        legs.yRot = legsBaseYaw;
        legs.zRot = legsBaseRoll;
        backleft.x = backleftBaseOriginX;
        backleft.y = backleftBaseOriginY;
        backleft.z = backleftBaseOriginZ;
        backleft.xRot = backleftBasePitch;
        backleft.yRot = backleftBaseYaw;
        backleft.zRot = backleftBaseRoll;
        backright.x = backrightBaseOriginX;
        backright.y = backrightBaseOriginY;
        backright.z = backrightBaseOriginZ;
        backright.xRot = backrightBasePitch;
        backright.yRot = backrightBaseYaw;
        backright.zRot = backrightBaseRoll;
        frontleft.x = frontleftBaseOriginX;
        frontleft.y = frontleftBaseOriginY;
        frontleft.z = frontleftBaseOriginZ;
        frontleft.xRot = frontleftBasePitch;
        frontleft.yRot = frontleftBaseYaw;
        frontleft.zRot = frontleftBaseRoll;
        frontright.x = frontrightBaseOriginX;
        frontright.y = frontrightBaseOriginY;
        frontright.z = frontrightBaseOriginZ;
        frontright.xRot = frontrightBasePitch;
        frontright.yRot = frontrightBaseYaw;
        frontright.zRot = frontrightBaseRoll;
        body.x = bodyBaseOriginX;
        body.y = bodyBaseOriginY;
        body.z = bodyBaseOriginZ;
        body.xRot = bodyBasePitch;
        body.yRot = bodyBaseYaw;
        body.zRot = bodyBaseRoll;
    }

    /**
     * Only adjusts values, so it relies on applyBasePose having run first. It moves the root 3
     * units along y and folds each leg 90 degrees about x, shifting it 1 along y and 2 toward
     * negative z. All four legs get identical changes.
     */
    private void applySitPose() {
        dylago.y = dylagoBaseOriginY + 3.0f;
        backleft.y = backleftBaseOriginY + 1.0f;
        backleft.z = backleftBaseOriginZ - 2.0f;
        backleft.xRot = backleftBasePitch + deg(90.0f);
        backright.y = backrightBaseOriginY + 1.0f;
        backright.z = backrightBaseOriginZ - 2.0f;
        backright.xRot = backrightBasePitch + deg(90.0f);
        frontleft.y = frontleftBaseOriginY + 1.0f;
        frontleft.z = frontleftBaseOriginZ - 2.0f;
        frontleft.xRot = frontleftBasePitch + deg(90.0f);
        frontright.y = frontrightBaseOriginY + 1.0f;
        frontright.z = frontrightBaseOriginZ - 2.0f;
        frontright.xRot = frontrightBasePitch + deg(90.0f);
    }

    /**
     * Looping gait driven only by age, so it keeps cycling for as long as the anim stays MOVE.
     */
    private void applyMoveLoop(float age) {
        // Phase lies in [0, 1) for non-negative age; age 2.5 gives 0.25, and age 12.5 wraps to the
        // same 0.25.
        float phase = (age % TICKS_MOVE_LOOP) / (float) TICKS_MOVE_LOOP;
        // 6.2831855 is 2 pi, giving one sine period per loop: s is 1 at phase 0.25 and -1 at 0.75.
        float s = (float) Math.sin(phase * 6.2831855f);
        body.yRot = bodyBaseYaw + deg(4.0f) * s;
        tail.xRot = tailBasePitch + deg(8.0f) * s;
        tail_tail.yRot = tailTailBaseYaw + deg(8.0f) * s;
        head_head.xRot = headHeadBasePitch + deg(6.0f) * s;
        // Diagonal pairs move together, with backleft and frontright against backright and
        // frontleft. At s = 1 the first pair pitches +20 degrees (about 0.349 radians) and the
        // second pair -20 degrees.
        backleft.xRot = backleftBasePitch + deg(20.0f) * s;
        frontright.xRot = frontrightBasePitch + deg(20.0f) * s;
        backright.xRot = backrightBasePitch - deg(20.0f) * s;
        frontleft.xRot = frontleftBasePitch - deg(20.0f) * s;
    }

    /**
     * Plays the walk's sway once over TICKS_ATTACK, plus a horn jab and a rod swing. Since sin(2
     * pi p) is 0 at p = 0 and p = 1, the sway starts and ends at rest.
     */
    private void applyAttackPose(DylagoRenderState state) {
        float p = oneShotProgress(state, TICKS_ATTACK);
        float s = (float) Math.sin(p * 6.2831855f);
        body.yRot = bodyBaseYaw + deg(4.0f) * s;
        tail.xRot = tailBasePitch + deg(8.0f) * s;
        tail_tail.yRot = tailTailBaseYaw + deg(8.0f) * s;
        head_head.xRot = headHeadBasePitch + deg(6.0f) * s;
        backleft.xRot = backleftBasePitch + deg(20.0f) * s;
        frontright.xRot = frontrightBasePitch + deg(20.0f) * s;
        backright.xRot = backrightBasePitch - deg(20.0f) * s;
        frontleft.xRot = frontleftBasePitch - deg(20.0f) * s;
        // The horn jab is nonzero only for p between 0.07 and 0.43 and peaks at p = 0.25. At p =
        // 0.3 the bump is about 0.81, giving roughly 12.2 degrees of extra pitch and 0.41 units
        // toward negative z.
        float hornKick = bell(p, 0.25f, 0.18f);
        horn.xRot = hornBasePitch + deg(15.0f) * hornKick;
        horn.z = hornBaseOriginZ - 0.5f * hornKick;
        // The rod moves linearly with progress and does not swing back. At p = 1 it is pitched -90
        // degrees and shifted +2 in y and -2 in z, and it stays there while progress is clamped at
        // 1.
        rod.xRot = rodBasePitch + deg(-90.0f) * p;
        rod.y = rodBaseOriginY + 2.0f * p;
        rod.z = rodBaseOriginZ - 2.0f * p;
    }

    /**
     * Shot sequence over TICKS_SHOT: the decoration kicks early, the tank and head pitch and shift
     * around the middle, and the effect plane slides out and holds.
     */
    private void applyShotPose(DylagoRenderState state) {
        float p = oneShotProgress(state, TICKS_SHOT);
        bell(p, 0.5f, 0.32f);
        // buildUp is nonzero for p between 0.155 and 0.595 and reaches 1 at p = 0.375. At that
        // point the tank is pitched -50 degrees and shifted -2 in y and -1 in z, and the head is
        // pitched 60 degrees and shifted -3 in y.
        float buildUp = bell(p, 0.375f, 0.22f);
        tank.xRot = tankBasePitch + deg(-50.0f) * buildUp;
        tank.y = tankBaseOriginY - 2.0f * buildUp;
        tank.z = tankBaseOriginZ - 1.0f * buildUp;
        head_head.xRot = headHeadBasePitch + deg(60.0f) * buildUp;
        head_head.y = headHeadBaseOriginY - 3.0f * buildUp;
        // Uses the same bump as the attack horn: it peaks at p = 0.25 and is zero outside 0.07 to
        // 0.43.
        float decoKick = bell(p, 0.25f, 0.18f);
        decoration.xRot = decorationBasePitch + deg(-40.0f) * decoKick;
        // The hold ramps from 0 to 1 over 0.06 of progress after 0.0833, stays at 1 until 0.6067,
        // then ramps back to 0 by 0.6667. At full hold the effect plane sits 12 units toward
        // negative z.
        float beamHold = beamHold(p, 0.0833f, 0.6667f);
        effect.z = effectBaseOriginZ - 12.0f * beamHold;
    }

    /**
     * Idle one-shot over TICKS_IDLE1. Both sine terms are zero at p = 0 and p = 1, so the pose
     * returns to base when progress reaches 1.
     */
    private void applyIdle1(DylagoRenderState state, float age) {
        float p = oneShotProgress(state, TICKS_IDLE1);
        // 12.566371 is 4 pi, giving two full head swings of up to 20 degrees each way in one
        // playthrough; the decoration below uses 2 pi and swings once.
        float yawWobble = (float) Math.sin(p * 12.566371f);
        head_head.yRot = headHeadBaseYaw + deg(20.0f) * yawWobble;
        float deco = (float) Math.sin(p * 6.2831855f);
        decoration.xRot = decorationBasePitch + deg(20.0f) * deco;
    }

    /**
     * Converts degrees to radians; 0.017453292 is pi over 180, so deg(90) is about 1.5708.
     */
    private static float deg(float degrees) {
        return degrees * 0.017453292f;
    }

    /**
     * Treats animTime as ticks remaining and turns it into progress from 0 to 1, adding tickDelta
     * so progress advances within a tick. For duration 10, animTime 4 and tickDelta 0.5: 1 - 0.4 +
     * 0.05 = 0.65. A duration of zero or less returns 1 at once, so the divisions below never see
     * zero.
     */
    private static float oneShotProgress(DylagoRenderState state, int durationTicks) {
        if (durationTicks <= 0) return 1.0f;
        // Negative remaining time counts as zero, so the first term alone can never push progress
        // past 1.
        float left = Math.max(0.0f, state.animTime);
        float p = 1.0f - left / (float) durationTicks;
        p += state.tickDelta / (float) durationTicks;
        // Clamping covers animTime above the duration, which gives a negative value, and tickDelta
        // pushing past 1 near the end. For example, animTime 12 of 10 with tickDelta 0.3 gives
        // -0.17, which clamps to 0.
        if (p < 0.0f) p = 0.0f;
        if (p > 1.0f) p = 1.0f;
        return p;
    }

    // Smoothstep bump: 1 at center, falling to 0 at center +/- width.
    private static float bell(float p, float center, float width) {
        // Uses distance from the center, so the bump is symmetric, and anything at or beyond width
        // returns 0.
        float d = Math.abs(p - center);
        if (d >= width) return 0.0f;
        // x runs from 1 at the center to 0 at the edge, and the cubic has zero slope at both ends.
        // For p 0.3, center 0.25 and width 0.18, x is about 0.722 and the result about 0.811.
        float x = 1.0f - (d / width);
        return x * x * (3.0f - 2.0f * x);
    }

    /**
     * A trapezoid over progress: 0 up to start and from end onward, linear ramps of 0.06 progress
     * on each side, and 1 in between. When end minus start is under 0.12 the ramps overlap, and
     * the peak stays below 1.
     */
    private static float beamHold(float p, float start, float end) {
        if (p <= start) return 0.0f;
        if (p >= end) return 0.0f;
        // With start 0.0833 and end 0.6667 at p 0.1, in is about 0.278 and out clamps to 1, so the
        // result is 0.278.
        float in = (p - start) / 0.06f;
        if (in < 0.0f) in = 0.0f;
        if (in > 1.0f) in = 1.0f;
        float out = (end - p) / 0.06f;
        if (out < 0.0f) out = 0.0f;
        if (out > 1.0f) out = 1.0f;
        // Taking the smaller ramp lets one formula cover the rising, flat and falling parts.
        return Math.min(in, out);
    }

}
