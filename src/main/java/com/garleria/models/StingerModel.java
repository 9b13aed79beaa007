/*
 * Builds a tall entity model (a boiler base, seven stacked pots and a head carrying a jaw,
 * antennae and a three-piece cannon with a beam) and poses it each frame from a
 * StingerRenderState. getTexturedModelData defines the part tree, and the constructor looks up the
 * baked parts by the same names and bakes the keyframe animations against the top-level part.
 * setupAnim resets pose and visibility and plays one animation chosen by phase. It then layers
 * either the damage-stage or the collapse offsets, which hide lost pots and lower everything above
 * them, and finally applies the aim rotations and beam visibility. The five-unit pot spacing in
 * the mesh matches the five-unit drop per lost pot.
 */
package com.garleria.models;

import com.garleria.entities.Stinger;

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

/**
 * Entity model driven by StingerRenderState; every part handle and baked animation is fixed at
 * construction, and setupAnim only changes pose fields and visibility on them.
 */
public final class StingerModel extends EntityModel<StingerRenderState> {
    /**
     * Identifies this model's layer; the ModelPart given to the constructor must come from baking
     * getTexturedModelData, because the constructor looks up its part names.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "stinger"), "main");

    private final ModelPart root;
    /**
     * Handles for the parts; setupAnim directly moves or hides the pots, head_rig, cannon_base and
     * beam, while jaw, cannon_mid, cannon_tip and antennae are never touched directly in this
     * class.
     */
    private final ModelPart boiler, pot_01, pot_02, pot_03, pot_04, pot_05, pot_06, pot_07, head_rig, head, jaw;
    private final ModelPart cannon_base, cannon_mid, cannon_tip, beam, antennae;

    /**
     * Baked once per model; KeyframeAnimation.apply takes elapsed time in milliseconds, which is
     * why setupAnim converts ticks before calling it.
     */
    private final KeyframeAnimation idle;
    private final KeyframeAnimation aim;
    private final KeyframeAnimation charge;
    private final KeyframeAnimation beamFire;
    private final KeyframeAnimation sweep;
    private final KeyframeAnimation recover;
    private final KeyframeAnimation collapse;
    private final KeyframeAnimation[] damageStages;

    /**
     * Expects the exact tree from getTexturedModelData: each lookup walks the same parent-child
     * chain the mesh defines, so renaming or re-parenting a part there must be mirrored here.
     */
    public StingerModel(ModelPart parent) {
        super(parent);
        root = parent.getChild("root");
        boiler = root.getChild("boiler");
        pot_01 = root.getChild("pot_01");
        pot_02 = root.getChild("pot_02");
        pot_03 = root.getChild("pot_03");
        pot_04 = root.getChild("pot_04");
        pot_05 = root.getChild("pot_05");
        pot_06 = root.getChild("pot_06");
        pot_07 = root.getChild("pot_07");
        head_rig = root.getChild("head_rig");
        head = head_rig.getChild("head");
        jaw = head.getChild("jaw");
        cannon_base = head.getChild("cannon_base");
        cannon_mid = cannon_base.getChild("cannon_mid");
        cannon_tip = cannon_mid.getChild("cannon_tip");
        beam = cannon_tip.getChild("beam");
        antennae = head.getChild("antennae");

        // Each definition is baked against the same top-level part passed to super, not against
        // root.
        idle = StingerAnimation.IDLE.bake(parent);
        aim = StingerAnimation.AIM_TARGET.bake(parent);
        charge = StingerAnimation.BEAM_CHARGE.bake(parent);
        beamFire = StingerAnimation.BEAM_FIRE.bake(parent);
        sweep = StingerAnimation.BEAM_SWEEP.bake(parent);
        recover = StingerAnimation.BEAM_RECOVER.bake(parent);
        collapse = StingerAnimation.COLLAPSE_FULL.bake(parent);
        // Index 0 holds stage 1 and index 6 holds stage 7.
        damageStages = new KeyframeAnimation[]{
                StingerAnimation.DAMAGE_STAGE_01.bake(parent), StingerAnimation.DAMAGE_STAGE_02.bake(parent),
                StingerAnimation.DAMAGE_STAGE_03.bake(parent), StingerAnimation.DAMAGE_STAGE_04.bake(parent),
                StingerAnimation.DAMAGE_STAGE_05.bake(parent), StingerAnimation.DAMAGE_STAGE_06.bake(parent),
                StingerAnimation.DAMAGE_STAGE_07.bake(parent)
        };
    }

    /**
     * Part tree and texture layout for the layer; model space has Y pointing down, so the negative
     * Y offsets below stack parts upward from the root.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition data = new MeshDefinition();
        PartDefinition meshRoot = data.getRoot();

        // The root sits 24 units down, the usual ground line for entity models, so children built
        // upward with negative Y stand on the ground.
        PartDefinition root = meshRoot.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // Base of the stack: four quadrant boxes around the pivot plus front and side details;
        // setupAnim never hides it or adds the damage drop to it, so lowered pots settle toward
        // it.
        root.addOrReplaceChild("boiler", CubeListBuilder.create()
                .texOffs(221, 1).addBox(0.0F, -4.0F, -6.0F, 7.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(113, 1).addBox(0.0F, -4.0F, 0.0F, 7.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(1, 18).addBox(-7.0F, -4.0F, -6.0F, 7.0F, 7.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(143, 1).addBox(-7.0F, -4.0F, 0.0F, 7.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(91, 135).addBox(-5.0F, -3.0F, -8.0F, 10.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(73, 145).addBox(-2.0F, -2.0F, -10.0F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(135, 57).addBox(4.0F, 1.0F, -3.0F, 4.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(161, 57).addBox(-8.0F, 1.0F, -3.0F, 4.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(233, 114).addBox(4.7F, -4.0F, 5.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(201, 135).addBox(-6.8F, -4.0F, 5.0F, 2.0F, 3.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // Pots sit exactly five units apart, with pivots at Y -7, -12, -17, up to -37, the same
        // step the damage and collapse code drop per lost pot. Each pot is four quadrant boxes, a
        // wider two-unit rim layer and small details. The small yaw and roll (here about 2 and 3
        // degrees) form part of the rest pose that resetPose restores every frame.
        root.addOrReplaceChild("pot_01", CubeListBuilder.create()
                .texOffs(231, 92).addBox(0.0F, -2.0F, -5.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(143, 45).addBox(0.0F, -2.0F, 0.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(29, 103).addBox(-7.0F, -2.0F, -5.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(171, 45).addBox(-7.0F, -2.0F, 0.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(163, 125).addBox(0.0F, -3.0F, -6.0F, 8.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(225, 69).addBox(0.0F, -3.0F, 0.0F, 8.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(193, 125).addBox(-8.0F, -3.0F, -6.0F, 8.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(35, 81).addBox(-8.0F, -3.0F, 0.0F, 8.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(109, 145).addBox(3.0F, -1.0F, -6.9F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(245, 18).addBox(7.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(249, 1).addBox(4.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(207, 145).addBox(0.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(215, 145).addBox(-4.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -7.0F, 0.0F, 0.0F, 0.0349F, 0.0524F));

        root.addOrReplaceChild("pot_02", CubeListBuilder.create()
                .texOffs(147, 92).addBox(0.0F, -2.0F, -5.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(155, 33).addBox(0.0F, -2.0F, 0.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(175, 92).addBox(-8.0F, -2.0F, -5.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(185, 33).addBox(-8.0F, -2.0F, 0.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(35, 125).addBox(0.0F, -3.0F, -6.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(123, 69).addBox(0.0F, -3.0F, 0.0F, 9.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(67, 125).addBox(-9.0F, -3.0F, -6.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(157, 69).addBox(-9.0F, -3.0F, 0.0F, 9.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(123, 145).addBox(-7.9F, -1.0F, -6.7F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(245, 33).addBox(8.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(229, 135).addBox(-10.0F, -1.0F, 0.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(223, 145).addBox(5.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(231, 145).addBox(1.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(239, 145).addBox(-3.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(247, 145).addBox(-7.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -12.0F, 0.0F, 0.0F, -0.0175F, 0.0349F));

        root.addOrReplaceChild("pot_03", CubeListBuilder.create()
                .texOffs(55, 103).addBox(0.0F, -2.0F, -5.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(199, 45).addBox(0.0F, -2.0F, 0.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(81, 103).addBox(-7.0F, -2.0F, -5.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(227, 45).addBox(-7.0F, -2.0F, 0.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(223, 125).addBox(0.0F, -3.0F, -6.0F, 8.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(67, 81).addBox(0.0F, -3.0F, 0.0F, 8.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(1, 135).addBox(-8.0F, -3.0F, -6.0F, 8.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(99, 81).addBox(-8.0F, -3.0F, 0.0F, 8.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(137, 145).addBox(3.0F, -1.0F, -6.9F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(241, 135).addBox(7.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(1, 153).addBox(4.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(9, 153).addBox(0.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(17, 153).addBox(-4.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -17.0F, 0.0F, 0.0F, -0.0698F, 0.0175F));

        // The fourth and seventh pots are the widest, with their back rim split into five-unit
        // boxes.
        root.addOrReplaceChild("pot_04", CubeListBuilder.create()
                .texOffs(195, 81).addBox(0.0F, -2.0F, -5.0F, 9.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(181, 18).addBox(0.0F, -2.0F, 0.0F, 9.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(225, 81).addBox(-9.0F, -2.0F, -5.0F, 9.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(213, 18).addBox(-9.0F, -2.0F, 0.0F, 9.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(131, 114).addBox(0.0F, -3.0F, -6.0F, 10.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(107, 103).addBox(5.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(133, 103).addBox(0.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(165, 114).addBox(-10.0F, -3.0F, -6.0F, 10.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(159, 103).addBox(-5.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(185, 103).addBox(-10.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(151, 145).addBox(-9.1F, -1.0F, -6.3F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(1, 145).addBox(9.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(13, 145).addBox(-11.0F, -1.0F, 0.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(25, 153).addBox(6.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(33, 153).addBox(2.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(41, 153).addBox(-2.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(49, 153).addBox(-6.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -22.0F, 0.0F, 0.0F, 0.0524F, 0.0F));

        root.addOrReplaceChild("pot_05", CubeListBuilder.create()
                .texOffs(203, 92).addBox(0.0F, -2.0F, -5.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(215, 33).addBox(0.0F, -2.0F, 0.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 103).addBox(-8.0F, -2.0F, -5.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(1, 45).addBox(-8.0F, -2.0F, 0.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(99, 125).addBox(0.0F, -3.0F, -6.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(191, 69).addBox(0.0F, -3.0F, 0.0F, 9.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(131, 125).addBox(-9.0F, -3.0F, -6.0F, 9.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 81).addBox(-9.0F, -3.0F, 0.0F, 9.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(165, 145).addBox(4.1F, -1.0F, -6.6F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(25, 145).addBox(8.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(57, 153).addBox(5.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(65, 153).addBox(1.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(73, 153).addBox(-3.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(81, 153).addBox(-7.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -27.0F, 0.0F, 0.0F, 0.0F, -0.0175F));

        root.addOrReplaceChild("pot_06", CubeListBuilder.create()
                .texOffs(211, 103).addBox(0.0F, -2.0F, -5.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(1, 57).addBox(0.0F, -2.0F, 0.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 114).addBox(-7.0F, -2.0F, -5.0F, 7.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(29, 57).addBox(-7.0F, -2.0F, 0.0F, 7.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(31, 135).addBox(0.0F, -3.0F, -6.0F, 8.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(131, 81).addBox(0.0F, -3.0F, 0.0F, 8.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(61, 135).addBox(-8.0F, -3.0F, -6.0F, 8.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(163, 81).addBox(-8.0F, -3.0F, 0.0F, 8.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(179, 145).addBox(-7.1F, -1.0F, -6.9F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(37, 145).addBox(7.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(49, 145).addBox(-9.0F, -1.0F, 0.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(89, 153).addBox(4.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(97, 153).addBox(0.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(105, 153).addBox(-4.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -32.0F, 0.0F, 0.0F, -0.0524F, -0.0349F));

        // Topmost pot; the head rig pivot is six units above it rather than five.
        root.addOrReplaceChild("pot_07", CubeListBuilder.create()
                .texOffs(1, 92).addBox(0.0F, -2.0F, -5.0F, 9.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(1, 33).addBox(0.0F, -2.0F, 0.0F, 9.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(31, 92).addBox(-9.0F, -2.0F, -5.0F, 9.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(33, 33).addBox(-9.0F, -2.0F, 0.0F, 9.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(199, 114).addBox(0.0F, -3.0F, -6.0F, 10.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(27, 114).addBox(5.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(53, 114).addBox(0.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(1, 125).addBox(-10.0F, -3.0F, -6.0F, 10.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(79, 114).addBox(-5.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(105, 114).addBox(-10.0F, -3.0F, 0.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(193, 145).addBox(5.0F, -1.0F, -6.9F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(61, 145).addBox(9.0F, -2.0F, 1.0F, 2.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(113, 153).addBox(6.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(121, 153).addBox(2.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(129, 153).addBox(-2.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(137, 153).addBox(-6.0F, -1.0F, -7.0F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -37.0F, 0.0F, 0.0F, 0.0698F, -0.0524F));

        // Yaw joint for the whole head: setupAnim sets its yRot from boilerYaw while aiming and
        // adds the damage or collapse drop to its y, and all head parts are its descendants, so
        // they follow both.
        PartDefinition head_rig = root.addOrReplaceChild("head_rig", CubeListBuilder.create()
                .texOffs(29, 18).addBox(-4.0F, -2.0F, -1.8F, 8.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -43.0F, 0.0F));

        // Parent of the jaw, cannon chain and antennae; moving or rotating it moves all of them.
        PartDefinition head = head_rig.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(1, 1).addBox(0.0F, -6.0F, -6.0F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(29, 1).addBox(0.0F, -6.0F, 0.0F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(57, 1).addBox(-7.0F, -6.0F, -6.0F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(85, 1).addBox(-7.0F, -6.0F, 0.0F, 7.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(61, 92).addBox(-5.0F, -3.0F, -9.0F, 10.0F, 5.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(173, 1).addBox(5.0F, -4.0F, -4.0F, 3.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(197, 1).addBox(-8.0F, -4.0F, -4.0F, 3.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(239, 57).addBox(1.0F, -8.0F, -7.0F, 5.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(237, 103).addBox(-6.0F, -8.0F, -7.0F, 5.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(247, 114).addBox(2.0F, -7.0F, -8.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(99, 145).addBox(-4.0F, -7.0F, -8.0F, 2.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(187, 57).addBox(6.0F, -9.0F, -6.0F, 5.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(31, 45).addBox(0.0F, -9.0F, -6.0F, 6.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(213, 57).addBox(6.0F, -9.0F, 1.0F, 5.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(59, 45).addBox(0.0F, -9.0F, 1.0F, 6.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(1, 69).addBox(-5.0F, -9.0F, -6.0F, 5.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(87, 45).addBox(-11.0F, -9.0F, -6.0F, 6.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(27, 69).addBox(-5.0F, -9.0F, 1.0F, 5.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(115, 45).addBox(-11.0F, -9.0F, 1.0F, 6.0F, 3.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(119, 135).addBox(0.0F, -12.0F, -3.0F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(91, 92).addBox(0.0F, -12.0F, 1.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(145, 135).addBox(-8.0F, -12.0F, -3.0F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(119, 92).addBox(-8.0F, -12.0F, 1.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -2.0F, -1.0F));

        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(171, 135).addBox(-4.9F, -1.0F, -3.0F, 10.0F, 3.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(87, 145).addBox(-2.0F, -0.8F, -4.2F, 3.0F, 3.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 2.0F, -5.0F));

        // Pitch joint: setupAnim sets its xRot from boilerPitch while aiming, and cannon_mid,
        // cannon_tip and beam are nested under it, each seven units further along -Z, so they
        // pitch together.
        PartDefinition cannon_base = head.addOrReplaceChild("cannon_base", CubeListBuilder.create()
                .texOffs(153, 18).addBox(-4.0F, -3.2F, -4.0F, 8.0F, 6.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(61, 18).addBox(-3.0F, -2.0F, -11.0F, 6.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -1.0F, -6.0F));

        PartDefinition cannon_mid = cannon_base.addOrReplaceChild("cannon_mid", CubeListBuilder.create()
                .texOffs(91, 18).addBox(-2.0F, -1.9F, -11.0F, 4.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -7.0F));

        PartDefinition cannon_tip = cannon_mid.addOrReplaceChild("cannon_tip", CubeListBuilder.create()
                .texOffs(53, 69).addBox(-4.0F, -3.0F, -7.0F, 8.0F, 6.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(215, 135).addBox(-2.0F, -2.0F, -8.0F, 4.0F, 4.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -7.0F));

        // Eight segments, each eight units long, run from Z -5 to -69 past the beam pivot,
        // narrowing from 6 to 4 to 2 units wide; as a descendant of both joints it follows yaw and
        // pitch.
        cannon_tip.addOrReplaceChild("beam", CubeListBuilder.create()
                .texOffs(65, 33).addBox(-3.0F, -1.0F, -13.0F, 6.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(95, 33).addBox(-3.0F, -1.0F, -21.0F, 6.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(125, 33).addBox(-3.0F, -1.0F, -29.0F, 6.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(57, 57).addBox(-2.0F, -1.0F, -37.0F, 4.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(83, 57).addBox(-2.0F, -1.0F, -45.0F, 4.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(109, 57).addBox(-2.0F, -1.0F, -53.0F, 4.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(79, 69).addBox(-1.0F, -1.0F, -61.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(101, 69).addBox(-1.0F, -1.0F, -69.0F, 2.0F, 2.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, -4.0F));

        // Three ten-unit-tall boxes on top of the head, not moved directly by setupAnim.
        head.addOrReplaceChild("antennae", CubeListBuilder.create()
                .texOffs(117, 18).addBox(2.0F, -13.0F, 1.0F, 3.0F, 10.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(129, 18).addBox(-2.0F, -13.0F, 1.8F, 3.0F, 10.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(141, 18).addBox(-6.0F, -13.0F, 0.0F, 3.0F, 10.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -7.0F, 2.0F));

        // The 256 by 256 size must match the texture so every texOffs above maps inside it.
        return LayerDefinition.create(data, 256, 256);
    }

    /**
     * Order matters: reset, base animation, additive drop, absolute aim rotations, then beam
     * visibility; each later step adds to or overwrites what the earlier ones wrote.
     */
    @Override
    public void setupAnim(StingerRenderState state) {
        super.setupAnim(state);
        // Restores each part to its mesh pose, which keeps the y += drop steps below from piling
        // up across frames.
        root.getAllParts().forEach(ModelPart::resetPose);
        // Visibility is not part of a pose reset, so parts hidden in an earlier frame (lost pots,
        // the beam) are shown again here before this frame decides.
        boiler.visible = true;
        pot_01.visible = true;
        pot_02.visible = true;
        pot_03.visible = true;
        pot_04.visible = true;
        pot_05.visible = true;
        pot_06.visible = true;
        pot_07.visible = true;
        head_rig.visible = true;
        beam.visible = true;

        // Ticks to milliseconds at 50 ms per tick; e.g. age 40 with tickDelta 0.5 gives 2025 ms.
        // The idle clock runs on entity age, not on the phase counter.
        long loopTime = (long) ((state.age + state.tickDelta) * 50.0F);
        // Phase animations are timed from state.phaseTime instead, so each plays from that counter
        // rather than from age.
        long phaseTime = (long) ((state.phaseTime + state.tickDelta) * 50.0F);
        // Seven pots means stages 0 to 7; a damageStage of 9 is treated as 7 and -1 as 0.
        int stage = Math.max(0, Math.min(7, state.damageStage));
        // Collapse plays no keyframe animation; it receives raw ticks, not milliseconds, for the
        // procedural pot removal.
        if (state.phase == Stinger.Phase.COLLAPSE) {
            applyStableCollapse(stage, state.phaseTime + state.tickDelta);
        } else {
            switch (state.phase) {
                // Capping the elapsed time holds the animation at that moment once the phase
                // outlasts it (1200 ms here, and 850, 1800 and 900 for the others); FIRE alone
                // runs on uncapped time.
                case AIM -> aim.apply(Math.min(1200L, phaseTime), 1.0F);
                case CHARGE -> charge.apply(Math.min(850L, phaseTime), 1.0F);
                case FIRE -> beamFire.apply(phaseTime, 1.0F);
                case SWEEP -> sweep.apply(Math.min(1800L, phaseTime), 1.0F);
                case RECOVER -> recover.apply(Math.min(900L, phaseTime), 1.0F);
                // IDLE and any phase not listed above fall back to the age-driven idle animation.
                default -> idle.apply(loopTime, 1.0F);
            }
        }
        // Runs after the keyframe pose so its y offsets add to whatever the animation set. It is
        // skipped in collapse because applyStableCollapse hides pots and drops the stack from the
        // same starting stage, and running both would double the drop.
        if (state.phase != Stinger.Phase.COLLAPSE) applyStableDamageStage(stage, state.damageAnimTime + state.tickDelta);
        // AIM through RECOVER all track the target; the default phases and COLLAPSE keep whatever
        // head rotation the animation gives.
        boolean aiming = state.phase == Stinger.Phase.AIM || state.phase == Stinger.Phase.CHARGE || state.phase == Stinger.Phase.FIRE || state.phase == Stinger.Phase.SWEEP || state.phase == Stinger.Phase.RECOVER;
        if (aiming) {
            // degrees to radians
            head_rig.yRot = state.boilerYaw * 0.017453292F;
            // Both rotations are assigned, not added, so they replace any yaw and pitch the
            // keyframe animation set on these parts; e.g. boilerPitch -30 gives about -0.524 rad.
            cannon_base.xRot = state.boilerPitch * 0.017453292F;
        }
        // Final say on the beam: shown in CHARGE, FIRE, SWEEP and RECOVER and hidden in every
        // other phase, whatever earlier steps set.
        beam.visible = state.phase == Stinger.Phase.CHARGE || state.phase == Stinger.Phase.FIRE || state.phase == Stinger.Phase.SWEEP || state.phase == Stinger.Phase.RECOVER;
    }

    /**
     * Hides the pots already lost and slides the remaining pots and the head rig down one
     * five-unit pot height per lost pot, easing the newest loss in over 7 ticks.
     */
    private void applyStableDamageStage(int stage, float transitionTicks) {
        // Stage 0 leaves the reset pose untouched.
        if (stage <= 0) return;
        // Clamped to 0..1, so a negative time pins the slide at its start and anything past 7
        // ticks at its end.
        float progress = Math.min(1.0F, Math.max(0.0F, transitionTicks / 7.0F));
        // Smoothstep 3p² - 2p³ eases the slide in and out; e.g. 0.25 becomes 0.15625.
        progress = progress * progress * (3.0F - 2.0F * progress);
        // Earlier stages count as fully settled ((stage - 1) * 5) and the current one is part-way;
        // e.g. stage 3 at 3.5 ticks gives progress 0.5 and drop (2 + 0.5) * 5 = 12.5, moving
        // pot_04 from Y -22 to -9.5.
        float drop = (stage - 1 + progress) * 5.0F;
        ModelPart[] pots = {pot_01, pot_02, pot_03, pot_04, pot_05, pot_06, pot_07};
        // Pots are lost from the bottom up: indices below stage, including the one just lost, are
        // hidden at once, while the rest slide down to close the gap.
        for (int i = 0; i < pots.length; i++) {
            if (i < stage) pots[i].visible = false;
            else pots[i].y += drop;
        }
        // The head rig drops with the pots so it stays on top of the stack; a settled stage 7
        // moves it 35 units, from -43 to -8.
        head_rig.y += drop;
    }

    /**
     * Removes the pots still standing at startingStage one by one over 36 ticks, lowering what
     * remains and tilting the head; during COLLAPSE it takes the place of the damage-stage step.
     */
    private void applyStableCollapse(int startingStage, float phaseTicks) {
        // Pots still standing; Math.max keeps this from going negative for a stage above 7.
        int remaining = Math.max(0, 7 - startingStage);
        // Normalises the 36-tick collapse to 0..1.
        float progress = Math.min(1.0F, Math.max(0.0F, phaseTicks / 36.0F));
        // Fractional count of pots lost so far; e.g. startingStage 3 at 13.5 ticks gives progress
        // 0.375, remaining 4 and lostExact 1.5.
        float lostExact = progress * remaining;
        // Whole pots lost in this collapse, capped at remaining; 1 in the example.
        int newlyLost = Math.min(remaining, (int) Math.floor(lostExact));
        // Fraction of the next pot's slide, forced to 0 once every pot is gone so the drop stops
        // growing; 0.5 in the example.
        float step = newlyLost >= remaining ? 0.0F : lostExact - newlyLost;
        // Same smoothstep easing as the damage stage; 0.5 stays 0.5.
        step = step * step * (3.0F - 2.0F * step);
        // Counts lost pots from the bottom; 4 in the example, so pot_01 to pot_04 are hidden.
        int totalLost = startingStage + newlyLost;
        ModelPart[] pots = {pot_01, pot_02, pot_03, pot_04, pot_05, pot_06, pot_07};
        // Unlike the damage step, the pot being lost stays visible while it slides and is hidden
        // only once lostExact passes the next whole number.
        for (int i = 0; i < pots.length; i++) pots[i].visible = i >= totalLost;
        // Five units per lost pot plus the eased fraction, capped at 33; the example gives (4 +
        // 0.5) * 5 = 22.5. Seven lost pots would give 35, so the cap holds the stack two units
        // above a settled stage 7, and a collapse starting at stage 7 sits at 33 from its first
        // frame.
        float drop = Math.min(33.0F, (totalLost + step) * 5.0F);
        // Only the visible pots are lowered; hidden ones keep their reset positions.
        for (int i = totalLost; i < pots.length; i++) pots[i].y += drop;
        head_rig.y += drop;
        // Rolls the head rig from 0 up to 0.1 rad, about 5.7 degrees, as progress reaches 1.
        head_rig.zRot = progress * 0.1F;
        beam.visible = false;
    }
}
