/*
 * Defines and animates a small winged entity model. getTexturedModelData builds a body of stacked
 * boxes plus two flat wings hung on a wings pivot, and the constructor looks those parts up and
 * records their baked poses. setupAnim first restores all four parts to the recorded poses. It
 * then either tilts and shifts the body for sitting, or swings the wings in opposite yaw along a
 * looping keyframe curve driven by age and tickDelta. The reset step matters because ModelPart
 * fields keep their values from one frame to the next.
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

public class TraubinaModel extends EntityModel<TraubinaRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "traubina"), "main");
    /**
     * Length of one wing beat, which is about six beats per second.
     */
    private static final float FLAP_LENGTH_SECONDS = 0.1667f;

    private final ModelPart traubina;
    private final ModelPart wings;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final Pose traubinaPose;
    private final Pose wingsPose;
    private final Pose rightWingPose;
    private final Pose leftWingPose;

    public TraubinaModel(ModelPart root) {
        super(root);
        this.traubina = root.getChild("traubina");
        this.wings = traubina.getChild("wings");
        this.rightWing = wings.getChild("r");
        this.leftWing = wings.getChild("l");
        // Captured right after baking, so these hold the layer's default offsets and rotations as
        // the rest pose.
        this.traubinaPose = Pose.of(traubina);
        this.wingsPose = Pose.of(wings);
        this.rightWingPose = Pose.of(rightWing);
        this.leftWingPose = Pose.of(leftWing);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body boxes centre on x 0 once the offset is added (-11..-5 plus 8 gives -3..3).
        PartDefinition traubina = root.addOrReplaceChild("traubina", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-11.0f, -6.0f, 9.0f, 6.0f, 6.0f, 3.0f, new CubeDeformation(0.0f))
                .texOffs(0, 9).addBox(-10.5f, -5.5f, 8.0f, 5.0f, 5.0f, 1.0f, new CubeDeformation(0.0f))
                .texOffs(12, 9).addBox(-10.5f, -5.5f, 12.0f, 5.0f, 5.0f, 1.0f, new CubeDeformation(0.0f))
                .texOffs(0, 15).addBox(-10.0f, -5.0f, 7.0f, 4.0f, 4.0f, 1.0f, new CubeDeformation(0.0f))
                .texOffs(10, 15).addBox(-9.5f, -4.5f, 6.0f, 3.0f, 3.0f, 1.0f, new CubeDeformation(0.0f))
                .texOffs(18, 15).addBox(-8.75f, -4.0f, 5.0f, 1.75f, 2.0f, 1.0f, new CubeDeformation(0.0f)),
                PartPose.offset(8.0f, 23.0f, -10.0f));

        // The pivot at x -8 inside the body lands at x 0, on the body's centre line.
        PartDefinition wings = traubina.addOrReplaceChild("wings", CubeListBuilder.create(),
                PartPose.offset(-8.0f, -3.0f, 11.0f));
        // The wing boxes have zero depth, so each one is a flat plane. The right wing extends
        // toward negative x from its pivot and the left wing toward positive x.
        wings.addOrReplaceChild("r", CubeListBuilder.create()
                        .texOffs(18, 4).addBox(-3.0f, -2.0f, -0.5f, 3.0f, 4.0f, 0.0f, new CubeDeformation(0.0f)),
                PartPose.offset(-3.0f, 0.0f, 0.0f));
        wings.addOrReplaceChild("l", CubeListBuilder.create()
                        .texOffs(18, 0).addBox(0.0f, -2.0f, -0.5f, 3.0f, 4.0f, 0.0f, new CubeDeformation(0.0f)),
                PartPose.offset(3.0f, 0.0f, 0.0f));

        // The texture size is 32 by 32.
        return LayerDefinition.create(mesh, 32, 32);
    }

    @Override
    public void setupAnim(TraubinaRenderState state) {
        // The reset undoes the sitting or flapping changes made in the previous frame.
        traubinaPose.apply(traubina);
        wingsPose.apply(wings);
        rightWingPose.apply(rightWing);
        leftWingPose.apply(leftWing);

        // Sitting turns the body -90 degrees about x and shifts it by -12 in y and +6.5 in z. The
        // wings stay in their rest pose.
        if (state.isSitting) {
            traubina.xRot = traubinaPose.xRot + deg(-90.0f);
            traubina.x = traubinaPose.x;
            traubina.y = traubinaPose.y - 12.0f;
            traubina.z = traubinaPose.z + 6.5f;
            return;
        }

        // Converts ticks to seconds at 20 ticks per second, so age 10 with tickDelta 0 gives 0.5
        // s.
        float timeSeconds = (state.age + state.tickDelta) / 20.0f;
        // Phase within the current beat. For example, 0.5 s / 0.1667 = 2.9994, and fract gives
        // 0.9994.
        float time = fract(timeSeconds / FLAP_LENGTH_SECONDS);
        // Triangle wave: 0 at the start, +45 degrees at a quarter beat, 0 at half, and -45 at
        // three quarters. Phase 0.125 gives 22.5.
        float wingYaw = sampleLinear(time, new float[]{0.0f, 0.25f, 0.5f, 0.75f, 1.0f},
                new float[]{0.0f, 45.0f, 0.0f, -45.0f, 0.0f});
        rightWing.yRot = rightWingPose.yRot + deg(wingYaw);
        // The opposite sign makes the two wings move as mirror images.
        leftWing.yRot = leftWingPose.yRot - deg(wingYaw);
    }

    private static float deg(float degrees) {
        return degrees * ((float) Math.PI / 180.0f);
    }

    private static float fract(float value) {
        // Returns the fractional part, counted up from the floor. For example, -0.25 gives 0.75.
        return value - (float) Math.floor(value);
    }

    /**
     * Piecewise-linear lookup. times must be ascending and the same length as values. Input before
     * the first key or after the last returns the end value.
     */
    private static float sampleLinear(float t, float[] times, float[] values) {
        if (t <= times[0]) {
            return values[0];
        }
        int last = times.length - 1;
        if (t >= times[last]) {
            return values[last];
        }
        for (int i = 0; i < last; i++) {
            float t0 = times[i];
            float t1 = times[i + 1];
            if (t >= t0 && t <= t1) {
                // For example, t 0.125 between keys 0 and 0.25 gives alpha 0.5.
                float alpha = (t - t0) / (t1 - t0);
                return values[i] + (values[i + 1] - values[i]) * alpha;
            }
        }
        return values[last];
    }

    /**
     * Snapshot of a part's offset and rotation, used to restore the rest pose each frame.
     */
    private record Pose(float x, float y, float z, float xRot, float yRot, float zRot) {
        static Pose of(ModelPart part) {
            return new Pose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot);
        }

        void apply(ModelPart part) {
            part.x = x;
            part.y = y;
            part.z = z;
            part.xRot = xRot;
            part.yRot = yRot;
            part.zRot = zRot;
        }
    }
}
