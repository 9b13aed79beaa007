/*
 * Defines and animates the phoenix mesh on a 256 by 256 texture. The mesh has two top-level parts:
 * a bird skeleton under root and a separate egg beside it. The constructor finds the parts by the
 * same names used in getTexturedModelData and bakes six keyframe animations against the full mesh.
 * Each frame setupAnim resets the pose and shows either the egg or the bird, depending on the form
 * in the state. It then plays the egg hop, or it cross-fades from the previous bird animation to
 * the current one.
 */
package com.garleria.models;

import com.garleria.entities.Phoenix;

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

public class PhoenixModel extends EntityModel<PhoenixRenderState> {

	/**
	 * Key for this model's layer. The ModelPart given to the constructor must be baked from the
	 * definition built by getTexturedModelData, or the getChild lookups by name fail.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			Identifier.fromNamespaceAndPath("chroma", "phoenix"), "main");

	/**
	 * Top-level bird part with no boxes of its own. Every other bird field is a descendant of it,
	 * so resetting all of its parts resets the whole bird.
	 */
	private final ModelPart root;

	/**
	 * Sibling of root, not its child, so setupAnim must reset it and set its visibility
	 * separately.
	 */
	private final ModelPart egg;

	private final ModelPart body;
	private final ModelPart chest;
	private final ModelPart neck;
	private final ModelPart head;
	private final ModelPart beak;
	private final ModelPart brow_horns;
	private final ModelPart tail;
	private final ModelPart tail_tip;

	private final ModelPart wing_left;
	private final ModelPart wing_mid_left;
	private final ModelPart wing_tip_left;
	private final ModelPart leg_left;
	private final ModelPart foot_left;

	private final ModelPart wing_right;
	private final ModelPart wing_mid_right;
	private final ModelPart wing_tip_right;
	private final ModelPart leg_right;
	private final ModelPart foot_right;

	private final KeyframeAnimation idleFly;
	private final KeyframeAnimation fly;
	private final KeyframeAnimation ultimate;
	private final KeyframeAnimation warpOut;
	private final KeyframeAnimation warpIn;
	private final KeyframeAnimation eggHop;

	/**
	 * Walks the baked tree from parent to child, using names that must match getTexturedModelData
	 * exactly. If a part is renamed there, the matching getChild call here must change too.
	 */
	public PhoenixModel(ModelPart root) {
		super(root);

		this.root = root.getChild("root");
		this.egg = root.getChild("egg");

		this.body = this.root.getChild("body");
		this.chest = body.getChild("chest");
		this.neck = chest.getChild("neck");
		this.head = neck.getChild("head");
		this.beak = head.getChild("beak");
		this.brow_horns = head.getChild("brow_horns");
		this.tail = body.getChild("tail");
		this.tail_tip = tail.getChild("tail_tip");

		this.wing_left = body.getChild("wing_left");
		this.wing_mid_left = wing_left.getChild("wing_mid_left");
		this.wing_tip_left = wing_mid_left.getChild("wing_tip_left");
		this.leg_left = body.getChild("leg_left");
		this.foot_left = leg_left.getChild("foot_left");

		this.wing_right = body.getChild("wing_right");
		this.wing_mid_right = wing_right.getChild("wing_mid_right");
		this.wing_tip_right = wing_mid_right.getChild("wing_tip_right");
		this.leg_right = body.getChild("leg_right");
		this.foot_right = leg_right.getChild("foot_right");

		// Every animation is baked against the whole mesh root passed in, the tree that holds both
		// the egg and the bird, and not against this.root.
		this.idleFly = PhoenixAnimation.IDLE_FLY.bake(root);
		this.fly = PhoenixAnimation.FLY.bake(root);
		this.ultimate = PhoenixAnimation.ULTIMATE.bake(root);
		this.warpOut = PhoenixAnimation.WARP_OUT.bake(root);
		this.warpIn = PhoenixAnimation.WARP_IN.bake(root);
		// The egg hop comes from its own animation definition, separate from the bird animations.
		this.eggHop = PhoenixEggAnimation.IDLE.bake(root);
	}

	/**
	 * PartPose offsets are pivot positions relative to the parent part, in model pixels, and child
	 * rotations add onto the parent's. Each texOffs sets the texture corner for the boxes added
	 * after it, up to the next texOffs call.
	 */
	public static LayerDefinition getTexturedModelData() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();

		// Root only moves the bird's pivot 26 pixels down. The body's offset of -15 then puts the
		// body pivot at y 11 in mesh space.
		PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(),
				PartPose.offset(0.0F, 26.0F, 0.0F));

		// The egg boxes are laid out around x -8.5 and z 8.5, and the offset (8, 24, -8) moves
		// them back toward the centre. For example, the widest 9-wide box ends up spanning x -5 to
		// 4 and z -4 to 5, with the egg's base at y 24.
		partdefinition.addOrReplaceChild("egg",
				CubeListBuilder.create()
						.texOffs(28, 14)
						.addBox(-11.0F, -1.0F, 6.0F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
						.texOffs(28, 20)
						.addBox(-11.0F, -10.0F, 6.0F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
						.texOffs(28, 26)
						.addBox(-10.0F, -11.0F, 7.0F, 3.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(0, 23)
						.addBox(-12.0F, -2.0F, 5.0F, 7.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
						.texOffs(0, 14)
						.addBox(-12.0F, -9.0F, 5.0F, 7.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
						.texOffs(0, 0)
						.addBox(-13.0F, -7.0F, 4.0F, 9.0F, 5.0F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offset(8.0F, 24.0F, -8.0F));

		// The body is made of left and right halves that meet at x 0. Its pivot is 2 pixels behind
		// the root's, and the chest, tail, wings and legs all hang from it.
		PartDefinition body = root.addOrReplaceChild("body",
				CubeListBuilder.create()
						.texOffs(231, 1)
						// Left side
						.addBox(0.0F, -5.0F, -7.0F, 5.0F, 9.0F, 7.0F, new CubeDeformation(0.0F))
						.texOffs(225, 40)
						.addBox(0.0F, -5.0F, 0.0F, 5.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(229, 21)
						// Right side
						.addBox(-5.0F, -5.0F, -7.0F, 5.0F, 9.0F, 7.0F, new CubeDeformation(0.0F))
						.texOffs(1, 58)
						.addBox(-5.0F, -5.0F, 0.0F, 5.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(201, 75)
						// Top
						.addBox(-4.0F, -7.0F, -5.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(97, 90)
						.addBox(-4.0F, -7.0F, 1.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
						// Bottom
						.texOffs(25, 58)
						.addBox(-3.9F, -1.0F, -9.0F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
						.texOffs(89, 58)
						.addBox(-4.0F, -1.0F, -2.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, -15.0F, 2.0F));

		// The chest is pitched 0.1396 rad. The neck below adds another 0.1396, so the head
		// inherits a total tilt of about 0.279 rad.
		PartDefinition chest = body.addOrReplaceChild("chest",
				CubeListBuilder.create()
						.texOffs(95, 21)
						.addBox(-4.9F, -5.0F, -6.0F, 10.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(179, 75)
						.addBox(-3.0F, -4.0F, -9.0F, 6.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, -1.0F, -7.0F, 0.1396F, 0.0F, 0.0F));

		PartDefinition neck = chest.addOrReplaceChild("neck",
				CubeListBuilder.create()
						.texOffs(119, 58)
						.addBox(-4.0F, -4.0F, -5.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, -3.0F, -5.0F, 0.1396F, 0.0F, 0.0F));

		PartDefinition head = neck.addOrReplaceChild("head",
				CubeListBuilder.create()
						.texOffs(57, 58)
						.addBox(-4.0F, -4.0F, -5.0F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
						// Brow plate
						.texOffs(67, 90)
						.addBox(-4.0F, -5.0F, -6.0F, 8.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
						// Left side piece
						.texOffs(239, 58)
						.addBox(3.0F, -2.0F, -5.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
						.texOffs(27, 90)
						// Right side piece
						.addBox(-5.0F, -2.0F, -5.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, -2.0F, -4.0F));

		head.addOrReplaceChild("beak",
				CubeListBuilder.create()
						.texOffs(125, 90)
						// Top
						.addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
						.texOffs(13, 102)
						// Tip
						.addBox(-1.0F, 0.0F, -9.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
						.texOffs(225, 90)
						// Bottom
						.addBox(-2.0F, -1.0F, -9.0F, 4.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 1.0F, -4.0F));

		// Holds no boxes, so it acts only as a shared pivot for the two horns. The horns mirror
		// each other: each is rotated 1.0472 rad about z, one each way. The horn children have no
		// fields, so they move only with brow_horns or through the animations.
		PartDefinition brow_horns = head.addOrReplaceChild("brow_horns", CubeListBuilder.create(),
				PartPose.offset(0.0F, -5.0F, -3.0F));

		// One side
		brow_horns.addOrReplaceChild("horn_right_tip_r1",
				CubeListBuilder.create()
						.texOffs(211, 90)
						.addBox(-1.5F, -3.0F, -1.5F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-3.0F, 0.55F, -0.4F, 0.0F, 0.0F, 1.0472F));

		// The other side
		brow_horns.addOrReplaceChild("horn_left_tip_r1",
				CubeListBuilder.create()
						.texOffs(197, 90)
						.addBox(-1.5F, -3.0F, -1.5F, 3.0F, 6.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(3.0F, 0.75F, -0.4F, 0.0F, 0.0F, -1.0472F));

		// The tail pitches -0.1396 rad, opposite to the chest. The tail tip adds -0.0698 rad, so
		// in the rest pose the tip sits at about -0.209 rad.
		PartDefinition tail = body.addOrReplaceChild("tail",
				CubeListBuilder.create()
						// Left body part
						.texOffs(129, 21)
						.addBox(-0.1F, -2.0F, -3.0F, 5.0F, 5.0F, 11.0F, new CubeDeformation(0.0F))
						.texOffs(163, 21)
						// Right body part
						.addBox(-4.9F, -2.0F, -3.0F, 5.0F, 5.0F, 11.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.1396F, 0.0F, 0.0F));

		tail.addOrReplaceChild("tail_tip",
				CubeListBuilder.create()
						.texOffs(123, 75)
						.addBox(0.0F, -1.0F, -2.0F, 7.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(231, 75)
						.addBox(0.0F, -1.0F, 4.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
						.texOffs(151, 75)
						.addBox(-7.0F, -1.0F, -2.0F, 7.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(1, 90)
						.addBox(-7.0F, -1.0F, 4.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
						.texOffs(149, 58)
						.addBox(0.0F, -2.0F, 2.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(179, 58)
						.addBox(0.0F, -2.0F, 8.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(209, 58)
						.addBox(-8.0F, -2.0F, 2.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(1, 75)
						.addBox(-8.0F, -2.0F, 8.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
						.texOffs(197, 1)
						.addBox(0.0F, 0.0F, 11.0F, 5.0F, 6.0F, 11.0F, new CubeDeformation(0.0F))
						.texOffs(1, 21)
						.addBox(-5.0F, 0.0F, 11.0F, 5.0F, 6.0F, 11.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(0.0F, 1.0F, 8.0F, -0.0698F, 0.0F, 0.0F));

		// In the rest pose the left wing chain rolls -0.384, then -0.4887, then -0.3491 rad, so
		// the tip sits at a total of -1.2218 rad. The right chain uses the same angles with
		// positive signs.
		PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create()
				.texOffs(69, 1)
				.addBox(-3.0F, -2.0F, -2.0F, 5.0F, 9.0F, 9.0F, new CubeDeformation(0.0F))
				.texOffs(31, 75)
				.addBox(-3.0F, -3.0F, -1.0F, 5.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(5.0F, -3.0F, -4.0F, 0.0F, 0.0F, -0.384F));

		PartDefinition wing_mid_left = wing_left.addOrReplaceChild("wing_mid_left",
				CubeListBuilder.create()
						.texOffs(35, 21)
						.addBox(-3.0F, -1.0F, -1.0F, 5.0F, 8.0F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 2.0F, 4.0F, 0.0F, 0.0F, -0.4887F));

		wing_mid_left.addOrReplaceChild("wing_tip_left",
				CubeListBuilder.create()
						.texOffs(1, 1)
						.addBox(-3.0F, -1.0F, -1.0F, 5.0F, 7.0F, 11.0F, new CubeDeformation(0.0F))
						.texOffs(197, 21)
						.addBox(-2.0F, 3.0F, 3.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(1, 40)
						.addBox(-1.0F, 2.0F, 5.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(33, 40)
						.addBox(0.0F, 1.0F, 7.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(129, 1)
						.addBox(-2.0F, 0.0F, 1.0F, 4.0F, 5.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(161, 40)
						.addBox(0.0F, 3.0F, 7.0F, 4.0F, 4.0F, 11.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(2.0F, 3.0F, 5.0F, 0.0F, 0.0F, -0.3491F));

		// The leg pivots 3 pixels to the side of the body centre. The foot hangs 6 pixels below
		// the leg pivot, so turning the leg carries the foot with it.
		PartDefinition leg_left = body.addOrReplaceChild("leg_left",
				CubeListBuilder.create()
						.texOffs(43, 90)
						.addBox(-1.0F, -1.0F, -2.0F, 2.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(245, 90)
						.addBox(-1.0F, 5.0F, -3.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offset(3.0F, 3.0F, -2.0F));

		leg_left.addOrReplaceChild("foot_left",
				CubeListBuilder.create()
						.texOffs(149, 90)
						.addBox(-2.0F, 2.0F, -5.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
						// Three small toes
						.texOffs(23, 102)
						.addBox(0.9F, 2.1F, -6.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(33, 102)
						.addBox(-0.5F, 2.1F, -7.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(43, 102)
						.addBox(-1.9F, 2.1F, -8.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 6.0F, -1.0F));

		PartDefinition wing_right = body.addOrReplaceChild("wing_right",
				CubeListBuilder.create()
						.texOffs(99, 1)
						.addBox(-2.0F, -2.0F, -2.0F, 5.0F, 9.0F, 9.0F, new CubeDeformation(0.0F))
						.texOffs(57, 75)
						.addBox(-2.0F, -3.0F, -1.0F, 5.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-5.0F, -3.0F, -4.0F, 0.0F, 0.0F, 0.384F));

		PartDefinition wing_mid_right = wing_right.addOrReplaceChild("wing_mid_right",
				CubeListBuilder.create()
						.texOffs(65, 21)
						.addBox(-2.0F, -1.0F, -1.0F, 5.0F, 8.0F, 9.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-2.0F, 2.0F, 4.0F, 0.0F, 0.0F, 0.4887F));

		wing_mid_right.addOrReplaceChild("wing_tip_right",
				CubeListBuilder.create()
						.texOffs(35, 1)
						.addBox(-2.0F, -1.0F, -1.0F, 5.0F, 7.0F, 11.0F, new CubeDeformation(0.0F))
						.texOffs(65, 40)
						.addBox(-1.0F, 3.0F, 3.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(97, 40)
						.addBox(-2.0F, 2.0F, 5.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(129, 40)
						.addBox(-3.0F, 1.0F, 7.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(163, 1)
						.addBox(-2.0F, 0.0F, 1.0F, 4.0F, 5.0F, 12.0F, new CubeDeformation(0.0F))
						.texOffs(193, 40)
						.addBox(-4.0F, 3.0F, 7.0F, 4.0F, 4.0F, 11.0F, new CubeDeformation(0.0F)),
				PartPose.offsetAndRotation(-2.0F, 3.0F, 5.0F, 0.0F, 0.0F, 0.3491F));

		PartDefinition leg_right = body.addOrReplaceChild("leg_right",
				CubeListBuilder.create()
						.texOffs(55, 90)
						.addBox(-1.0F, -1.0F, -2.0F, 2.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(1, 102)
						.addBox(-1.0F, 5.0F, -3.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offset(-3.0F, 3.0F, -2.0F));

		leg_right.addOrReplaceChild("foot_right",
				CubeListBuilder.create()
						.texOffs(173, 90)
						.addBox(-2.0F, 2.0F, -5.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
						// Three small toes
						.texOffs(53, 102)
						.addBox(0.9F, 2.1F, -6.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(63, 102)
						.addBox(-0.5F, 2.1F, -7.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
						.texOffs(73, 102)
						.addBox(-1.9F, 2.1F, -8.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)),
				PartPose.offset(0.0F, 6.0F, -1.0F));

		// The 256 by 256 size must match the texture image that these texOffs coordinates index
		// into.
		return LayerDefinition.create(meshdefinition, 256, 256);
	}

	@Override
	public void setupAnim(PhoenixRenderState state) {
		super.setupAnim(state);

		// Every bird part and the egg go back to their defined poses before any animation runs.
		// The keyframe animations add onto the current pose, so without this reset the offsets
		// from earlier frames would pile up.
		root.getAllParts().forEach(ModelPart::resetPose);
		egg.resetPose();

		// Only one of the egg and the bird is drawn at a time. Any form other than EGG shows the
		// bird.
		boolean isEgg = state.form == Phoenix.Form.EGG;
		root.visible = !isEgg;
		egg.visible = isEgg;

		if (isEgg) {
			// Ticks become milliseconds at 50 per tick, timed by the mob's age, so the hop loops
			// without regard to animTime.
			eggHop.apply((long) ((state.age + state.tickDelta) * 50f), 1f);
			// Returning here skips the bird cross-fade entirely while the mob is an egg.
			return;
		}

		// Cross-fade from the previous animation over the first 4 ticks
		float progress = smoothStep(Mth.clamp((state.animTime + state.tickDelta) / 4f, 0f, 1f));
		// Example: animTime 1 and tickDelta 0.5 give 1.5 / 4 = 0.375, which smoothStep turns into
		// about 0.316. The previous anim then plays at weight 0.684 and the current one at 0.316.
		// From animTime 4 onward progress is 1 and the previous anim is skipped.
		if (progress < 1f) {
			apply(state.previousAnim, state, 1f - progress);
		}

		// At animTime 0 with tickDelta 0 the progress is 0, so the current anim is skipped by the
		// weight check and only the previous anim plays.
		apply(state.anim, state, progress);
	}

	/**
	 * Plays one bird animation at the given weight and ignores weights of 0.001 or less. Idle fly
	 * and fly are timed by the mob's age, so they stay continuous when one takes over from the
	 * other. Warp out, warp in and ultimate are timed by animTime, so their position follows that
	 * counter rather than the age.
	 */
	private void apply(Phoenix.Anim anim, PhoenixRenderState state, float weight) {
		if (weight <= 0.001f) return;

		// Ticks to milliseconds
		long loopTime = (long) ((state.age + state.tickDelta) * 50f);
		// Example: animTime 10 and tickDelta 0.25 give 10.25 × 50 = 512.5, which the cast cuts to
		// 512 ms.
		long stateTime = (long) ((state.animTime + state.tickDelta) * 50f);
		switch (anim) {
			case IDLE_FLY -> idleFly.apply(loopTime, weight);
			case FLY -> fly.apply(loopTime, weight);
			case WARP_OUT -> warpOut.apply(stateTime, weight);
			case WARP_IN -> warpIn.apply(stateTime, weight);
			case ULTIMATE -> ultimate.apply(stateTime, weight);
			// Anim values without a case here add nothing, which leaves the reset pose, or only
			// the other blended anim, on screen.
			default -> {
			}
		}
	}

	/**
	 * Computes 3v² − 2v³. It maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends, so
	 * the cross-fade eases in and out. The caller clamps the input to the range 0 to 1.
	 */
	private static float smoothStep(float value) {
		return value * value * (3f - (2f * value));
	}
}
