/*
 * Builds and animates a small toad model. getTexturedModelData defines the part tree on a 32x32
 * texture, and the constructor looks up eleven animated parts from the baked tree and snapshots
 * each one's rest pose. Every frame, setupAnim restores those rest poses and then adds head look,
 * one of three body motions chosen by the state's anim (swim, hop, otherwise idle) and an optional
 * blink. The motion helpers add to the restored values with +=, so the reset must run first or the
 * offsets would pile up frame after frame.
 */
package com.garleria.models;

import com.garleria.entities.HotFootedToad;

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

public class HotFootedToadModel extends EntityModel<HotFootedToadRenderState> {
    /**
     * Layer key that identifies this model's part tree when it is baked.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "hot_footed_toad"),
            "main"
    );

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart eyeLeft;
    private final ModelPart eyeRight;
    private final ModelPart frontLeftLeg;
    private final ModelPart frontRightLeg;
    private final ModelPart hindLeftLeg;
    private final ModelPart hindLeftFoot;
    private final ModelPart hindRightLeg;
    private final ModelPart hindRightFoot;

    /**
     * Rest values of each animated part, captured once in the constructor and copied back at the
     * start of every setupAnim.
     */
    private final Pose rootPose;
    private final Pose bodyPose;
    private final Pose headPose;
    private final Pose eyeLeftPose;
    private final Pose eyeRightPose;
    private final Pose frontLeftLegPose;
    private final Pose frontRightLegPose;
    private final Pose hindLeftLegPose;
    private final Pose hindLeftFootPose;
    private final Pose hindRightLegPose;
    private final Pose hindRightFootPose;

    public HotFootedToadModel(ModelPart root) {
        super(root);
        // Each getChild name must match a name added in getTexturedModelData, and the lookups must
        // follow the same nesting: root, then body, then head or legs, then eyes or hind feet.
        this.root = root.getChild("root");
        this.body = this.root.getChild("body");
        this.head = this.body.getChild("head");
        this.eyeLeft = this.head.getChild("eye_left");
        this.eyeRight = this.head.getChild("eye_right");
        this.frontLeftLeg = this.body.getChild("front_left_leg");
        this.frontRightLeg = this.body.getChild("front_right_leg");
        this.hindLeftLeg = this.body.getChild("hind_left_leg");
        this.hindLeftFoot = this.hindLeftLeg.getChild("hind_left_foot");
        this.hindRightLeg = this.body.getChild("hind_right_leg");
        this.hindRightFoot = this.hindRightLeg.getChild("hind_right_foot");

        // The snapshots are taken right after lookup, before any animation runs, so they hold the
        // baked rest pose. The front feet are neither snapshotted nor animated.
        this.rootPose = Pose.of(this.root);
        this.bodyPose = Pose.of(this.body);
        this.headPose = Pose.of(this.head);
        this.eyeLeftPose = Pose.of(this.eyeLeft);
        this.eyeRightPose = Pose.of(this.eyeRight);
        this.frontLeftLegPose = Pose.of(this.frontLeftLeg);
        this.frontRightLegPose = Pose.of(this.frontRightLeg);
        this.hindLeftLegPose = Pose.of(this.hindLeftLeg);
        this.hindLeftFootPose = Pose.of(this.hindLeftFoot);
        this.hindRightLegPose = Pose.of(this.hindRightLeg);
        this.hindRightFootPose = Pose.of(this.hindRightFoot);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Root sits 24 units down, the ground line for entity models, whose positive y points
        // downward. Body and every other part hang off it with small offsets.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create(), PartPose.offset(0.0F, -1.45F, 0.0F));

        // Parts ending in _r1 hold only cubes with a fixed rotation in radians and are never
        // looked up, so they move only with their parent.
        body.addOrReplaceChild("belly_patch_r1", CubeListBuilder.create().texOffs(0, 12).addBox(-1.25F, -0.65F, -0.08F, 2.5F, 1.2F, 0.1F, new CubeDeformation(0.01F)), PartPose.offsetAndRotation(0.0F, 0.45F, -1.0F, 0.0524F, 0.0F, 0.0F));

        body.addOrReplaceChild("body_back_round_r1", CubeListBuilder.create().texOffs(16, 0).addBox(-1.55F, -0.6F, 1.05F, 3.1F, 1.25F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.1396F, 0.0F, 0.0F));

        body.addOrReplaceChild("body_core_r1", CubeListBuilder.create().texOffs(0, 0).addBox(-1.9F, -0.9F, -1.0F, 3.8F, 1.8F, 2.65F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0524F, 0.0F, 0.0F));

        // Head is a child of body, so body pitch and scale also carry the head and both eyes.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create().texOffs(22, 12).addBox(-1.75F, 0.53F, -1.28F, 3.5F, 0.27F, 1.13F, new CubeDeformation(0.005F)), PartPose.offset(0.0F, -0.2F, -1.7F));

        head.addOrReplaceChild("head_core_r1", CubeListBuilder.create().texOffs(0, 0).addBox(-1.95F, -0.85F, -1.25F, 3.9F, 1.5F, 1.9F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.1F, -0.0349F, 0.0F, 0.0F));

        PartDefinition eye_left = head.addOrReplaceChild("eye_left", CubeListBuilder.create().texOffs(12, 12).addBox(-0.38F, -0.23F, -0.51F, 0.66F, 0.55F, 0.12F, new CubeDeformation(0.01F)).texOffs(24, 12).addBox(-0.15F, -0.08F, -0.56F, 0.24F, 0.25F, 0.03F, new CubeDeformation(0.015F)), PartPose.offset(1.05F, -0.9F, -0.55F));

        eye_left.addOrReplaceChild("eye_left_green_lid_r1", CubeListBuilder.create().texOffs(16, 0).addBox(-0.5F, -0.3F, -0.4F, 0.9F, 0.7F, 0.75F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.1396F));

        // Right-side parts mirror the left: x offsets and the y or z rotation angles are negated,
        // and box x ranges are flipped.
        PartDefinition eye_right = head.addOrReplaceChild("eye_right", CubeListBuilder.create().texOffs(12, 12).addBox(-0.28F, -0.23F, -0.51F, 0.66F, 0.55F, 0.12F, new CubeDeformation(0.01F)).texOffs(24, 12).addBox(-0.09F, -0.08F, -0.56F, 0.24F, 0.25F, 0.03F, new CubeDeformation(0.015F)), PartPose.offset(-1.05F, -0.9F, -0.55F));

        eye_right.addOrReplaceChild("eye_right_green_lid_r1", CubeListBuilder.create().texOffs(16, 0).addBox(-0.4F, -0.3F, -0.4F, 0.9F, 0.7F, 0.75F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.1396F));

        PartDefinition front_left_leg = body.addOrReplaceChild("front_left_leg", CubeListBuilder.create(), PartPose.offset(1.35F, 0.7F, -2.15F));

        front_left_leg.addOrReplaceChild("front_left_leg_r1", CubeListBuilder.create().texOffs(16, 20).addBox(-0.35F, -0.3F, -0.2F, 0.7F, 0.7F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.2094F));

        PartDefinition front_left_foot = front_left_leg.addOrReplaceChild("front_left_foot", CubeListBuilder.create(), PartPose.offset(0.2F, 0.6F, -0.6F));

        front_left_foot.addOrReplaceChild("front_left_foot_r1", CubeListBuilder.create().texOffs(0, 20).addBox(-0.6F, -0.2F, -0.4F, 1.0F, 0.33F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.1F, 0.0F, 0.1396F, -0.1396F));

        PartDefinition front_right_leg = body.addOrReplaceChild("front_right_leg", CubeListBuilder.create(), PartPose.offset(-1.35F, 0.7F, -2.15F));

        front_right_leg.addOrReplaceChild("front_right_leg_r1", CubeListBuilder.create().texOffs(16, 20).addBox(-0.35F, -0.3F, -0.2F, 0.7F, 0.7F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2094F));

        PartDefinition front_right_foot = front_right_leg.addOrReplaceChild("front_right_foot", CubeListBuilder.create(), PartPose.offset(-0.2F, 0.6F, -0.6F));

        front_right_foot.addOrReplaceChild("front_right_foot_r1", CubeListBuilder.create().texOffs(0, 20).addBox(-0.4F, -0.2F, -0.4F, 1.0F, 0.33F, 0.8F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.1F, 0.0F, -0.1396F, 0.1396F));

        PartDefinition hind_left_leg = body.addOrReplaceChild("hind_left_leg", CubeListBuilder.create(), PartPose.offset(1.75F, 0.65F, 0.75F));

        hind_left_leg.addOrReplaceChild("hind_left_thigh_r1", CubeListBuilder.create().texOffs(16, 20).addBox(-0.55F, -0.4F, -0.6F, 1.15F, 0.85F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.1F, 0.0F, 0.0F, 0.0F, -0.384F));

        PartDefinition hind_left_foot = hind_left_leg.addOrReplaceChild("hind_left_foot", CubeListBuilder.create(), PartPose.offset(0.6F, 0.65F, 0.9F));

        hind_left_foot.addOrReplaceChild("hind_left_toe_b_r1", CubeListBuilder.create().texOffs(0, 20).addBox(-0.8F, -0.07F, 0.4F, 0.7F, 0.22F, 0.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.0698F, -0.1745F));

        hind_left_foot.addOrReplaceChild("hind_left_toe_a_r1", CubeListBuilder.create().texOffs(0, 20).addBox(0.1F, -0.07F, 0.45F, 0.65F, 0.22F, 0.65F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.4887F, -0.5236F));

        hind_left_foot.addOrReplaceChild("hind_left_foot_r1", CubeListBuilder.create().texOffs(0, 20).addBox(-0.7F, -0.27F, -0.4F, 1.35F, 0.4F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.3142F, -0.3142F));

        PartDefinition hind_right_leg = body.addOrReplaceChild("hind_right_leg", CubeListBuilder.create(), PartPose.offset(-1.75F, 0.65F, 0.75F));

        hind_right_leg.addOrReplaceChild("hind_right_thigh_r1", CubeListBuilder.create().texOffs(16, 20).addBox(-0.6F, -0.4F, -0.6F, 1.15F, 0.85F, 1.4F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.1F, 0.0F, 0.0F, 0.0F, 0.384F));

        PartDefinition hind_right_foot = hind_right_leg.addOrReplaceChild("hind_right_foot", CubeListBuilder.create(), PartPose.offset(-0.6F, 0.65F, 0.9F));

        hind_right_foot.addOrReplaceChild("hind_right_toe_b_r1", CubeListBuilder.create().texOffs(0, 20).addBox(0.1F, -0.07F, 0.4F, 0.7F, 0.22F, 0.6F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0698F, 0.1745F));

        hind_right_foot.addOrReplaceChild("hind_right_toe_a_r1", CubeListBuilder.create().texOffs(0, 20).addBox(-0.75F, -0.07F, 0.45F, 0.65F, 0.22F, 0.65F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.4887F, 0.5236F));

        hind_right_foot.addOrReplaceChild("hind_right_foot_r1", CubeListBuilder.create().texOffs(0, 20).addBox(-0.65F, -0.27F, -0.4F, 1.35F, 0.4F, 1.1F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, -0.3142F, 0.3142F));

        // The texture size must match the 32x32 image that the texOffs values above index into.
        return LayerDefinition.create(meshdefinition, 32, 32);
    }

    @Override
    public void setupAnim(HotFootedToadRenderState state) {
        super.setupAnim(state);
        // Restoring the snapshot after super.setupAnim makes every += below start from the rest
        // pose. Without it, rotations and offsets would grow every frame.
        resetToadPose();

        // Age in seconds, including the partial tick, at 20 ticks per second; for example age 100
        // and tickDelta 0.5 give 5.025.
        float time = (state.age + state.tickDelta) / 20.0F;
        // Look runs before the motion branch, and both add to head.xRot, so their effects stack.
        applyLook(state);

        if (state.anim == HotFootedToad.Anim.SWIM) {
            applySwim(time);
        } else if (state.anim == HotFootedToad.Anim.HOP) {
            // While hopTicks is positive, progress spans 13 ticks: hopTicks 13 with tickDelta 0
            // gives t 0, 6.5 ticks left gives 0.5, and 0 left gives 1. Otherwise the hop loops
            // every 0.65 s; for example time 1.0 gives 0.35 / 0.65, about 0.54.
            float t = state.hopTicks > 0
                    ? 1.0F - Mth.clamp((state.hopTicks - state.tickDelta) / 13.0F, 0.0F, 1.0F)
                    : (time % 0.65F) / 0.65F;
            applyHop(t);
        } else {
            applyIdle(time);
        }

        // Blink peaks when 2 ticks remain. A value of 2 for blinkTicks minus tickDelta gives 1, 1
        // or 3 give 0.5, and 0 or 4 and above give 0 after clamping.
        if (state.blinkTicks > 0) {
            float blink = 1.0F - Math.abs((state.blinkTicks - state.tickDelta) / 2.0F - 1.0F);
            applyBlink(Mth.clamp(blink, 0.0F, 1.0F));
        }
    }

    /**
     * Converts the state's yRot and xRot from degrees to radians and applies 35% of each; for
     * example 40 degrees of yaw becomes 14 degrees, about 0.244 rad.
     */
    private void applyLook(HotFootedToadRenderState state) {
        head.yRot += state.yRot * (float) (Math.PI / 180.0) * 0.35F;
        head.xRot += state.xRot * (float) (Math.PI / 180.0) * 0.35F;
    }

    private void applyIdle(float time) {
        // Wave runs from 0 to 1 with a 2 s period. At its peak the body pitches 0.02618 rad and
        // the head 0.04363 rad, and the body grows to 1.025 tall and 1.035 wide.
        float wave = (Mth.sin(time * (float) Math.PI) + 1.0F) * 0.5F;
        body.xRot += Mth.lerp(wave, 0.0F, 0.02618F);
        head.xRot += Mth.lerp(wave, 0.0F, 0.04363F);
        body.yScale = 1.0F + wave * 0.025F;
        body.xScale = 1.0F + wave * 0.035F;
    }

    private void applyHop(float t) {
        // These are three overlapping half-sine phases: crouch over t 0 to 0.25, air over 0.2 to
        // 0.75 and land over 0.68 to 1. Each is 0 outside its range.
        float crouch = smoothPulse(t, 0.0F, 0.25F);
        float air = smoothPulse(t, 0.2F, 0.75F);
        float land = smoothPulse(t, 0.68F, 1.0F);

        // Model y grows downward, so subtracting raises the toad. At t 0.475, air is 1 and the
        // others are 0, which lifts the root by 0.85. At t 0.125, crouch is 1, which lowers it by
        // 0.12.
        root.y -= air * 0.85F - crouch * 0.12F + land * 0.08F;
        // With air at 0 these lerps still give -0.1396 for the body and -0.1745 for the head, so
        // that tilt holds whenever air is 0, including at t 0 and 1.
        body.xRot += Mth.lerp(air, -0.1396F, 0.1745F);
        head.xRot += Mth.lerp(air, -0.1745F, 0.1396F);
        // This squashes and stretches the body: at full crouch it is 1.16 wide, 0.78 tall and 1.08
        // deep; at full air it is 0.92 wide, 1.16 tall and 0.96 deep.
        body.xScale = 1.0F + crouch * 0.16F - air * 0.08F;
        body.yScale = 1.0F - crouch * 0.22F + air * 0.16F;
        body.zScale = 1.0F + crouch * 0.08F - air * 0.04F;

        // Left and right limbs get the same magnitudes with opposite signs on z and y rotations,
        // which keeps the motion mirrored. The x rotations share one sign on both sides.
        hindLeftLeg.zRot += -0.6632F * crouch + 0.3142F * air - 0.1745F * land;
        hindRightLeg.zRot += 0.6632F * crouch - 0.3142F * air + 0.1745F * land;
        hindLeftLeg.xRot += 0.3839F * air - 0.1745F * land;
        hindRightLeg.xRot += 0.3839F * air - 0.1745F * land;
        hindLeftFoot.yRot += -0.2094F * crouch + 0.3839F * air;
        hindRightFoot.yRot += 0.2094F * crouch - 0.3839F * air;
        hindLeftFoot.zRot += -0.4887F * crouch + 0.4189F * air;
        hindRightFoot.zRot += 0.4887F * crouch - 0.4189F * air;
        frontLeftLeg.xRot += -0.3839F * air + 0.2443F * land;
        frontRightLeg.xRot += -0.3839F * air + 0.2443F * land;
        frontLeftLeg.zRot += -0.2094F * air + 0.0698F * land;
        frontRightLeg.zRot += 0.2094F * air - 0.0698F * land;
    }

    private void applySwim(float time) {
        // A full sine with a 1 s period, ranging from -1 to 1.
        float wave = Mth.sin(time * (float) (Math.PI * 2.0));
        body.xRot += wave * 0.0436F;
        body.y -= wave * 0.08F;
        frontLeftLeg.xRot += wave * -0.2967F;
        frontRightLeg.xRot += wave * -0.2967F;
        // The constant terms splay the legs outward even when wave is 0. At wave 1 the hind left
        // leg's zRot gains -0.35 - 0.65 = -1.0 rad.
        frontLeftLeg.zRot += -0.18F - wave * 0.28F;
        frontRightLeg.zRot += 0.18F + wave * 0.28F;
        hindLeftLeg.xRot += 0.07F + wave * 0.36F;
        hindRightLeg.xRot += 0.07F + wave * 0.36F;
        hindLeftLeg.zRot += -0.35F - wave * 0.65F;
        hindRightLeg.zRot += 0.35F + wave * 0.65F;
        hindLeftFoot.yRot += -0.35F - wave * 0.45F;
        hindRightFoot.yRot += 0.35F + wave * 0.45F;
    }

    private void applyBlink(float amount) {
        // Sets eye height directly instead of adding to it. Amount 1 squashes the eyes to 0.15 and
        // amount 0.5 to 0.575.
        float scale = Mth.lerp(amount, 1.0F, 0.15F);
        eyeLeft.yScale = scale;
        eyeRight.yScale = scale;
    }

    // Half-sine bump rising from 0 to 1 and back between start and end, 0 outside that range.
    private static float smoothPulse(float t, float start, float end) {
        // Also returns 0 when start equals end, so the division below never divides by zero.
        if (t <= start || t >= end) {
            return 0.0F;
        }
        // x maps the range onto 0..1; for example t 0.1 over 0..0.25 gives x 0.4 and a result of
        // about 0.95.
        float x = (t - start) / (end - start);
        return Mth.sin(x * (float) Math.PI);
    }

    private void resetToadPose() {
        // Restores all eleven snapshotted parts, including ones the current branch leaves alone,
        // so values set by a different anim on the previous frame are cleared.
        rootPose.apply(root);
        bodyPose.apply(body);
        headPose.apply(head);
        eyeLeftPose.apply(eyeLeft);
        eyeRightPose.apply(eyeRight);
        frontLeftLegPose.apply(frontLeftLeg);
        frontRightLegPose.apply(frontRightLeg);
        hindLeftLegPose.apply(hindLeftLeg);
        hindLeftFootPose.apply(hindLeftFoot);
        hindRightLegPose.apply(hindRightLeg);
        hindRightFootPose.apply(hindRightFoot);
    }

    /**
     * Copy of a part's position, rotation and scale: of reads the nine values and apply writes
     * them back.
     */
    private record Pose(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
        static Pose of(ModelPart part) {
            return new Pose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot, part.xScale, part.yScale, part.zScale);
        }

        void apply(ModelPart part) {
            part.x = x;
            part.y = y;
            part.z = z;
            part.xRot = xRot;
            part.yRot = yRot;
            part.zRot = zRot;
            part.xScale = xScale;
            part.yScale = yScale;
            part.zScale = zScale;
        }
    }
}
