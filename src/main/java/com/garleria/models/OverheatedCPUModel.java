/*
 * Builds a jointed entity model and animates its legs from keyframe tracks. getTexturedModelData
 * defines the part tree and its box layout on a 128 by 128 texture. The constructor takes the
 * baked root, looks up the named parts and records each one's starting position and rotation. Each
 * frame, setupAnim first restores those recorded values through applyBasePose. Then, if walk speed
 * is high enough, it maps the walk position onto a 0.67-second clip, interpolates keyframes with
 * sample and sampleVec, and adds the results scaled by speed.
 */
package com.garleria.models;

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

public class OverheatedCPUModel extends EntityModel<OverheatedCPURenderState> {
    /**
     * A ModelLayerLocation key built from the identifier chroma:overheated_cpu_rework and the
     * layer name "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "overheated_cpu_rework"), "main");

    /**
     * Handles to the parts that setupAnim or applyBasePose move. The cube_r children are not held,
     * because they only carry fixed offsets and follow their parents.
     */
    private final ModelPart model;
    private final ModelPart fire;
    private final ModelPart head;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart legLeft;
    private final ModelPart up;
    private final ModelPart down;
    private final ModelPart legRight;
    private final ModelPart up2;
    private final ModelPart down2;

    /**
     * Starting pose of each held part, copied once in the constructor from the baked parts.
     * applyBasePose writes them back and setupAnim adds animation offsets on top of them. Pitch,
     * yaw and roll hold xRot, yRot and zRot in radians.
     */
    private final float modelBaseOriginX;
    private final float modelBaseOriginY;
    private final float modelBaseOriginZ;
    private final float modelBasePitch;
    private final float modelBaseYaw;
    private final float modelBaseRoll;
    private final float fireBaseOriginX;
    private final float fireBaseOriginY;
    private final float fireBaseOriginZ;
    private final float fireBasePitch;
    private final float fireBaseYaw;
    private final float fireBaseRoll;
    private final float headBaseOriginX;
    private final float headBaseOriginY;
    private final float headBaseOriginZ;
    private final float headBasePitch;
    private final float headBaseYaw;
    private final float headBaseRoll;
    private final float armLeftBaseOriginX;
    private final float armLeftBaseOriginY;
    private final float armLeftBaseOriginZ;
    private final float armLeftBasePitch;
    private final float armLeftBaseYaw;
    private final float armLeftBaseRoll;
    private final float armRightBaseOriginX;
    private final float armRightBaseOriginY;
    private final float armRightBaseOriginZ;
    private final float armRightBasePitch;
    private final float armRightBaseYaw;
    private final float armRightBaseRoll;
    private final float legLeftBaseOriginX;
    private final float legLeftBaseOriginY;
    private final float legLeftBaseOriginZ;
    private final float legLeftBasePitch;
    private final float legLeftBaseYaw;
    private final float legLeftBaseRoll;
    private final float upBaseOriginX;
    private final float upBaseOriginY;
    private final float upBaseOriginZ;
    private final float upBasePitch;
    private final float upBaseYaw;
    private final float upBaseRoll;
    private final float downBaseOriginX;
    private final float downBaseOriginY;
    private final float downBaseOriginZ;
    private final float downBasePitch;
    private final float downBaseYaw;
    private final float downBaseRoll;
    private final float legRightBaseOriginX;
    private final float legRightBaseOriginY;
    private final float legRightBaseOriginZ;
    private final float legRightBasePitch;
    private final float legRightBaseYaw;
    private final float legRightBaseRoll;
    private final float up2BaseOriginX;
    private final float up2BaseOriginY;
    private final float up2BaseOriginZ;
    private final float up2BasePitch;
    private final float up2BaseYaw;
    private final float up2BaseRoll;
    private final float down2BaseOriginX;
    private final float down2BaseOriginY;
    private final float down2BaseOriginZ;
    private final float down2BasePitch;
    private final float down2BaseYaw;
    private final float down2BaseRoll;

    /**
     * Lookups by name must match the names added in getTexturedModelData. up and down are children
     * of leg_left, up2 and down2 are children of leg_right, and every other held part is a child
     * of model.
     */
    public OverheatedCPUModel(ModelPart root) {
        super(root);
        this.model = root.getChild("model");
        this.fire = this.model.getChild("fire");
        this.head = this.model.getChild("head");
        this.armLeft = this.model.getChild("arm_left");
        this.armRight = this.model.getChild("arm_right");
        this.legLeft = this.model.getChild("leg_left");
        this.up = this.legLeft.getChild("up");
        this.down = this.legLeft.getChild("down");
        this.legRight = this.model.getChild("leg_right");
        this.up2 = this.legRight.getChild("up2");
        this.down2 = this.legRight.getChild("down2");

        // Capturing here, before any setupAnim call has changed the parts, records the poses given
        // by the PartPose values in getTexturedModelData. For example, head sits at (8, -36, -9)
        // with yRot 1.5708 rad, about 90 degrees.
        this.modelBaseOriginX = this.model.x;
        this.modelBaseOriginY = this.model.y;
        this.modelBaseOriginZ = this.model.z;
        this.modelBasePitch = this.model.xRot;
        this.modelBaseYaw = this.model.yRot;
        this.modelBaseRoll = this.model.zRot;
        this.fireBaseOriginX = this.fire.x;
        this.fireBaseOriginY = this.fire.y;
        this.fireBaseOriginZ = this.fire.z;
        this.fireBasePitch = this.fire.xRot;
        this.fireBaseYaw = this.fire.yRot;
        this.fireBaseRoll = this.fire.zRot;
        this.headBaseOriginX = this.head.x;
        this.headBaseOriginY = this.head.y;
        this.headBaseOriginZ = this.head.z;
        this.headBasePitch = this.head.xRot;
        this.headBaseYaw = this.head.yRot;
        this.headBaseRoll = this.head.zRot;
        this.armLeftBaseOriginX = this.armLeft.x;
        this.armLeftBaseOriginY = this.armLeft.y;
        this.armLeftBaseOriginZ = this.armLeft.z;
        this.armLeftBasePitch = this.armLeft.xRot;
        this.armLeftBaseYaw = this.armLeft.yRot;
        this.armLeftBaseRoll = this.armLeft.zRot;
        this.armRightBaseOriginX = this.armRight.x;
        this.armRightBaseOriginY = this.armRight.y;
        this.armRightBaseOriginZ = this.armRight.z;
        this.armRightBasePitch = this.armRight.xRot;
        this.armRightBaseYaw = this.armRight.yRot;
        this.armRightBaseRoll = this.armRight.zRot;
        this.legLeftBaseOriginX = this.legLeft.x;
        this.legLeftBaseOriginY = this.legLeft.y;
        this.legLeftBaseOriginZ = this.legLeft.z;
        this.legLeftBasePitch = this.legLeft.xRot;
        this.legLeftBaseYaw = this.legLeft.yRot;
        this.legLeftBaseRoll = this.legLeft.zRot;
        this.upBaseOriginX = this.up.x;
        this.upBaseOriginY = this.up.y;
        this.upBaseOriginZ = this.up.z;
        this.upBasePitch = this.up.xRot;
        this.upBaseYaw = this.up.yRot;
        this.upBaseRoll = this.up.zRot;
        this.downBaseOriginX = this.down.x;
        this.downBaseOriginY = this.down.y;
        this.downBaseOriginZ = this.down.z;
        this.downBasePitch = this.down.xRot;
        this.downBaseYaw = this.down.yRot;
        this.downBaseRoll = this.down.zRot;
        this.legRightBaseOriginX = this.legRight.x;
        this.legRightBaseOriginY = this.legRight.y;
        this.legRightBaseOriginZ = this.legRight.z;
        this.legRightBasePitch = this.legRight.xRot;
        this.legRightBaseYaw = this.legRight.yRot;
        this.legRightBaseRoll = this.legRight.zRot;
        this.up2BaseOriginX = this.up2.x;
        this.up2BaseOriginY = this.up2.y;
        this.up2BaseOriginZ = this.up2.z;
        this.up2BasePitch = this.up2.xRot;
        this.up2BaseYaw = this.up2.yRot;
        this.up2BaseRoll = this.up2.zRot;
        this.down2BaseOriginX = this.down2.x;
        this.down2BaseOriginY = this.down2.y;
        this.down2BaseOriginZ = this.down2.z;
        this.down2BasePitch = this.down2.xRot;
        this.down2BaseYaw = this.down2.yRot;
        this.down2BaseRoll = this.down2.zRot;
    }

    /**
     * Child poses are relative to their parent, so model's offset of (-8, 25, -1) shifts every
     * part below it.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition root = modelData.getRoot();

        // model carries no boxes and is never animated beyond its base pose; it only anchors the
        // other groups.
        PartDefinition model = root.addOrReplaceChild(
                "model",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-8.0F, 25.0F, -1.0F, 0.0F, 0.0F, 0.0F)
        );

        // Both fire boxes have one zero dimension, so they are flat planes: the first is 28 units
        // deep in z with no width, and the second is 9 wide in x with no depth.
        PartDefinition fire = model.addOrReplaceChild(
                "fire",
                CubeListBuilder.create()
                        .texOffs(64, 76).addBox(0.0F, -13.0F, -14.0F, 0.0F, 13.0F, 28.0F, new CubeDeformation(0.0F))
                        .texOffs(83, 104).addBox(1.0F, -13.0F, 0.0F, 9.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(8.0F, -48.0F, 2.0F, 0.0F, 1.5708F, 0.0F)
        );

        // cube_r1 is a further flat plane, turned another 1.5708 rad about Y relative to fire.
        fire.addOrReplaceChild(
                "cube_r1",
                CubeListBuilder.create()
                        .texOffs(82, 94).addBox(1.0F, -13.0F, 3.0F, 0.0F, 13.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-12.0F, 0.0F, 1.0F, 0.0F, 1.5708F, 0.0F)
        );

        model.addOrReplaceChild("head",
                CubeListBuilder.create()
                        .texOffs(0, 54).addBox(-1.0F, -7.0F, -9.0F, 2.0F, 16.0F, 18.0F, new CubeDeformation(0.0F))
                        .texOffs(0, 0).addBox(-20.0F, -12.0F, -14.0F, 19.0F, 26.0F, 28.0F, new CubeDeformation(0.0F))
                        .texOffs(94, 19).addBox(-15.0F, 14.0F, -5.0F, 7.0F, 5.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(8.0F, -36.0F, -9.0F, 0.0F, 1.5708F, 0.0F)
        );

        // The arm groups carry no boxes themselves. Their three children each tilt 0.6109 rad,
        // about 35 degrees, about Z, so rolling arm_left in setupAnim swings all three together.
        PartDefinition armLeft = model.addOrReplaceChild(
                "arm_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-9.75F, -27.0F, -2.0F, 0.0F, 1.5708F, 0.0F)
        );

        armLeft.addOrReplaceChild("cube_r2",
                CubeListBuilder.create().texOffs(96, 63).addBox(2.0F, -1.0F, -3.0F, 4.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-9.0F, -9.0F, 1.0F, 0.0F, 0.0F, 0.6109F)
        );
        armLeft.addOrReplaceChild("cube_r3",
                CubeListBuilder.create().texOffs(94, 34).addBox(-1.0F, -3.0F, -6.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-6.0F, -13.0F, 3.0F, 0.0F, 0.0F, 0.6109F)
        );
        armLeft.addOrReplaceChild("cube_r4",
                CubeListBuilder.create().texOffs(40, 68).addBox(2.0F, -3.0F, -6.0F, 21.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-17.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.6109F)
        );

        // Uses the same texture offsets and box sizes as the left arm's children, so both arms
        // share one texture region; only the child offsets differ.
        PartDefinition armRight = model.addOrReplaceChild(
                "arm_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(25.25F, -31.0F, 2.0F, 0.0F, 1.5708F, 0.0F)
        );

        armRight.addOrReplaceChild("cube_r5",
                CubeListBuilder.create().texOffs(96, 63).addBox(2.0F, -1.0F, -3.0F, 4.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.0F, -5.3317F, 0.6309F, 0.0F, 0.0F, 0.6109F)
        );
        armRight.addOrReplaceChild("cube_r6",
                CubeListBuilder.create().texOffs(94, 34).addBox(-1.0F, -3.0F, -6.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, -9.3317F, 2.6309F, 0.0F, 0.0F, 0.6109F)
        );
        armRight.addOrReplaceChild("cube_r7",
                CubeListBuilder.create().texOffs(40, 68).addBox(2.0F, -3.0F, -6.0F, 21.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-13.0F, 3.6683F, 2.6309F, 0.0F, 0.0F, 0.6109F)
        );

        // leg_left has no boxes. Its up and down children start at zero offset, so their animated
        // position is exactly the keyframe offset scaled by speed.
        PartDefinition legLeft = model.addOrReplaceChild(
                "leg_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.75F, 0.0F, 0.0F, 0.0F, 1.5708F, 0.0F)
        );

        // up has no boxes of its own and cube_r8 hangs off it, so animating up moves only cube_r8.
        PartDefinition up = legLeft.addOrReplaceChild(
                "up",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        up.addOrReplaceChild("cube_r8",
                CubeListBuilder.create().texOffs(92, 94).addBox(-1.0F, -3.0F, -5.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-4.0F, -18.0F, 2.0F, 0.0F, 0.0F, 0.6109F)
        );

        // down carries a 10 by 2 by 10 slab plus cube_r9. Because down, not leg_left, is the
        // animated part, the slab and cube_r9 move together.
        PartDefinition down = legLeft.addOrReplaceChild(
                "down",
                CubeListBuilder.create().texOffs(40, 82).addBox(-5.0F, -3.0F, -5.0F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F)
        );

        // Tilted 0.1745 rad, about 10 degrees, about Z.
        down.addOrReplaceChild("cube_r9",
                CubeListBuilder.create().texOffs(94, 0).addBox(-1.0F, -8.0F, -7.0F, 8.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-3.0F, -6.0F, 3.0F, 0.0F, 0.0F, 0.1745F)
        );

        PartDefinition legRight = model.addOrReplaceChild(
                "leg_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(24.25F, 4.0F, 4.0F, 0.0F, 1.5708F, 0.0F)
        );

        // up2 and down2 reuse the left leg's texture offsets and box sizes but start from non-zero
        // offsets. Their animated positions are therefore base plus keyframe offset, not the
        // keyframe offset alone.
        PartDefinition up2 = legRight.addOrReplaceChild(
                "up2",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(5.0F, -5.0F, -8.0F, 0.0F, 0.0F, 0.0F)
        );

        up2.addOrReplaceChild("cube_r10",
                CubeListBuilder.create().texOffs(92, 94).addBox(-1.0F, -3.0F, -5.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.0F, -17.0F, 1.0F, 0.0F, 0.0F, 0.6109F)
        );

        PartDefinition down2 = legRight.addOrReplaceChild(
                "down2",
                CubeListBuilder.create().texOffs(40, 82).addBox(-4.0F, -1.0F, -3.0F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(3.0F, -6.0F, -11.0F, 0.0F, 0.0F, 0.0F)
        );

        down2.addOrReplaceChild("cube_r11",
                CubeListBuilder.create().texOffs(94, 0).addBox(-1.0F, -8.0F, -7.0F, 8.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, -4.0F, 5.0F, 0.0F, 0.0F, 0.1745F)
        );

        // The width and height of 128 are the texture size that the texOffs values above index
        // into.
        return LayerDefinition.create(modelData, 128, 128);
    }

    @Override
    public void setupAnim(OverheatedCPURenderState state) {
        // Resetting first is needed because ModelPart fields keep whatever was written last frame.
        // Without it, the additive offsets below would pile up, and a model that stopped moving
        // would keep its last walking pose.
        applyBasePose();

        float age = state.age + state.tickDelta;

        float swing = state.walkAnimationPos;
        // Speeds under 0.08 are treated as zero, and speeds over 1 are capped at 1, so each offset
        // is at most its keyframe value.
        float amp = state.walkAnimationSpeed;
        if (amp < 0.08F) amp = 0.0F;
        if (amp > 1.0F) amp = 1.0F;

        // When amp is zero this whole block is skipped and the pose left by applyBasePose stands.
        if (amp > 0.0F) {
            // Walk clip length in seconds; the walk position is mapped onto it.
            float clipLen = 0.67F;
            // Every 20 units of walk position span 1 second of clip time, wrapped into [0, 0.67).
            // Example: swing 20 gives 1.0, and 1.0 % 0.67 = 0.33, close to the up track's 0.3330
            // key. Swing -2 gives -0.1, which wraps to 0.57.
            float t = wrapToRange(swing * 0.05F, clipLen);

            // up (leg_left.up)
            float upRollDeg = sample(t, new float[]{0.0F, 0.0830F, 0.1670F, 0.2500F, 0.3330F, 0.6700F}, new float[]{0.0F,
                    -10.8F, -18.9F, -5.4F, -5.4F, 0.0F});
            Vec3f upPos = sampleVec(t, new float[]{0.0F, 0.0830F, 0.1670F, 0.2500F, 0.3330F, 0.6700F}, new Vec3f[]{
                    v(0.0F, 0.0F, 0.0F), v(4.5F, 0.0F, 0.0F), v(9.0F, 2.3F, 0.0F), v(4.5F, 0.0F, 0.0F), v(6.3F, -0.9F, 0.0F), v(0.0F, 0.0F, 0.0F)});

            // down (leg_left.down)
            float downRollDeg = sample(t, new float[]{0.0F, 0.0830F, 0.1670F, 0.2500F, 0.3330F, 0.6700F}, new float[]{3.0F,
                    -17.0F, -17.0F, -7.0F, 0.0F, 0.0F});
            Vec3f downPos = sampleVec(t, new float[]{0.0F, 0.0830F, 0.1670F, 0.2500F, 0.3330F, 0.6700F}, new Vec3f[]{
                    v(0.0F, 0.0F, 0.0F), v(5.0F, 3.0F, 0.0F), v(12.0F, 4.0F, 0.0F), v(9.0F, 2.0F, 0.0F), v(9.0F, 0.0F, 0.0F), v(0.0F, 0.0F, 0.0F)});

            // up2 (leg_right.up2)
            float up2RollDeg = sample(t, new float[]{0.0F, 0.3330F, 0.5000F, 0.5830F, 0.6700F}, new float[]{0.0F, 20.0F, 0.0F,
                    -12.0F, 0.0F});
            Vec3f up2Pos = sampleVec(t, new float[]{0.0F, 0.3330F, 0.5000F, 0.5830F, 0.6700F}, new Vec3f[]{
                    v(0.0F, 0.0F, 0.0F), v(-12.0F, 0.0F, 0.0F), v(0.0F, 0.0F, 0.0F), v(6.0F, 0.0F, 0.0F), v(0.0F, 0.0F, 0.0F)});

            // down2 (leg_right.down2)
            float down2RollDeg = sample(t, new float[]{0.0F, 0.3330F, 0.5000F, 0.5830F, 0.6700F}, new float[]{0.0F, 25.0F,
                    -22.0F, 3.0F, 0.0F});
            Vec3f down2Pos = sampleVec(t, new float[]{0.0F, 0.3330F, 0.5000F, 0.5830F, 0.6700F}, new Vec3f[]{
                    v(0.0F, 0.0F, 0.0F), v(-10.0F, 0.0F, 0.0F), v(6.0F, 0.0F, 0.0F), v(0.0F, 0.0F, 0.0F), v(0.0F, 0.0F, 0.0F)});

            // Roll and position offsets both scale linearly with clamped speed. Example: at amp
            // 0.5 with upRollDeg -10.8, up.zRot becomes its base roll plus -5.4 degrees, about
            // -0.0942 rad. Only zRot and x, y, z are written; xRot and yRot stay at their base
            // values.
            float a = amp;
            this.up.zRot = upBaseRoll + deg(upRollDeg) * a;
            this.up.x = upBaseOriginX + upPos.x * a;
            this.up.y = upBaseOriginY + upPos.y * a;
            this.up.z = upBaseOriginZ + upPos.z * a;

            this.down.zRot = downBaseRoll + deg(downRollDeg) * a;
            this.down.x = downBaseOriginX + downPos.x * a;
            this.down.y = downBaseOriginY + downPos.y * a;
            this.down.z = downBaseOriginZ + downPos.z * a;

            this.up2.zRot = up2BaseRoll + deg(up2RollDeg) * a;
            this.up2.x = up2BaseOriginX + up2Pos.x * a;
            this.up2.y = up2BaseOriginY + up2Pos.y * a;
            this.up2.z = up2BaseOriginZ + up2Pos.z * a;

            this.down2.zRot = down2BaseRoll + deg(down2RollDeg) * a;
            this.down2.x = down2BaseOriginX + down2Pos.x * a;
            this.down2.y = down2BaseOriginY + down2Pos.y * a;
            this.down2.z = down2BaseOriginZ + down2Pos.z * a;

            // Small side-to-side rock for fire, head and arms while moving
            float wob = sample(t, new float[]{0.0F, 0.2083F, 0.4583F, 0.6667F}, new float[]{0.0F, 2.0F, -2.0F, 0.0F});
            this.fire.zRot = fireBaseRoll + deg(wob) * a;
            this.head.zRot = headBaseRoll + deg(wob) * a;
            this.armLeft.zRot = armLeftBaseRoll + deg(wob) * a;
            this.armRight.zRot = armRightBaseRoll + deg(wob) * a;

        }
    }

    /**
     * Writes every held part back to the values recorded in the constructor, so setupAnim's
     * offsets are relative to the base pose rather than to the previous frame. Any new part field
     * needs a matching line here and in the constructor.
     */
    private void applyBasePose() {
        this.model.x = modelBaseOriginX;
        this.model.y = modelBaseOriginY;
        this.model.z = modelBaseOriginZ;
        this.model.xRot = modelBasePitch;
        this.model.yRot = modelBaseYaw;
        this.model.zRot = modelBaseRoll;
        this.fire.x = fireBaseOriginX;
        this.fire.y = fireBaseOriginY;
        this.fire.z = fireBaseOriginZ;
        this.fire.xRot = fireBasePitch;
        this.fire.yRot = fireBaseYaw;
        this.fire.zRot = fireBaseRoll;
        this.head.x = headBaseOriginX;
        this.head.y = headBaseOriginY;
        this.head.z = headBaseOriginZ;
        this.head.xRot = headBasePitch;
        this.head.yRot = headBaseYaw;
        this.head.zRot = headBaseRoll;
        this.armLeft.x = armLeftBaseOriginX;
        this.armLeft.y = armLeftBaseOriginY;
        this.armLeft.z = armLeftBaseOriginZ;
        this.armLeft.xRot = armLeftBasePitch;
        this.armLeft.yRot = armLeftBaseYaw;
        this.armLeft.zRot = armLeftBaseRoll;
        this.armRight.x = armRightBaseOriginX;
        this.armRight.y = armRightBaseOriginY;
        this.armRight.z = armRightBaseOriginZ;
        this.armRight.xRot = armRightBasePitch;
        this.armRight.yRot = armRightBaseYaw;
        this.armRight.zRot = armRightBaseRoll;
        this.legLeft.x = legLeftBaseOriginX;
        this.legLeft.y = legLeftBaseOriginY;
        this.legLeft.z = legLeftBaseOriginZ;
        this.legLeft.xRot = legLeftBasePitch;
        this.legLeft.yRot = legLeftBaseYaw;
        this.legLeft.zRot = legLeftBaseRoll;
        this.up.x = upBaseOriginX;
        this.up.y = upBaseOriginY;
        this.up.z = upBaseOriginZ;
        this.up.xRot = upBasePitch;
        this.up.yRot = upBaseYaw;
        this.up.zRot = upBaseRoll;
        this.down.x = downBaseOriginX;
        this.down.y = downBaseOriginY;
        this.down.z = downBaseOriginZ;
        this.down.xRot = downBasePitch;
        this.down.yRot = downBaseYaw;
        this.down.zRot = downBaseRoll;
        this.legRight.x = legRightBaseOriginX;
        this.legRight.y = legRightBaseOriginY;
        this.legRight.z = legRightBaseOriginZ;
        this.legRight.xRot = legRightBasePitch;
        this.legRight.yRot = legRightBaseYaw;
        this.legRight.zRot = legRightBaseRoll;
        this.up2.x = up2BaseOriginX;
        this.up2.y = up2BaseOriginY;
        this.up2.z = up2BaseOriginZ;
        this.up2.xRot = up2BasePitch;
        this.up2.yRot = up2BaseYaw;
        this.up2.zRot = up2BaseRoll;
        this.down2.x = down2BaseOriginX;
        this.down2.y = down2BaseOriginY;
        this.down2.z = down2BaseOriginZ;
        this.down2.xRot = down2BasePitch;
        this.down2.yRot = down2BaseYaw;
        this.down2.zRot = down2BaseRoll;
    }

    /**
     * Converts degrees to radians. For example, 180 gives about 3.1416, and 90 gives about 1.5708,
     * the yaw used throughout getTexturedModelData.
     */
    private static float deg(float deg) {
        return deg * (float) (Math.PI / 180.0D);
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is shifted up by range to
     * land in [0, range). A non-positive range returns 0, since float % 0 would give NaN.
     */
    private static float wrapToRange(float x, float range) {
        if (range <= 0.0F) return 0.0F;
        float m = x % range;
        return m < 0.0F ? (m + range) : m;
    }

    /**
     * Linearly interpolates a keyframe track; times must be ascending, and values must be at least
     * as long as times. A t at or before the first key returns the first value, a t past the last
     * key returns the last value, and an empty track gives 0. Each call scans from the start for
     * the first key time not below t.
     */
    private static float sample(float t, float[] times, float[] values) {
        if (times.length == 0) return 0.0F;
        if (t <= times[0]) return values[0];
        for (int i = 0; i < times.length - 1; ++i) {
            float aT = times[i];
            float bT = times[i + 1];
            if (t <= bT) {
                float aV = values[i];
                float bV = values[i + 1];
                // f runs from 0 at aT to 1 at bT, so the result moves linearly from aV to bV.
                float f = (t - aT) / (bT - aT);
                return aV + (bV - aV) * f;
            }
        }
        // Reached only when t lies past the last key time.
        return values[values.length - 1];
    }

    /**
     * Same search and clamping as sample, applied to x, y and z with one shared fraction; an empty
     * track yields a zero vector. Clamped cases return the stored element itself, which cannot be
     * altered because Vec3f's fields are final.
     */
    private static Vec3f sampleVec(float t, float[] times, Vec3f[] values) {
        if (times.length == 0) return v(0.0F, 0.0F, 0.0F);
        if (t <= times[0]) return values[0];
        for (int i = 0; i < times.length - 1; ++i) {
            float aT = times[i];
            float bT = times[i + 1];
            if (t <= bT) {
                Vec3f a = values[i];
                Vec3f b = values[i + 1];
                float f = (t - aT) / (bT - aT);
                return v(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, a.z + (b.z - a.z) * f);
            }
        }
        return values[values.length - 1];
    }

    /**
     * Shorthand that keeps the keyframe tables in setupAnim compact.
     */
    private static Vec3f v(float x, float y, float z) {
        return new Vec3f(x, y, z);
    }

    /**
     * Immutable three-float value holding a keyframe position offset in model units. setupAnim
     * adds its components, scaled by speed, to a part's base origin.
     */
    private static final class Vec3f {
        final float x;
        final float y;
        final float z;

        Vec3f(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
