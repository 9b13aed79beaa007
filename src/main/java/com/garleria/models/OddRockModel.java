/*
 * Defines the odd rock's mesh and drives its pose from the render state. getTexturedModelData lays
 * out a part tree on a 256 by 256 texture: an empty root, a body under it, and a jaw, two arms and
 * two legs under the body. The constructor bakes the four OddRockAnimation clips against that tree
 * once. setupAnim runs each frame, resets every part, then applies the single clip named by
 * renderState.anim. Looping clips are timed from entity age and one-shot clips from the animTime
 * counter.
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

public final class OddRockModel extends EntityModel<OddRockRenderState> {
    /**
     * Identifies this model's layer, and the constructor expects a ModelPart built from
     * getTexturedModelData because it looks up the child named root.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "odd_rock"), "main");

    /**
     * The top of the animated tree, kept so that setupAnim can reset every descendant.
     */
    private final ModelPart root;
    /**
     * Each clip is baked once here against this model's parts and then reused every frame.
     */
    private final KeyframeAnimation idle;
    private final KeyframeAnimation run;
    private final KeyframeAnimation headbutt;
    private final KeyframeAnimation ultimate;

    public OddRockModel(final ModelPart modelRoot) {
        super(modelRoot);
        // getChild fails if the supplied tree has no part named root.
        this.root = modelRoot.getChild("root");
        this.idle = OddRockAnimation.IDLE.bake(modelRoot);
        this.run = OddRockAnimation.RUN.bake(modelRoot);
        this.headbutt = OddRockAnimation.HEADBUTT.bake(modelRoot);
        this.ultimate = OddRockAnimation.ULTIMATE.bake(modelRoot);
    }

    /**
     * texOffs values are pixel coordinates into the 256 by 256 texture passed to
     * LayerDefinition.create at the end.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition modelRoot = modelData.getRoot();

        // In model space y grows downward and 24 is the entity's feet, so this offset puts root's
        // pivot on the ground.
        PartDefinition root = modelRoot.addOrReplaceChild("root",
                CubeListBuilder.create(),
                PartPose.offset(0.0f, 24.0f, 0.0f));

        // The body pivots 14 above root, at model y 10, and rotations in the clips turn it about
        // that point. Its boxes are placed relative to the pivot and span x -13 to 11 and y -21 to
        // 7.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(145, 63).addBox(6.0f, -1.0f, -7.0f, 5.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(33, 63).addBox(0.0f, -1.0f, -7.0f, 6.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(1, 45).addBox(6.0f, -1.0f, 0.0f, 5.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(133, 26).addBox(0.0f, -1.0f, 0.0f, 6.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(171, 63).addBox(6.0f, -9.0f, -7.0f, 5.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(61, 63).addBox(0.0f, -9.0f, -7.0f, 6.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(29, 45).addBox(6.0f, -9.0f, 0.0f, 5.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(163, 26).addBox(0.0f, -9.0f, 0.0f, 6.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(197, 63).addBox(-5.0f, -1.0f, -7.0f, 5.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(89, 63).addBox(-11.0f, -1.0f, -7.0f, 6.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(57, 45).addBox(-5.0f, -1.0f, 0.0f, 5.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(193, 26).addBox(-11.0f, -1.0f, 0.0f, 6.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(223, 63).addBox(-5.0f, -9.0f, -7.0f, 5.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(117, 63).addBox(-11.0f, -9.0f, -7.0f, 6.0f, 8.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(85, 45).addBox(-5.0f, -9.0f, 0.0f, 5.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(223, 26).addBox(-11.0f, -9.0f, 0.0f, 6.0f, 8.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(185, 1).addBox(0.0f, -17.0f, -6.0f, 9.0f, 11.0f, 6.0f, new CubeDeformation(0.0f))
                        .texOffs(217, 1).addBox(0.0f, -17.0f, 0.0f, 9.0f, 11.0f, 6.0f, new CubeDeformation(0.0f))
                        .texOffs(1, 26).addBox(-9.0f, -17.0f, -6.0f, 9.0f, 11.0f, 6.0f, new CubeDeformation(0.0f))
                        .texOffs(33, 26).addBox(-9.0f, -17.0f, 0.0f, 9.0f, 11.0f, 6.0f, new CubeDeformation(0.0f))
                        .texOffs(221, 45).addBox(0.0f, -21.0f, -3.0f, 7.0f, 7.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(1, 63).addBox(-7.0f, -21.0f, -3.0f, 7.0f, 7.0f, 8.0f, new CubeDeformation(0.0f))
                        .texOffs(1, 1).addBox(-13.0f, -8.9f, -4.0f, 4.0f, 13.0f, 10.0f, new CubeDeformation(0.0f))
                        .texOffs(61, 1).addBox(0.0f, -13.0f, 7.0f, 8.0f, 14.0f, 5.0f, new CubeDeformation(0.0f))
                        .texOffs(89, 1).addBox(-8.0f, -13.0f, 7.0f, 8.0f, 14.0f, 5.0f, new CubeDeformation(0.0f))
                        .texOffs(117, 80).addBox(0.0f, -11.0f, -10.1f, 8.0f, 11.0f, 3.0f, new CubeDeformation(0.0f))
                        .texOffs(141, 80).addBox(-8.0f, -11.0f, -10.1f, 8.0f, 11.0f, 3.0f, new CubeDeformation(0.0f))
                        .texOffs(53, 96).addBox(0.0f, -14.0f, -10.0f, 10.0f, 5.0f, 4.0f, new CubeDeformation(0.0f))
                        .texOffs(83, 96).addBox(-9.9f, -13.9f, -10.0f, 10.0f, 5.0f, 4.0f, new CubeDeformation(0.0f))
                        .texOffs(113, 96).addBox(2.0f, -16.0f, -11.0f, 5.0f, 5.0f, 4.0f, new CubeDeformation(0.0f))
                        .texOffs(71, 108).addBox(4.0f, -16.0f, -12.0f, 2.0f, 2.0f, 2.0f, new CubeDeformation(0.0f))
                        .texOffs(165, 80).addBox(-10.0f, -16.0f, -12.0f, 7.0f, 7.0f, 5.0f, new CubeDeformation(0.0f))
                        .texOffs(239, 96).addBox(-9.0f, -16.0f, -13.0f, 3.0f, 3.0f, 2.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, -14.0f, 0.0f));

        // The jaw pivot sits 3 up and 8 toward -z from the body pivot, so jaw pitch keys swing the
        // boxes that hang below that line.
        body.addOrReplaceChild("jaw",
                CubeListBuilder.create()
                        .texOffs(1, 80).addBox(0.0f, 0.0f, -3.0f, 9.0f, 9.0f, 5.0f, new CubeDeformation(0.0f))
                        .texOffs(31, 80).addBox(-9.0f, 0.0f, -3.0f, 9.0f, 9.0f, 5.0f, new CubeDeformation(0.0f))
                        .texOffs(205, 96).addBox(-7.0f, -0.1f, -4.0f, 14.0f, 3.0f, 2.0f, new CubeDeformation(0.0f))
                        // teeth
                        .texOffs(177, 96).addBox(3.0f, -1.0f, -5.0f, 3.0f, 3.0f, 3.0f, new CubeDeformation(0.0f))
                        .texOffs(191, 96).addBox(-6.0f, -1.0f, -5.0f, 3.0f, 3.0f, 3.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, -3.0f, -8.0f));

        // The arms carry no cubes. They are mirrored pivots at x ±10 with opposite z tilts of
        // 0.1396 radians, and no clip in OddRockAnimation targets them.
        body.addOrReplaceChild("arm_left",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(10.0f, -1.0f, -1.0f, 0.0f, 0.0f, -0.1396f));

        body.addOrReplaceChild("arm_right",
                CubeListBuilder.create(),
                PartPose.offsetAndRotation(-10.0f, -1.0f, -1.0f, 0.0f, 0.0f, 0.1396f));

        // Each leg pivots 7 below the body pivot, and its lowest boxes end 7 below that. The soles
        // therefore reach model y 10 + 7 + 7 = 24, the ground line set by root.
        body.addOrReplaceChild("leg_left",
                CubeListBuilder.create()
                        .texOffs(61, 80).addBox(-4.0f, -2.0f, -2.9f, 6.0f, 7.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(1, 96).addBox(-3.0f, 3.0f, -9.0f, 6.0f, 4.0f, 6.0f, new CubeDeformation(0.0f))
                        .texOffs(191, 80).addBox(-3.0f, 3.0f, -3.0f, 6.0f, 4.0f, 7.0f, new CubeDeformation(0.0f)),
                PartPose.offset(6.0f, 7.0f, 3.0f));

        // Mirror of leg_left. The thigh box is shifted 2 along x, so its span of -8 to -2 matches
        // the left thigh's 2 to 8.
        body.addOrReplaceChild("leg_right",
                CubeListBuilder.create()
                        .texOffs(89, 80).addBox(-2.0f, -2.0f, -2.9f, 6.0f, 7.0f, 7.0f, new CubeDeformation(0.0f))
                        .texOffs(27, 96).addBox(-3.0f, 3.0f, -9.0f, 6.0f, 4.0f, 6.0f, new CubeDeformation(0.0f))
                        .texOffs(219, 80).addBox(-3.0f, 3.0f, -3.0f, 6.0f, 4.0f, 7.0f, new CubeDeformation(0.0f)),
                PartPose.offset(-6.0f, 7.0f, 3.0f));

        return LayerDefinition.create(modelData, 256, 256);
    }

    @Override
    public void setupAnim(final OddRockRenderState renderState) {
        super.setupAnim(renderState);
        // Animations add offsets to the current pose, so without this reset each frame's offsets
        // would pile onto the last ones.
        this.root.getAllParts().forEach(ModelPart::resetPose);

        // Ticks to milliseconds: looping clips follow entity age, one-shot clips follow the action timer
        final long loopTime = (long) ((renderState.age + renderState.tickDelta) * 50.0f);
        // One-shot clips read animTime instead of age, so their position follows that counter. For
        // example, animTime 12 with tickDelta 0.25 gives 612 ms, just past HEADBUTT's key at 0.61
        // s.
        final long actionTime = (long) ((renderState.animTime + renderState.tickDelta) * 50.0f);

        // Each case applies one clip at full weight 1.0, and any other anim value leaves the reset
        // rest pose.
        switch (renderState.anim) {
            case IDLE -> this.idle.apply(loopTime, 1.0f);
            case RUN -> this.run.apply(loopTime, 1.0f);
            case HEADBUTT -> this.headbutt.apply(actionTime, 1.0f);
            case ULTIMATE -> this.ultimate.apply(actionTime, 1.0f);
            default -> {
            }
        }
    }
}
