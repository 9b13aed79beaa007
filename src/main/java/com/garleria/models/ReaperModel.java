/*
 * Animates the Reaper mob's model. getTexturedModelData builds the part tree under a 32x32
 * texture: a root "reaper" part with a head holding four jaw groups, and a body whose "swim"
 * segment carries a "p2" tail segment. The constructor looks up the eight animated parts and
 * records each one's baked position and rotation. Every setupAnim first restores those recorded
 * poses, then adds offsets for sitting, swimming or attacking on top. Because all pose helpers add
 * with += rather than assign, the restore step is what keeps the offsets from piling up from frame
 * to frame.
 */
package com.garleria.models;

import com.garleria.entities.Reaper;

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

public class ReaperModel extends EntityModel<ReaperRenderState> {
    /**
     * This layer location must match the one the renderer bakes (ReaperRenderer uses
     * ReaperModel.LAYER) and the one this LayerDefinition is registered under.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "reaper_converted"), "main");

    /**
     * These are the parts that setupAnim moves. The body is looked up only to reach swim and p2,
     * and it is never moved itself.
     */
    private final ModelPart reaper, head, topLeft, topRight, bottomLeft, bottomRight, body, swim, p2;
    /**
     * Each Pose holds the rest position and rotation of the part with the matching name.
     */
    private final Pose reaperPose, headPose, topLeftPose, topRightPose, bottomLeftPose, bottomRightPose, swimPose, p2Pose;

    public ReaperModel(ModelPart root) { super(root);
        reaper = root.getChild("reaper"); head = reaper.getChild("head");
        topLeft = head.getChild("top_left"); topRight = head.getChild("top_right");
        bottomLeft = head.getChild("bottom_left"); bottomRight = head.getChild("bottom_right");
        body = reaper.getChild("body"); swim = body.getChild("swim"); p2 = swim.getChild("p2");
        reaperPose = Pose.of(reaper); headPose = Pose.of(head); topLeftPose = Pose.of(topLeft); topRightPose = Pose.of(topRight);
        // Poses are captured here, straight from the freshly baked parts, so they hold the
        // unanimated layout that resetReaperPose returns to.
        bottomLeftPose = Pose.of(bottomLeft); bottomRightPose = Pose.of(bottomRight); swimPose = Pose.of(swim); p2Pose = Pose.of(p2); }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition(); PartDefinition root = modelData.getRoot();
        // The "reaper" root carries no cubes and acts as a pivot, sitting 21 units down, so the
        // swim bob can move and tilt the whole model at once.
        PartDefinition reaper = root.addOrReplaceChild("reaper", CubeListBuilder.create(), PartPose.offset(0.0F, 21.0F, 0.0F));
        PartDefinition head = reaper.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, -6.0F));
        head.addOrReplaceChild("upright_head_sail_r1", CubeListBuilder.create().texOffs(0, 0).addBox(-0.475F, -1.1F, -0.375F, 0.95F, 1.1F, 0.775F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, -0.95F, -0.8F, 0.3927F, 0.0F, 0.0F));
        head.addOrReplaceChild("head_up_r1", CubeListBuilder.create().texOffs(4, 0).addBox(-1.2F, -1.25F, -0.8F, 2.4F, 1.475F, 1.45F, new CubeDeformation(0.0F)).texOffs(13, 0).addBox(-1.2F, 0.5F, -0.8F, 2.4F, 0.475F, 1.45F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, -0.25F, 0.4363F, 0.0F, 0.0F));
        // The four jaw groups are empty pivots whose children hold the cubes. applyAttackPose
        // swings and shifts these pivots, mirrored left against right, and the top pair sits one
        // unit above the bottom pair.
        PartDefinition top_left = head.addOrReplaceChild("top_left", CubeListBuilder.create(), PartPose.offset(0.0F, -1.0F, -2.0F));
        top_left.addOrReplaceChild("cube_r1", CubeListBuilder.create().texOffs(1, 12).addBox(-1.5F, -0.25F, 1.0F, 0.5F, 0.25F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.75F, 0.0F, 0.0F, 0.0F, -1.2217F, 0.0F));
        top_left.addOrReplaceChild("cube_r2", CubeListBuilder.create().texOffs(0, 11).addBox(-1.5F, -0.25F, 0.0F, 0.5F, 0.25F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.75F, 0.0F, 0.0F, 0.0F, -0.5236F, 0.0F));
        top_left.addOrReplaceChild("cube_r3", CubeListBuilder.create().texOffs(21, 0).addBox(-2.0F, -0.5F, 1.0F, 4.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 0.5F, 1.0F, 0.0F, -0.5236F, 0.1745F));
        PartDefinition top_right = head.addOrReplaceChild("top_right", CubeListBuilder.create(), PartPose.offset(0.0F, -1.0F, -2.0F));
        top_right.addOrReplaceChild("cube_r4", CubeListBuilder.create().texOffs(1, 12).addBox(-1.5F, -0.25F, 1.0F, 0.5F, 0.25F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(1.75F, 0.0F, -2.1F, 0.0F, 1.2217F, 0.0F));
        top_right.addOrReplaceChild("cube_r5", CubeListBuilder.create().texOffs(0, 11).addBox(-1.5F, -0.25F, 0.0F, 0.5F, 0.25F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, 0.0F, -1.0F, 0.0F, 0.5236F, 0.0F));
        top_right.addOrReplaceChild("cube_r6", CubeListBuilder.create().texOffs(21, 0).addBox(-2.0F, -0.5F, 1.0F, 4.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 0.5F, 1.0F, 0.0F, 0.5236F, -0.1745F));
        PartDefinition bottom_left = head.addOrReplaceChild("bottom_left", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, -2.0F));
        bottom_left.addOrReplaceChild("cube_r7", CubeListBuilder.create().texOffs(1, 12).addBox(-1.5F, -0.25F, 1.0F, 0.5F, 0.25F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-0.75F, 0.75F, 0.0F, 0.0F, -1.2217F, 0.0F));
        bottom_left.addOrReplaceChild("cube_r8", CubeListBuilder.create().texOffs(0, 11).addBox(-1.5F, -0.25F, 0.0F, 0.5F, 0.25F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.75F, 0.75F, 0.0F, 0.0F, -0.5236F, 0.0F));
        bottom_left.addOrReplaceChild("cube_r9", CubeListBuilder.create().texOffs(21, 0).addBox(-2.0F, -0.5F, 1.0F, 4.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-2.0F, 0.5F, 1.0F, 0.0F, -0.5236F, -0.1745F));
        PartDefinition bottom_right = head.addOrReplaceChild("bottom_right", CubeListBuilder.create(), PartPose.offset(0.0F, 0.0F, -2.0F));
        bottom_right.addOrReplaceChild("cube_r10", CubeListBuilder.create().texOffs(1, 12).addBox(-1.5F, -0.25F, 1.0F, 0.5F, 0.25F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(1.75F, 0.75F, -2.1F, 0.0F, 1.2217F, 0.0F));
        bottom_right.addOrReplaceChild("cube_r11", CubeListBuilder.create().texOffs(0, 11).addBox(-1.5F, -0.25F, 0.0F, 0.5F, 0.25F, 2.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(4.0F, 0.75F, -1.0F, 0.0F, 0.5236F, 0.0F));
        bottom_right.addOrReplaceChild("cube_r12", CubeListBuilder.create().texOffs(21, 0).addBox(-2.0F, -0.5F, 1.0F, 4.0F, 0.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 0.5F, 1.0F, 0.0F, 0.5236F, 0.1745F));
        // The body pivot is offset (0, -4, 12) from the root, which is why its own cubes use z
        // near -16 to land under the head.
        PartDefinition body = reaper.addOrReplaceChild("body", CubeListBuilder.create().texOffs(24, 2).addBox(-1.05F, 3.1F, -17.8F, 2.1F, 1.65F, 1.5F, new CubeDeformation(0.0F)).texOffs(13, 3).addBox(-1.4F, 2.975F, -16.625F, 2.8F, 1.975F, 2.5F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, -4.0F, 12.0F));
        body.addOrReplaceChild("cube_r13", CubeListBuilder.create().texOffs(6, 13).addBox(-2.0F, -0.5F, 0.0F, 2.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(-1.0F, 5.0F, -16.0F, 0.0F, 0.0F, -0.7854F));
        body.addOrReplaceChild("cube_r14", CubeListBuilder.create().texOffs(6, 13).addBox(-2.0F, -0.5F, 0.0F, 2.5F, 0.5F, 1.0F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(2.0F, 6.0F, -16.0F, 0.0F, 0.0F, 0.7854F));
        body.addOrReplaceChild("mid_body_arch_r1", CubeListBuilder.create().texOffs(1, 4).addBox(-1.175F, -0.825F, -0.2F, 2.35F, 1.55F, 3.075F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 4.0F, -14.25F, 0.1745F, 0.0F, 0.0F));
        // The swim pivot is where the rear of the body yaws during swimming and sitting.
        PartDefinition swim = body.addOrReplaceChild("swim", CubeListBuilder.create(), PartPose.offset(0.0F, 4.0F, -12.0F));
        swim.addOrReplaceChild("rear_body_curve_r1", CubeListBuilder.create().texOffs(23, 6).addBox(-0.9F, -0.7F, -0.5F, 1.8F, 1.25F, 2.5F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.0F, 0.75F, -0.1745F, 0.0F, 0.0F));
        // p2 hangs 5 units behind swim, so its yaw is added on top of swim's yaw and the tail
        // bends in two stages.
        PartDefinition p2 = swim.addOrReplaceChild("p2", CubeListBuilder.create().texOffs(16, 8).addBox(-0.675F, -0.225F, -2.5F, 1.35F, 0.875F, 2.875F, new CubeDeformation(0.0F)).texOffs(8, 9).addBox(-0.425F, -0.075F, 0.125F, 0.85F, 0.575F, 2.875F, new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 5.0F));
        p2.addOrReplaceChild("tail_x_horizontal_r1", CubeListBuilder.create().texOffs(0, 9).addBox(-1.475F, -0.1875F, -0.45F, 3.0F, 0.375F, 0.425F, new CubeDeformation(0.0F)).texOffs(1, 3).addBox(-0.175F, -1.325F, -0.45F, 0.35F, 2.65F, 0.425F, new CubeDeformation(0.0F)), PartPose.offsetAndRotation(0.0F, 0.25F, 3.0F, 0.0F, 0.0F, 0.7854F));
        // The 32x32 size must match the texture's real dimensions for the texOffs coordinates
        // above to map correctly.
        return LayerDefinition.create(modelData, 32, 32); }

    @Override
    public void setupAnim(ReaperRenderState state) { super.setupAnim(state); resetReaperPose();
        // t is the phase through a 20-tick loop, in the range 0 to below 1. For example, age 25
        // with tickDelta 0.5 gives 25.5 % 20 = 5.5, so t = 0.275. Sitting, whether from the
        // animation or the isSitting flag, takes priority over the swim loop, and ATTACK also runs
        // the swim loop.
        float t = ((state.age + state.tickDelta) % 20f) / 20f; if (state.anim == Reaper.Anim.SIT || state.isSitting) applySitPose(); else if (state.anim == Reaper.Anim.SWIM || state.anim == Reaper.Anim.ATTACK) applySwimLoop(t);
        // The jaw pose is added after sitting or swimming, so an attacking Reaper bites whether it
        // is swimming or sitting.
        if (state.anim == Reaper.Anim.ATTACK) applyAttackPose(t); }

    /**
     * A single sine wave drives everything: about 3 degrees (0.05236 rad) of roll, pitch and yaw
     * on the root, a 0.30 vertical bob, a counter-pitch on the head, a 30-degree swing on swim and
     * a smaller opposite swing on p2. At t = 0.25 the wave is 1, so the root rises by 0.30 and
     * swim yaws by -0.5236.
     */
    private void applySwimLoop(float t) { float wave = Mth.sin(t * Mth.TWO_PI); reaper.xRot += wave * 0.05236f; reaper.yRot += wave * 0.05236f; reaper.zRot -= wave * 0.05236f; reaper.y -= wave * 0.30f; head.xRot += -wave * 0.17453f; swim.yRot += -wave * 0.5236f; p2.yRot += wave * 0.18f; }
    /**
     * A fixed curled pose: swim yaws by 60 degrees (1.0472 rad), and p2 yaws a further 70 degrees
     * (1.2217 rad) and shifts 2.5 on x and -1.5 on z to tuck the tail in.
     */
    private void applySitPose() { swim.yRot += 1.0472f; p2.yRot += 1.2217f; p2.x += 2.5f; p2.z += -1.5f; }
    /**
     * bitePulse oscillates twice per loop between 0.02 and 0.07. Left jaws rotate negative and
     * move +0.65 on x, while right jaws mirror that. For example, at t = 0.125 the pulse is 0.07,
     * so topLeft.yRot changes by -0.5.
     */
    private void applyAttackPose(float t) { float bitePulse = 0.045f + Mth.sin(t * Mth.TWO_PI * 2f) * 0.025f; topLeft.yRot += -0.43f - bitePulse; topLeft.x += 0.65f; topRight.yRot += 0.43f + bitePulse; topRight.x += -0.65f; bottomLeft.yRot += -0.43f - bitePulse; bottomLeft.x += 0.65f; bottomRight.yRot += 0.43f + bitePulse; bottomRight.x += -0.65f; }
    /**
     * All eight animated parts are restored. Body is left out because nothing ever changes it.
     */
    private void resetReaperPose() { reaperPose.apply(reaper); headPose.apply(head); topLeftPose.apply(topLeft); topRightPose.apply(topRight); bottomLeftPose.apply(bottomLeft); bottomRightPose.apply(bottomRight); swimPose.apply(swim); p2Pose.apply(p2); }

    /**
     * The record stores only position and rotation, so part scale and visibility are neither saved
     * nor restored.
     */
    private record Pose(float x, float y, float z, float xRot, float yRot, float zRot) { static Pose of(ModelPart part) { return new Pose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot); } void apply(ModelPart part) { part.x = x; part.y = y; part.z = z; part.xRot = xRot; part.yRot = yRot; part.zRot = zRot; } }
}
