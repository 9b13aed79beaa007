/*
 * Builds and animates the Floaty mesh: a hull, a swaying mast, a face carrying two nose parts, a
 * spinning drive and an empty deco pivot, all textured at 64x64. The constructor records each
 * part's baked pose. setupAnim restores those poses and lifts the root parts. It then layers on
 * either a looping move animation timed by age plus tickDelta or an attack one-shot timed by
 * animTime; any other animation value leaves the lifted rest pose.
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

public class FloatyModel extends EntityModel<FloatyRenderState> {

    /**
     * The renderer bakes its ModelPart tree from this layer key.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "floaty_converted"), "main");

    private final ModelPart hull;
    private final ModelPart mast;
    private final ModelPart face;
    private final ModelPart nose;
    private final ModelPart nose2;
    private final ModelPart drive;
    private final ModelPart deco;

    /**
     * Rest poses captured from the baked parts; setupAnim restores them every frame so animated
     * offsets never build up.
     */
    private final Pose hullPose;
    private final Pose mastPose;
    private final Pose facePose;
    private final Pose nosePose;
    private final Pose nose2Pose;
    private final Pose drivePose;
    private final Pose decoPose;

    /**
     * Model units subtracted from each root part's y. Model y grows downward, so this lifts the
     * body by 4/16 of a block.
     */
    private static final float FLOATY_UP_Y = 4.0f;

    /**
     * Snapshot of one part's position and rotation, taken once and reapplied to reset the part.
     */
    private static final class Pose {
        final float ox, oy, oz;
        final float pitch, yaw, roll;

        Pose(float ox, float oy, float oz, float pitch, float yaw, float roll) {
            this.ox = ox; this.oy = oy; this.oz = oz;
            this.pitch = pitch; this.yaw = yaw; this.roll = roll;
        }

        static Pose of(ModelPart p) {
            return new Pose(p.x, p.y, p.z, p.xRot, p.yRot, p.zRot);
        }

        void apply(ModelPart p) {
            p.x = ox; p.y = oy; p.z = oz;
            p.xRot = pitch; p.yRot = yaw; p.zRot = roll;
        }
    }

    public FloatyModel(ModelPart root) {
        super(root);

        this.hull = root.getChild("hull");
        this.mast = root.getChild("mast");
        this.face = root.getChild("face");
        // nose and nose2 are children of face, so they follow it and their offsets are relative to
        // it.
        this.nose = face.getChild("nose");
        this.nose2 = face.getChild("nose2");
        this.drive = root.getChild("drive");
        this.deco = root.getChild("deco");

        this.hullPose = Pose.of(hull);
        this.mastPose = Pose.of(mast);
        this.facePose = Pose.of(face);
        this.nosePose = Pose.of(nose);
        this.nose2Pose = Pose.of(nose2);
        this.drivePose = Pose.of(drive);
        this.decoPose = Pose.of(deco);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition root = modelData.getRoot();

        root.addOrReplaceChild("hull", CubeListBuilder.create()
                .texOffs(27, 32).addBox(-1.0f, 10.0f, -5.0f, 2.0f, 1.0f, 9.0f, new CubeDeformation(0.0f))
                .texOffs(0, 32).addBox(-2.0f, 9.0f, -6.0f, 4.0f, 1.0f, 11.0f, new CubeDeformation(0.0f))
                .texOffs(0, 19).addBox(-3.0f, 8.0f, -7.0f, 6.0f, 1.0f, 13.0f, new CubeDeformation(0.0f))
                .texOffs(0, 0).addBox(-4.0f, 4.0f, -8.0f, 8.0f, 4.0f, 15.0f, new CubeDeformation(0.0f)),
                PartPose.offsetAndRotation(0.0f, 17.0f, 1.0f, 0.0f, 0.0f, 0.0f));

        root.addOrReplaceChild("mast", CubeListBuilder.create()
                .texOffs(38, 19).addBox(-5.0f, 0.0f, -0.5f, 10.0f, 2.0f, 0.0f, new CubeDeformation(0.0f))
                .texOffs(38, 21).addBox(-4.0f, -2.0f, -0.5f, 8.0f, 2.0f, 0.0f, new CubeDeformation(0.0f))
                .texOffs(40, 42).addBox(-2.0f, -6.0f, -0.5f, 4.0f, 2.0f, 0.0f, new CubeDeformation(0.0f))
                .texOffs(38, 26).addBox(-3.0f, -4.0f, -0.5f, 6.0f, 2.0f, 0.0f, new CubeDeformation(0.0f))
                .texOffs(28, 42).addBox(-1.0f, -8.0f, -1.0f, 2.0f, 12.0f, 1.0f, new CubeDeformation(0.0f)),
                PartPose.offsetAndRotation(0.0f, 17.0f, 1.0f, 0.0f, 0.0f, 0.0f));

        PartDefinition face = root.addOrReplaceChild("face", CubeListBuilder.create()
                .texOffs(38, 28).addBox(-1.0f, -6.0f, -9.0f, 2.0f, 2.0f, 2.0f, new CubeDeformation(0.0f))
                .texOffs(0, 44).addBox(-0.75f, -5.75f, -11.0f, 1.5f, 1.5f, 2.0f, new CubeDeformation(0.0f)),
                PartPose.offsetAndRotation(0.0f, 28.0f, 0.0f, 0.0f, 0.0f, 0.0f));

        face.addOrReplaceChild("nose", CubeListBuilder.create()
                .texOffs(6, 44).addBox(-0.5f, -0.5f, 0.0f, 1.0f, 1.0f, 2.0f, new CubeDeformation(0.0f)),
                PartPose.offsetAndRotation(0.0f, -5.0f, -11.0f, 0.0f, 0.0f, 0.0f));

        face.addOrReplaceChild("nose2", CubeListBuilder.create()
                .texOffs(15, 51).addBox(-0.25f, -0.25f, 0.0f, 0.5f, 0.5f, 2.0f, new CubeDeformation(0.0f)),
                PartPose.offsetAndRotation(0.0f, -5.0f, -11.0f, 0.0f, 0.0f, 0.0f));

        root.addOrReplaceChild("drive", CubeListBuilder.create()
                .texOffs(34, 42).addBox(-1.0f, -3.0f, -0.5f, 2.0f, 6.0f, 1.0f, new CubeDeformation(0.0f))
                .texOffs(38, 23).addBox(-3.0f, -1.0f, -0.5f, 6.0f, 2.0f, 1.0f, new CubeDeformation(0.0f))
                .texOffs(40, 44).addBox(-1.0f, -1.0f, -1.5f, 2.0f, 2.0f, 1.0f, new CubeDeformation(0.0f)),
                PartPose.offsetAndRotation(0.0f, 23.0f, 9.5f, 0.0f, 0.0f, 0.0f));

        // deco has no cubes; it only supplies a pivot at the same offset as drive.
        root.addOrReplaceChild("deco", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0f, 23.0f, 9.5f, 0.0f, 0.0f, 0.0f));

        return LayerDefinition.create(modelData, 64, 64);
    }

    @Override
    public void setupAnim(FloatyRenderState state) {
        // The reset comes before the null check, so a null state still yields the lifted rest
        // pose.
        applyBasePoseAndLift();

        if (state == null) return;

        switch (state.anim) {
            case MOVE -> applyMoveLoop(state);
            case ATTACK -> applyAttackOneShot(state);
            default -> { }
        }
    }

    private void applyMoveLoop(FloatyRenderState state) {
        // One loop lasts 80 ticks, which is four seconds at 20 ticks per second.
        final float totalTicks = 80.0f;

        float elapsed = state.age + state.tickDelta;
        // Wraps elapsed time into [0,1). For example, age 100 with tickDelta 0 gives 100/80 =
        // 1.25, so t = 0.25.
        float t = (elapsed / totalTicks);
        t = t - (float) Math.floor(t);

        // The mast sways up to 25 degrees each way once per loop; at t = 0.25 the sine is 1,
        // giving +25 degrees.
        mast.yRot = mastPose.yaw + (float) Math.sin(t * (float)(Math.PI * 2.0)) * deg(25.0f);
        // 1440 degrees is four full turns per loop, so when t wraps to 0 the drive's angle matches
        // and the spin stays seamless.
        drive.zRot = drivePose.roll + (t * deg(1440.0f));
    }

    private void applyAttackOneShot(FloatyRenderState state) {

        // p runs from 0 at animTime 80 to 1 at animTime 0, so the one-shot advances as animTime
        // falls.
        float p = progress(state.animTime, 80);

        // Uses the same sway and spin as the move loop, driven by p instead of age.
        mast.yRot = mastPose.yaw + (float) Math.sin(p * (float)(Math.PI * 2.0)) * deg(25.0f);
        drive.zRot = drivePose.roll + (p * deg(1440.0f));

        // The nose thrust covers p from 0.10 to 0.50. For example, p = 0.30 gives t = 0.5, the
        // peak of the pulse.
        float t = clamp01((p - 0.10f) / 0.40f);
        float forward = triPulse(t);

        // At full pulse, nose moves 2 units and nose2 moves 4 units along -z, the direction the
        // face's boxes extend.
        nose.z = nosePose.oz - (2.0f * forward);
        nose2.z = nose2Pose.oz - (4.0f * forward);
    }

    private void applyBasePoseAndLift() {
        hullPose.apply(hull);
        mastPose.apply(mast);
        facePose.apply(face);
        nosePose.apply(nose);
        nose2Pose.apply(nose2);
        drivePose.apply(drive);
        decoPose.apply(deco);

        // nose and nose2 are not lifted here because they ride on the lifted face.
        hull.y  -= FLOATY_UP_Y;
        mast.y  -= FLOATY_UP_Y;
        face.y  -= FLOATY_UP_Y;
        drive.y -= FLOATY_UP_Y;
        deco.y  -= FLOATY_UP_Y;
    }

    private static float progress(int animTime, int total) {
        // A non-positive length counts as finished rather than dividing by zero.
        if (total <= 0) return 1.0f;
        float t = 1.0f - ((float) animTime / (float) total);
        if (t < 0.0f) return 0.0f;
        if (t > 1.0f) return 1.0f;
        return t;
    }

    private static float triPulse(float t) {
        // Linear rise and fall: 0 at t = 0, 1 at t = 0.5, and back to 0 at t = 1.
        return (t < 0.5f) ? (t * 2.0f) : ((1.0f - t) * 2.0f);
    }

    private static float clamp01(float v) {
        if (v < 0.0f) return 0.0f;
        if (v > 1.0f) return 1.0f;
        return v;
    }

    /**
     * Converts degrees to radians, the unit that ModelPart rotations use.
     */
    private static float deg(float degrees) {
        return degrees * (float)(Math.PI / 180.0);
    }
}
