/*
 * Defines the Huggy mesh and poses it each frame from a HuggyRenderState. The constructor looks up
 * the baked parts and records their starting rotations, plus the root's position. setupAnim first
 * restores that pose, then takes one branch in priority order (sit, hit, scream, move, idle), and
 * that branch overwrites only the angles it animates. Keyframe curves are written in degrees
 * against seconds, sampled by the private interpolation helpers, converted to radians and added to
 * the stored base angles. One-shot animations take their time from the entity's countdown, while
 * the move loop takes it from the entity's age.
 */
package com.garleria.models;

import com.garleria.entities.Huggy;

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

public class HuggyModel extends EntityModel<HuggyRenderState> {

    /**
     * HuggyRenderer bakes the part tree from this layer key, so the child names the constructor
     * looks up must exist in the mesh built by getTexturedModelData.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "huggy_converted"), "main");

    /**
     * Every animated part hangs under huggy, so rotating or moving huggy carries the legs, body,
     * arms and head with it; top is a child of head.
     */
    private final ModelPart huggy;
    private final ModelPart legRight;
    private final ModelPart legLeft;
    private final ModelPart body;
    private final ModelPart armLeft;
    private final ModelPart armRight;
    private final ModelPart head;
    private final ModelPart top;

    // Base pose captured from the baked model parts
    private final float huggyBaseOriginX, huggyBaseOriginY, huggyBaseOriginZ;
    private final float huggyBasePitch, huggyBaseYaw, huggyBaseRoll;

    /**
     * Only the root keeps a base position; the limbs keep only base rotations, because no branch
     * of setupAnim moves a limb, it only rotates it.
     */
    private final float legRightBasePitch, legRightBaseYaw, legRightBaseRoll;
    private final float legLeftBasePitch, legLeftBaseYaw, legLeftBaseRoll;

    private final float bodyBasePitch, bodyBaseYaw, bodyBaseRoll;

    private final float armLeftBasePitch, armLeftBaseYaw, armLeftBaseRoll;
    private final float armRightBasePitch, armRightBaseYaw, armRightBaseRoll;

    private final float headBasePitch, headBaseYaw, headBaseRoll;

    // durations in seconds
    private static final float MOVE_LEN_SEC = 0.75f;
    /**
     * Each one-shot length equals the last keyframe time of its animation and is the clamp bound
     * for that animation's time; for example 0.375 s is applyHit's final key. MOVE_LEN_SEC is the
     * loop period instead.
     */
    private static final float HIT_LEN_SEC = 0.375f;
    private static final float SCREAM_LEN_SEC = 1.375f;
    private static final float IDLE_LEN_SEC = 0.5f;

    /**
     * The child names must match those built in getTexturedModelData. The reads below run before
     * any setupAnim call, so they store the baked pose that applyBasePose later restores.
     */
    public HuggyModel(ModelPart root) {
        super(root);
        this.huggy = root.getChild("huggy");
        this.legRight = huggy.getChild("leg_right");
        this.legLeft = huggy.getChild("leg_left");
        this.body = huggy.getChild("body");
        this.armLeft = huggy.getChild("arm_left");
        this.armRight = huggy.getChild("arm_right");
        this.head = huggy.getChild("head");
        this.top = head.getChild("top");

        // capture baked base orientation
        this.huggyBaseOriginX = huggy.x;
        this.huggyBaseOriginY = huggy.y;
        this.huggyBaseOriginZ = huggy.z;
        this.huggyBasePitch = huggy.xRot;
        this.huggyBaseYaw = huggy.yRot;
        this.huggyBaseRoll = huggy.zRot;

        this.legRightBasePitch = legRight.xRot;
        this.legRightBaseYaw = legRight.yRot;
        this.legRightBaseRoll = legRight.zRot;

        this.legLeftBasePitch = legLeft.xRot;
        this.legLeftBaseYaw = legLeft.yRot;
        this.legLeftBaseRoll = legLeft.zRot;

        this.bodyBasePitch = body.xRot;
        this.bodyBaseYaw = body.yRot;
        this.bodyBaseRoll = body.zRot;

        this.armLeftBasePitch = armLeft.xRot;
        this.armLeftBaseYaw = armLeft.yRot;
        this.armLeftBaseRoll = armLeft.zRot;

        this.armRightBasePitch = armRight.xRot;
        this.armRightBaseYaw = armRight.yRot;
        this.armRightBaseRoll = armRight.zRot;

        this.headBasePitch = head.xRot;
        this.headBaseYaw = head.yRot;
        this.headBaseRoll = head.zRot;
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition root = modelData.getRoot();

        // The root pivot sits at y 24, and every other part is offset upward from it, since
        // model-space y grows downward. For example, a leg pivots at 24 − 19 = 5 and its 19-tall
        // box spans 5..24, so the feet reach the root line. The body box extends 11 above its
        // pivot at −19, ending at −30, where the head pivot sits.
        PartDefinition huggy = root.addOrReplaceChild(
                "huggy", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0f, 24f, 0f, 0f, 0f, 0f)
        );

        // leg_right
        huggy.addOrReplaceChild(
                "leg_right",
                CubeListBuilder.create()
                        .texOffs(28, 13)
                        .addBox(-1f, 0f, -1f, 2f, 19f, 2f, new CubeDeformation(0f))
                        .texOffs(24, 40)
                        .addBox(-1f, 18f, -3f, 2f, 1f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3f, -19f, 0f, 0f, 0f, 0f)
        );

        // leg_left
        huggy.addOrReplaceChild(
                "leg_left",
                CubeListBuilder.create()
                        .texOffs(28, 13)
                        .addBox(-1f, 0f, -1f, 2f, 19f, 2f, new CubeDeformation(0f))
                        .texOffs(24, 40)
                        .addBox(-1f, 18f, -3f, 2f, 1f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-3f, -19f, 0f, 0f, 0f, 0f)
        );

        // body
        huggy.addOrReplaceChild(
                "body",
                CubeListBuilder.create()
                        .texOffs(0, 7)
                        .addBox(-4f, -11f, -2f, 8f, 11f, 4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -19f, 0f, 0f, 0f, 0f)
        );

        // arm_left
        PartDefinition arm_left = huggy.addOrReplaceChild(
                "arm_left", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-5f, -29f, 0f, 0f, 0f, 0f)
        );
        // The left arm's three cubes are children of an empty shoulder part at y −29, so rotating
        // armLeft swings all of them together. Each cube is tilted 0.1745 rad (about 10°) in roll,
        // and the right arm repeats the cubes mirrored, with negative roll and positive x offsets.
        arm_left.addOrReplaceChild(
                "cube_r1",
                CubeListBuilder.create()
                        .texOffs(24, 43)
                        .addBox(0f, -1f, -1f, 1f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-1.35f, 17.15f, 0f, 0f, 0f, 0.1745f)
        );
        arm_left.addOrReplaceChild(
                "cube_r2",
                CubeListBuilder.create()
                        .texOffs(36, 13)
                        .addBox(-2f, -2f, -1f, 3f, 4f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(-2.25f, 16.75f, 0f, 0f, 0f, 0.1745f)
        );
        // The 16-long cube pivots just below the shoulder at y 1, and the two small cubes near y
        // 17 sit at its lower end.
        arm_left.addOrReplaceChild(
                "cube_r3",
                CubeListBuilder.create()
                        .texOffs(28, 13)
                        .addBox(-1f, -2f, -1f, 2f, 16f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0.5f, 1f, 0f, 0f, 0f, 0.1745f)
        );

        // arm_right
        PartDefinition arm_right = huggy.addOrReplaceChild(
                "arm_right", CubeListBuilder.create(),
                PartPose.offsetAndRotation(4f, -29f, 0f, 0f, 0f, 0f)
        );
        arm_right.addOrReplaceChild(
                "cube_r4",
                CubeListBuilder.create()
                        .texOffs(24, 43)
                        .addBox(0f, -1f, -1f, 1f, 2f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(1.35f, 17.15f, 0f, 0f, 0f, -0.1745f)
        );
        arm_right.addOrReplaceChild(
                "cube_r5",
                CubeListBuilder.create()
                        .texOffs(36, 13)
                        .addBox(-1f, -2f, -1f, 3f, 4f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(3.25f, 16.75f, 0f, 0f, 0f, -0.1745f)
        );
        arm_right.addOrReplaceChild(
                "cube_r6",
                CubeListBuilder.create()
                        .texOffs(28, 13)
                        .addBox(-1f, -2f, -1f, 2f, 16f, 2f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0.5f, 1f, 0f, 0f, 0f, -0.1745f)
        );

        // head
        PartDefinition head = huggy.addOrReplaceChild(
                "head",
                CubeListBuilder.create()
                        .texOffs(24, 34)
                        .addBox(-3f, -2f, -2f, 6f, 2f, 4f, new CubeDeformation(0f))
                        .texOffs(0, 22)
                        .addBox(-5f, -5f, -2f, 10f, 3f, 4f, new CubeDeformation(0f))
                        .texOffs(0, 0)
                        .addBox(-7f, -8f, -2f, 14f, 3f, 4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, -30f, 0f, 0f, 0f, 0f)
        );

        // top's +30 offset cancels head's −30, so while the head is unrotated its pivot coincides
        // with the root's pivot and its y −41 boxes are in root-relative units. Each box has zero
        // size on one axis, forming flat front, back and side panels around a 14 × 4 outline.
        head.addOrReplaceChild(
                "top",
                CubeListBuilder.create()
                        .texOffs(24, 10)
                        .addBox(-7f, -41f, 2f, 14f, 3f, 0f, new CubeDeformation(0f))
                        .texOffs(24, 7)
                        .addBox(-7f, -41f, -2f, 14f, 3f, 0f, new CubeDeformation(0f))
                        .texOffs(36, 26)
                        .addBox(-7f, -41f, -2f, 0f, 3f, 4f, new CubeDeformation(0f))
                        .texOffs(36, 19)
                        .addBox(7f, -41f, -2f, 0f, 3f, 4f, new CubeDeformation(0f)),
                PartPose.offsetAndRotation(0f, 30f, 0f, 0f, 0f, 0f)
        );

        // The texture size is 64 × 64, and every texOffs above must fit inside it.
        return LayerDefinition.create(modelData, 64, 64);
    }

    /**
     * Runs every frame. Parts keep the angles set on the previous frame, so applyBasePose must run
     * first; without it, a leg swing left by MOVE would stay after switching to HIT, which never
     * writes leg angles. Each branch returns, so only one animation applies. When no branch
     * matches, for example IDLE with animTime 0 or a null anim, the base pose is left as is.
     */
    @Override
    public void setupAnim(HuggyRenderState state) {
        applyBasePose();

        // Adding the partial tick makes motion interpolate between ticks. Dividing by 20 ticks per
        // second gives seconds for the keyframe curves.
        float ageTicks = state.age + state.tickDelta;
        float timeSec = ageTicks / 20.0f;

        // sit pose overrides everything else
        if (state.isSitting || state.anim == Huggy.Anim.SIT) {
            // Positive y moves down in model space, so +18 drops the whole figure toward the
            // ground, and legs pitched −90° point forward. This branch wins even while anim is HIT
            // or SCREAM.
            huggy.y = huggyBaseOriginY + 18.0f;

            legRight.xRot = legRightBasePitch + degToRad(-90.0f);
            legLeft.xRot = legLeftBasePitch + degToRad(-90.0f);

            armLeft.xRot = armLeftBasePitch + degToRad(-50.0f);
            // invertYawDeg flips the sign, so the left arm ends at −20° yaw relative to base and
            // the right arm at +20°.
            armLeft.yRot = armLeftBaseYaw + degToRad(invertYawDeg(20.0f));
            armLeft.zRot = armLeftBaseRoll;

            armRight.xRot = armRightBasePitch + degToRad(-50.0f);
            armRight.yRot = armRightBaseYaw + degToRad(invertYawDeg(-20.0f));
            armRight.zRot = armRightBaseRoll;

            return;
        }

        // HIT (one-shot using animTime countdown from 8)
        if (state.anim == Huggy.Anim.HIT && state.animTime > 0) {
            // Elapsed ticks are counted from an 8-tick start. Example: animTime 5 with tickDelta
            // 0.5 gives 3.5 ticks, or 0.175 s. At animTime 1 the time reaches up to 8 ticks (0.4
            // s), which the clamp holds at 0.375 s, the last keyframe.
            float elapsedTicks = (8 - state.animTime) + state.tickDelta;
            float t = clamp(elapsedTicks / 20.0f, 0.0f, HIT_LEN_SEC);
            applyHit(t);
            return;
        }

        // SCREAM (one-shot using animTime countdown from 28)
        if (state.anim == Huggy.Anim.SCREAM && state.animTime > 0) {
            // Same scheme over 28 ticks, which is 1.4 s clamped to 1.375 s. For example, animTime
            // 14 with tickDelta 0 gives 0.7 s.
            float elapsedTicks = (28 - state.animTime) + state.tickDelta;
            float t = clamp(elapsedTicks / 20.0f, 0.0f, SCREAM_LEN_SEC);
            applyScream(t);
            return;
        }

        // MOVE (loop)
        if (state.anim == Huggy.Anim.MOVE) {
            // The phase comes from entity age, not from when MOVE began, so the cycle can start
            // mid-stride. Example: age 30 ticks is 1.5 s, 1.5 % 0.75 = 0, giving phase 0.
            float phase = loopPhase(timeSec, MOVE_LEN_SEC); // 0..1
            applyMove(phase);
            return;
        }

        // IDLE one-shot (animTime countdown from 10)
        if (state.anim == Huggy.Anim.IDLE && state.animTime > 0) {
            float elapsedTicks = (10 - state.animTime) + state.tickDelta;
            // 10 ticks is exactly IDLE_LEN_SEC. As in the other one-shots, an animTime above the
            // start count would give a negative elapsed time, which the clamp holds at 0.
            float t = clamp(elapsedTicks / 20.0f, 0.0f, IDLE_LEN_SEC);
            applyIdleOneShot(t);
        }
    }

    // ---------------------------
    // Animation implementations
    // ---------------------------

    private void applyMove(float phase01) {
        // keyframes: 0, 0.33, 0.66, 1
        float[] t = new float[]{0f, 0.33333334f, 0.6666667f, 1f};

        // huggy rotation (deg)
        float huggyPitchDeg = lerpKeyframes(phase01, t, new float[]{0, 0, 0, 0});
        // Keys sit at thirds of the cycle. Example: phase 0.5 lies between keys 1 and 2 with a =
        // 0.5, giving root yaw 0 and right-leg pitch 15°.
        float huggyYawDeg = lerpKeyframes(phase01, t, new float[]{0, -10, 10, 0});
        float huggyRollDeg = lerpKeyframes(phase01, t, new float[]{0, 3, -3, 0});

        huggy.xRot = huggyBasePitch + degToRad(huggyPitchDeg);
        huggy.yRot = huggyBaseYaw + degToRad(invertYawDeg(huggyYawDeg));
        huggy.zRot = huggyBaseRoll + degToRad(huggyRollDeg);

        // legs
        float legRightPitchDeg = lerpKeyframes(phase01, t, new float[]{0, 30, 0, -30});
        // The legs mirror each other, so at phase 1/3 the right leg is at +30° and the left at
        // −30°; the arms below alternate the same way at ±20°.
        float legLeftPitchDeg = lerpKeyframes(phase01, t, new float[]{0, -30, 0, 30});

        legRight.xRot = legRightBasePitch + degToRad(legRightPitchDeg);
        legLeft.xRot = legLeftBasePitch + degToRad(legLeftPitchDeg);

        // arms
        float armLeftPitchDeg = lerpKeyframes(phase01, t, new float[]{0, 20, 0, -20});
        float armRightPitchDeg = lerpKeyframes(phase01, t, new float[]{0, -20, 0, 20});

        armLeft.xRot = armLeftBasePitch + degToRad(armLeftPitchDeg);
        armRight.xRot = armRightBasePitch + degToRad(armRightPitchDeg);

        // head yaw
        float headYawDeg = lerpKeyframes(phase01, t, new float[]{0, 15, 0, -15});
        head.yRot = headBaseYaw + degToRad(invertYawDeg(headYawDeg));
    }

    /**
     * Root pitch and yaw peak at 0.125 s and return by 0.375 s through lerp3. For example, t
     * 0.0625 gives 15° pitch and −15° yaw, which invertYawDeg turns into +15°. Only the left arm
     * moves: it rolls out to 70° first, then pitches to −110° at 0.25 s while still rolled.
     */
    private void applyHit(float timeSec) {
        // huggy (0..0.375)
        float huggyPitchDeg = lerp3(timeSec, 0.0f, 0.125f, 0.375f, 0, 30, 0);
        float huggyYawDeg = lerp3(timeSec, 0.0f, 0.125f, 0.375f, 0, -30, 0);

        huggy.xRot = huggyBasePitch + degToRad(huggyPitchDeg);
        huggy.yRot = huggyBaseYaw + degToRad(invertYawDeg(huggyYawDeg));

        // arm_left (pitch and roll)
        float armPitchDeg = lerpKeyframes(timeSec, new float[]{0f, 0.125f, 0.25f, 0.375f}, new float[]{0, 0, -110, 0});
        float armRollDeg = lerpKeyframes(timeSec, new float[]{0f, 0.125f, 0.25f, 0.375f}, new float[]{0, 70, 70, 0});

        armLeft.xRot = armLeftBasePitch + degToRad(armPitchDeg);
        armLeft.zRot = armLeftBaseRoll + degToRad(armRollDeg);
    }

    /**
     * After a 0.25 s wind-up, the root yaw swings between −30° and +30° every 0.25 s. The body,
     * arms and head ease into their poses over the first 0.25 s, hold until 1.25 s and release by
     * 1.375 s. Both arms share one pitch curve, while their roll curves are mirrored.
     */
    private void applyScream(float timeSec) {
        float[] kt = new float[]{0.0f, 0.25f, 0.375f, 0.5f, 0.625f, 0.75f, 0.875f, 1.0f, 1.125f, 1.25f, 1.375f};

        // huggy yaw oscillation
        float huggyYaw = lerpKeyframes(timeSec, kt, new float[]{0, -30, 0, 30, 0, -30, 0, 30, 0, -30, 0});
        huggy.yRot = huggyBaseYaw + degToRad(invertYawDeg(huggyYaw));

        // body
        float bodyPitch = lerpKeyframes(timeSec, new float[]{0f, 0.25f, 1.25f, 1.375f}, new float[]{0, -5, -5, 0});
        body.xRot = bodyBasePitch + degToRad(bodyPitch);

        // arms
        float armPitch = lerpKeyframes(timeSec, new float[]{0f, 0.25f, 1.25f, 1.375f}, new float[]{0, -50, -50, 0});
        float armLeftRoll = lerpKeyframes(timeSec, new float[]{0f, 0.25f, 1.25f, 1.375f}, new float[]{0, 40, 40, 0});
        float armRightRoll = lerpKeyframes(timeSec, new float[]{0f, 0.25f, 1.25f, 1.375f}, new float[]{0, -40, -40, 0});

        armLeft.xRot = armLeftBasePitch + degToRad(armPitch);
        armRight.xRot = armRightBasePitch + degToRad(armPitch);

        armLeft.zRot = armLeftBaseRoll + degToRad(armLeftRoll);
        armRight.zRot = armRightBaseRoll + degToRad(armRightRoll);

        // head pitch
        float headPitch = lerpKeyframes(timeSec, new float[]{0f, 0.25f, 1.25f, 1.375f}, new float[]{0, -30, -30, 0});
        head.xRot = headBasePitch + degToRad(headPitch);
    }

    /**
     * The head yaw steps −90° per 0.125 s to −360°, a full turn, so the head ends facing as it
     * started and the reset to base on the next frame shows no jump. Meanwhile the root wobbles
     * ±20°.
     */
    private void applyIdleOneShot(float timeSec) {
        // idle: yaw wobble 0..0.5
        float[] kt = new float[]{0.0f, 0.125f, 0.25f, 0.375f, 0.5f};
        float yawDeg = lerpKeyframes(timeSec, kt, new float[]{0, -20, 0, 20, 0});
        huggy.yRot = huggyBaseYaw + degToRad(invertYawDeg(yawDeg));

        // head yaw
        float headYawDeg = lerpKeyframes(timeSec, kt, new float[]{0, -90, -180, -270, -360});
        head.yRot = headBaseYaw + degToRad(invertYawDeg(headYawDeg));
    }

    /**
     * Restores the root position and every stored rotation. Limb positions are not restored
     * because no branch changes them; a branch that moved a limb would also need that limb's base
     * position captured and reset here.
     */
    private void applyBasePose() {
        huggy.x = huggyBaseOriginX;
        huggy.y = huggyBaseOriginY;
        huggy.z = huggyBaseOriginZ;
        huggy.xRot = huggyBasePitch;
        huggy.yRot = huggyBaseYaw;
        huggy.zRot = huggyBaseRoll;

        legRight.xRot = legRightBasePitch;
        legRight.yRot = legRightBaseYaw;
        legRight.zRot = legRightBaseRoll;

        legLeft.xRot = legLeftBasePitch;
        legLeft.yRot = legLeftBaseYaw;
        legLeft.zRot = legLeftBaseRoll;

        body.xRot = bodyBasePitch;
        body.yRot = bodyBaseYaw;
        body.zRot = bodyBaseRoll;

        armLeft.xRot = armLeftBasePitch;
        armLeft.yRot = armLeftBaseYaw;
        armLeft.zRot = armLeftBaseRoll;

        armRight.xRot = armRightBasePitch;
        armRight.yRot = armRightBaseYaw;
        armRight.zRot = armRightBaseRoll;

        head.xRot = headBasePitch;
        head.yRot = headBaseYaw;
        head.zRot = headBaseRoll;
    }

    // ---------------------------
    // Helpers
    // ---------------------------

    private static float degToRad(float deg) {
        // Example: 90° gives about 1.5708 rad.
        return deg * ((float) Math.PI / 180.0f);
    }

    /**
     * Every yaw keyframe passes through here, so a keyframe of +15° becomes a yRot of −15°
     * relative to base. Pitch and roll keyframes are not negated.
     */
    private static float invertYawDeg(float deg) {
        return -deg;
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative time gives a negative remainder, and
     * adding the length maps it into [0, length). Example: −0.25 % 0.75 = −0.25, which becomes 0.5
     * and then phase 0.667.
     */
    private static float loopPhase(float timeSec, float lengthSec) {
        float t = timeSec % lengthSec;
        if (t < 0f) t += lengthSec;
        return t / lengthSec;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Expects ascending key times. Mismatched or empty arrays yield 0, and times before the first
     * key or after the last hold the end values. Otherwise a linear search finds the first segment
     * containing t and interpolates across it, and a zero-length segment returns its start value.
     * Example: t 0.125 on keys {0, 0.25} with values {0, −50} gives a = 0.5 and −25.
     */
    private static float lerpKeyframes(float t, float[] keyTimes, float[] values) {
        if (keyTimes.length != values.length || keyTimes.length == 0) return 0f;

        if (t <= keyTimes[0]) return values[0];
        int last = keyTimes.length - 1;
        if (t >= keyTimes[last]) return values[last];

        for (int i = 0; i < last; i++) {
            float t0 = keyTimes[i];
            float t1 = keyTimes[i + 1];
            if (t >= t0 && t <= t1) {
                float a = (t1 - t0) <= 0f ? 0f : (t - t0) / (t1 - t0);
                return lerp(values[i], values[i + 1], a);
            }
        }
        // Reached only when no segment matched, for example with a NaN time, since every
        // comparison with NaN is false.
        return values[last];
    }

    /**
     * Two-segment form of lerpKeyframes with the peak at t1; an exact t == t1 takes the first
     * segment and returns v1.
     */
    private static float lerp3(float t, float t0, float t1, float t2, float v0, float v1, float v2) {
        if (t <= t0) return v0;
        if (t >= t2) return v2;
        if (t <= t1) {
            float a = (t1 - t0) <= 0f ? 0f : (t - t0) / (t1 - t0);
            return lerp(v0, v1, a);
        }
        float a = (t2 - t1) <= 0f ? 0f : (t - t1) / (t2 - t1);
        return lerp(v1, v2, a);
    }
}
