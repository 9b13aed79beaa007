/*
 * Builds and animates a cube model of a four-legged spirit fox. getTexturedModelData lays out the
 * part tree on a 256×256 texture: root, body, chest, neck and head, plus leg chains, a three-link
 * tail and two tail fans. The constructor fetches those same parts by name and bakes five keyframe
 * animations against the tree. On each frame, setupAnim resets every part, cross-fades from the
 * previous animation to the current one over the first four ticks of the state, then adds the
 * head's look rotation. Part names and parents in the layer definition must match the
 * constructor's getChild calls exactly.
 */
package com.garleria.models;

import com.garleria.entities.SpiritFox;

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

public class SpiritFoxModel extends EntityModel<SpiritFoxRenderState> {
    /**
     * Shared key for this model's layer, built from namespace "chroma", path "spirit_fox" and
     * layer name "main".
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "spirit_fox"), "main");

    /**
     * The "root" child, one level below the part handed to the constructor; setupAnim resets every
     * part beneath it each frame.
     */
    private final ModelPart root;

    /**
     * Handles fetched once in the constructor so parts need no name lookups later; setupAnim adds
     * look rotation to head.
     */
    private final ModelPart body, chest, neck, head, jaw;
    private final ModelPart ear_left, ear_right, forelock;
    private final ModelPart front_leg_left, front_lower_left, front_paw_left;
    private final ModelPart front_leg_right, front_lower_right, front_paw_right;
    private final ModelPart tail_base, tail_mid, tail_tip;
    private final ModelPart hind_leg_left, hind_lower_left, hind_paw_left;
    private final ModelPart hind_leg_right, hind_lower_right, hind_paw_right;
    private final ModelPart tail_fan_left, tail_fan_right;

    /**
     * Baked once per model instance; attack is baked from SpiritFoxAnimation.PLAY_BOW, not from an
     * ATTACK entry.
     */
    private final KeyframeAnimation idle, walk, run, attack, sit;

    /**
     * Each getChild call must name a part under exactly the parent it was given in
     * getTexturedModelData, or construction fails.
     */
    public SpiritFoxModel(ModelPart root) {
        // The base model receives the outer part, while the child lookups below go through
        // this.root.
        super(root);
        this.root = root.getChild("root");
        body = this.root.getChild("body"); chest = body.getChild("chest"); neck = chest.getChild("neck");
        head = neck.getChild("head"); jaw = head.getChild("jaw");
        ear_left = head.getChild("ear_left"); ear_right = head.getChild("ear_right");
        forelock = head.getChild("forelock");
        front_leg_left = chest.getChild("front_leg_left");
        front_lower_left = front_leg_left.getChild("front_lower_left");
        front_paw_left = front_lower_left.getChild("front_paw_left");
        front_leg_right = chest.getChild("front_leg_right");
        front_lower_right = front_leg_right.getChild("front_lower_right");
        front_paw_right = front_lower_right.getChild("front_paw_right");
        tail_base = body.getChild("tail_base"); tail_mid = tail_base.getChild("tail_mid");
        tail_tip = tail_mid.getChild("tail_tip");
        hind_leg_left = body.getChild("hind_leg_left");
        hind_lower_left = hind_leg_left.getChild("hind_lower_left");
        hind_paw_left = hind_lower_left.getChild("hind_paw_left");
        hind_leg_right = body.getChild("hind_leg_right");
        hind_lower_right = hind_leg_right.getChild("hind_lower_right");
        hind_paw_right = hind_lower_right.getChild("hind_paw_right");
        tail_fan_left = body.getChild("tail_fan_left"); tail_fan_right = body.getChild("tail_fan_right");
        // Animations are baked against the outer part passed in, not this.root, so they resolve
        // parts from the full tree.
        idle = SpiritFoxAnimation.IDLE.bake(root); walk = SpiritFoxAnimation.WALK.bake(root);
        run = SpiritFoxAnimation.RUN.bake(root); attack = SpiritFoxAnimation.PLAY_BOW.bake(root);
        sit = SpiritFoxAnimation.SIT.bake(root);
    }

    /**
     * Most boxes come in left/right pairs that meet at x = 0, so changing one side usually means
     * changing its mirror by negating x. Each texOffs gives the UV corner of a box's texture
     * region in the 256×256 sheet.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // In entity model space positive y points down, so an offset of 24 places this origin at
        // ground level.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // Offsets are relative to the parent. The body pivot sits 15 units above the root, which
        // is 9 units above the ground (24 − 15).
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(225, 1).addBox(0.0F, -5.0F, -6.0F, 6.0F, 10.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(1, 23).addBox(-6.0F, -5.0F, -6.0F, 6.0F, 10.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(169, 1).addBox(0.0F, -5.0F, 1.0F, 6.0F, 10.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(197, 1).addBox(-6.0F, -5.0F, 1.0F, 6.0F, 10.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(209, 78).addBox(-5.0F, 3.0F, -5.0F, 10.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(175, 78).addBox(-5.0F, 3.0F, 1.0F, 10.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(209, 42).addBox(0.0F, -4.0F, 6.0F, 7.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 60).addBox(-7.0F, -4.0F, 6.0F, 7.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -15.0F, 2.0F));

        // Negative z is the front of the model: the chest sits 8 units forward of the body pivot,
        // and the tail hangs at positive z.
        PartDefinition chest = body.addOrReplaceChild("chest", CubeListBuilder.create()
                .texOffs(45, 1).addBox(0.0F, -5.0F, -4.0F, 7.0F, 12.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(75, 1).addBox(-7.0F, -5.0F, -4.0F, 7.0F, 12.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(1, 78).addBox(-5.0F, -3.0F, -7.0F, 10.0F, 10.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(141, 23).addBox(6.0F, -6.0F, -5.0F, 3.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(161, 23).addBox(-9.0F, -6.0F, -5.0F, 3.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(141, 93).addBox(2.1F, 2.0F, -6.0F, 5.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(159, 93).addBox(-7.1F, 2.0F, -6.0F, 5.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(181, 23).addBox(-6.0F, -4.0F, -9.0F, 12.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -1.0F, -8.0F));

        // The x rotation of 0.1047 rad is about 6°. It tilts the neck and, through the hierarchy,
        // everything attached to it.
        PartDefinition neck = chest.addOrReplaceChild("neck", CubeListBuilder.create()
                .texOffs(215, 23).addBox(-5.0F, -4.0F, -4.0F, 10.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 93).addBox(-5.0F, -5.0F, -5.0F, 10.0F, 5.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -4.0F, -5.0F, 0.1047F, 0.0F, 0.0F));

        // Head pose sits under the neck, so the neck's 6° tilt and this −0.0524 rad (about −3°)
        // combine before the look rotation in setupAnim is added.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(29, 23).addBox(0.0F, -4.0F, -4.9F, 5.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(57, 23).addBox(-5.0F, -4.0F, -4.9F, 5.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
                .texOffs(139, 78).addBox(4.1F, -3.0F, -2.0F, 2.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(157, 78).addBox(-6.1F, -3.0F, -2.0F, 2.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(229, 64).addBox(-4.0F, 0.0F, -7.0F, 8.0F, 6.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(61, 106).addBox(-3.0F, 1.0F, -10.0F, 6.0F, 4.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(249, 23).addBox(5.0F, -1.0F, -3.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(129, 106).addBox(-6.0F, -1.0F, -3.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(153, 106).addBox(6.0F, 0.0F, -2.1F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(159, 106).addBox(-7.0F, 0.0F, -2.1F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(243, 78).addBox(5.0F, -4.0F, -4.0F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(1, 106).addBox(-7.0F, -4.0F, -3.8F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
                .texOffs(29, 78).addBox(0.0F, -6.0F, -4.9F, 6.0F, 5.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(57, 78).addBox(-6.0F, -6.0F, -4.9F, 6.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -3.0F, -5.0F, -0.0524F, 0.0F, 0.0F));

        // As a child of head, the jaw follows every head rotation, including the look rotation
        // added in setupAnim.
        head.addOrReplaceChild("jaw", CubeListBuilder.create()
                .texOffs(62, 98).addBox(-4.0F, 0.0F, -1.0F, 8.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(35, 106).addBox(-3.0F, 1.0F, -1.0F, 6.0F, 2.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 4.0F, -5.0F));

        // The ears mirror each other: x offsets of ±4 and opposite z rolls of ±0.0873 rad (about
        // 5°) tilt them in opposite directions.
        head.addOrReplaceChild("ear_left", CubeListBuilder.create()
                .texOffs(1, 1).addBox(-2.0F, -11.0F, -3.0F, 4.0F, 14.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(15, 106).addBox(-1.0F, -6.0F, -3.9F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0F, -4.0F, 0.0F, 0.0F, 0.0F, -0.0873F));

        head.addOrReplaceChild("ear_right", CubeListBuilder.create()
                .texOffs(23, 1).addBox(-2.0F, -11.0F, -3.0F, 4.0F, 14.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(25, 106).addBox(-1.0F, -6.0F, -3.9F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-4.0F, -4.0F, 0.0F, 0.0F, 0.0F, 0.0873F));

        // Sits on top of the head at y −5 and follows the head's rotation.
        head.addOrReplaceChild("forelock", CubeListBuilder.create()
                .texOffs(181, 60).addBox(0.0F, -7.0F, -3.0F, 4.0F, 8.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(203, 60).addBox(-4.0F, -7.0F, -3.0F, 4.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -5.0F, -1.0F));

        // Front legs are a chain of upper, lower and paw, each offset from the one before.
        // Rotating the upper part carries the rest, and the chain hangs from chest, so it follows
        // chest motion.
        PartDefinition front_leg_left = chest.addOrReplaceChild("front_leg_left", CubeListBuilder.create()
                .texOffs(237, 42).addBox(-2.0F, -1.0F, -3.1F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(4.0F, 2.0F, -1.0F));

        PartDefinition front_lower_left = front_leg_left.addOrReplaceChild("front_lower_left", CubeListBuilder.create()
                .texOffs(177, 93).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 7.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 7.0F, -1.0F));

        // Paw pivot in chest space before any rotation: (4,2,−1) + (0,7,−1) + (0,5,−1) =
        // (4,14,−3).
        front_lower_left.addOrReplaceChild("front_paw_left", CubeListBuilder.create()
                .texOffs(209, 93).addBox(-3.0F, 0.0F, -4.0F, 5.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(81, 106).addBox(-0.1F, 0.9F, -6.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(93, 106).addBox(-2.9F, 0.9F, -6.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 5.0F, -1.0F));

        // Mirror of the left front leg, with the x offset negated to −4.
        PartDefinition front_leg_right = chest.addOrReplaceChild("front_leg_right", CubeListBuilder.create()
                .texOffs(85, 78).addBox(-2.0F, -1.0F, -3.1F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-4.0F, 2.0F, -1.0F));

        PartDefinition front_lower_right = front_leg_right.addOrReplaceChild("front_lower_right", CubeListBuilder.create()
                .texOffs(193, 93).addBox(-2.0F, -1.0F, -2.0F, 4.0F, 7.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 7.0F, -1.0F));

        front_lower_right.addOrReplaceChild("front_paw_right", CubeListBuilder.create()
                .texOffs(233, 93).addBox(-2.0F, 0.0F, -4.0F, 5.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(105, 106).addBox(0.9F, 0.9F, -6.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(117, 106).addBox(-1.9F, 0.9F, -6.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 5.0F, -1.0F));

        // Each tail link is offset to near the end of the previous link's box. tail_base spans z
        // 0..7 and tail_mid starts at z 8; tail_mid spans z −2..7 and tail_tip starts at z 9.
        // Rotations compound down the chain.
        PartDefinition tail_base = body.addOrReplaceChild("tail_base", CubeListBuilder.create()
                .texOffs(29, 60).addBox(0.0F, -5.0F, 0.0F, 5.0F, 9.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(55, 60).addBox(-5.0F, -5.0F, 0.0F, 5.0F, 9.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -1.0F, 11.0F, -0.1396F, -0.1396F, 0.0F));

        PartDefinition tail_mid = tail_base.addOrReplaceChild("tail_mid", CubeListBuilder.create()
                .texOffs(85, 23).addBox(0.0F, -4.0F, -2.0F, 4.0F, 8.0F, 9.0F, new CubeDeformation(0.0F))
                .texOffs(113, 23).addBox(-4.0F, -4.0F, -2.0F, 4.0F, 8.0F, 9.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 1.0F, 8.0F, 0.0698F, 0.2094F, 0.0F));

        tail_mid.addOrReplaceChild("tail_tip", CubeListBuilder.create()
                .texOffs(1, 42).addBox(-3.0F, -3.0F, -3.0F, 6.0F, 7.0F, 9.0F, new CubeDeformation(0.0F))
                .texOffs(35, 93).addBox(-2.0F, -1.0F, 5.0F, 4.0F, 5.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 1.0F, 9.0F, -0.0524F, -0.1396F, 0.0F));

        // Hind legs hang from body rather than chest, so chest motion does not move them.
        PartDefinition hind_leg_left = body.addOrReplaceChild("hind_leg_left", CubeListBuilder.create()
                .texOffs(81, 60).addBox(-2.9F, -3.0F, -2.0F, 5.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(5.0F, 0.0F, 7.0F));

        PartDefinition hind_lower_left = hind_leg_left.addOrReplaceChild("hind_lower_left", CubeListBuilder.create()
                .texOffs(103, 78).addBox(-3.0F, -2.0F, -1.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 7.0F, 1.0F));

        // The toe boxes use the same texture regions (81,106 and 93,106) as the front left paw's
        // toes, so both paws draw the same pixels there.
        hind_lower_left.addOrReplaceChild("hind_paw_left", CubeListBuilder.create()
                .texOffs(89, 93).addBox(-3.0F, 0.0F, -3.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(81, 106).addBox(-0.1F, 0.9F, -5.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(93, 106).addBox(-2.9F, 0.9F, -5.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 6.0F, 0.0F));

        PartDefinition hind_leg_right = body.addOrReplaceChild("hind_leg_right", CubeListBuilder.create()
                .texOffs(105, 60).addBox(-2.1F, -3.0F, -2.0F, 5.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-5.0F, 0.0F, 7.0F));

        PartDefinition hind_lower_right = hind_leg_right.addOrReplaceChild("hind_lower_right", CubeListBuilder.create()
                .texOffs(121, 78).addBox(-1.0F, -2.0F, -1.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 7.0F, 1.0F));

        // These toes share regions 117,106 and 105,106 with the front right paw.
        hind_lower_right.addOrReplaceChild("hind_paw_right", CubeListBuilder.create()
                .texOffs(115, 93).addBox(-2.0F, 0.0F, -3.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(117, 106).addBox(-1.9F, 0.9F, -5.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(105, 106).addBox(0.9F, 0.9F, -5.0F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 6.0F, 0.0F));

        // The fans are children of body, not of the tail chain, so rotating tail_base does not
        // move them. The right fan negates the x offset, yaw and roll; 0.4189 rad is about 24° and
        // 0.3142 rad is about 18°.
        body.addOrReplaceChild("tail_fan_left", CubeListBuilder.create()
                .texOffs(105, 1).addBox(-1.0F, -5.0F, -4.0F, 6.0F, 9.0F, 9.0F, new CubeDeformation(0.0F))
                .texOffs(153, 42).addBox(1.0F, -7.0F, 3.0F, 7.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(129, 60).addBox(1.0F, -7.0F, 9.0F, 7.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(33, 42).addBox(2.0F, -9.0F, 12.0F, 8.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(93, 42).addBox(2.0F, -9.0F, 18.0F, 8.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(3.0F, -1.0F, 14.0F, 0.0F, 0.4189F, -0.3142F));

        body.addOrReplaceChild("tail_fan_right", CubeListBuilder.create()
                .texOffs(137, 1).addBox(-5.0F, -5.0F, -4.0F, 6.0F, 9.0F, 9.0F, new CubeDeformation(0.0F))
                .texOffs(181, 42).addBox(-8.0F, -7.0F, 3.0F, 7.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(155, 60).addBox(-8.0F, -7.0F, 9.0F, 7.0F, 10.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(63, 42).addBox(-10.0F, -9.0F, 12.0F, 8.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(123, 42).addBox(-10.0F, -9.0F, 18.0F, 8.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-3.0F, -1.0F, 14.0F, 0.0F, -0.4189F, 0.3142F));

        // Every texOffs region above must fit inside this 256×256 texture size.
        return LayerDefinition.create(meshdefinition, 256, 256);
    }

    /**
     * Computes 3v² − 2v³, which maps 0→0, 0.5→0.5 and 1→1 with zero slope at both ends, so the
     * fade starts and stops gently. Example: 0.25 → 0.0625 × 2.5 = 0.15625. The caller clamps the
     * input to [0,1].
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    @Override
    public void setupAnim(SpiritFoxRenderState state) {
        super.setupAnim(state);
        // The head rotation below is added with +=, and the animations are layered on the current
        // pose. Without this reset, values would build up from frame to frame.
        root.getAllParts().forEach(ModelPart::resetPose);
        // Fade progress over four ticks of state time. Example: animTime 1 and tickDelta 0.5 give
        // 1.5 / 4 = 0.375, and smoothStep gives 0.140625 × 2.25 ≈ 0.316. From animTime 4 onward,
        // blend is 1.
        float blend = smoothStep(Mth.clamp((state.animTime + state.tickDelta) / 4.0F, 0.0F, 1.0F));
        // The outgoing animation gets the remaining weight and is skipped once the fade ends. If
        // previousAnim equals anim, the same animation is applied twice with weights summing to 1.
        if (blend < 1.0F) this.apply(state.previousAnim, state, 1.0F - blend);
        this.apply(state.anim, state, blend);
        // State angles are in degrees; multiplying by π/180 converts them to radians (30° → about
        // 0.524). The look rotation is added after the animations so it sits on top of the
        // animated pose.
        head.yRot += state.yRot * ((float) Math.PI / 180F);
        head.xRot += state.xRot * ((float) Math.PI / 180F);
    }

    /**
     * Weights at or below 0.001 are skipped, since their effect would not be visible. An Anim
     * value not listed in the switch applies nothing.
     */
    private void apply(SpiritFox.Anim anim, SpiritFoxRenderState state, float weight) {
        if (weight <= 0.001F) return;
        // Ticks times 50 gives milliseconds (20 ticks per second). This clock follows entity age,
        // so looping animations keep their phase across state changes. Example: age 40 and
        // tickDelta 0.5 give 2025 ms.
        long loopTime = (long)((state.age + state.tickDelta) * 50F);
        // This clock counts from when the current state began, so attack and sit play from their
        // first frame on each entry.
        long stateTime = (long)((state.animTime + state.tickDelta) * 50F);
        switch (anim) {
            case IDLE -> idle.apply(loopTime, weight);
            case WALK -> walk.apply(loopTime, weight);
            case RUN -> run.apply(loopTime, weight);
            case ATTACK -> attack.apply(stateTime, weight);
            case SIT -> sit.apply(stateTime, weight);
        }
    }
}
