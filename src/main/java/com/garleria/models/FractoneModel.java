/*
 * Builds the Fractone's three-dimensional mesh and poses it each frame from a FractoneRenderState.
 * getTexturedModelData lays out a part tree of root, core, eyes, two legs and twelve damage pieces
 * on a 256x256 texture. The constructor looks those parts up by the same names and bakes the
 * keyframe animations against the baked tree. setupAnim resets every part and then plays one body
 * animation: sit, run or idle. After that it plays the current damage stage's short animation,
 * hides one damage piece per stage reached and finally shifts the eyes. The reset has to come
 * first, so that each frame starts from the rest pose instead of the previous frame's result.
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
import net.minecraft.util.Mth;

public class FractoneModel extends EntityModel<FractoneRenderState> {

    /**
     * The renderer bakes this model through this location, and bakeLayer looks up the layer
     * definition registered under it.
     */
    public static final ModelLayerLocation LAYER =
        new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "fractone"), "main");

    /**
     * This is the child named "root", one level below the top part passed to the constructor, so
     * the frame reset in setupAnim covers the whole tree under it.
     */
    private final ModelPart root;
    private final ModelPart core;
    private final ModelPart eyes;
    private final ModelPart leg_left;
    private final ModelPart leg_right;
    /**
     * The twelve damage fields are only read to fill damageParts; setupAnim reaches the pieces
     * through that array.
     */
    private final ModelPart damage_01;
    private final ModelPart damage_02;
    private final ModelPart damage_03;
    private final ModelPart damage_04;
    private final ModelPart damage_05;
    private final ModelPart damage_06;
    private final ModelPart damage_07;
    private final ModelPart damage_08;
    private final ModelPart damage_09;
    private final ModelPart damage_10;
    private final ModelPart damage_11;
    private final ModelPart damage_12;
    /**
     * Index i holds damage_(i+1). setupAnim hides the first stage entries, so this order is the
     * order in which pieces vanish as the stage rises.
     */
    private final ModelPart[] damageParts;
    private final KeyframeAnimation idle;
    private final KeyframeAnimation run;
    private final KeyframeAnimation sit;
    /**
     * Index i is played for stage i+1. Its length of 12 must match damageParts and the clamp bound
     * in setupAnim.
     */
    private final KeyframeAnimation[] damageAnimations;

    /**
     * Every getChild name must match a name added in getTexturedModelData, because
     * ModelPart.getChild throws when no child has that name.
     */
    public FractoneModel(ModelPart root) {
        super(root);
        this.root = root.getChild("root");
        this.core = this.root.getChild("core");
        this.eyes = this.core.getChild("eyes");
        this.leg_left = this.core.getChild("leg_left");
        this.leg_right = this.core.getChild("leg_right");
        this.damage_01 = this.core.getChild("damage_01");
        this.damage_02 = this.core.getChild("damage_02");
        this.damage_03 = this.core.getChild("damage_03");
        this.damage_04 = this.core.getChild("damage_04");
        this.damage_05 = this.core.getChild("damage_05");
        this.damage_06 = this.core.getChild("damage_06");
        this.damage_07 = this.core.getChild("damage_07");
        this.damage_08 = this.core.getChild("damage_08");
        this.damage_09 = this.core.getChild("damage_09");
        this.damage_10 = this.core.getChild("damage_10");
        this.damage_11 = this.core.getChild("damage_11");
        this.damage_12 = this.core.getChild("damage_12");
        this.damageParts = new ModelPart[]{damage_01, damage_02, damage_03, damage_04, damage_05, damage_06, damage_07, damage_08, damage_09, damage_10, damage_11, damage_12};
        // The animations are baked against the constructor argument rather than this.root, so
        // their part names are resolved from the top of the tree.
        this.idle = FractoneAnimation.IDLE.bake(root);
        this.run = FractoneAnimation.RUN.bake(root);
        this.sit = FractoneAnimation.SIT.bake(root);
        this.damageAnimations = new KeyframeAnimation[]{
            FractoneAnimation.DAMAGE_STAGE_01.bake(root),
            FractoneAnimation.DAMAGE_STAGE_02.bake(root),
            FractoneAnimation.DAMAGE_STAGE_03.bake(root),
            FractoneAnimation.DAMAGE_STAGE_04.bake(root),
            FractoneAnimation.DAMAGE_STAGE_05.bake(root),
            FractoneAnimation.DAMAGE_STAGE_06.bake(root),
            FractoneAnimation.DAMAGE_STAGE_07.bake(root),
            FractoneAnimation.DAMAGE_STAGE_08.bake(root),
            FractoneAnimation.DAMAGE_STAGE_09.bake(root),
            FractoneAnimation.DAMAGE_STAGE_10.bake(root),
            FractoneAnimation.DAMAGE_STAGE_11.bake(root),
            FractoneAnimation.DAMAGE_STAGE_12.bake(root)};
    }

    /**
     * Child offsets are relative to the parent, and model-space y grows downward. The core
     * therefore sits 14 units above root (24 - 14 = 10), and every piece added to core moves with
     * it.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        PartDefinition modelroot = partDefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));
        // Two 5-wide halves meeting at x = 0 form the lower and middle body, and a 6x8x5 block on
        // top spans y -16 to -8.
        PartDefinition core = modelroot.addOrReplaceChild("core", CubeListBuilder.create().texOffs(59, 22).addBox(0.0F, -1.0F, -3.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(87, 22).addBox(-5.0F, -1.0F, -3.0F, 5.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(153, 1).addBox(0.0F, -10.0F, -3.0F, 5.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(181, 1).addBox(-5.0F, -10.0F, -3.0F, 5.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(87, 41).addBox(-3.0F, -16.0F, -2.0F, 6.0F, 8.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -14.0F, 0.0F));

        // The eyes sit at z -7, in front of the body; setupAnim later moves this z by +3.
        core.addOrReplaceChild("eyes", CubeListBuilder.create().texOffs(235, 1).addBox(2.0F, -4.0F, -3.0F, 6.0F, 8.0F, 4.0F, new CubeDeformation(0.0F))
            .texOffs(241, 41).addBox(3.0F, -3.0F, -3.1F, 4.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
            .texOffs(235, 22).addBox(-8.0F, -4.0F, -3.0F, 6.0F, 8.0F, 4.0F, new CubeDeformation(0.0F))
            .texOffs(27, 57).addBox(-7.0F, -3.0F, -3.1F, 4.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
            .texOffs(211, 57).addBox(2.1F, 2.0F, -4.0F, 6.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
            .texOffs(231, 57).addBox(-8.1F, 2.0F, -4.0F, 6.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -8.0F, -7.0F));

        // The legs are mirrored at x +4 and x -4. Each has a second box 3 units lower and further
        // forward, at z -7.
        core.addOrReplaceChild("leg_left", CubeListBuilder.create().texOffs(115, 22).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 7.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(215, 41).addBox(-3.1F, 1.1F, -7.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offset(4.0F, 10.0F, 1.0F));
        core.addOrReplaceChild("leg_right", CubeListBuilder.create().texOffs(145, 22).addBox(-3.0F, -3.0F, -4.0F, 6.0F, 7.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(1, 57).addBox(-2.9F, 1.1F, -7.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offset(-4.0F, 10.0F, 1.0F));
        // The rotations are in radians: for example, 0.0873 is about 5 degrees, so each piece only
        // tilts slightly.
        core.addOrReplaceChild("damage_01", CubeListBuilder.create().texOffs(1, 1).addBox(-3.0F, -4.5F, -5.0F, 6.0F, 9.0F, 10.0F, new CubeDeformation(0.0F))
            .texOffs(107, 57).addBox(0.2F, -1.5F, 3.0F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.0F, 3.5F, 0.0F, 0.0349F, 0.0F, 0.0873F));
        core.addOrReplaceChild("damage_02", CubeListBuilder.create().texOffs(111, 41).addBox(-3.5F, 0.0F, -5.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(137, 41).addBox(-3.5F, 0.0F, 0.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(163, 41).addBox(-3.5F, -5.0F, -5.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(189, 41).addBox(-3.5F, -5.0F, 0.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(43, 57).addBox(-3.6F, -2.0F, 3.0F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.5F, 2.0F, 0.0F, -0.0873F, -0.192F, 0.0175F));
        // Two boxes here share texOffs(175, 22), so they draw the same texture patch.
        core.addOrReplaceChild("damage_03", CubeListBuilder.create().texOffs(61, 41).addBox(-3.5F, -4.5F, -5.5F, 7.0F, 9.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(175, 22).addBox(-3.5F, -4.5F, 2.5F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
            .texOffs(175, 22).addBox(-10.5F, 2.5F, 2.5F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
            .texOffs(163, 57).addBox(1.5F, -3.5F, 3.5F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.5F, -5.5F, -0.5F, 0.1222F, 0.0175F, -0.0524F));
        core.addOrReplaceChild("damage_04", CubeListBuilder.create().texOffs(1, 41).addBox(-4.5F, -4.5F, -5.0F, 9.0F, 9.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(31, 41).addBox(-4.4F, -4.5F, 0.0F, 9.0F, 9.0F, 5.0F, new CubeDeformation(0.0F))
            .texOffs(121, 57).addBox(-4.5F, -0.5F, 3.0F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.5F, -6.5F, -1.0F, 0.0F, -0.1745F, -0.1222F));
        core.addOrReplaceChild("damage_05", CubeListBuilder.create().texOffs(93, 1).addBox(-3.5F, -4.5F, -4.0F, 7.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(59, 57).addBox(-0.4F, -1.5F, 2.0F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.5F, -13.5F, 0.0F, -0.1222F, 0.0349F, 0.1047F));
        core.addOrReplaceChild("damage_06", CubeListBuilder.create().texOffs(35, 1).addBox(-3.0F, -5.0F, -4.0F, 6.0F, 10.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(175, 57).addBox(-3.1F, -2.0F, 2.0F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -15.0F, 1.0F, 0.0873F, -0.1571F, 0.0349F));
        core.addOrReplaceChild("damage_07", CubeListBuilder.create().texOffs(65, 1).addBox(-3.0F, -5.5F, -3.5F, 6.0F, 11.0F, 7.0F, new CubeDeformation(0.0F))
            .texOffs(135, 57).addBox(0.1F, -2.5F, 1.5F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.0F, -2.5F, 6.5F, -0.0349F, 0.0524F, -0.0349F));
        core.addOrReplaceChild("damage_08", CubeListBuilder.create().texOffs(125, 1).addBox(-3.5F, -5.5F, -3.0F, 7.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
            .texOffs(75, 57).addBox(-3.6F, 0.5F, 1.0F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
            .texOffs(75, 57).addBox(4.4F, -4.5F, -4.0F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-8.5F, -3.5F, 6.0F, -0.1571F, -0.1396F, -0.1047F));
        core.addOrReplaceChild("damage_09", CubeListBuilder.create().texOffs(203, 22).addBox(-4.0F, -3.5F, -3.5F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
            .texOffs(187, 57).addBox(2.1F, -2.5F, 1.5F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, 5.5F, 5.5F, 0.0524F, 0.0698F, 0.1222F));
        core.addOrReplaceChild("damage_10", CubeListBuilder.create().texOffs(25, 22).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(149, 57).addBox(-4.0F, -3.0F, 2.0F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, 5.0F, 6.0F, -0.0698F, -0.1222F, 0.0524F));
        core.addOrReplaceChild("damage_11", CubeListBuilder.create().texOffs(209, 1).addBox(-2.0F, -4.5F, -4.0F, 4.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
            .texOffs(91, 57).addBox(-1.8F, -3.5F, 2.0F, 4.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(10.0F, -8.5F, 2.0F, 0.1396F, 0.0873F, -0.0175F));
        core.addOrReplaceChild("damage_12", CubeListBuilder.create().texOffs(1, 22).addBox(-2.0F, -5.0F, -3.5F, 4.0F, 10.0F, 7.0F, new CubeDeformation(0.0F))
            .texOffs(199, 57).addBox(-2.0F, 0.0F, 1.5F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-10.0F, -10.0F, 2.5F, 0.0175F, -0.1047F, -0.0873F));

        // These 256x256 dimensions are what the texOffs coordinates above are measured against.
        return LayerDefinition.create(meshDefinition, 256, 256);
    }

    @Override
    public void setupAnim(FractoneRenderState state) {
        super.setupAnim(state);
        // getAllParts includes root itself, so every pose value set by the last frame's animations
        // and eye shift is cleared.
        root.getAllParts().forEach(ModelPart::resetPose);
        // The renderer holds one model instance for all Fractones, so visibility must be restored
        // here; otherwise pieces hidden for one entity would stay hidden for the next.
        for (ModelPart part : damageParts) part.visible = true;

        // The tick count plus the partial tick is converted to milliseconds at 50 ms per tick. For
        // example, age 40 with tickDelta 0.5 gives 2025 ms.
        long loopTime = (long) ((state.age + state.tickDelta) * 50.0F);
        // Sitting takes priority over moving. The sit animation is applied at a fixed 1150 ms, so
        // it holds one frozen frame instead of playing over time.
        if (state.sitting) sit.apply(1150L, 1.0F);
        else if (state.moving) run.apply(loopTime, 1.0F);
        else idle.apply(loopTime, 1.0F);

        // Clamping keeps stage - 1 within 0..11 and the hide loop within the 12 pieces. A
        // damageStage of 15 acts as 12, and -1 acts as 0, which hides nothing.
        int stage = Mth.clamp(state.damageStage, 0, 12);
        // Only the current stage's animation plays, layered on top of the body animation. It plays
        // only while damageAnimTime is 0 to 4, which maps to 0 to 200 ms.
        if (stage > 0 && state.damageAnimTime < 5) damageAnimations[stage - 1].apply((long) (state.damageAnimTime * 50.0F), 1.0F);
        // For example, stage 3 hides damage_01, damage_02 and damage_03.
        for (int i = 0; i < stage; i++) damageParts[i].visible = false;
        // push the eyes back once stage 4 or later is reached and its animation has finished
        if (stage >= 4 && !(stage == 4 && state.damageAnimTime < 5)) eyes.z += 3.0F;
    }
}
