/*
 * Defines a crossbow turret model. getTexturedModelData builds the part tree, and the constructor
 * looks up those same parts by name from the baked layer. Each frame, setupAnim resets every part,
 * turns the turret by yaw and tilts the launcher by pitch. It then plays the idle clip when there
 * is no target, and the shooting clip while a shot is running. Both clips are baked once and
 * replayed from time values that the renderer writes into XBowRenderState before each call.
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
import net.minecraft.util.Mth;

public class XBowModel extends EntityModel<XBowRenderState> {
    /**
     * Layer key that XBowRenderer passes to context.bakeLayer to get the part tree this model is
     * built from.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "x_bow"),
            "main");

    /**
     * Part references are resolved once in the constructor, so setupAnim can change them each
     * frame without looking up names.
     */
    private final ModelPart root;
    private final ModelPart base;
    private final ModelPart turret;
    private final ModelPart launcher;
    private final ModelPart bow_limbs;
    private final ModelPart string;
    private final ModelPart bolt;
    private final ModelPart ammo_box;
    /**
     * Baked once per model instance; setupAnim drives them only by elapsed milliseconds.
     */
    private final KeyframeAnimation idle;
    private final KeyframeAnimation shoot;

    public XBowModel(ModelPart root) {
        super(root);

        // Each getChild name and nesting must match the tree built in getTexturedModelData: root
        // holds base and turret, turret holds launcher, and launcher holds bow_limbs (with
        // string), bolt and ammo_box.
        this.root = root.getChild("root");
        this.base = this.root.getChild("base");
        this.turret = this.root.getChild("turret");
        this.launcher = this.turret.getChild("launcher");
        this.bow_limbs = this.launcher.getChild("bow_limbs");
        this.string = this.bow_limbs.getChild("string");
        this.bolt = this.launcher.getChild("bolt");
        this.ammo_box = this.launcher.getChild("ammo_box");
        // Both clips are baked against the constructor argument, meaning the whole mesh, not
        // against the child stored in the root field.
        this.idle = XBowAnimation.IDLE.bake(root);
        this.shoot = XBowAnimation.SHOOT.bake(root);
    }

    /**
     * Sizes and offsets are in model pixels. Each texOffs is a pixel corner on the 512 by 128
     * sheet declared at the end. Child offsets add to their parent's, so moving a parent shifts
     * every part below it.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // A y offset of 24 puts the origin at the entity's feet, so boxes with negative y build
        // upward from the ground.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The base is a 24 by 24 plate, 2 thick, with edge strips and four corner posts with caps.
        // It is not referenced by setupAnim rotations, so it stays still while the turret turns.
        root.addOrReplaceChild("base", CubeListBuilder.create().texOffs(1, 1).addBox(-12.0F,
                -2.0F, -12.0F, 24.0F, 2.0F, 24.0F, new CubeDeformation(0.0F)).texOffs(98, 1).addBox(-10.5F, -1.5F,
                -12.55F, 21.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(143, 1).addBox(-10.5F, -1.5F, 11.55F,
                21.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(188, 1).addBox(11.55F, -1.5F, -10.5F, 1.0F, 1.0F,
                21.0F, new CubeDeformation(0.0F)).texOffs(233, 1).addBox(-12.55F, -1.5F, -10.5F, 1.0F, 1.0F, 21.0F,
                new CubeDeformation(0.0F)).texOffs(278, 1).addBox(8.0F, -4.0F, -10.0F, 2.0F, 2.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(287, 1).addBox(7.5F, -4.55F, -10.5F, 3.0F, 1.0F, 3.0F,
                new CubeDeformation(0.0F)).texOffs(300, 1).addBox(-10.0F, -4.0F, -10.0F, 2.0F, 2.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(309, 1).addBox(-10.5F, -4.55F, -10.5F, 3.0F, 1.0F, 3.0F,
                new CubeDeformation(0.0F)).texOffs(322, 1).addBox(8.0F, -4.0F, 8.0F, 2.0F, 2.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(331, 1).addBox(7.5F, -4.55F, 7.5F, 3.0F, 1.0F, 3.0F,
                new CubeDeformation(0.0F)).texOffs(344, 1).addBox(-10.0F, -4.0F, 8.0F, 2.0F, 2.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(353, 1).addBox(-10.5F, -4.55F, 7.5F, 3.0F, 1.0F, 3.0F,
                new CubeDeformation(0.0F)).texOffs(366, 1).addBox(-9.5F, -3.0F, -9.5F, 19.0F, 1.0F, 19.0F,
                new CubeDeformation(0.0F)).texOffs(67, 28).addBox(4.0F, -4.15F, -6.0F, 2.0F, 1.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(76, 28).addBox(-6.0F, -4.15F, -6.0F, 2.0F, 1.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(85, 28).addBox(4.0F, -4.15F, 4.0F, 2.0F, 1.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(94, 28).addBox(-6.0F, -4.15F, 4.0F, 2.0F, 1.0F, 2.0F,
                new CubeDeformation(0.0F)).texOffs(193, 28).addBox(-3.0F, -8.0F, -3.0F, 6.0F, 2.0F, 6.0F,
                new CubeDeformation(0.0F)), PartPose.offset(0.0F, 0.0F, 0.0F));

        // The turret sits 5 pixels above the root origin. Its yRot is the yaw pivot, so everything
        // nested under it turns with it.
        PartDefinition turret = root.addOrReplaceChild("turret",
                CubeListBuilder.create().texOffs(103, 28).addBox(-6.0F, -0.75F, -6.0F, 12.0F, 2.0F, 12.0F,
                        new CubeDeformation(0.0F)).texOffs(152, 28).addBox(-5.0F, -1.45F, -5.0F, 10.0F, 1.0F, 10.0F,
                        new CubeDeformation(0.0F)).texOffs(443, 1).addBox(-6.5F, 0.85F, -8.25F, 13.0F, 1.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(476, 1).addBox(-6.5F, 0.85F, 5.25F, 13.0F, 1.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(1, 28).addBox(5.25F, 0.85F, -6.5F, 3.0F, 1.0F, 13.0F,
                        new CubeDeformation(0.0F)).texOffs(34, 28).addBox(-8.25F, 0.85F, -6.5F, 3.0F, 1.0F, 13.0F,
                        new CubeDeformation(0.0F)).texOffs(218, 28).addBox(3.1F, -7.0F, -2.0F, 2.0F, 6.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(231, 28).addBox(3.0F, -11.0F, -2.0F, 2.0F, 5.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(244, 28).addBox(-5.1F, -7.0F, -2.0F, 2.0F, 6.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(257, 28).addBox(-5.0F, -11.0F, -2.0F, 2.0F, 5.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(270, 28).addBox(4.3F, -10.75F, -2.5F, 1.0F, 4.0F, 5.0F,
                        new CubeDeformation(0.0F)).texOffs(283, 28).addBox(-5.3F, -10.75F, -2.5F, 1.0F, 4.0F, 5.0F,
                        new CubeDeformation(0.0F)).texOffs(296, 28).addBox(-6.0F, -9.9F, -1.5F, 12.0F, 2.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(327, 28).addBox(5.25F, -10.5F, -2.0F, 2.0F, 3.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(340, 28).addBox(-7.25F, -10.5F, -2.0F, 2.0F, 3.0F, 4.0F,
                        new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -5.0F, 0.0F));

        // The launcher is 7 pixels above the turret pivot, which makes this point the pitch pivot.
        // Bow limbs, string, bolt and ammo box all tilt with it.
        PartDefinition launcher = turret.addOrReplaceChild("launcher", CubeListBuilder.create().texOffs(353,
                28).addBox(-2.0F, -2.0F, -10.0F, 4.0F, 3.0F, 19.0F, new CubeDeformation(0.0F)).texOffs(400,
                28).addBox(-1.5F, -3.0F, -12.0F, 3.0F, 2.0F, 22.0F, new CubeDeformation(0.0F)).texOffs(451,
                28).addBox(1.25F, -3.25F, -11.5F, 1.0F, 2.0F, 21.0F, new CubeDeformation(0.0F)).texOffs(1,
                53).addBox(-2.25F, -3.25F, -11.5F, 1.0F, 2.0F, 21.0F, new CubeDeformation(0.0F)).texOffs(46,
                53).addBox(-3.0F, -3.65F, -12.75F, 6.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(65,
                53).addBox(-4.0F, -0.5F, 1.0F, 8.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(94,
                53).addBox(-4.5F, 0.65F, 2.0F, 9.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.offset(0.0F,
                -7.0F, 0.0F));

        // The boxes come in mirrored pairs about x = 0. For example, the first spans x 1.25 to
        // 7.25 and the fourth spans -7.25 to -1.25.
        PartDefinition bow_limbs = launcher.addOrReplaceChild("bow_limbs",
                CubeListBuilder.create().texOffs(295, 53).addBox(1.25F, -1.5F, -2.0F, 6.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(314, 53).addBox(7.0F, -2.0F, -0.5F, 5.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(331, 53).addBox(12.0F, -2.5F, 1.1F, 4.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(346, 53).addBox(-7.25F, -1.5F, -2.0F, 6.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(365, 53).addBox(-12.0F, -2.0F, -0.5F, 5.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(382, 53).addBox(-16.0F, -2.5F, 1.1F, 4.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(397, 53).addBox(15.1F, -3.0F, 2.1F, 2.0F, 4.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(410, 53).addBox(-17.1F, -3.0F, 2.1F, 2.0F, 4.0F, 4.0F,
                        new CubeDeformation(0.0F)).texOffs(423, 53).addBox(1.25F, 1.9F, 0.75F, 5.0F, 2.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(440, 53).addBox(6.0F, 2.5F, 1.25F, 5.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(457, 53).addBox(-6.25F, 1.9F, 0.75F, 5.0F, 2.0F, 3.0F,
                        new CubeDeformation(0.0F)).texOffs(474, 53).addBox(-11.0F, 2.5F, 1.25F, 5.0F, 3.0F, 3.0F,
                        new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -2.0F, -6.0F));

        // There are two 8-pixel halves, from 0.1 to 8.1 and from -8.1 to -0.1, leaving a 0.2 gap
        // at the centre. A zero offset makes the string share the limbs' pivot.
        bow_limbs.addOrReplaceChild("string", CubeListBuilder.create().texOffs(1,
                        77).addBox(0.1F, -1.05F, 0.85F, 8.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(22,
                        77).addBox(-8.1F, -1.05F, 0.85F, 8.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The bolt is a child of the launcher, so it pitches with it. setupAnim hides it partway
        // through a shot.
        launcher.addOrReplaceChild("bolt", CubeListBuilder.create().texOffs(62,
                        77).addBox(-0.5F, -1.0F, -10.0F, 1.0F, 1.0F, 20.0F, new CubeDeformation(0.0F)).texOffs(105,
                        77).addBox(-1.5F, -1.5F, -11.5F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)).texOffs(116,
                        77).addBox(0.25F, -1.5F, 8.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)).texOffs(127,
                        77).addBox(-2.25F, -1.5F, 8.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -3.0F, -3.0F));

        // Offset 5 along z from the launcher pivot, on the opposite side from the bow limbs at z
        // -6.
        launcher.addOrReplaceChild("ammo_box", CubeListBuilder.create().texOffs(117,
                        53).addBox(-5.0F, -5.0F, 0.0F, 10.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(150,
                        53).addBox(-3.9F, -3.9F, -0.8F, 8.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)).texOffs(169,
                        53).addBox(-5.5F, -6.25F, -0.5F, 11.0F, 2.0F, 7.0F, new CubeDeformation(0.0F)).texOffs(206,
                        53).addBox(-4.5F, -7.0F, 0.5F, 9.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)).texOffs(235,
                        53).addBox(3.3F, -6.9F, -1.0F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(250,
                        53).addBox(0.9F, -6.9F, -1.0F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(265,
                        53).addBox(-2.1F, -6.9F, -1.0F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)).texOffs(280,
                        53).addBox(-4.4F, -6.9F, -1.0F, 1.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 1.0F, 5.0F));

        // 512 by 128 must equal the pixel size of the texture the renderer binds, or the texOffs
        // coordinates will map onto the wrong pixels.
        return LayerDefinition.create(meshdefinition, 512, 128);
    }

    @Override
    public void setupAnim(XBowRenderState state) {
        // The parent runs first, and the resetPose loop below returns every part to its rest pose
        // after it.
        super.setupAnim(state);

        // Rotations below are applied with -= and +=, so without this reset they would pile up
        // from frame to frame instead of starting from the rest pose.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Degrees become radians. For example, a yaw of 90 subtracts about 1.571 from the turret's
        // rest yRot. Pitch is added to the launcher, so it combines with the yaw inherited from
        // the turret.
        turret.yRot -= state.turnYaw * Mth.DEG_TO_RAD;
        launcher.xRot += state.turnPitch * Mth.DEG_TO_RAD;

        // The idle clip plays only while there is no target. For example, age 20.5 ticks becomes
        // 1025 ms.
        if (!state.hasTarget) {
            // age is in ticks; 50 ms per tick
            idle.apply((long) (state.age * 50.0F), 1.0F);
        }

        // A negative value, such as the -1 default, means no shot is running. Zero counts as the
        // first frame of the shot.
        if (state.shootElapsedSeconds >= 0.0F) {
            // Seconds become milliseconds for the clip. For example, 0.2 s becomes 200 ms. The
            // clip is applied after the idle clip and the aim rotations.
            shoot.apply((long) (state.shootElapsedSeconds * 1000.0F), 1.0F);
        }
        // the loaded bolt disappears shortly after firing starts
        bolt.visible = state.shootElapsedSeconds < 0.145F || state.shootElapsedSeconds < 0.0F;
    }
}
