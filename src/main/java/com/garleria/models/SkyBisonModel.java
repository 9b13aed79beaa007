/*
 * Builds and animates a block model of a six-legged creature with a horned head, a tail, a saddle
 * and a jointed leg chain on each leg. getTexturedModelData defines the part tree: root, body,
 * then chest, neck, head with jaw and horns, plus tail, tail tip, saddle and three leg pairs of
 * leg, lower segment and foot. The constructor finds those parts by the same child names and bakes
 * nine keyframe animations against the top-level part. Each frame, setupAnim resets every pose,
 * shows or hides the saddle, cross-fades the previous and current animation with a smoothstep
 * weight and, for IDLE and WALK, adds a partial head look offset.
 */
package com.garleria.models;

import com.garleria.entities.SkyBison;

import net.minecraft.client.animation.KeyframeAnimation;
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

public class SkyBisonModel extends EntityModel<SkyBisonRenderState> {
	/**
	 * Layer key for this model; the ModelPart handed to the constructor has to be baked from the
	 * definition built in getTexturedModelData, because every child lookup uses the names given
	 * there.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "sky_bison"), "main");
	/**
	 * The child named "root", not the top-level part the constructor receives; resetting and
	 * visibility work through this part, while animations are baked against the top-level part.
	 */
	private final ModelPart root;
	private final ModelPart body;
	private final ModelPart chest;
	private final ModelPart neck;
	private final ModelPart head;
	private final ModelPart jaw;
	private final ModelPart horn_l;
	private final ModelPart horn_r;
	private final ModelPart tail;
	private final ModelPart tail_tip;
	private final ModelPart saddle;
	private final ModelPart leg_0_left;
	private final ModelPart lower_0_left;
	private final ModelPart foot_0_left;
	private final ModelPart leg_0_right;
	private final ModelPart lower_0_right;
	private final ModelPart foot_0_right;
	private final ModelPart leg_1_left;
	private final ModelPart lower_1_left;
	private final ModelPart foot_1_left;
	private final ModelPart leg_1_right;
	private final ModelPart lower_1_right;
	private final ModelPart foot_1_right;
	private final ModelPart leg_2_left;
	private final ModelPart lower_2_left;
	private final ModelPart foot_2_left;
	private final ModelPart leg_2_right;
	private final ModelPart lower_2_right;
	private final ModelPart foot_2_right;
	/**
	 * One baked animation per Anim case handled in apply; each is bound to the parts of this model
	 * instance.
	 */
	private final KeyframeAnimation idle;
	private final KeyframeAnimation walk;
	private final KeyframeAnimation sit;
	private final KeyframeAnimation takeoff;
	private final KeyframeAnimation fly;
	private final KeyframeAnimation glide;
	private final KeyframeAnimation bankTurn;
	private final KeyframeAnimation land;
	private final KeyframeAnimation call;

	/**
	 * Walks the part tree in the same parent-to-child order used in getTexturedModelData, so
	 * renaming or re-parenting a part there without changing the matching getChild call here makes
	 * the lookup fail.
	 */
	public SkyBisonModel(ModelPart root) {
		super(root);
		this.root = root.getChild("root");
		this.body = this.root.getChild("body");
		this.chest = this.body.getChild("chest");
		this.neck = this.chest.getChild("neck");
		this.head = this.neck.getChild("head");
		this.jaw = this.head.getChild("jaw");
		this.horn_l = this.head.getChild("horn_l");
		this.horn_r = this.head.getChild("horn_r");
		this.tail = this.body.getChild("tail");
		this.tail_tip = this.tail.getChild("tail_tip");
		this.saddle = this.body.getChild("saddle");
		this.leg_0_left = this.body.getChild("leg_0_left");
		this.lower_0_left = this.leg_0_left.getChild("lower_0_left");
		this.foot_0_left = this.lower_0_left.getChild("foot_0_left");
		this.leg_0_right = this.body.getChild("leg_0_right");
		this.lower_0_right = this.leg_0_right.getChild("lower_0_right");
		this.foot_0_right = this.lower_0_right.getChild("foot_0_right");
		this.leg_1_left = this.body.getChild("leg_1_left");
		this.lower_1_left = this.leg_1_left.getChild("lower_1_left");
		this.foot_1_left = this.lower_1_left.getChild("foot_1_left");
		this.leg_1_right = this.body.getChild("leg_1_right");
		this.lower_1_right = this.leg_1_right.getChild("lower_1_right");
		this.foot_1_right = this.lower_1_right.getChild("foot_1_right");
		this.leg_2_left = this.body.getChild("leg_2_left");
		this.lower_2_left = this.leg_2_left.getChild("lower_2_left");
		this.foot_2_left = this.lower_2_left.getChild("foot_2_left");
		this.leg_2_right = this.body.getChild("leg_2_right");
		this.lower_2_right = this.leg_2_right.getChild("lower_2_right");
		this.foot_2_right = this.lower_2_right.getChild("foot_2_right");
		// Animations are baked against the top-level part passed in, so their channels address
		// parts by name from the top of the tree, not from the "root" child.
		this.idle = SkyBisonAnimation.IDLE.bake(root);
		this.walk = SkyBisonAnimation.WALK.bake(root);
		this.sit = SkyBisonAnimation.SIT.bake(root);
		this.takeoff = SkyBisonAnimation.TAKEOFF.bake(root);
		this.fly = SkyBisonAnimation.FLY.bake(root);
		this.glide = SkyBisonAnimation.GLIDE.bake(root);
		this.bankTurn = SkyBisonAnimation.BANK_TURN.bake(root);
		this.land = SkyBisonAnimation.LAND.bake(root);
		this.call = SkyBisonAnimation.CALL.bake(root);
	}

	/**
	 * Coordinates are model pixels and every pose is relative to its parent, so moving a parent
	 * moves all its children. The texture sheet is 256 by 256, and each texOffs plus the box's
	 * unfolded size has to fit inside it.
	 */
	public static LayerDefinition getTexturedModelData() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// Empty pivot lowered 24 pixels, which is the usual entity model offset placing y 0 at
		// ground level; the body sits 18 above it.
		PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
		// The trunk is two mirrored halves split at x 0, each made of three 8x15x7 blocks covering
		// z from -10 to 11, with upper and lower layers and a narrow ridge on top; each box has
		// its own texOffs, so none of them share texture space.
		PartDefinition body = root.addOrReplaceChild(
			"body",
			CubeListBuilder.create()
				.texOffs(177, 1)
				.addBox(0.0F, -7.0F, -10.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(33, 28)
				.addBox(-8.0F, -7.0F, -10.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(209, 1)
				.addBox(0.0F, -7.0F, -3.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(65, 28)
				.addBox(-8.0F, -7.0F, -3.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(1, 28)
				.addBox(0.0F, -7.0F, 4.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(97, 28)
				.addBox(-8.0F, -7.0F, 4.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(21, 91)
				.addBox(0.0F, -11.0F, -8.0F, 7.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(55, 91)
				.addBox(0.0F, -11.0F, 1.0F, 7.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(89, 91)
				.addBox(-7.0F, -11.0F, -8.0F, 7.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(123, 91)
				.addBox(-7.0F, -11.0F, 1.0F, 7.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(217, 91)
				.addBox(0.0F, 5.0F, -9.0F, 7.0F, 5.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(57, 138)
				.addBox(0.0F, 5.0F, 0.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(83, 138)
				.addBox(0.0F, 5.0F, 5.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(1, 109)
				.addBox(-7.0F, 5.0F, -9.0F, 7.0F, 5.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(109, 138)
				.addBox(-7.0F, 5.0F, 0.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(135, 138)
				.addBox(-7.0F, 5.0F, 5.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(217, 109)
				.addBox(-3.0F, -13.0F, -13.0F, 6.0F, 3.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(1, 125)
				.addBox(-3.0F, -13.0F, -5.0F, 6.0F, 3.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(31, 125)
				.addBox(-3.0F, -13.0F, 3.0F, 6.0F, 3.0F, 8.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, -18.0F, 3.0F)
		);
		// Set 13 pixels forward of the body pivot and 2 up; four slabs spanning x from -9 to 9
		// make it wider than the trunk.
		PartDefinition chest = body.addOrReplaceChild(
			"chest",
			CubeListBuilder.create()
				.texOffs(57, 1)
				.addBox(5.0F, -7.0F, -5.0F, 4.0F, 17.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(1, 1)
				.addBox(0.0F, -7.0F, -5.0F, 5.0F, 17.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(83, 1)
				.addBox(-4.0F, -7.0F, -5.0F, 4.0F, 17.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(29, 1)
				.addBox(-9.0F, -7.0F, -5.0F, 5.0F, 17.0F, 8.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, -2.0F, -13.0F)
		);
		// Neck and head form a forward chain (neck at z -6 from the chest, head at z -7 from the
		// neck), so rotating the neck carries the head, jaw and horns with it.
		PartDefinition neck = chest.addOrReplaceChild(
			"neck",
			CubeListBuilder.create()
				.texOffs(129, 28)
				.addBox(0.0F, -7.0F, -6.0F, 7.0F, 14.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(161, 28)
				.addBox(-7.0F, -7.0F, -6.0F, 7.0F, 14.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(95, 109)
				.addBox(-3.0F, -9.0F, -7.0F, 6.0F, 3.0F, 10.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, -2.0F, -6.0F)
		);
		PartDefinition head = neck.addOrReplaceChild(
			"head",
			CubeListBuilder.create()
				.texOffs(109, 1)
				.addBox(0.0F, -7.0F, -6.0F, 8.0F, 14.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(143, 1)
				.addBox(-8.0F, -7.0F, -6.0F, 8.0F, 14.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(35, 109)
				.addBox(0.0F, -9.0F, -8.0F, 7.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(65, 109)
				.addBox(-7.0F, -9.0F, -8.0F, 7.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(175, 52)
				.addBox(0.0F, 0.0F, -13.0F, 7.0F, 8.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(209, 52)
				.addBox(-7.0F, 0.0F, -13.0F, 7.0F, 8.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(93, 125)
				.addBox(-5.0F, 0.0F, -16.0F, 10.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(247, 109)
				.addBox(8.0F, -2.0F, -5.0F, 1.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
				.texOffs(237, 125)
				.addBox(-9.0F, -2.0F, -5.0F, 1.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
				.texOffs(61, 125)
				.addBox(-4.0F, -8.0F, -8.0F, 8.0F, 3.0F, 7.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, -1.0F, -7.0F)
		);
		// Pivot sits at the lower back of the head, so pitching the jaw swings its front end down.
		head.addOrReplaceChild(
			"jaw",
			CubeListBuilder.create()
				.texOffs(129, 109)
				.addBox(0.0F, 0.0F, -7.0F, 6.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(159, 109)
				.addBox(-6.0F, 0.0F, -7.0F, 6.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -5.0F)
		);
		// The two horns mirror each other: offsets of +6 and -6 in x and z rotations of -0.2618
		// and +0.2618 radians (15 degrees), which tilts both tips away from the centre line.
		head.addOrReplaceChild(
			"horn_l",
			CubeListBuilder.create()
				.texOffs(233, 73)
				.addBox(0.0F, -9.0F, -4.0F, 4.0F, 11.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(189, 109)
				.addBox(2.0F, -15.0F, -3.0F, 3.0F, 9.0F, 3.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(6.0F, -4.0F, 0.0F, 0.0F, 0.0F, -0.2618F)
		);
		head.addOrReplaceChild(
			"horn_r",
			CubeListBuilder.create()
				.texOffs(1, 91)
				.addBox(-4.0F, -9.0F, -4.0F, 4.0F, 11.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(203, 109)
				.addBox(-5.0F, -15.0F, -3.0F, 3.0F, 9.0F, 3.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(-6.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.2618F)
		);
		// Starts at z 15 behind the body, pitched -0.0873 radians (5 degrees); the tip is a child
		// at z 11 further back, so it inherits both this tilt and any animated tail rotation.
		PartDefinition tail = body.addOrReplaceChild(
			"tail",
			CubeListBuilder.create().texOffs(193, 28).addBox(0.0F, -4.0F, -5.0F, 5.0F, 8.0F, 11.0F, new CubeDeformation(0.0F)).texOffs(1, 52).addBox(-5.0F, -4.0F, -5.0F, 5.0F, 8.0F, 11.0F, new CubeDeformation(0.0F)),
			PartPose.offsetAndRotation(0.0F, 1.0F, 15.0F, -0.0873F, 0.0F, 0.0F)
		);
		tail.addOrReplaceChild(
			"tail_tip",
			CubeListBuilder.create()
				.texOffs(157, 91)
				.addBox(0.0F, -3.0F, -7.0F, 7.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(1, 73)
				.addBox(0.0F, -3.0F, 0.0F, 7.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
				.texOffs(187, 91)
				.addBox(-7.0F, -3.0F, -7.0F, 7.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(33, 73)
				.addBox(-7.0F, -3.0F, 0.0F, 7.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 1.0F, 11.0F)
		);
		// One part holding every saddle box, so the single visible flag set in setupAnim shows or
		// hides all of them together.
		body.addOrReplaceChild(
			"saddle",
			CubeListBuilder.create()
				.texOffs(217, 150)
				.addBox(0.0F, -4.0F, -17.0F, 7.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(213, 138)
				.addBox(0.0F, -4.0F, -12.0F, 7.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
				.texOffs(1, 161)
				.addBox(-7.0F, -4.0F, -17.0F, 7.0F, 3.0F, 5.0F, new CubeDeformation(0.0F))
				.texOffs(1, 150)
				.addBox(-7.0F, -4.0F, -12.0F, 7.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
				.texOffs(161, 138)
				.addBox(0.0F, -6.0F, -14.0F, 5.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(187, 138)
				.addBox(-5.0F, -6.0F, -14.0F, 5.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
				.texOffs(185, 150)
				.addBox(-6.0F, -9.0F, -16.0F, 12.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
				.texOffs(241, 1)
				.addBox(7.1F, -3.0F, -12.9F, 2.0F, 12.0F, 3.0F, new CubeDeformation(0.0F))
				.texOffs(243, 52)
				.addBox(-9.1F, -3.0F, -12.9F, 2.0F, 12.0F, 3.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, -8.0F, 0.0F)
		);
		// Three leg pairs hang from the body at x +7 and -7, z -12, -2 and 8. Each lower segment
		// pivots 7 pixels below its leg and each foot 5 below that and 1 forward, giving the
		// animations a knee and an ankle joint per leg.
		PartDefinition leg_0_left = body.addOrReplaceChild(
			"leg_0_left", CubeListBuilder.create().texOffs(227, 28).addBox(-2.7F, -2.0F, -4.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(7.0F, 3.0F, -12.0F)
		);
		PartDefinition lower_0_left = leg_0_left.addOrReplaceChild(
			"lower_0_left", CubeListBuilder.create().texOffs(65, 73).addBox(-2.7F, -2.0F, -4.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 0.0F)
		);
		lower_0_left.addOrReplaceChild(
			"foot_0_left",
			CubeListBuilder.create().texOffs(29, 150).addBox(-4.0F, -1.0F, -6.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(125, 125).addBox(-4.0F, -1.0F, -1.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -1.0F)
		);
		PartDefinition leg_0_right = body.addOrReplaceChild(
			"leg_0_right", CubeListBuilder.create().texOffs(35, 52).addBox(-2.2F, -2.0F, -4.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(-7.0F, 3.0F, -12.0F)
		);
		PartDefinition lower_0_right = leg_0_right.addOrReplaceChild(
			"lower_0_right", CubeListBuilder.create().texOffs(93, 73).addBox(-2.1F, -2.0F, -4.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 0.0F)
		);
		lower_0_right.addOrReplaceChild(
			"foot_0_right",
			CubeListBuilder.create().texOffs(55, 150).addBox(-3.0F, -1.0F, -6.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(153, 125).addBox(-3.1F, -1.0F, -1.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -1.0F)
		);
		PartDefinition leg_1_left = body.addOrReplaceChild(
			"leg_1_left", CubeListBuilder.create().texOffs(63, 52).addBox(-2.9F, -2.0F, -4.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(7.0F, 3.0F, -2.0F)
		);
		PartDefinition lower_1_left = leg_1_left.addOrReplaceChild(
			"lower_1_left", CubeListBuilder.create().texOffs(121, 73).addBox(-2.8F, -2.0F, -4.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 0.0F)
		);
		lower_1_left.addOrReplaceChild(
			"foot_1_left",
			CubeListBuilder.create().texOffs(81, 150).addBox(-4.0F, -1.0F, -6.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(181, 125).addBox(-4.0F, -1.0F, -1.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -1.0F)
		);
		PartDefinition leg_1_right = body.addOrReplaceChild(
			"leg_1_right", CubeListBuilder.create().texOffs(91, 52).addBox(-2.1F, -2.0F, -4.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(-7.0F, 3.0F, -2.0F)
		);
		PartDefinition lower_1_right = leg_1_right.addOrReplaceChild(
			"lower_1_right", CubeListBuilder.create().texOffs(149, 73).addBox(-2.1F, -2.0F, -4.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 0.0F)
		);
		lower_1_right.addOrReplaceChild(
			"foot_1_right",
			CubeListBuilder.create().texOffs(107, 150).addBox(-3.0F, -1.0F, -6.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(209, 125).addBox(-3.1F, -1.0F, -1.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -1.0F)
		);
		PartDefinition leg_2_left = body.addOrReplaceChild(
			"leg_2_left", CubeListBuilder.create().texOffs(119, 52).addBox(-3.0F, -2.0F, -4.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(7.0F, 3.0F, 8.0F)
		);
		PartDefinition lower_2_left = leg_2_left.addOrReplaceChild(
			"lower_2_left", CubeListBuilder.create().texOffs(177, 73).addBox(-3.0F, -2.0F, -4.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 0.0F)
		);
		lower_2_left.addOrReplaceChild(
			"foot_2_left",
			CubeListBuilder.create().texOffs(133, 150).addBox(-4.0F, -1.0F, -6.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(1, 138).addBox(-4.0F, -1.0F, -1.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -1.0F)
		);
		PartDefinition leg_2_right = body.addOrReplaceChild(
			"leg_2_right", CubeListBuilder.create().texOffs(147, 52).addBox(-2.0F, -2.0F, -4.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(-7.0F, 3.0F, 8.0F)
		);
		PartDefinition lower_2_right = leg_2_right.addOrReplaceChild(
			"lower_2_right", CubeListBuilder.create().texOffs(205, 73).addBox(-2.0F, -2.0F, -4.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 7.0F, 0.0F)
		);
		lower_2_right.addOrReplaceChild(
			"foot_2_right",
			CubeListBuilder.create().texOffs(159, 150).addBox(-3.0F, -1.0F, -6.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(29, 138).addBox(-3.0F, -1.0F, -1.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
			PartPose.offset(0.0F, 5.0F, -1.0F)
		);
		// For example, the 1x3x2 box at texOffs(247, 109) unfolds to 2*(1+2) = 6 texels wide,
		// ending at 253, just inside the 256-wide sheet.
		return LayerDefinition.create(meshdefinition, 256, 256);
	}

	@Override
	public void setupAnim(SkyBisonRenderState state) {
		super.setupAnim(state);
		// Keyframe channels and the head look offset below add onto the current pose, so without
		// resetting every part first, rotations and offsets would pile up from frame to frame.
		this.root.getAllParts().forEach(ModelPart::resetPose);
		this.saddle.visible = state.saddled;
		// Cross-fade from the previous animation over the first 7 ticks of the current one
		float blend = smoothStep(Mth.clamp((state.animTime + state.tickDelta) / 7.0F, 0.0F, 1.0F));
		// Example: with animTime 3 and tickDelta 0.5, the clamped value is 0.5 and blend is 0.5,
		// so each animation gets half weight; from 7 ticks on, blend is 1 and the previous
		// animation is skipped entirely.
		if (blend < 1.0F) {
			this.apply(state.previousAnim, state, 1.0F - blend);
		}

		// The two weights always add up to 1. At animTime 0 with tickDelta 0, blend is 0, so apply
		// skips this call and only the previous animation shows.
		this.apply(state.anim, state, blend);
		// Added after the animations so the look offset rides on top of whatever head rotation the
		// IDLE or WALK clip already set.
		if (state.anim == SkyBison.Anim.IDLE || state.anim == SkyBison.Anim.WALK) {
			// Degrees to radians, scaled down so the head only partly follows the look direction
			this.head.yRot = this.head.yRot + state.yRot * 0.017453292F * 0.35F;
			// Pitch follows less than yaw; a 40 degree xRot gives 40 * 0.017453292 * 0.25, about
			// 0.175 radians (10 degrees) of extra tilt.
			this.head.xRot = this.head.xRot + state.xRot * 0.017453292F * 0.25F;
		}
	}

	/**
	 * Plays one animation at the given weight. IDLE, WALK, FLY and GLIDE take their time from the
	 * entity's age, so they keep running no matter when they were chosen. SIT, TAKEOFF, BANK_TURN,
	 * LAND and CALL take it from animTime, so they start from their first frame whenever they
	 * become current.
	 */
	private void apply(SkyBison.Anim anim, SkyBisonRenderState state, float weight) {
		// Weights at or below 0.001 add nothing visible, so the call is skipped; this is also what
		// drops the current clip at the very start of a cross-fade.
		if (!(weight <= 0.001F)) {
			float age = state.age + state.tickDelta;
			// A tick is 50 milliseconds at 20 ticks per second, so 4.2 ticks into an animation
			// gives 210 ms of clip time.
			long stateTime = (long)((state.animTime + state.tickDelta) * 50.0F);
			// There is no default branch, so an Anim value not listed here leaves the pose as the
			// reset and any earlier blend left it.
			switch (anim) {
				case IDLE:
					this.idle.apply((long)(age * 50.0F), weight);
					break;
				case WALK:
					// The rate sets the playback speed against real time: 70 per tick plays the
					// clip 1.4 times faster than 50, so age 100 maps to 7000 ms instead of 5000.
					// FLY at 62 runs faster than real time, GLIDE at 45 slower.
					this.walk.apply((long)(age * 70.0F), weight);
					break;
				case FLY:
					this.fly.apply((long)(age * 62.0F), weight);
					break;
				case GLIDE:
					this.glide.apply((long)(age * 45.0F), weight);
					break;
				case SIT:
					this.sit.apply(stateTime, weight);
					break;
				case TAKEOFF:
					this.takeoff.apply(stateTime, weight);
					break;
				case BANK_TURN:
					this.bankTurn.apply(stateTime, weight);
					break;
				case LAND:
					this.land.apply(stateTime, weight);
					break;
				case CALL:
					this.call.apply(stateTime, weight);
			}
		}
	}

	/**
	 * Computes 3x^2 - 2x^3, which maps 0 to 0 and 1 to 1 with zero slope at both ends, so the
	 * cross-fade eases in and out; for example 0.25 gives 0.15625 and 0.5 gives 0.5.
	 */
	private static float smoothStep(float value) {
		return value * value * (3.0F - 2.0F * value);
	}
}
