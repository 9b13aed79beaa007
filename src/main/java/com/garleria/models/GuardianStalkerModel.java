/*
 * Builds and animates the client-side model for the guardian stalker. getTexturedModelData defines
 * a root part holding a body, a head and a legs group with six legs on a 64x64 texture, and the
 * constructor looks those parts up by the same names. The constructor also records each part's
 * baked pose, and setupAnim restores those records every frame before adding offsets, so rotations
 * never pile up across frames. setupAnim then takes one branch from the render state: a sit pose,
 * a charge or fire head tilt with body sway, or a looped walk cycle built from keyframe
 * interpolation.
 */
package com.garleria.models;

import com.garleria.entities.GuardianStalker;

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

public class GuardianStalkerModel extends EntityModel<GuardianStalkerRenderState> {
    /**
     * The renderer passes this key to bakeLayer to get the root part that the constructor
     * receives.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "guardian_stalker"), "main");

    private final ModelPart guardianStalker;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart legLf;
    private final ModelPart legLm;
    private final ModelPart legLb;
    private final ModelPart legRf;
    private final ModelPart legRm;
    private final ModelPart legRb;

    /**
     * Rest poses captured once in the constructor; resetBasePose copies them back onto the
     * matching parts.
     */
    private final Pose guardianStalkerPose;
    private final Pose bodyPose;
    private final Pose headPose;
    private final Pose legLfPose;
    private final Pose legLmPose;
    private final Pose legLbPose;
    private final Pose legRfPose;
    private final Pose legRmPose;
    private final Pose legRbPose;

    public GuardianStalkerModel(ModelPart root) {
        super(root);

        // These child names must match the names used in getTexturedModelData, or the lookup fails
        // when the model is built.
        this.guardianStalker = root.getChild("guardian_stalker");
        this.body = this.guardianStalker.getChild("body");
        this.head = this.guardianStalker.getChild("head");

        // The legs group is not kept as a field, so it is never reset or animated; only its six
        // children move.
        ModelPart legs = this.guardianStalker.getChild("legs");
        this.legLf = legs.getChild("leg_lf");
        this.legLm = legs.getChild("leg_lm");
        this.legLb = legs.getChild("leg_lb");
        this.legRf = legs.getChild("leg_rf");
        this.legRm = legs.getChild("leg_rm");
        this.legRb = legs.getChild("leg_rb");

        // Taken straight after baking and before any setupAnim call, so each record holds the
        // part's untouched rest pose.
        this.guardianStalkerPose = Pose.of(this.guardianStalker);
        this.bodyPose = Pose.of(this.body);
        this.headPose = Pose.of(this.head);
        this.legLfPose = Pose.of(this.legLf);
        this.legLmPose = Pose.of(this.legLm);
        this.legLbPose = Pose.of(this.legLb);
        this.legRfPose = Pose.of(this.legRf);
        this.legRmPose = Pose.of(this.legRm);
        this.legRbPose = Pose.of(this.legRb);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // Model units with y pointing down; every child offset below is relative to this root
        // pivot at y 23.
        PartDefinition guardian_stalker = partdefinition.addOrReplaceChild("guardian_stalker", CubeListBuilder.create(), PartPose.offset(0.0F, 23.0F, 0.0F));

        guardian_stalker.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(24, 3).addBox(-4.0F, 3.0F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                        .texOffs(19, 33).addBox(-4.5F, 1.0F, -4.0F, 9.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                        .texOffs(0, 13).addBox(-5.0F, -2.0F, -3.5F, 10.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                        .texOffs(0, 0).addBox(-3.5F, -2.0F, -5.0F, 7.0F, 3.0F, 10.0F, new CubeDeformation(0.0F))
                        .texOffs(16, 33).addBox(-4.0F, -4.0F, -4.0F, 8.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                        .texOffs(20, 50).addBox(-3.0F, -5.0F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -4.0F, 0.0F));

        guardian_stalker.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(34, 0).addBox(-2.75F, -2.0F, -2.75F, 5.5F, 4.75F, 5.5F, new CubeDeformation(0.0F))
                        .texOffs(26, 36).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                        .texOffs(12, 48).addBox(-1.65F, -0.8F, -3.15F, 3.3F, 2.05F, 0.3F, new CubeDeformation(0.0F))
                        .texOffs(48, 53).addBox(1.6F, -5.05F, -2.3F, 0.9F, 2.05F, 0.9F, new CubeDeformation(0.0F))
                        .texOffs(48, 54).addBox(-2.5F, -5.05F, -2.3F, 0.9F, 2.05F, 0.9F, new CubeDeformation(0.0F))
                        .texOffs(32, 53).addBox(1.7F, -3.9F, 1.8F, 0.7F, 0.9F, 0.7F, new CubeDeformation(0.0F))
                        .texOffs(45, 51).addBox(-0.35F, -4.0F, 2.1F, 0.7F, 1.0F, 0.7F, new CubeDeformation(0.0F))
                        .texOffs(16, 50).addBox(-2.4F, -3.9F, 1.8F, 0.7F, 0.9F, 0.7F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -11.75F, 0.0F));

        PartDefinition legs = guardian_stalker.addOrReplaceChild("legs", CubeListBuilder.create(), PartPose.offset(0.0F, -3.0F, 0.0F));

        // Left legs sit at x 4 with z -3, 0 and 3 for front, middle and back, and their boxes
        // reach outward on +x and down to about y 5; the right legs below mirror this toward -x.
        legs.addOrReplaceChild("leg_lf", CubeListBuilder.create()
                        .texOffs(34, 54).addBox(-0.35F, -1.0F, -0.8F, 1.75F, 1.8F, 1.45F, new CubeDeformation(0.0F))
                        .texOffs(18, 48).addBox(0.8F, -0.35F, -0.65F, 2.35F, 0.9F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(26, 53).addBox(2.45F, 0.45F, -0.65F, 1.1F, 4.0F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(42, 53).addBox(1.95F, 3.95F, -1.05F, 2.2F, 1.0F, 1.95F, new CubeDeformation(0.0F)),
                PartPose.offset(4.0F, -1.0F, -3.0F));

        legs.addOrReplaceChild("leg_lm", CubeListBuilder.create()
                        .texOffs(29, 51).addBox(-0.15F, -0.8F, -0.85F, 1.75F, 1.8F, 1.7F, new CubeDeformation(0.0F))
                        .texOffs(34, 51).addBox(0.95F, -0.15F, -0.65F, 2.5F, 0.95F, 1.3F, new CubeDeformation(0.0F))
                        .texOffs(26, 52).addBox(2.65F, 0.65F, -0.65F, 1.2F, 4.0F, 1.3F, new CubeDeformation(0.0F))
                        .texOffs(35, 56).addBox(2.05F, 3.95F, -1.05F, 2.3F, 1.0F, 2.1F, new CubeDeformation(0.0F)),
                PartPose.offset(4.0F, -1.0F, 0.0F));

        legs.addOrReplaceChild("leg_lb", CubeListBuilder.create()
                        .texOffs(35, 55).addBox(-0.35F, -1.0F, -0.65F, 1.75F, 1.8F, 1.45F, new CubeDeformation(0.0F))
                        .texOffs(28, 48).addBox(0.8F, -0.35F, -0.5F, 2.35F, 0.9F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(30, 53).addBox(2.45F, 0.45F, -0.5F, 1.1F, 4.0F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(38, 51).addBox(1.95F, 3.95F, -0.9F, 2.2F, 1.0F, 1.95F, new CubeDeformation(0.0F)),
                PartPose.offset(4.0F, -1.0F, 3.0F));

        legs.addOrReplaceChild("leg_rf", CubeListBuilder.create()
                        .texOffs(36, 45).addBox(-2.4F, -1.0F, -0.8F, 1.75F, 1.8F, 1.45F, new CubeDeformation(0.0F))
                        .texOffs(34, 48).addBox(-4.15F, -0.35F, -0.65F, 2.35F, 0.9F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(25, 50).addBox(-4.55F, 0.45F, -0.65F, 1.1F, 4.0F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(34, 52).addBox(-5.15F, 3.95F, -1.05F, 2.2F, 1.0F, 1.95F, new CubeDeformation(0.0F)),
                PartPose.offset(-3.0F, -1.0F, -3.0F));

        legs.addOrReplaceChild("leg_rm", CubeListBuilder.create()
                        .texOffs(37, 51).addBox(-0.6F, -0.8F, -0.85F, 1.75F, 1.8F, 1.7F, new CubeDeformation(0.0F))
                        .texOffs(41, 54).addBox(-2.45F, -0.15F, -0.65F, 2.5F, 0.95F, 1.3F, new CubeDeformation(0.0F))
                        .texOffs(28, 53).addBox(-2.85F, 0.65F, -0.65F, 1.2F, 4.0F, 1.3F, new CubeDeformation(0.0F))
                        .texOffs(38, 52).addBox(-3.35F, 3.95F, -1.05F, 2.3F, 1.0F, 2.1F, new CubeDeformation(0.0F)),
                PartPose.offset(-5.0F, -1.0F, 0.0F));

        legs.addOrReplaceChild("leg_rb", CubeListBuilder.create()
                        .texOffs(41, 52).addBox(-1.4F, -1.0F, -0.65F, 1.75F, 1.8F, 1.45F, new CubeDeformation(0.0F))
                        .texOffs(40, 48).addBox(-3.15F, -0.35F, -0.5F, 2.35F, 0.9F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(33, 53).addBox(-3.55F, 0.45F, -0.5F, 1.1F, 4.0F, 1.15F, new CubeDeformation(0.0F))
                        .texOffs(39, 50).addBox(-4.15F, 3.95F, -0.9F, 2.2F, 1.0F, 1.95F, new CubeDeformation(0.0F)),
                PartPose.offset(-4.0F, -1.0F, 3.0F));

        // Every texOffs value above indexes into this 64 by 64 texture.
        return LayerDefinition.create(meshdefinition, 64, 64);
    }

    @Override
    public void setupAnim(GuardianStalkerRenderState state) {
        // Every later step adds to the current rotation with +=, so without this reset the offsets
        // would stack frame after frame.
        resetBasePose();

        // Sitting wins over any other animation and returns before the other branches run.
        if (state.anim == GuardianStalker.Anim.SIT || state.sitting) {
            applySitPose();
            return;
        }
        // The pulse has a period of about 2π/0.55 ≈ 11.4 ticks; the head pitch swings between -10
        // and -6 degrees while the body yaw sways by up to 2.5 degrees.
        if (state.anim == GuardianStalker.Anim.CHARGE) {
            float pulse = (float) Math.sin((state.age + state.tickDelta) * 0.55f);
            this.head.xRot += deg(-8.0f + pulse * 2.0f);
            this.body.yRot += deg(pulse * 2.5f);
            return;
        }
        if (state.anim == GuardianStalker.Anim.FIRE) {
            // Fixed upward head tilt, with a faster body yaw jitter of up to 3 degrees (period
            // about 4.5 ticks).
            this.head.xRot += deg(-14.0f);
            this.body.yRot += deg((float) Math.sin((state.age + state.tickDelta) * 1.4f) * 3.0f);
            return;
        }
        // Any other state, such as NONE, keeps the rest pose set by resetBasePose.
        if (state.anim != GuardianStalker.Anim.MOVE) return;

        // Walk cycle repeats every 20 ticks
        float time = (state.age + state.tickDelta) / 20f % 1.0f;

        // time is the fraction of the cycle. For example, age 35 with tickDelta 0.5 gives 35.5 /
        // 20 = 1.775, so time is 0.775. That falls between keys 0.75 and 1.0, so inverseLerp gives
        // 0.1 and the body yaw is 5 + 0.1 × (0 − 5) = 4.5 degrees.
        float bodyYRot = sample(time,
                0.0f, 0.25f, 0.5f, 0.75f, 1.0f,
                0.0f, -5.0f, 0.0f, 5.0f, 0.0f);

        // The head roll runs opposite to the body yaw at the same keys.
        float headZRot = sample(time,
                0.0f, 0.25f, 0.5f, 0.75f, 1.0f,
                0.0f, 5.0f, 0.0f, -5.0f, 0.0f);

        // All three legs on a side share one swing of up to 30 degrees. At time 0.1, inverseLerp
        // gives 0.4, so the swing is 12 degrees.
        float leftPrimaryXRot = sample(time,
                0.0f, 0.25f, 0.5f, 0.75f, 1.0f,
                0.0f, 30.0f, 0.0f, -30.0f, 0.0f);

        // The right side is in opposite phase, so the two sides alternate.
        float rightPrimaryXRot = -leftPrimaryXRot;

        // deg turns the keyframe degrees into radians, which are added to the rest rotation.
        this.body.yRot += deg(bodyYRot);
        this.head.zRot += deg(headZRot);

        this.legLf.xRot += deg(leftPrimaryXRot);
        this.legLm.xRot += deg(leftPrimaryXRot);
        this.legLb.xRot += deg(leftPrimaryXRot);
        this.legRf.xRot += deg(rightPrimaryXRot);
        this.legRm.xRot += deg(rightPrimaryXRot);
        this.legRb.xRot += deg(rightPrimaryXRot);
    }

    /**
     * The root is restored too, because applySitPose moves its y.
     */
    private void resetBasePose() {
        this.guardianStalkerPose.apply(this.guardianStalker);
        this.bodyPose.apply(this.body);
        this.headPose.apply(this.head);
        this.legLfPose.apply(this.legLf);
        this.legLmPose.apply(this.legLm);
        this.legLbPose.apply(this.legLb);
        this.legRfPose.apply(this.legRf);
        this.legRmPose.apply(this.legRm);
        this.legRbPose.apply(this.legRb);
    }

    /**
     * Lowers the root by one unit (y points down), pitches the head 50 degrees and moves it
     * forward, and splays the legs by roll. The left legs get -20 degrees and the right legs get
     * 15, 25 and 20 degrees.
     */
    private void applySitPose() {
        this.guardianStalker.y += 1.0f;
        this.head.xRot += deg(50.0f);
        this.head.z += 1.0f;

        this.legLf.zRot += deg(-20.0f);
        this.legLm.zRot += deg(-20.0f);
        this.legLb.zRot += deg(-20.0f);
        this.legRf.zRot += deg(15.0f);
        this.legRm.zRot += deg(25.0f);
        this.legRb.zRot += deg(20.0f);
    }

    /**
     * Piecewise linear curve through five keys, which must be ascending. Because inverseLerp
     * clamps, a time before t0 gives v0 and a time after t4 gives v4.
     */
    private static float sample(float time,
                                float t0, float t1, float t2, float t3, float t4,
                                float v0, float v1, float v2, float v3, float v4) {
        if (time <= t1) return lerp(inverseLerp(time, t0, t1), v0, v1);
        if (time <= t2) return lerp(inverseLerp(time, t1, t2), v1, v2);
        if (time <= t3) return lerp(inverseLerp(time, t2, t3), v2, v3);
        return lerp(inverseLerp(time, t3, t4), v3, v4);
    }

    /**
     * Maps value to its 0–1 position between min and max and clamps the result; min and max must
     * differ.
     */
    private static float inverseLerp(float value, float min, float max) {
        return clamp((value - min) / (max - min), 0.0f, 1.0f);
    }

    private static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Multiplies by π/180 to get radians.
     */
    private static float deg(float degrees) {
        return degrees * 0.017453292F;
    }

    /**
     * Fixed record of a part's position and rotation; pitch, yaw and roll map to xRot, yRot and
     * zRot.
     */
    private static final class Pose {
        final float x;
        final float y;
        final float z;
        final float pitch;
        final float yaw;
        final float roll;

        Pose(float x, float y, float z, float pitch, float yaw, float roll) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
        }

        static Pose of(ModelPart part) {
            return new Pose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot);
        }

        void apply(ModelPart part) {
            part.x = this.x;
            part.y = this.y;
            part.z = this.z;
            part.xRot = this.pitch;
            part.yRot = this.yaw;
            part.zRot = this.roll;
        }
    }

}
