/*
 * Builds and animates the client model for the Tri entity. createBodyLayer describes a tree of
 * named parts with boxes and texture offsets. The constructor looks those parts up by name in the
 * baked tree and bakes four keyframe animations against it. setupAnim then picks one animation per
 * frame from the render state, which supplies the animation kind, its tick count and the partial
 * tick. The part names used in the constructor must match the names given in createBodyLayer.
 */
package com.garleria.models;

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

public final class TriModel extends EntityModel<TriRenderState> {
	/**
	 * Key under which the part tree is baked; TriRenderer hands it to bakeLayer, so a layer
	 * definition has to be known under this same key for the model to be built.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "tri"), "main");
	private final ModelPart root;
	private final ModelPart tri_root;
	private final ModelPart body;
	private final ModelPart left_foot;
	private final ModelPart right_foot;
	private final ModelPart face_symbol;
	private final ModelPart eye;
	private final ModelPart fragment_root;
	private final ModelPart fragment_1;
	private final ModelPart fragment_2;
	private final ModelPart fragment_3;
	private final KeyframeAnimation idleAnimation;
	private final KeyframeAnimation moveAnimation;
	private final KeyframeAnimation hitAnimation;
	private final KeyframeAnimation sitAnimation;
	/**
	 * Receives the baked tree whose top holds a single "root" child; each getChild walks one level
	 * down, so renaming a part in createBodyLayer makes the lookup fail here, at construction.
	 */
	public TriModel(ModelPart root) {
		super(root);
		this.root = root.getChild("root");
		this.tri_root = root.getChild("root").getChild("tri_root");
		this.body = this.tri_root.getChild("body");
		this.left_foot = this.body.getChild("left_foot");
		this.right_foot = this.body.getChild("right_foot");
		this.face_symbol = this.body.getChild("face_symbol");
		this.eye = this.body.getChild("eye");
		this.fragment_root = this.tri_root.getChild("fragment_root");
		this.fragment_1 = this.fragment_root.getChild("fragment_1");
		this.fragment_2 = this.fragment_root.getChild("fragment_2");
		this.fragment_3 = this.fragment_root.getChild("fragment_3");
		// The animations are baked against the whole tree passed in, not the inner root field, so
		// their target parts are resolved by name anywhere below it.
		this.idleAnimation = TriAnimation.IDLE.bake(root);
		this.moveAnimation = TriAnimation.MOVE.bake(root);
		this.hitAnimation = TriAnimation.HIT_CONFIRM.bake(root);
		this.sitAnimation = TriAnimation.SIT.bake(root);
	}
	/**
	 * The hierarchy is root, then tri_root, which carries body (with feet, face symbol and eye as
	 * children) and fragment_root (with three fragments); moving tri_root moves everything, while
	 * body and fragment_root can be posed apart.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.getRoot();
		// Root and tri_root are empty pivots with no boxes; their offsets add up, y 30 plus -18,
		// which places tri_root at (0, 12, -6) in model space.
		PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 30.0F, -6.0F));
		PartDefinition tri_root = root.addOrReplaceChild("tri_root", CubeListBuilder.create(), PartPose.offset(0.0F, -18.0F, 0.0F));
		// Every body box except the 12-wide plate centred on x = 0 has a twin mirrored across x =
		// 0, for example x 0 to 6 against x -6 to 0, and each box takes its own texture offset.
		PartDefinition body = tri_root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(1, 20).addBox(0.0F, -11.0F, -5.0F, 6.0F, 4.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(35, 20).addBox(-6.0F, -11.0F, -5.0F, 6.0F, 4.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(69, 20).addBox(0.0F, -9.0F, -7.1F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(101, 20).addBox(0.0F, -9.0F, -0.1F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(133, 20).addBox(-8.0F, -9.0F, -7.1F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(165, 20).addBox(-8.0F, -9.0F, -0.1F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(121, 1).addBox(0.0F, -4.0F, -7.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(155, 1).addBox(0.0F, -4.0F, 0.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(189, 1).addBox(-9.0F, -4.0F, -7.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(223, 1).addBox(-9.0F, -4.0F, 0.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F))
		.texOffs(197, 20).addBox(0.0F, 2.0F, -6.0F, 7.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(225, 20).addBox(0.0F, 2.0F, 0.0F, 7.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(1, 36).addBox(-7.0F, 2.0F, -6.0F, 7.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(29, 36).addBox(-7.0F, 2.0F, 0.0F, 7.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
		.texOffs(19, 50).addBox(-6.0F, 3.0F, -8.0F, 12.0F, 6.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(1, 1).addBox(6.9F, -5.0F, -5.0F, 2.0F, 7.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(27, 1).addBox(-8.9F, -5.0F, -5.0F, 2.0F, 7.0F, 10.0F, new CubeDeformation(0.0F))
		, PartPose.offset(0.0F, 0.0F, 0.0F));
		// The feet pivot at x 4 and x -4, 7 below body's pivot, so a rotation of either foot turns
		// about that point rather than about body's centre.
		body.addOrReplaceChild("left_foot", CubeListBuilder.create().texOffs(53, 1).addBox(-3.1F, -2.0F, -5.0F, 6.0F, 6.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(57, 36).addBox(-1.0F, 2.0F, -4.0F, 4.0F, 3.0F, 8.0F, new CubeDeformation(0.0F))
		, PartPose.offset(4.0F, 7.0F, 0.0F));
		body.addOrReplaceChild("right_foot", CubeListBuilder.create().texOffs(87, 1).addBox(-2.9F, -2.0F, -5.0F, 6.0F, 6.0F, 10.0F, new CubeDeformation(0.0F))
		.texOffs(83, 36).addBox(-3.0F, 2.0F, -4.0F, 4.0F, 3.0F, 8.0F, new CubeDeformation(0.0F))
		, PartPose.offset(-4.0F, 7.0F, 0.0F));
		// Face symbol and eye are children of body, so they follow any body movement on top of
		// their own offsets.
		body.addOrReplaceChild("face_symbol", CubeListBuilder.create().texOffs(65, 61).addBox(-2.0F, -5.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(77, 50).addBox(1.9F, -4.0F, -1.0F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(49, 61).addBox(-2.0F, 0.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(87, 50).addBox(-3.0F, -4.0F, -1.0F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(189, 50).addBox(-1.0F, -3.0F, -1.1F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(33, 61).addBox(-7.0F, -1.0F, -1.0F, 5.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(177, 50).addBox(-9.0F, 0.0F, -1.0F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
		, PartPose.offset(4.0F, -2.0F, -6.3F));
		body.addOrReplaceChild("eye", CubeListBuilder.create().texOffs(97, 50).addBox(-2.0F, -3.0F, 0.7F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(195, 61).addBox(-1.1F, -2.9F, 0.6F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		, PartPose.offset(-5.0F, -3.0F, -8.0F));
		// The 1.5708 radian turn about y, a quarter turn, applies to all three fragments, and each
		// fragment adds its own small tilt on top of it.
		PartDefinition fragment_root = tri_root.addOrReplaceChild("fragment_root", CubeListBuilder.create(), PartPose.offsetAndRotation(5.0F, 3.0F, 17.0F, 0.0F, -1.5708F, 0.0F));
		// The three fragments share the same three box shapes and differ only in texture offsets
		// and pose.
		fragment_root.addOrReplaceChild("fragment_1", CubeListBuilder.create().texOffs(201, 50).addBox(-3.0F, -1.0F, 5.0F, 6.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(153, 61).addBox(-2.0F, -2.0F, 5.0F, 4.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(123, 61).addBox(-1.0F, -4.0F, 5.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		, PartPose.offsetAndRotation(9.0F, -2.0F, 0.0F, -0.0873F, 0.2094F, -0.3142F));
		fragment_root.addOrReplaceChild("fragment_2", CubeListBuilder.create().texOffs(219, 50).addBox(-3.0F, -1.0F, 5.0F, 6.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(167, 61).addBox(-2.0F, -2.0F, 5.0F, 4.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(133, 61).addBox(-1.0F, -4.0F, 5.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		, PartPose.offsetAndRotation(4.0F, -5.0F, 0.0F, 0.0698F, -0.1047F, 0.2094F));
		fragment_root.addOrReplaceChild("fragment_3", CubeListBuilder.create().texOffs(237, 50).addBox(-3.0F, -1.0F, 5.0F, 6.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(181, 61).addBox(-2.0F, -2.0F, 5.0F, 4.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
		.texOffs(143, 61).addBox(-1.0F, -4.0F, 5.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
		, PartPose.offsetAndRotation(-2.0F, -4.0F, 0.0F, -0.1396F, -0.3142F, -0.1745F));
		// Texture coordinates are scaled against this 256 by 256 size, which the texOffs values
		// above are laid out for.
		return LayerDefinition.create(meshdefinition, 256, 256);
	}
	@Override
	public void setupAnim(TriRenderState state) {
		super.setupAnim(state);
		// Every part goes back to its default pose first, so each frame's animation starts from
		// the built pose rather than from the previous frame's result.
		this.root.getAllParts().forEach(ModelPart::resetPose);
		// ticks to milliseconds (50 ms per tick)
		long time = (long) ((state.animTime + state.tickDelta) * 50.0f);
		switch (state.anim) {
			case MOVE -> this.moveAnimation.apply(time, 1.0f);
			// hold the hit animation once it reaches 650 ms
			case HIT_CONFIRM -> this.hitAnimation.apply(Math.min(650L, time), 1.0f);
			case SIT -> this.sitAnimation.apply(time, 1.0f);
			// Any other Anim value, IDLE included, falls back to the idle animation.
			default -> this.idleAnimation.apply(time, 1.0f);
		}
	}
}
