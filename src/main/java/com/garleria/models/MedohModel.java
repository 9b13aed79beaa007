/*
 * Defines and animates a layered box model: getTexturedModelData builds a tree of named parts with
 * boxes, pivots and texture offsets on a 64x64 texture, and the constructor looks up parts of the
 * baked tree by those names and records their starting offsets and rotations. Each frame setupAnim
 * first restores every recorded part to that starting pose. It then picks one branch from the
 * render state's sitting flag and animation value and writes new angles and offsets on top. Most
 * motion comes from keyframe tables read by sampleLinear, with angles given in degrees and turned
 * into radians by deg.
 */
package com.garleria.models;

import com.garleria.entities.MedohEntity;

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
 * Renders from a MedohRenderState; only its age, tickDelta, isSitting, anim and animElapsedSeconds
 * fields are read here.
 */
public class MedohModel extends EntityModel<MedohRenderState> {

    /**
     * Layer key made from the namespace "chroma", the path "medoh_converted" and the layer name
     * "main"; the same key must be used where this layer definition is registered and where the
     * baked root passed to the constructor is fetched.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "medoh_converted"), "main");

    /**
     * Parts are nested: medoh is the only child of the root, so moving or rotating it carries
     * every other part. The fans sit inside the wings, so a wing roll also carries its two fans.
     */
    private final ModelPart medoh;
    private final ModelPart tail;
    private final ModelPart wing;
    private final ModelPart wingRight;
    private final ModelPart fan1;
    private final ModelPart fan2;
    private final ModelPart wingLeft;
    private final ModelPart fan3;
    private final ModelPart fan4;
    private final ModelPart feet;
    private final ModelPart feetLeft;
    private final ModelPart feetRight;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart surface;
    private final ModelPart main;

    // Base poses cached at construction time.
    private final float medohBaseOriginX;
    /**
     * Recorded once and read back by applyBasePose each frame; the animation helpers set a part
     * field to one of these plus a delta, so these are the zero points of every animated channel.
     */
    private final float medohBaseOriginY;
    private final float medohBaseOriginZ;
    private final float medohBasePitch;
    private final float medohBaseYaw;
    private final float medohBaseRoll;

    private final float headBaseOriginX;
    private final float headBaseOriginY;
    private final float headBaseOriginZ;
    private final float headBasePitch;
    private final float headBaseYaw;
    private final float headBaseRoll;

    private final float tailBaseOriginX;
    private final float tailBaseOriginY;
    private final float tailBaseOriginZ;
    private final float tailBasePitch;
    private final float tailBaseYaw;
    private final float tailBaseRoll;

    private final float fan1BaseOriginX;
    private final float fan1BaseOriginY;
    private final float fan1BaseOriginZ;
    private final float fan1BasePitch;
    private final float fan1BaseYaw;
    private final float fan1BaseRoll;

    private final float fan2BaseOriginX;
    private final float fan2BaseOriginY;
    private final float fan2BaseOriginZ;
    private final float fan2BasePitch;
    private final float fan2BaseYaw;
    private final float fan2BaseRoll;

    private final float fan3BaseOriginX;
    private final float fan3BaseOriginY;
    private final float fan3BaseOriginZ;
    private final float fan3BasePitch;
    private final float fan3BaseYaw;
    private final float fan3BaseRoll;

    private final float fan4BaseOriginX;
    private final float fan4BaseOriginY;
    private final float fan4BaseOriginZ;
    private final float fan4BasePitch;
    private final float fan4BaseYaw;
    private final float fan4BaseRoll;

    private final float wingLeftBaseOriginX;
    private final float wingLeftBaseOriginY;
    private final float wingLeftBaseOriginZ;
    private final float wingLeftBasePitch;
    private final float wingLeftBaseYaw;
    private final float wingLeftBaseRoll;

    private final float wingRightBaseOriginX;
    private final float wingRightBaseOriginY;
    private final float wingRightBaseOriginZ;
    private final float wingRightBasePitch;
    private final float wingRightBaseYaw;
    private final float wingRightBaseRoll;

    private final float feetLeftBaseOriginX;
    private final float feetLeftBaseOriginY;
    private final float feetLeftBaseOriginZ;
    private final float feetLeftBasePitch;
    private final float feetLeftBaseYaw;
    private final float feetLeftBaseRoll;

    private final float feetRightBaseOriginX;
    private final float feetRightBaseOriginY;
    private final float feetRightBaseOriginZ;
    private final float feetRightBasePitch;
    private final float feetRightBaseYaw;
    private final float feetRightBaseRoll;

    /**
     * Each name passed to getChild must match a name in getTexturedModelData exactly, or the
     * lookup fails while the model is being built. The pose fields are read here, before setupAnim
     * has ever written to the parts.
     */
    public MedohModel(ModelPart root) {
        super(root);

        this.medoh = root.getChild("medoh");
        this.tail = medoh.getChild("tail");
        this.wing = medoh.getChild("wing");
        // The lookup name is "wind_right" because that is the name the definition gives this part;
        // renaming one without the other breaks the lookup.
        this.wingRight = wing.getChild("wind_right");
        this.fan1 = wingRight.getChild("fan1");
        this.fan2 = wingRight.getChild("fan2");
        this.wingLeft = wing.getChild("wing_left");
        this.fan3 = wingLeft.getChild("fan3");
        this.fan4 = wingLeft.getChild("fan4");
        this.feet = medoh.getChild("feet");
        this.feetLeft = feet.getChild("feet_left");
        this.feetRight = feet.getChild("feet_right");
        this.body = medoh.getChild("body");
        this.head = medoh.getChild("head");
        this.surface = medoh.getChild("surface");
        this.main = surface.getChild("main");

        // For medoh this records offset (0, 24, 0) and zero rotation from its PartPose. These
        // values are only correct because nothing has animated the part yet.
        this.medohBaseOriginX = medoh.x;
        this.medohBaseOriginY = medoh.y;
        this.medohBaseOriginZ = medoh.z;
        this.medohBasePitch = medoh.xRot;
        this.medohBaseYaw = medoh.yRot;
        this.medohBaseRoll = medoh.zRot;

        this.headBaseOriginX = head.x;
        this.headBaseOriginY = head.y;
        this.headBaseOriginZ = head.z;
        this.headBasePitch = head.xRot;
        this.headBaseYaw = head.yRot;
        this.headBaseRoll = head.zRot;

        this.tailBaseOriginX = tail.x;
        this.tailBaseOriginY = tail.y;
        this.tailBaseOriginZ = tail.z;
        this.tailBasePitch = tail.xRot;
        this.tailBaseYaw = tail.yRot;
        this.tailBaseRoll = tail.zRot;

        this.fan1BaseOriginX = fan1.x;
        this.fan1BaseOriginY = fan1.y;
        this.fan1BaseOriginZ = fan1.z;
        this.fan1BasePitch = fan1.xRot;
        this.fan1BaseYaw = fan1.yRot;
        this.fan1BaseRoll = fan1.zRot;

        this.fan2BaseOriginX = fan2.x;
        this.fan2BaseOriginY = fan2.y;
        this.fan2BaseOriginZ = fan2.z;
        this.fan2BasePitch = fan2.xRot;
        this.fan2BaseYaw = fan2.yRot;
        this.fan2BaseRoll = fan2.zRot;

        this.fan3BaseOriginX = fan3.x;
        this.fan3BaseOriginY = fan3.y;
        this.fan3BaseOriginZ = fan3.z;
        this.fan3BasePitch = fan3.xRot;
        this.fan3BaseYaw = fan3.yRot;
        this.fan3BaseRoll = fan3.zRot;

        this.fan4BaseOriginX = fan4.x;
        this.fan4BaseOriginY = fan4.y;
        this.fan4BaseOriginZ = fan4.z;
        this.fan4BasePitch = fan4.xRot;
        this.fan4BaseYaw = fan4.yRot;
        this.fan4BaseRoll = fan4.zRot;

        this.wingLeftBaseOriginX = wingLeft.x;
        this.wingLeftBaseOriginY = wingLeft.y;
        this.wingLeftBaseOriginZ = wingLeft.z;
        this.wingLeftBasePitch = wingLeft.xRot;
        this.wingLeftBaseYaw = wingLeft.yRot;
        this.wingLeftBaseRoll = wingLeft.zRot;

        this.wingRightBaseOriginX = wingRight.x;
        this.wingRightBaseOriginY = wingRight.y;
        this.wingRightBaseOriginZ = wingRight.z;
        this.wingRightBasePitch = wingRight.xRot;
        this.wingRightBaseYaw = wingRight.yRot;
        this.wingRightBaseRoll = wingRight.zRot;

        this.feetLeftBaseOriginX = feetLeft.x;
        this.feetLeftBaseOriginY = feetLeft.y;
        this.feetLeftBaseOriginZ = feetLeft.z;
        this.feetLeftBasePitch = feetLeft.xRot;
        this.feetLeftBaseYaw = feetLeft.yRot;
        this.feetLeftBaseRoll = feetLeft.zRot;

        this.feetRightBaseOriginX = feetRight.x;
        this.feetRightBaseOriginY = feetRight.y;
        this.feetRightBaseOriginZ = feetRight.z;
        this.feetRightBasePitch = feetRight.xRot;
        this.feetRightBaseYaw = feetRight.yRot;
        this.feetRightBaseRoll = feetRight.zRot;
    }

    /**
     * Every child's PartPose offset is relative to its parent's pivot, and texOffs values are
     * texel coordinates in the 64x64 texture given at the end. Parts built with an empty
     * CubeListBuilder (medoh, wing, feet, surface) hold no boxes and only group their children
     * under a shared pivot.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition root = modelData.getRoot();

        // medoh's pivot at y 24 is the point its rolls (applyLoop) and flips (applyIdle1) turn
        // around. Model-space y grows downward, so children use negative y offsets to sit above
        // it.
        PartDefinition medoh = root.addOrReplaceChild(
                "medoh",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        // The tail pivots at its front edge (box z from 0 to 3.5), so a pitch change from
        // applyLoop swings the free end up and down.
        medoh.addOrReplaceChild(
                "tail",
                CubeListBuilder.create().texOffs(26, 15)
                        .addBox(-1.0F, 0.0F, 0.0F, 2.0F, 0.5F, 3.5F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -5.0F, 5.0F, 0.0F, 0.0F, 0.0F)
        );

        PartDefinition wing = medoh.addOrReplaceChild(
                "wing",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        // Pivot (2, 4, -3) under wing (0, -8, 0) under medoh (0, 24, 0) puts this part's pivot at
        // (2, 20, -3) before any rotation. The 7-wide box starts at x 0, so a roll from applyIdle2
        // hinges it at its inner edge.
        PartDefinition wing_right = wing.addOrReplaceChild(
                "wind_right",
                CubeListBuilder.create()
                        .texOffs(0, 14).addBox(0.0F, -1.0F, -3.0F, 7.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                        .texOffs(36, 23).addBox(5.75F, 1.0F, -2.75F, 1.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(2.0F, 4.0F, -3.0F, 0.0F, 0.0F, 0.0F)
        );

        // Both boxes are centred on the pivot (x -1 to 1, z -1 to 1), so spinning yRot in
        // applyFanSpin turns the cross in place instead of sweeping it around the wing.
        wing_right.addOrReplaceChild(
                "fan1",
                CubeListBuilder.create()
                        .texOffs(12, 30).addBox(-0.25F, -0.5F, -1.0F, 0.5F, 0.5F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(8, 33).addBox(-1.0F, -0.5F, -0.25F, 2.0F, 0.5F, 0.5F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(6.25F, 2.0F, -2.25F, 0.0F, 0.0F, 0.0F)
        );

        wing_right.addOrReplaceChild(
                "fan2",
                CubeListBuilder.create()
                        .texOffs(12, 30).addBox(-0.25F, -0.5F, -1.0F, 0.5F, 0.5F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(8, 33).addBox(-1.0F, -0.5F, -0.25F, 2.0F, 0.5F, 0.5F, new CubeDeformation(0.0F))
                        .texOffs(36, 23).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(6.25F, 2.0F, 2.25F, 0.0F, 0.0F, 0.0F)
        );

        // The offset (-2, -4, 3) cancels wind_right's own (2, 4, -3), so these boxes are given
        // relative to wing's pivot even though they still move with wind_right. Because they are
        // its child, they also roll with it.
        wing_right.addOrReplaceChild(
                "right",
                CubeListBuilder.create()
                        .texOffs(22, 16).addBox(2.75F, 2.0F, -3.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(3.75F, 2.0F, -2.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(4.75F, 2.0F, -3.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(6.25F, 2.0F, -1.25F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(6.0F, 2.0F, -5.5F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(7.75F, 2.0F, -4.25F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(7.0F, 2.0F, -2.75F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(3.75F, 2.0F, -4.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, -4.0F, 3.0F, 0.0F, 0.0F, 0.0F)
        );

        // Mirrors wind_right across x: the box spans x -7 to 0 and the pivot is at x -2, so a roll
        // hinges it at its inner edge on the other side.
        PartDefinition wing_left = wing.addOrReplaceChild(
                "wing_left",
                CubeListBuilder.create()
                        .texOffs(0, 14).addBox(-7.0F, -1.0F, -3.0F, 7.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                        .texOffs(36, 23).addBox(-6.75F, 1.0F, 1.75F, 1.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, 4.0F, -3.0F, 0.0F, 0.0F, 0.0F)
        );

        // Unlike the other fans, these boxes start at y 0 under a pivot at y 1.5. They end up at
        // the same height: fan1 spans 2 + (-0.5 to 0) = 1.5 to 2.0, and fan3 spans 1.5 + (0 to
        // 0.5) = 1.5 to 2.0.
        wing_left.addOrReplaceChild(
                "fan3",
                CubeListBuilder.create()
                        .texOffs(12, 30).addBox(-0.25F, 0.0F, -1.0F, 0.5F, 0.5F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(8, 33).addBox(-1.0F, 0.0F, -0.25F, 2.0F, 0.5F, 0.5F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-6.25F, 1.5F, 2.25F, 0.0F, 0.0F, 0.0F)
        );

        wing_left.addOrReplaceChild(
                "fan4",
                CubeListBuilder.create()
                        .texOffs(12, 30).addBox(-0.25F, -0.5F, -1.0F, 0.5F, 0.5F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(8, 33).addBox(-1.0F, -0.5F, -0.25F, 2.0F, 0.5F, 0.5F, new CubeDeformation(0.0F))
                        .texOffs(36, 23).addBox(-0.5F, -1.0F, -0.5F, 1.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-6.25F, 2.0F, -2.25F, 0.0F, 0.0F, 0.0F)
        );

        // As with "right", the offset (2, -4, 3) cancels wing_left's (-2, 4, -3), so the seven
        // small boxes are placed from wing's pivot.
        wing_left.addOrReplaceChild(
                "left",
                CubeListBuilder.create()
                        .texOffs(22, 16).addBox(-3.25F, 2.0F, -3.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(-4.25F, 2.0F, -2.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(-4.25F, 2.0F, -4.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(-5.25F, 2.0F, -3.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(-7.25F, 2.0F, -1.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(-6.25F, 2.0F, -5.0F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F))
                        .texOffs(22, 16).addBox(-8.25F, 2.0F, -3.25F, 0.75F, 1.0F, 0.75F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(2.0F, -4.0F, 3.0F, 0.0F, 0.0F, 0.0F)
        );

        // Both feet hang from this empty group at y -8, so medoh's offset plus this one gives feet
        // pivots at y 24 - 8 + 5.5 = 21.5 before animation.
        PartDefinition feet = medoh.addOrReplaceChild(
                "feet",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        // The pivot sits at the start of the 2-long box (z 0 to 2), so the pitch written by
        // applyIdle3 swings the foot forward and back around it.
        PartDefinition feet_left = feet.addOrReplaceChild(
                "feet_left",
                CubeListBuilder.create()
                        .texOffs(30, 9).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(31, 10).addBox(-0.5F, -0.25F, 2.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-1.5F, 5.5F, 5.0F, 0.0F, 0.0F, 0.0F)
        );

        // These child parts have fixed rotations of about -20 degrees (0.3491 rad) in pitch and
        // ±25 degrees (0.4363 rad) in yaw. They are never looked up or animated, so they move only
        // with their foot.
        feet_left.addOrReplaceChild(
                "cube_r1",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 1.25F, 2.5F, -0.3491F, -0.4363F, 0.0F)
        );

        feet_left.addOrReplaceChild(
                "cube_r2",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.25F, 1.25F, 2.75F, -0.3491F, 0.0F, 0.0F)
        );

        feet_left.addOrReplaceChild(
                "cube_r3",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.5F, 1.25F, 2.25F, -0.3491F, 0.4363F, 0.0F)
        );

        feet_left.addOrReplaceChild(
                "cube_r4",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.25F, 0.5F, 3.0F, 0.3491F, 0.0F, 0.0F)
        );

        PartDefinition feet_right = feet.addOrReplaceChild(
                "feet_right",
                CubeListBuilder.create()
                        .texOffs(30, 9).addBox(-0.5F, -0.5F, 0.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(31, 10).addBox(-0.5F, -0.25F, 2.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(1.5F, 5.5F, 5.0F, 0.0F, 0.0F, 0.0F)
        );

        // The right foot's four fixed children repeat the left foot's poses in a different order,
        // so the two feet match in shape.
        feet_right.addOrReplaceChild(
                "cube_r5",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.25F, 1.25F, 2.75F, -0.3491F, 0.0F, 0.0F)
        );

        feet_right.addOrReplaceChild(
                "cube_r6",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.5F, 1.25F, 2.25F, -0.3491F, 0.4363F, 0.0F)
        );

        feet_right.addOrReplaceChild(
                "cube_r7",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 1.25F, 2.5F, -0.3491F, -0.4363F, 0.0F)
        );

        feet_right.addOrReplaceChild(
                "cube_r8",
                CubeListBuilder.create()
                        .texOffs(37, 23).addBox(-0.5F, -1.0F, 0.0F, 0.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.25F, 0.5F, 3.0F, 0.3491F, 0.0F, 0.0F)
        );

        // The body box spans y 3 to 6 under a pivot at y -8, so it lies between y 19 and 22 in
        // medoh's frame once medoh's 24 is added.
        medoh.addOrReplaceChild(
                "body",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-2.0F, 3.0F, -6.0F, 4.0F, 3.0F, 11.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        // The head's boxes reach forward to z -10 from a pivot at z -0.75, so the head pitch set
        // in applyLoop and in the ATTACK branch swings them around a point near the body.
        medoh.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        .texOffs(26, 29).addBox(-0.75F, -1.5F, -7.0F, 1.5F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(30, 3).addBox(-0.5F, -1.5F, -9.0F, 1.0F, 0.75F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(32, 4).addBox(-0.25F, -1.25F, -10.0F, 0.5F, 0.25F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(31, 4).addBox(-0.5F, -0.25F, -8.5F, 1.0F, 0.5F, 1.5F, new CubeDeformation(0.0F))
                        .texOffs(32, 5).addBox(-0.5F, -0.5F, -8.5F, 1.0F, 0.25F, 0.5F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -3.0F, -0.75F, 0.0F, 0.0F, 0.0F)
        );

        // surface and its child main have no cached pose and are not written by any animation
        // here, so they keep their definition pose and follow medoh.
        PartDefinition surface = medoh.addOrReplaceChild(
                "surface",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -8.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        surface.addOrReplaceChild(
                "main",
                CubeListBuilder.create()
                        .texOffs(27, 19).addBox(-1.5F, 2.0F, -3.5F, 3.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(26, 19).addBox(-1.75F, 1.5F, -1.5F, 3.5F, 1.5F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(26, 19).addBox(-1.5F, 2.0F, 0.5F, 3.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(0, 33).addBox(-0.5F, 1.5F, -5.25F, 1.0F, 1.5F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        // The texOffs values above are divided by these 64x64 dimensions when UVs are built, so
        // they must match the texture image's size.
        return LayerDefinition.create(modelData, 64, 64);
    }

    /**
     * The branch order matters: the sitting flag overrides every animation value, MOVE and ATTACK
     * return early, and only then does the switch handle the idle variants and everything else.
     */
    @Override
    public void setupAnim(MedohRenderState state) {
        applyBasePose();

        // Ticks plus the partial-tick fraction give smooth time, and 20 ticks make one second. For
        // example, age 30 and tickDelta 0.5 give 30.5 ticks, which is 1.525 s.
        float ageTicks = state.age + state.tickDelta;
        float tSec = ageTicks / 20.0F;

        // Returning here skips applyLoop entirely, so a sitting model has no bob, roll or fan
        // spin. It is only lowered by 1.5 units, for example from y 24 to 25.5.
        if (state.isSitting) {
            medoh.y = medohBaseOriginY + 1.5F;
            return;
        }

        // applyLoop already spins the fans at speed 1, and this second call overwrites their yaw
        // at double speed, because applyFanSpin sets an absolute angle from the base rather than
        // adding to it.
        if (state.anim == MedohEntity.Anim.MOVE) {
            applyLoop(tSec, 1.0F);
            applyFanSpin(tSec, 2.0F);
            return;
        }

        // The loop runs at 0.8 intensity, which cuts the tail swing from ±10 to ±8 degrees.
        if (state.anim == MedohEntity.Anim.ATTACK) {
            applyLoop(tSec, 0.8F);
            // fade falls linearly from 1 to 0 over the first half second of the attack and stays
            // at 0 afterwards. At 0.25 s it is 0.5, giving a head pitch of base - 6 degrees.
            float fade = 1.0F - clamp01(state.animElapsedSeconds / 0.5F);
            // This assignment replaces the head bob written by applyLoop instead of adding to it,
            // so during an attack the head shows only the fading dip.
            head.xRot = headBasePitch + deg(-12.0F) * fade;
            applyFanSpin(tSec, 3.0F);
            return;
        }

        // Each idle variant runs the shared loop first and then layers its own channels. The idle
        // helpers receive animElapsedSeconds rather than total age, so their one-shot timelines
        // are measured from that value.
        switch (state.anim) {
            case IDLE1 -> {
                applyLoop(tSec, 1.0F);
                applyIdle1(state.animElapsedSeconds);
            }
            case IDLE2 -> {
                applyLoop(tSec, 1.0F);
                applyIdle2(state.animElapsedSeconds);
            }
            case IDLE3 -> {
                applyLoop(tSec, 1.0F);
                applyIdle3(state.animElapsedSeconds);
            }
            // Any other animation value gets only the shared one-second loop at full intensity.
            default -> applyLoop(tSec, 1.0F);
        }
    }

    /**
     * Without this reset, channels that a branch does not touch would keep the last frame's
     * values. For example, after a MOVE frame a sitting frame would leave the fans at their last
     * spin angle and medoh at its last roll. Eleven parts are restored, which covers every part
     * any branch writes.
     */
    private void applyBasePose() {
        medoh.x = medohBaseOriginX;
        medoh.y = medohBaseOriginY;
        medoh.z = medohBaseOriginZ;
        medoh.xRot = medohBasePitch;
        medoh.yRot = medohBaseYaw;
        medoh.zRot = medohBaseRoll;

        head.x = headBaseOriginX;
        head.y = headBaseOriginY;
        head.z = headBaseOriginZ;
        head.xRot = headBasePitch;
        head.yRot = headBaseYaw;
        head.zRot = headBaseRoll;

        tail.x = tailBaseOriginX;
        tail.y = tailBaseOriginY;
        tail.z = tailBaseOriginZ;
        tail.xRot = tailBasePitch;
        tail.yRot = tailBaseYaw;
        tail.zRot = tailBaseRoll;

        fan1.x = fan1BaseOriginX;
        fan1.y = fan1BaseOriginY;
        fan1.z = fan1BaseOriginZ;
        fan1.xRot = fan1BasePitch;
        fan1.yRot = fan1BaseYaw;
        fan1.zRot = fan1BaseRoll;

        fan2.x = fan2BaseOriginX;
        fan2.y = fan2BaseOriginY;
        fan2.z = fan2BaseOriginZ;
        fan2.xRot = fan2BasePitch;
        fan2.yRot = fan2BaseYaw;
        fan2.zRot = fan2BaseRoll;

        fan3.x = fan3BaseOriginX;
        fan3.y = fan3BaseOriginY;
        fan3.z = fan3BaseOriginZ;
        fan3.xRot = fan3BasePitch;
        fan3.yRot = fan3BaseYaw;
        fan3.zRot = fan3BaseRoll;

        fan4.x = fan4BaseOriginX;
        fan4.y = fan4BaseOriginY;
        fan4.z = fan4BaseOriginZ;
        fan4.xRot = fan4BasePitch;
        fan4.yRot = fan4BaseYaw;
        fan4.zRot = fan4BaseRoll;

        wingLeft.x = wingLeftBaseOriginX;
        wingLeft.y = wingLeftBaseOriginY;
        wingLeft.z = wingLeftBaseOriginZ;
        wingLeft.xRot = wingLeftBasePitch;
        wingLeft.yRot = wingLeftBaseYaw;
        wingLeft.zRot = wingLeftBaseRoll;

        wingRight.x = wingRightBaseOriginX;
        wingRight.y = wingRightBaseOriginY;
        wingRight.z = wingRightBaseOriginZ;
        wingRight.xRot = wingRightBasePitch;
        wingRight.yRot = wingRightBaseYaw;
        wingRight.zRot = wingRightBaseRoll;

        feetLeft.x = feetLeftBaseOriginX;
        feetLeft.y = feetLeftBaseOriginY;
        feetLeft.z = feetLeftBaseOriginZ;
        feetLeft.xRot = feetLeftBasePitch;
        feetLeft.yRot = feetLeftBaseYaw;
        feetLeft.zRot = feetLeftBaseRoll;

        feetRight.x = feetRightBaseOriginX;
        feetRight.y = feetRightBaseOriginY;
        feetRight.z = feetRightBaseOriginZ;
        feetRight.xRot = feetRightBasePitch;
        feetRight.yRot = feetRightBaseYaw;
        feetRight.zRot = feetRightBaseRoll;
    }

    /**
     * A one-second cycle shared by head, tail and body roll, with intensity scaling all three
     * amplitudes. At phase 0.25 the head is at 0, the tail at +10 degrees and the roll at 0. At
     * phase 0.5 the values are +2, 0 and -1.
     */
    private void applyLoop(float tSec, float intensity) {
        final float durationSec = 1.0F;
        // fract keeps the phase in [0, 1) however large tSec grows; tSec 3.3 gives phase 0.3.
        float phase = fract(tSec / durationSec);

        // At phase 0.3 this table falls between 0.25 and 0.5 with weight 0.2, which gives 0 + 2 *
        // 0.2 = 0.4 degrees of head pitch.
        float headDeg = sampleLinear(phase, new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F}, new float[]{-2.0F, 0.0F, 2.0F, 0.0F, -2.0F});
        head.xRot = headBasePitch + deg(headDeg) * intensity;

        float tailDeg = sampleLinear(phase, new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F}, new float[]{0.0F, 10.0F, 0.0F, -10.0F, 0.0F});
        tail.xRot = tailBasePitch + deg(tailDeg) * intensity;

        float rollDeg = sampleLinear(phase, new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F}, new float[]{1.0F, 0.0F, -1.0F, 0.0F, 1.0F});
        medoh.zRot = medohBaseRoll + deg(rollDeg) * intensity;

        // The fan speed follows intensity, so an ATTACK frame would spin at 0.8 here, but the
        // ATTACK branch then overwrites this with speed 3.
        applyFanSpin(tSec, 1.0F * intensity);
    }

    /**
     * All four fans get the same angle added to their own base yaw, so they stay in step.
     */
    private void applyFanSpin(float tSec, float speedMul) {
        // This is -720 degrees per second times the multiplier. At tSec 0.5 and speed 1 the angle
        // is -360 degrees, or -2π radians. Because the angle comes from total time instead of
        // building up frame by frame, switching speeds makes the fans jump to a new angle.
        float degPerSec = -720.0F * speedMul;
        float angle = deg(degPerSec * tSec);
        fan1.yRot = fan1BaseYaw + angle;
        fan2.yRot = fan2BaseYaw + angle;
        fan3.yRot = fan3BaseYaw + angle;
        fan4.yRot = fan4BaseYaw + angle;
    }

    /**
     * A one-shot backward flip lasting 0.6667 s: the pitch goes 0 to -360 degrees while the body
     * rises and moves in z along an arc.
     */
    private void applyIdle1(float tSec) {
        final float durationSec = 0.6667F;
        // Clamping holds the last keyframe once the timeline ends. At p = 0.6667 the pitch is
        // -360, which looks the same as 0, and both offsets are back to 0.
        float p = clamp(tSec, 0.0F, durationSec);

        // At p 0.25 the weight within 0.1667 to 0.3333 is about 0.5, which gives a pitch of about
        // -135 degrees, a y offset of 15 and a z offset of -5.
        float pitchDeg = sampleLinear(p, new float[]{0.0F, 0.1667F, 0.3333F, 0.5F, 0.6667F}, new float[]{0.0F, -90.0F, -180.0F, -270.0F, -360.0F});
        medoh.xRot = medohBasePitch + deg(pitchDeg);

        float yOffset = sampleLinear(p, new float[]{0.0F, 0.1667F, 0.3333F, 0.5F, 0.6667F}, new float[]{0.0F, 10.0F, 20.0F, 10.0F, 0.0F});
        float zOffset = sampleLinear(p, new float[]{0.0F, 0.1667F, 0.3333F, 0.5F, 0.6667F}, new float[]{0.0F, -10.0F, 0.0F, 10.0F, 0.0F});

        // Subtracting moves the model up in model space, which grows downward, so the peak yOffset
        // of 20 at p 0.3333 is the highest point of the arc.
        medoh.y = medohBaseOriginY - yOffset;
        medoh.z = medohBaseOriginZ + zOffset;
    }

    /**
     * A two-second one-shot in which the wings roll in opposite directions, then snap back past
     * zero while the body bobs up.
     */
    private void applyIdle2(float tSec) {
        final float durationSec = 2.0F;
        float p = clamp(tSec, 0.0F, durationSec);

        // The right wing's table holds the negated values of this one, so the two wings always
        // roll as mirror images. At p 1.5 the weight between 1.25 and 1.75 is 0.5, which gives
        // -7.5 degrees here and +7.5 on the right.
        float wingLeftRollDeg = sampleLinear(
                p,
                new float[]{0.0F, 0.125F, 0.25F, 0.375F, 0.5F, 0.625F, 0.75F, 0.875F, 1.25F, 1.75F, 2.0F},
                new float[]{0.0F, 5.0F, 10.0F, 15.0F, 20.0F, 20.0F, 0.0F, -30.0F, -15.0F, 0.0F, 0.0F}
        );

        float wingRightRollDeg = sampleLinear(
                p,
                new float[]{0.0F, 0.125F, 0.25F, 0.375F, 0.5F, 0.625F, 0.75F, 0.875F, 1.25F, 1.75F, 2.0F},
                new float[]{0.0F, -5.0F, -10.0F, -15.0F, -20.0F, -20.0F, 0.0F, 30.0F, 15.0F, 0.0F, 0.0F}
        );

        wingLeft.zRot = wingLeftBaseRoll + deg(wingLeftRollDeg);
        wingRight.zRot = wingRightBaseRoll + deg(wingRightRollDeg);

        // Before 0.625 s the body stays at its base height. This branch is needed because
        // sampleLinear would return the table's first value for any earlier time; that value is
        // also 0, so the two paths meet smoothly at 0.625.
        float yOffset;
        if (p < 0.625F) {
            yOffset = 0.0F;
        } else {
            // The lift peaks at 8 units at p 1.0 and falls back to 0 by 2.0; at p 1.5 it is
            // exactly 4.
            yOffset = sampleLinear(
                    p,
                    new float[]{0.625F, 0.75F, 0.875F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F},
                    new float[]{0.0F, 3.0F, 6.0F, 8.0F, 6.0F, 4.0F, 2.0F, 0.0F}
            );
        }

        medoh.y = medohBaseOriginY - yOffset;
    }

    /**
     * A 3.75 s one-shot of the feet swinging in opposite phase: each foot goes +20, 0, -20, 0
     * degrees each second, which is 3.75 swings ending at 0.
     */
    private void applyIdle3(float tSec) {
        final float durationSec = 3.75F;
        float p = clamp(tSec, 0.0F, durationSec);

        // The right foot's table is the negation of this one, so at p 0.5 the left foot is at -20
        // and the right at +20.
        float leftDeg = sampleLinear(
                p,
                new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 2.25F, 2.5F, 2.75F, 3.0F, 3.25F, 3.5F, 3.75F},
                new float[]{20.0F, 0.0F, -20.0F, 0.0F, 20.0F, 0.0F, -20.0F, 0.0F, 20.0F, 0.0F, -20.0F, 0.0F, 20.0F, 0.0F, -20.0F, 0.0F}
        );

        float rightDeg = sampleLinear(
                p,
                new float[]{0.0F, 0.25F, 0.5F, 0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F, 2.25F, 2.5F, 2.75F, 3.0F, 3.25F, 3.5F, 3.75F},
                new float[]{-20.0F, 0.0F, 20.0F, 0.0F, -20.0F, 0.0F, 20.0F, 0.0F, -20.0F, 0.0F, 20.0F, 0.0F, -20.0F, 0.0F, 20.0F, 0.0F}
        );

        feetLeft.xRot = feetLeftBasePitch + deg(leftDeg);
        feetRight.xRot = feetRightBasePitch + deg(rightDeg);
    }

    /**
     * Converts degrees to radians, the unit ModelPart rotations use; 180 gives π and 90 gives
     * about 1.5708.
     */
    private static float deg(float degrees) {
        return degrees * ((float) Math.PI / 180.0F);
    }

    /**
     * Returns min for values below it and max for values above it, so the idle helpers hold the
     * start or end pose outside their timeline.
     */
    private static float clamp(float v, float min, float max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * The same as clamp with bounds 0 and 1, used for the attack fade; 1.3 gives 1 and -0.2 gives
     * 0.
     */
    private static float clamp01(float v) {
        if (v < 0.0F) return 0.0F;
        if (v > 1.0F) return 1.0F;
        return v;
    }

    /**
     * Keeps only the fractional part, using floor so negatives wrap upward: 2.3 gives 0.3 and
     * -0.25 gives 0.75.
     */
    private static float fract(float v) {
        return v - (float) Math.floor(v);
    }

    /**
     * Linear keyframe lookup. times must be ascending with no repeated entries, and values must
     * have at least as many entries as times.
     */
    private static float sampleLinear(float t, float[] times, float[] values) {
        // An empty table gives 0, and a single key gives its value for any t.
        if (times.length == 0) return 0.0F;
        if (times.length == 1) return values[0];
        // Times outside the table hold the nearest end value, which is what makes each one-shot
        // timeline rest on its first or last frame.
        if (t <= times[0]) return values[0];
        int last = times.length - 1;
        if (t >= times[last]) return values[last];

        // A linear scan that stops at the first segment containing t. A t equal to an inner key
        // matches the earlier segment with weight 1, which gives that key's value.
        for (int i = 0; i < last; i++) {
            float aTime = times[i];
            float bTime = times[i + 1];
            if (t >= aTime && t <= bTime) {
                // weight is t's position within the segment, from 0 to 1. For t 0.3 between 0.25
                // and 0.5 it is 0.05 / 0.25 = 0.2.
                float weight = (t - aTime) / (bTime - aTime);
                float aValue = values[i];
                float bValue = values[i + 1];
                return aValue + (bValue - aValue) * weight;
            }
        }

        // Reached only when no segment matched, for example when t is NaN, since every comparison
        // above is then false.
        return values[last];
    }
}
