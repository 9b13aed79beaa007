/*
 * Builds and animates a jointed entity model made of a fire part, a head, two arms, two
 * two-segment legs and a magic cube. getTexturedModelData defines the mesh. The constructor looks
 * up the baked parts and records the rest position and rotation of each part that gets animated.
 * Every frame, setupAnim first restores all those parts to rest, then applies at most one pose
 * chosen by the render state's anim: magic, attack, idle or walk. Walk samples keyframe tables by
 * linear interpolation over a looping clock and scales the result by movement amount. Since every
 * frame starts from rest, each pose only sets the values it changes.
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
import net.minecraft.util.Mth;

public class CorruptedCPUModel extends EntityModel<CorruptedCPURenderState> {
    /**
     * The root passed to the constructor must come from a layer baked at this location using
     * getTexturedModelData. Otherwise the getChild lookups there will not find the part names they
     * expect.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "corrupted_cpu_rework_converted"), "main");

    // --- Part references
    private final ModelPart model;
    /**
     * fire, head and both arms form the upper body that sways while walking. up and down are the
     * two segments of the left leg; up2 and down2 are the two segments of the right leg.
     */
    private final ModelPart fire;
    private final ModelPart head;
    private final ModelPart arm_left;
    private final ModelPart arm_right;
    private final ModelPart leg_left;
    private final ModelPart up;
    private final ModelPart down;
    private final ModelPart leg_right;
    private final ModelPart up2;
    private final ModelPart down2;
    private final ModelPart magic;

    // --- Base transforms to be restored at the start of each frame
    private final float fireBaseOriginX, fireBaseOriginY, fireBaseOriginZ, fireBasePitch, fireBaseYaw, fireBaseRoll;
    /**
     * Rotations are stored in radians, as on ModelPart. Every pose adds its offsets to these
     * values rather than to the part's current values, so offsets never build up across frames.
     */
    private final float headBaseOriginX, headBaseOriginY, headBaseOriginZ, headBasePitch, headBaseYaw, headBaseRoll;
    private final float armLeftBaseOriginX, armLeftBaseOriginY, armLeftBaseOriginZ, armLeftBasePitch, armLeftBaseYaw, armLeftBaseRoll;
    private final float armRightBaseOriginX, armRightBaseOriginY, armRightBaseOriginZ, armRightBasePitch, armRightBaseYaw, armRightBaseRoll;
    private final float upBaseOriginX, upBaseOriginY, upBaseOriginZ, upBasePitch, upBaseYaw, upBaseRoll;
    private final float downBaseOriginX, downBaseOriginY, downBaseOriginZ, downBasePitch, downBaseYaw, downBaseRoll;
    private final float up2BaseOriginX, up2BaseOriginY, up2BaseOriginZ, up2BasePitch, up2BaseYaw, up2BaseRoll;
    private final float down2BaseOriginX, down2BaseOriginY, down2BaseOriginZ, down2BasePitch, down2BaseYaw, down2BaseRoll;
    private final float magicBaseOriginX, magicBaseOriginY, magicBaseOriginZ, magicBasePitch, magicBaseYaw, magicBaseRoll;

    // --- Animation timing + keyframes
    // walk loop length in seconds
    private static final float WALK_LEN = 0.67f;

    // left leg keys
    private static final float[] UP_T = {0.00f, 0.083f, 0.167f, 0.25f, 0.333f, 0.67f};
    /**
     * Each value table lines up by index with its times array, so both must have the same length.
     * Rotation values are in degrees and are converted in applyWalk; position values are in model
     * units. The last time equals WALK_LEN, so the loop clock only approaches it as a limit.
     */
    private static final float[] UP_RZ = {0.00f, -10.80f, -18.90f, -5.40f, -5.40f, 0.00f};
    private static final float[] UP_PX = {0.00f, 4.50f, 9.00f, 4.50f, 6.30f, 0.00f};
    private static final float[] UP_PY = {0.00f, 0.00f, 2.30f, 0.00f, -0.90f, 0.00f};

    private static final float[] DOWN_T = {0.00f, 0.083f, 0.167f, 0.25f, 0.333f, 0.67f};
    private static final float[] DOWN_RZ = {3.00f, -17.00f, -17.00f, -7.00f, 0.00f, 0.00f};
    private static final float[] DOWN_PX = {0.00f, 5.00f, 12.00f, 9.00f, 9.00f, 0.00f};
    private static final float[] DOWN_PY = {0.00f, 3.00f, 4.00f, 2.00f, 0.00f, 0.00f};

    // right leg keys
    private static final float[] UP2_T = {0.00f, 0.333f, 0.50f, 0.583f, 0.67f};
    /**
     * The right leg has no Y tables, so applyWalk moves up2 and down2 along x only.
     */
    private static final float[] UP2_RZ = {0.00f, 20.00f, 0.00f, -12.00f, 0.00f};
    private static final float[] UP2_PX = {0.00f, -12.00f, 0.00f, 6.00f, 0.00f};

    private static final float[] DOWN2_T = {0.00f, 0.333f, 0.50f, 0.583f, 0.67f};
    private static final float[] DOWN2_RZ = {0.00f, 25.00f, -22.00f, 3.00f, 0.00f};
    private static final float[] DOWN2_PX = {0.00f, -10.00f, 6.00f, 0.00f, 0.00f};

    // body sway keys used while walking
    private static final float[] BODY_T = {0.00f, 0.2083f, 0.4583f, 0.6667f};
    private static final float[] BODY_RZ = {0.00f, 2.00f, -2.00f, 0.00f};

    /**
     * Part names must match the ones created in getTexturedModelData exactly, including the
     * nesting: up and down sit under leg_left, and up2 and down2 sit under leg_right.
     */
    public CorruptedCPUModel(ModelPart root) {
        super(root);
        this.model = root.getChild("model");
        this.fire = model.getChild("fire");
        this.head = model.getChild("head");
        this.arm_left = model.getChild("arm_left");
        this.arm_right = model.getChild("arm_right");
        this.leg_left = model.getChild("leg_left");
        this.up = leg_left.getChild("up");
        this.down = leg_left.getChild("down");
        this.leg_right = model.getChild("leg_right");
        this.up2 = leg_right.getChild("up2");
        this.down2 = leg_right.getChild("down2");
        this.magic = model.getChild("magic");

        // The snapshot is read from the freshly baked parts, before any setupAnim call has changed
        // them. The model, leg_left and leg_right containers are not recorded because no pose
        // modifies them.
        this.fireBaseOriginX = fire.x;
        this.fireBaseOriginY = fire.y;
        this.fireBaseOriginZ = fire.z;
        this.fireBasePitch = fire.xRot;
        this.fireBaseYaw = fire.yRot;
        this.fireBaseRoll = fire.zRot;
        this.headBaseOriginX = head.x;
        this.headBaseOriginY = head.y;
        this.headBaseOriginZ = head.z;
        this.headBasePitch = head.xRot;
        this.headBaseYaw = head.yRot;
        this.headBaseRoll = head.zRot;
        this.armLeftBaseOriginX = arm_left.x;
        this.armLeftBaseOriginY = arm_left.y;
        this.armLeftBaseOriginZ = arm_left.z;
        this.armLeftBasePitch = arm_left.xRot;
        this.armLeftBaseYaw = arm_left.yRot;
        this.armLeftBaseRoll = arm_left.zRot;
        this.armRightBaseOriginX = arm_right.x;
        this.armRightBaseOriginY = arm_right.y;
        this.armRightBaseOriginZ = arm_right.z;
        this.armRightBasePitch = arm_right.xRot;
        this.armRightBaseYaw = arm_right.yRot;
        this.armRightBaseRoll = arm_right.zRot;
        this.upBaseOriginX = up.x;
        this.upBaseOriginY = up.y;
        this.upBaseOriginZ = up.z;
        this.upBasePitch = up.xRot;
        this.upBaseYaw = up.yRot;
        this.upBaseRoll = up.zRot;
        this.downBaseOriginX = down.x;
        this.downBaseOriginY = down.y;
        this.downBaseOriginZ = down.z;
        this.downBasePitch = down.xRot;
        this.downBaseYaw = down.yRot;
        this.downBaseRoll = down.zRot;
        this.up2BaseOriginX = up2.x;
        this.up2BaseOriginY = up2.y;
        this.up2BaseOriginZ = up2.z;
        this.up2BasePitch = up2.xRot;
        this.up2BaseYaw = up2.yRot;
        this.up2BaseRoll = up2.zRot;
        this.down2BaseOriginX = down2.x;
        this.down2BaseOriginY = down2.y;
        this.down2BaseOriginZ = down2.z;
        this.down2BasePitch = down2.xRot;
        this.down2BaseYaw = down2.yRot;
        this.down2BaseRoll = down2.zRot;
        this.magicBaseOriginX = magic.x;
        this.magicBaseOriginY = magic.y;
        this.magicBaseOriginZ = magic.z;
        this.magicBasePitch = magic.xRot;
        this.magicBaseYaw = magic.yRot;
        this.magicBaseRoll = magic.zRot;
    }

    /**
     * Most direct children of model carry a fixed yaw of 1.5708 rad, a quarter turn. As a result,
     * the zRot changes made by the poses turn those parts about their own rotated axes, not the
     * container's. The cube_r children hold fixed tilts of 0.6109 rad (35°) or 0.1745 rad (10°)
     * that no pose touches.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        PartDefinition model = partdefinition.addOrReplaceChild("model", CubeListBuilder.create(), PartPose.offsetAndRotation(-8.0F, 25.0F, -1.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition fire = model.addOrReplaceChild("fire", CubeListBuilder.create().texOffs(64, 76).addBox(0.0F, -13.0F, -14.0F, 0.0F, 13.0F, 28.0F, new CubeDeformation(0.0F))
                .texOffs(83, 104).addBox(1.0F, -13.0F, 0.0F, 9.0F, 13.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.0F, -48.0F, 2.0F, 0.0F, 1.5708F, 0.0F));

        fire.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(82, 94).addBox(1.0F, -13.0F, 3.0F, 0.0F, 13.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-12.0F, 0.0F, 1.0F, 0.0F, 1.5708F, 0.0F));

        model.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 54).addBox(-1.0F, -7.0F, -9.0F, 2.0F, 16.0F, 18.0F, new CubeDeformation(0.0F))
                .texOffs(0, 0).addBox(-20.0F, -12.0F, -14.0F, 19.0F, 26.0F, 28.0F, new CubeDeformation(0.0F))
                .texOffs(94, 19).addBox(-15.0F, 14.0F, -5.0F, 7.0F, 5.0F, 10.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(8.0F, -36.0F, -9.0F, 0.0F, 1.5708F, 0.0F));

        PartDefinition arm_left = model.addOrReplaceChild("arm_left", CubeListBuilder.create(), PartPose.offsetAndRotation(-9.75F, -38.0F, 1.0F, 0.0F, 1.5708F, 0.0F));

        arm_left.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(96, 63).addBox(2.0F, -1.0F, -3.0F, 4.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-6.0F, 2.0F, 1.0F, 0.0F, 0.0F, 0.6109F));

        arm_left.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(94, 34).addBox(-1.0F, -3.0F, -6.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -2.0F, 3.0F, 0.0F, 0.0F, 0.6109F));

        arm_left.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(40, 68).addBox(2.0F, -3.0F, -6.0F, 21.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-14.0F, 11.0F, 3.0F, 0.0F, 0.0F, 0.6109F));

        PartDefinition arm_right = model.addOrReplaceChild("arm_right", CubeListBuilder.create(), PartPose.offsetAndRotation(25.25F, -37.0F, 2.0F, 0.0F, 1.5708F, 0.0F));

        arm_right.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(96, 63).addBox(2.0F, -1.0F, -3.0F, 4.0F, 10.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, 0.6683F, 0.6309F, 0.0F, 0.0F, 0.6109F));

        arm_right.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(94, 34).addBox(-1.0F, -3.0F, -6.0F, 9.0F, 8.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -3.3317F, 2.6309F, 0.0F, 0.0F, 0.6109F));

        arm_right.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(40, 68).addBox(2.0F, -3.0F, -6.0F, 21.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-13.0F, 9.6683F, 2.6309F, 0.0F, 0.0F, 0.6109F));

        PartDefinition leg_left = model.addOrReplaceChild("leg_left", CubeListBuilder.create(), PartPose.offsetAndRotation(0.75F, 0.0F, 0.0F, 0.0F, 1.5708F, 0.0F));

        PartDefinition up = leg_left.addOrReplaceChild("up", CubeListBuilder.create(), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        up.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(92, 94).addBox(-1.0F, -3.0F, -5.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-4.0F, -18.0F, 2.0F, 0.0F, 0.0F, 0.6109F));

        PartDefinition down = leg_left.addOrReplaceChild("down", CubeListBuilder.create().texOffs(40, 82).addBox(-5.0F, -3.0F, -5.0F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        down.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(94, 0).addBox(-1.0F, -8.0F, -7.0F, 8.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-3.0F, -6.0F, 3.0F, 0.0F, 0.0F, 0.1745F));

        PartDefinition leg_right = model.addOrReplaceChild("leg_right", CubeListBuilder.create(), PartPose.offsetAndRotation(24.25F, 4.0F, 4.0F, 0.0F, 1.5708F, 0.0F));

        PartDefinition up2 = leg_right.addOrReplaceChild("up2", CubeListBuilder.create(), PartPose.offsetAndRotation(5.0F, -5.0F, -8.0F, 0.0F, 0.0F, 0.0F));

        up2.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(92, 94).addBox(-1.0F, -3.0F, -5.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-5.0F, -17.0F, 1.0F, 0.0F, 0.0F, 0.6109F));

        PartDefinition down2 = leg_right.addOrReplaceChild("down2", CubeListBuilder.create().texOffs(40, 82).addBox(-4.0F, -1.0F, -3.0F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(3.0F, -6.0F, -11.0F, 0.0F, 0.0F, 0.0F));

        down2.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(94, 0).addBox(-1.0F, -8.0F, -7.0F, 8.0F, 11.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, -4.0F, 5.0F, 0.0F, 0.0F, 0.1745F));

        // In the rest pose the magic box sits 194 units below its part origin. applyMagicPose
        // raises that origin by 225 units to bring the box into view.
        model.addOrReplaceChild("magic", CubeListBuilder.create().texOffs(22, 54).addBox(-3.0F, 194.0F, -22.0F, 6.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(8.0F, -1.0F, 1.0F, 0.0F, 0.0F, 0.0F));

        // The texture size passed here must cover every texOffs plus box size used above.
        return LayerDefinition.create(meshdefinition, 128, 128);
    }

    @Override
    public void setupAnim(CorruptedCPURenderState state) {
        // Restoring rest values first is needed because each branch below writes only some fields.
        // Without it, an arm raised during an attack would stay raised in the following idle or
        // walk frames.
        applyBasePose();

        // Adding the partial tick keeps the walk cycle smooth between game ticks. Only the walk
        // branch reads this value.
        float ageTicks = state.age + state.tickDelta;

        // Each branch returns, so exactly one pose is layered on top of rest. An anim value
        // outside these four cases leaves the model at rest.
        if (state.anim == CorruptedCPURenderState.Anim.MAGIC) {
            applyMagicPose();
            return;
        }

        if (state.anim == CorruptedCPURenderState.Anim.ATTACK) {
            applyAttackPose(state.attackProgress);
            return;
        }

        if (state.anim == CorruptedCPURenderState.Anim.IDLE) {
            applyIdlePose();
            return;
        }

        // MOVE: legs animation + subtle body sway.
        if (state.anim == CorruptedCPURenderState.Anim.MOVE) {
            // Clamping keeps the walk offsets from exceeding the keyframe values. For example, a
            // moveAmount of 0.5 halves every rotation and translation offset, and 1.7 is treated
            // as 1.
            float weight = net.minecraft.util.Mth.clamp(state.moveAmount, 0.0F, 1.0F);
            applyWalk(ageTicks, weight);
        }
    }

    /**
     * Resets position and rotation for all nine animated parts. This includes the leg segments and
     * the magic cube, which only some poses move.
     */
    private void applyBasePose() {
        fire.x = fireBaseOriginX;
        fire.y = fireBaseOriginY;
        fire.z = fireBaseOriginZ;
        fire.xRot = fireBasePitch;
        fire.yRot = fireBaseYaw;
        fire.zRot = fireBaseRoll;
        head.x = headBaseOriginX;
        head.y = headBaseOriginY;
        head.z = headBaseOriginZ;
        head.xRot = headBasePitch;
        head.yRot = headBaseYaw;
        head.zRot = headBaseRoll;
        arm_left.x = armLeftBaseOriginX;
        arm_left.y = armLeftBaseOriginY;
        arm_left.z = armLeftBaseOriginZ;
        arm_left.xRot = armLeftBasePitch;
        arm_left.yRot = armLeftBaseYaw;
        arm_left.zRot = armLeftBaseRoll;
        arm_right.x = armRightBaseOriginX;
        arm_right.y = armRightBaseOriginY;
        arm_right.z = armRightBaseOriginZ;
        arm_right.xRot = armRightBasePitch;
        arm_right.yRot = armRightBaseYaw;
        arm_right.zRot = armRightBaseRoll;
        up.x = upBaseOriginX;
        up.y = upBaseOriginY;
        up.z = upBaseOriginZ;
        up.xRot = upBasePitch;
        up.yRot = upBaseYaw;
        up.zRot = upBaseRoll;
        down.x = downBaseOriginX;
        down.y = downBaseOriginY;
        down.z = downBaseOriginZ;
        down.xRot = downBasePitch;
        down.yRot = downBaseYaw;
        down.zRot = downBaseRoll;
        up2.x = up2BaseOriginX;
        up2.y = up2BaseOriginY;
        up2.z = up2BaseOriginZ;
        up2.xRot = up2BasePitch;
        up2.yRot = up2BaseYaw;
        up2.zRot = up2BaseRoll;
        down2.x = down2BaseOriginX;
        down2.y = down2BaseOriginY;
        down2.z = down2BaseOriginZ;
        down2.xRot = down2BasePitch;
        down2.yRot = down2BaseYaw;
        down2.zRot = down2BaseRoll;
        magic.x = magicBaseOriginX;
        magic.y = magicBaseOriginY;
        magic.z = magicBaseOriginZ;
        magic.xRot = magicBasePitch;
        magic.yRot = magicBaseYaw;
        magic.zRot = magicBaseRoll;
    }

    /**
     * Returns the first value when tSec is at or before the first key, and the last value when it
     * is at or past the last key. Between keys it interpolates linearly within the bracketing
     * segment. For example, tSec 0.125 in UP_T falls between 0.083 (-10.8) and 0.167 (-18.9): d is
     * 0.5, so the result is -14.85. The 0.0001 floor prevents division by zero when two adjacent
     * times are equal.
     */
    private static float sample(float tSec, float[] times, float[] values) {
        if (times.length == 0) return 0.0F;
        if (tSec <= times[0]) return values[0];
        int last = times.length - 1;
        if (tSec >= times[last]) return values[last];
        for (int i = 0; i < last; i++) {
            float aT = times[i];
            float bT = times[i + 1];
            if (tSec >= aT && tSec <= bT) {
                float d = (tSec - aT) / Math.max(0.0001F, (bT - aT));
                return net.minecraft.util.Mth.lerp(d, values[i], values[i + 1]);
            }
        }
        // Reached only when no segment brackets tSec, for example with a NaN time or unsorted
        // times.
        return values[last];
    }

    private void applyWalk(float ageTicks, float intensity) {
        // Converts ticks to seconds (20 per second) and wraps them into one loop. For example, 30
        // ticks is 1.5 s, and 1.5 % 0.67 gives 0.16 s into the cycle.
        float tSec = (ageTicks / 20.0F) % WALK_LEN;

        float upRzDeg = sample(tSec, UP_T, UP_RZ);
        float upPx = sample(tSec, UP_T, UP_PX);
        float upPy = sample(tSec, UP_T, UP_PY);

        float downRzDeg = sample(tSec, DOWN_T, DOWN_RZ);
        float downPx = sample(tSec, DOWN_T, DOWN_PX);
        float downPy = sample(tSec, DOWN_T, DOWN_PY);

        float up2RzDeg = sample(tSec, UP2_T, UP2_RZ);
        float up2Px = sample(tSec, UP2_T, UP2_PX);

        float down2RzDeg = sample(tSec, DOWN2_T, DOWN2_RZ);
        float down2Px = sample(tSec, DOWN2_T, DOWN2_PX);

        // Leg rotations (scaled by intensity)
        up.zRot = upBaseRoll + (upRzDeg * net.minecraft.util.Mth.DEG_TO_RAD) * intensity;
        down.zRot = downBaseRoll + (downRzDeg * net.minecraft.util.Mth.DEG_TO_RAD) * intensity;
        up2.zRot = up2BaseRoll + (up2RzDeg * net.minecraft.util.Mth.DEG_TO_RAD) * intensity;
        down2.zRot = down2BaseRoll + (down2RzDeg * net.minecraft.util.Mth.DEG_TO_RAD) * intensity;

        // Leg movement (blend toward keyframes as movement increases)
        up.x = upBaseOriginX + (upPx * intensity);
        // Y values are subtracted because model-space y grows downward, so a positive key lifts
        // the segment. The right leg has no Y keys, so up2.y and down2.y stay at rest.
        up.y = upBaseOriginY - (upPy * intensity);
        down.x = downBaseOriginX + (downPx * intensity);
        down.y = downBaseOriginY - (downPy * intensity);
        up2.x = up2BaseOriginX + (up2Px * intensity);
        down2.x = down2BaseOriginX + (down2Px * intensity);

        // Body sway while walking: apply to upper body only (and scale by intensity)
        float bodyRzDeg = sample(tSec, BODY_T, BODY_RZ) * intensity;
        float bodyRoll = bodyRzDeg * net.minecraft.util.Mth.DEG_TO_RAD;
        // The same roll is added to the fire, head and both arms so the upper body tilts as one.
        // The legs keep only their own keyframed roll.
        fire.zRot = fireBaseRoll + bodyRoll;
        head.zRot = headBaseRoll + bodyRoll;
        arm_left.zRot = armLeftBaseRoll + bodyRoll;
        arm_right.zRot = armRightBaseRoll + bodyRoll;
    }

    /**
     * Sets fixed arm angles of 70° pitch and 100° yaw, with opposite signs on each arm so the arms
     * mirror each other. The legs stay at rest because the walk is not applied in this branch.
     */
    private void applyMagicPose() {
        // Arm pose (constant)
        arm_left.xRot = armLeftBasePitch + (-1.2217305f);
        arm_left.yRot = armLeftBaseYaw + (-1.7453293f);
        arm_left.zRot = armLeftBaseRoll;
        arm_right.xRot = armRightBasePitch + (1.2217305f);
        arm_right.yRot = armRightBaseYaw + (1.7453293f);
        arm_right.zRot = armRightBaseRoll;

        // Magic offset
        magic.x = magicBaseOriginX + 0.0f;
        // Moves the magic cube up by 225 units and 7 units toward negative z. Its box, at 194..200
        // below the origin, then spans roughly -32..-26 relative to the model container.
        magic.y = magicBaseOriginY - 225.0f;
        magic.z = magicBaseOriginZ + (-7.0f);
    }

    /**
     * Turns only the left arm, by 120° in both pitch and yaw. Every other part keeps the rest pose
     * restored by setupAnim.
     */
    private void applyIdlePose() {
        // Idle: fixed left arm pose.
        arm_left.xRot = armLeftBasePitch + (-2.0943952f);
        arm_left.yRot = armLeftBaseYaw + (-2.0943952f);
        arm_left.zRot = armLeftBaseRoll;
    }

    private void applyAttackPose(float attackProgress) {
        // Simple procedural swing: out to full strike and back.
        // attackProgress is expected to go 0..1 over the attack window.
        float p = net.minecraft.util.Mth.clamp(attackProgress, 0.0F, 1.0F);
        // tri forms a triangle over progress: p 0 gives 0, p 0.25 gives 0.5, p 0.5 gives 1, and p
        // 1 gives 0 again. At p 0.25 the arm pitch offset is therefore -65°.
        float tri = 1.0F - Math.abs((p * 2.0F) - 1.0F); // 0 at ends, 1 at mid

        // Left arm pitch and yaw, peaking at mid attack.
        arm_left.xRot = armLeftBasePitch + (-130.0F * tri) * net.minecraft.util.Mth.DEG_TO_RAD;
        arm_left.yRot = armLeftBaseYaw + (-110.0F * tri) * net.minecraft.util.Mth.DEG_TO_RAD;
        // Roll is reset explicitly so the swing changes only pitch and yaw of the left arm. The
        // right arm and legs remain at rest throughout the attack.
        arm_left.zRot = armLeftBaseRoll;
    }
}
