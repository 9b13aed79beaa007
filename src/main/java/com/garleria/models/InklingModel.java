/*
 * Builds a squid-like model's part tree and texture layout, then poses it each frame from an
 * InklingRenderState. createBodyLayer defines the named parts, and the constructor looks those
 * same names up in the baked tree, so a rename in one must be matched in the other. The
 * constructor also bakes five keyframe animations against the tree. setupAnim resets every part,
 * applies a fixed base orientation, and plays the single clip chosen by state.anim, timed in
 * milliseconds. When the entity is out of water, it then adds procedural offsets on top of that
 * pose.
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

public final class InklingModel extends EntityModel<InklingRenderState> {
    /**
     * InklingRenderer bakes its model from this key through context.bakeLayer, so the definition
     * from createBodyLayer has to be available under the same key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "inkling"), "main");

    /**
     * This is the child named "root", not the top-level part given to the constructor, and
     * setupAnim rotates and moves it as a whole.
     */
    private final ModelPart root;
    private final ModelPart squid_root;
    private final ModelPart mantle;
    private final ModelPart tentacle_root;
    private final ModelPart tentacle_main_left;
    private final ModelPart main_left_tip;
    private final ModelPart tentacle_main_right;
    private final ModelPart main_right_tip;
    private final ModelPart tentacle_inner_left;
    private final ModelPart tentacle_inner_right;
    private final KeyframeAnimation idleAnimation;
    private final KeyframeAnimation swimAnimation;
    private final KeyframeAnimation swimFastAnimation;
    private final KeyframeAnimation attackAnimation;
    private final KeyframeAnimation hurtAnimation;

    /**
     * Each lookup walks down from the parent fetched on an earlier line, so the order follows the
     * hierarchy that createBodyLayer builds.
     */
    public InklingModel(ModelPart root) {
        super(root);
        this.root = root.getChild("root");
        this.squid_root = this.root.getChild("squid_root");
        this.mantle = squid_root.getChild("mantle");
        this.tentacle_root = squid_root.getChild("tentacle_root");
        this.tentacle_main_left = tentacle_root.getChild("tentacle_main_left");
        this.main_left_tip = tentacle_main_left.getChild("main_left_tip");
        this.tentacle_main_right = tentacle_root.getChild("tentacle_main_right");
        this.main_right_tip = tentacle_main_right.getChild("main_right_tip");
        this.tentacle_inner_left = tentacle_root.getChild("tentacle_inner_left");
        this.tentacle_inner_right = tentacle_root.getChild("tentacle_inner_right");
        // The constructor parameter shadows the field here, so each clip is baked against the
        // top-level part and resolves part names across the whole tree.
        this.idleAnimation = InklingAnimation.IDLE.bake(root);
        this.swimAnimation = InklingAnimation.SWIM.bake(root);
        this.swimFastAnimation = InklingAnimation.SWIM_FAST.bake(root);
        this.attackAnimation = InklingAnimation.ATTACK.bake(root);
        this.hurtAnimation = InklingAnimation.HURT.bake(root);
    }

    /**
     * Parts created with an empty CubeListBuilder hold no geometry and act only as pivots that
     * animations and setupAnim can rotate or offset.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // This 8-unit downward offset is the pivot for the whole body, and setupAnim adds 10 more
        // to it on land.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 8.0F, 0.0F));

        PartDefinition squid_root = root.addOrReplaceChild("squid_root", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, 0.0F));

        // All mantle boxes share one part raised 5 units above squid_root, so the mantle moves as
        // a single rigid piece. Each texOffs picks that box's UV corner on the 256 by 256 sheet.
        squid_root.addOrReplaceChild("mantle", CubeListBuilder.create().texOffs(159, 43).addBox(-2.0F, -11.0F, -2.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
        .texOffs(221, 1).addBox(0.0F, -9.0F, -4.0F, 5.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(1, 17).addBox(-5.0F, -9.0F, -4.0F, 5.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(181, 17).addBox(0.0F, -6.0F, -5.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(209, 17).addBox(0.0F, -6.0F, 0.0F, 8.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(1, 31).addBox(-8.0F, -6.0F, -5.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(29, 31).addBox(-8.0F, -6.0F, 0.0F, 8.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(61, 1).addBox(5.0F, -3.0F, -4.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(91, 1).addBox(-11.0F, -3.0F, -4.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(29, 17).addBox(0.0F, -2.0F, -5.0F, 8.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(57, 17).addBox(0.0F, -2.0F, 0.0F, 8.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(85, 17).addBox(-8.0F, -2.0F, -5.0F, 8.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(113, 17).addBox(-8.0F, -2.0F, 0.0F, 8.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(1, 1).addBox(0.0F, 3.0F, -4.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(31, 1).addBox(-6.0F, 3.0F, -4.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(137, 43).addBox(-4.0F, -8.0F, 4.0F, 8.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(127, 31).addBox(8.0F, -3.1F, -2.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(143, 31).addBox(-10.0F, -3.1F, -2.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -5.0F, 0.0F));

        // Grouping all four tentacles under one pivot lets an animation swing them together as
        // well as one by one.
        PartDefinition tentacle_root = squid_root.addOrReplaceChild("tentacle_root", CubeListBuilder.create(), PartPose.offset(0.0F, 4.0F, 1.0F));

        // The left tentacle sits 7 units out and is tilted -0.1745 rad, about -10 degrees, around
        // z. The right tentacle mirrors it with x = -7 and +0.1745.
        PartDefinition tentacle_main_left = tentacle_root.addOrReplaceChild("tentacle_main_left", CubeListBuilder.create().texOffs(173, 1).addBox(-2.0F, -2.0F, -2.0F, 5.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(7.0F, -1.0F, 0.0F, 0.0F, 0.0F, -0.1745F));

        // As a child, the tip inherits the tentacle's -10 degree tilt and adds its own -0.2793
        // rad, about -16 degrees, for roughly -26 degrees in total. The right tip mirrors this.
        tentacle_main_left.addOrReplaceChild("main_left_tip", CubeListBuilder.create().texOffs(121, 1).addBox(-4.0F, -6.0F, -2.0F, 6.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(15, 43).addBox(-2.0F, -1.0F, -1.0F, 5.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
        .texOffs(129, 54).addBox(0.1F, -2.0F, -2.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(139, 54).addBox(-1.9F, -3.0F, -2.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(149, 54).addBox(-3.9F, -4.0F, -2.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(5.0F, 10.0F, 1.0F, 0.0F, 0.0F, -0.2793F));

        PartDefinition tentacle_main_right = tentacle_root.addOrReplaceChild("tentacle_main_right", CubeListBuilder.create().texOffs(197, 1).addBox(-3.0F, -2.0F, -2.0F, 5.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-7.0F, -1.0F, 0.0F, 0.0F, 0.0F, 0.1745F));

        tentacle_main_right.addOrReplaceChild("main_right_tip", CubeListBuilder.create().texOffs(147, 1).addBox(-2.0F, -6.0F, -2.0F, 6.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(35, 43).addBox(-3.0F, -1.0F, -1.0F, 5.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
        .texOffs(159, 54).addBox(-0.1F, -2.0F, -2.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(169, 54).addBox(-2.1F, -3.0F, -2.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(179, 54).addBox(-4.0F, -4.0F, -2.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, 10.0F, 1.0F, 0.0F, 0.0F, 0.2793F));

        // The inner tentacles tilt only ±0.0349 rad, about 2 degrees, and they have no child tips.
        tentacle_root.addOrReplaceChild("tentacle_inner_left", CubeListBuilder.create().texOffs(237, 17).addBox(-3.0F, -2.0F, 0.0F, 5.0F, 6.0F, 4.0F, new CubeDeformation(0.0F))
        .texOffs(203, 31).addBox(-3.1F, 2.0F, 0.9F, 5.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(89, 54).addBox(0.0F, 4.0F, 0.8F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 1.0F, -2.0F, 0.0F, 0.0F, -0.0349F));

        tentacle_root.addOrReplaceChild("tentacle_inner_right", CubeListBuilder.create().texOffs(111, 31).addBox(-2.0F, -2.0F, 0.0F, 3.0F, 6.0F, 4.0F, new CubeDeformation(0.0F))
        .texOffs(87, 43).addBox(-1.9F, 2.0F, 0.9F, 3.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(99, 54).addBox(-1.0F, 3.0F, 0.8F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 1.0F, -2.0F, 0.0F, 0.0F, 0.0349F));
        // Every texOffs above is a coordinate on this 256 by 256 texture size.
        return LayerDefinition.create(meshdefinition, 256, 256);
    }

    @Override
    public void setupAnim(InklingRenderState state) {
        // Every part is reset to its defined pose before anything else. The rotations, animations
        // and land offsets below all add to the current values, so without the reset they would
        // pile up from frame to frame.
        super.setupAnim(state);
        this.root.getAllParts().forEach(ModelPart::resetPose);
        // This base orientation, a quarter turn in pitch and a half turn in yaw, is reapplied
        // every frame after the reset. Animation channels then build on it.
        this.root.xRot -= (float) Math.PI * 0.5F;
        this.root.yRot += (float) Math.PI;

        // Ticks to milliseconds (50 ms per tick)
        long time = (long) ((state.animTime + state.tickDelta) * 50.0F);
        // Only one clip plays per frame. IDLE and any Anim value without its own case fall to the
        // default branch.
        switch (state.anim) {
            case SWIM -> this.swimAnimation.apply(time, 1.0F);
            case SWIM_FAST -> this.swimFastAnimation.apply(time, 1.0F);
            // Attack time is clamped at 720 ms and hurt time at 520 ms, so these clips hold their
            // final pose once the timer passes them. For example, animTime 20 gives 1000 ms, which
            // is clamped to 720.
            case ATTACK -> this.attackAnimation.apply(Math.min(720L, time), 1.0F);
            case HURT -> this.hurtAnimation.apply(Math.min(520L, time), 1.0F);
            default -> this.idleAnimation.apply(time, 1.0F);
        }

        // Out of water: lower the body and let it flop around
        if (!state.inWater) {
            // This runs after the clip, so it shifts whatever pose the animation produced.
            this.root.y += 10.0F;
            // The flop uses ageInTicks instead of animTime, so it keeps going whatever clip is
            // playing and is not cut off by the attack or hurt clamps.
            float landTime = state.ageInTicks * 0.72F;
            // Two sines at unrelated rates keep the roll from repeating evenly, with a peak of at
            // most 0.14 + 0.055 = 0.195 rad.
            float wobble = Mth.sin(landTime) * 0.14F + Mth.sin(landTime * 0.43F) * 0.055F;
            this.root.zRot += wobble;
            // Taking the absolute value keeps this offset between 0 and 0.45, so the body pulses
            // in one direction only.
            this.squid_root.y += Mth.abs(Mth.sin(landTime * 1.7F)) * 0.45F;
            // The left and right sides use different rates, 1.31 and 1.19, plus a 0.8 phase shift,
            // so the tentacles do not move in lockstep. The right side subtracts to mirror the
            // left.
            this.tentacle_main_left.zRot += Mth.sin(landTime * 1.31F) * 0.17F;
            this.tentacle_main_right.zRot -= Mth.sin(landTime * 1.19F + 0.8F) * 0.17F;
        }
    }
}
