/*
 * Builds and animates a four-stage candle mesh that sits on a base and frame and burns down over
 * time. getTexturedModelData defines the part tree and a 512×256 texture layout, and the
 * constructor then looks up the baked parts by the same child names. Each burn state is a sibling
 * subtree under "root" holding wax, crown and flame boxes, and exactly one subtree is chosen per
 * frame. setupAnim reads burnState, meltTime, transitionFrom and tickDelta from the render state.
 * During a melt it shows the previous state squashed vertically toward the next state's height
 * instead of the new state.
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

/**
 * Model parts use the usual model space where y grows downward, so boxes with negative y offsets
 * stack upward from their part's pivot.
 */
public class HotCandleModel extends EntityModel<HotCandleRenderState> {

    /**
     * The ModelPart given to the constructor must be baked from getTexturedModelData's mesh,
     * because the constructor fetches every child by name and does not check for it first.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "hot_candle"), "main");

    /**
     * This is the "root" child, which carries the 24-unit y offset, not the mesh root passed to
     * super; setupAnim resets poses only below this part.
     */
    private final ModelPart root;
    private final ModelPart base;
    private final ModelPart frame;
    /**
     * Wax, crown and flame references are kept per state, but setupAnim touches only the flames
     * directly; the others move with their parent state part.
     */
    private final ModelPart state_1, wax_1, crown_1, flame_1;
    private final ModelPart state_2, wax_2, crown_2, flame_2;
    private final ModelPart state_3, wax_3, crown_3, flame_3;
    private final ModelPart state_4, wax_4, crown_4, flame_4;
    /**
     * Slot 0 holds burn state 1 through slot 3 for burn state 4, and setupAnim indexes it with
     * burnState minus one.
     */
    private final ModelPart[] states;

    /**
     * Child names here must match those in getTexturedModelData exactly; a renamed or missing
     * child makes getChild fail when the model is built.
     */
    public HotCandleModel(ModelPart root) {
        super(root);
        this.root = root.getChild("root");
        this.base = this.root.getChild("base");
        this.frame = this.root.getChild("frame");
        this.state_1 = this.root.getChild("state_1");
        this.wax_1 = this.state_1.getChild("wax_1");
        this.crown_1 = this.state_1.getChild("crown_1");
        this.flame_1 = this.state_1.getChild("flame_1");
        this.state_2 = this.root.getChild("state_2");
        this.wax_2 = this.state_2.getChild("wax_2");
        this.crown_2 = this.state_2.getChild("crown_2");
        this.flame_2 = this.state_2.getChild("flame_2");
        this.state_3 = this.root.getChild("state_3");
        this.wax_3 = this.state_3.getChild("wax_3");
        this.crown_3 = this.state_3.getChild("crown_3");
        this.flame_3 = this.state_3.getChild("flame_3");
        this.state_4 = this.root.getChild("state_4");
        this.wax_4 = this.state_4.getChild("wax_4");
        this.crown_4 = this.state_4.getChild("crown_4");
        this.flame_4 = this.state_4.getChild("flame_4");
        // The order in this array defines which subtree each burn state selects, so reordering it
        // would show the wrong candle height.
        this.states = new ModelPart[]{state_1, state_2, state_3, state_4};
    }

    /**
     * Every box uses zero CubeDeformation, and each texOffs pair must fall inside the 512×256
     * texture declared at the end.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // An empty pivot part at y 24 puts the candle's origin at the bottom of the model space.
        // Everything below it is built upward with negative y.
        PartDefinition root = partdefinition.addOrReplaceChild("root",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The base is a 24×24 slab 2 units thick with a 21×21 layer from y -3 to -2 on top of it,
        // plus four 21-long rails along its edges. Its top surface at y -3 is where the frame and
        // every state are pivoted.
        root.addOrReplaceChild("base", CubeListBuilder.create()
                        .texOffs(1, 1).addBox(-12.0F, -2.0F, -12.0F, 24.0F, 2.0F, 24.0F, new CubeDeformation(0.0F))
                        .texOffs(98, 1).addBox(-10.5F, -3.0F, -10.5F, 21.0F, 1.0F, 21.0F, new CubeDeformation(0.0F))
                        .texOffs(183, 1).addBox(-10.5F, -1.25F, -12.75F, 21.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(228, 1).addBox(-10.5F, -1.25F, 11.75F, 21.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(273, 1).addBox(11.75F, -1.25F, -10.5F, 1.0F, 1.0F, 21.0F, new CubeDeformation(0.0F))
                        .texOffs(318, 1).addBox(-12.75F, -1.25F, -10.5F, 1.0F, 1.0F, 21.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Offset to y -3 so it rests on the base's upper layer. It holds a 12×12 tray, four corner
        // posts whose 11-high rods reach y -15 with 2×2 caps, and four rails joining the corners.
        root.addOrReplaceChild("frame", CubeListBuilder.create()
                        .texOffs(1, 28).addBox(-5.9F, -4.1F, -5.9F, 12.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
                        .texOffs(50, 28).addBox(-5.0F, -4.2F, -5.0F, 10.0F, 3.0F, 10.0F, new CubeDeformation(0.0F))
                        .texOffs(91, 28).addBox(5.0F, -4.0F, -7.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(100, 28).addBox(4.5F, -5.2F, -7.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                        .texOffs(113, 28).addBox(5.6F, -15.0F, -6.6F, 1.0F, 11.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(118, 28).addBox(5.1F, -16.25F, -7.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(127, 28).addBox(-7.0F, -4.0F, -7.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(136, 28).addBox(-7.5F, -5.2F, -7.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                        .texOffs(149, 28).addBox(-6.6F, -15.0F, -6.6F, 1.0F, 11.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(154, 28).addBox(-7.1F, -16.25F, -7.1F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(163, 28).addBox(5.0F, -4.0F, 5.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(172, 28).addBox(4.5F, -5.2F, 4.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                        .texOffs(185, 28).addBox(5.6F, -15.0F, 5.6F, 1.0F, 11.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(190, 28).addBox(5.1F, -16.25F, 5.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(199, 28).addBox(-7.0F, -4.0F, 5.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(208, 28).addBox(-7.5F, -5.2F, 4.5F, 3.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                        .texOffs(221, 28).addBox(-6.6F, -15.0F, 5.6F, 1.0F, 11.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(226, 28).addBox(-7.1F, -16.25F, 5.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(235, 28).addBox(-6.5F, -5.1F, -7.35F, 13.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(266, 28).addBox(-6.5F, -5.1F, 5.35F, 13.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(297, 28).addBox(5.35F, -5.1F, -6.5F, 2.0F, 2.0F, 13.0F, new CubeDeformation(0.0F))
                        .texOffs(328, 28).addBox(-7.35F, -5.1F, -6.5F, 2.0F, 2.0F, 13.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // All four states share the pivot at y -3, so their boxes are absolute heights above the
        // base top. This shared pivot is also the point the melt scaling squeezes toward.
        PartDefinition state_1 = root.addOrReplaceChild("state_1",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // Wax for the tallest stage: a 10×10 core from y -15 to -4 widened by two crossing 12×8
        // blocks, with a top slab reaching y -16.2.
        state_1.addOrReplaceChild("wax_1", CubeListBuilder.create()
                        .texOffs(359, 28).addBox(-5.0F, -15.0F, -5.0F, 10.0F, 11.0F, 10.0F, new CubeDeformation(0.0F))
                        .texOffs(400, 28).addBox(-6.0F, -14.0F, -4.0F, 12.0F, 9.0F, 8.0F, new CubeDeformation(0.0F))
                        .texOffs(441, 28).addBox(-4.0F, -14.0F, -6.0F, 8.0F, 9.0F, 12.0F, new CubeDeformation(0.0F))
                        .texOffs(1, 50).addBox(-5.0F, -16.0F, -5.0F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.0F))
                        .texOffs(42, 50).addBox(-3.0F, -16.2F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Four rim bars sit just above the wax top at y -16.6, and four 1×2×1 points mark the
        // corners.
        state_1.addOrReplaceChild("crown_1", CubeListBuilder.create()
                        .texOffs(127, 50).addBox(-7.0F, -16.6F, -6.9F, 14.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(158, 50).addBox(-7.0F, -16.6F, 5.9F, 14.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(189, 50).addBox(5.9F, -16.6F, -6.0F, 1.0F, 2.0F, 12.0F, new CubeDeformation(0.0F))
                        .texOffs(216, 50).addBox(-6.9F, -16.6F, -6.0F, 1.0F, 2.0F, 12.0F, new CubeDeformation(0.0F))
                        .texOffs(243, 50).addBox(5.0F, -17.7F, -5.9F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(248, 50).addBox(-6.0F, -17.7F, -6.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(253, 50).addBox(5.0F, -17.7F, 5.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(258, 50).addBox(-6.0F, -17.7F, 5.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // A single 1×2×1 box centred on the axis, spanning y -17.9 to -15.9, just above the wax
        // top.
        state_1.addOrReplaceChild("flame_1", CubeListBuilder.create()
                        .texOffs(263, 50).addBox(-0.5F, -17.9F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition state_2 = root.addOrReplaceChild("state_2",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // Shorter and wider than stage one, with its top at y -12.2. It adds small vertical boxes
        // on the four sides and four thin flat slabs near y -1 that spread around the tray.
        state_2.addOrReplaceChild("wax_2", CubeListBuilder.create()
                        .texOffs(302, 50).addBox(-5.5F, -11.0F, -5.5F, 11.0F, 8.0F, 11.0F, new CubeDeformation(0.0F))
                        .texOffs(347, 50).addBox(-6.5F, -10.0F, -4.5F, 13.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
                        .texOffs(392, 50).addBox(-4.5F, -10.0F, -6.5F, 9.0F, 6.0F, 13.0F, new CubeDeformation(0.0F))
                        .texOffs(437, 50).addBox(-5.5F, -12.0F, -5.5F, 11.0F, 2.0F, 11.0F, new CubeDeformation(0.0F))
                        .texOffs(482, 50).addBox(-3.0F, -12.2F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                        .texOffs(1, 70).addBox(5.3F, -9.0F, -2.0F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(10, 70).addBox(5.8F, -5.05F, -1.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(15, 70).addBox(-8.3F, -9.0F, 1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(24, 70).addBox(-7.8F, -6.05F, 1.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(29, 70).addBox(-1.0F, -9.2F, -7.3F, 3.0F, 6.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(40, 70).addBox(-0.5F, -4.25F, -6.8F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(47, 70).addBox(-3.0F, -9.0F, 6.3F, 2.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(56, 70).addBox(-2.5F, -5.05F, 6.8F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(61, 70).addBox(-8.25F, -1.1F, -9.25F, 17.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .texOffs(104, 70).addBox(-8.5F, -1.05F, 4.75F, 16.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .texOffs(145, 70).addBox(5.0F, -1.2F, -7.0F, 4.0F, 1.0F, 14.0F, new CubeDeformation(0.0F))
                        .texOffs(182, 70).addBox(-9.1F, -1.1F, -6.5F, 4.0F, 1.0F, 14.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The rim is one unit wider per side than crown_1 (15 instead of 14) and is lowered to y
        // -12.6 to follow the shorter wax.
        state_2.addOrReplaceChild("crown_2", CubeListBuilder.create()
                        .texOffs(219, 70).addBox(-7.5F, -12.6F, -7.4F, 15.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(252, 70).addBox(-7.5F, -12.6F, 6.4F, 15.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(285, 70).addBox(6.4F, -12.6F, -6.5F, 1.0F, 2.0F, 13.0F, new CubeDeformation(0.0F))
                        .texOffs(314, 70).addBox(-7.4F, -12.6F, -6.5F, 1.0F, 2.0F, 13.0F, new CubeDeformation(0.0F))
                        .texOffs(343, 70).addBox(5.5F, -13.7F, -6.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(348, 70).addBox(-6.5F, -13.7F, -6.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(353, 70).addBox(5.5F, -13.7F, 5.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(358, 70).addBox(-6.5F, -13.7F, 5.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The flame stays centred but drops to y -13.9, four units lower than flame_1.
        state_2.addOrReplaceChild("flame_2", CubeListBuilder.create()
                        .texOffs(363, 70).addBox(-0.5F, -13.9F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition state_3 = root.addOrReplaceChild("state_3",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // Wax top is at y -8.2, with a 12×12 core and the same side boxes and floor slabs as
        // wax_2, shifted outward half a unit.
        state_3.addOrReplaceChild("wax_3", CubeListBuilder.create()
                        .texOffs(402, 70).addBox(-6.0F, -7.0F, -6.0F, 12.0F, 5.0F, 12.0F, new CubeDeformation(0.0F))
                        .texOffs(451, 70).addBox(-7.0F, -6.0F, -5.0F, 14.0F, 3.0F, 10.0F, new CubeDeformation(0.0F))
                        .texOffs(1, 88).addBox(-5.0F, -6.0F, -7.0F, 10.0F, 3.0F, 14.0F, new CubeDeformation(0.0F))
                        .texOffs(50, 88).addBox(-6.0F, -8.0F, -6.0F, 12.0F, 2.0F, 12.0F, new CubeDeformation(0.0F))
                        .texOffs(99, 88).addBox(-3.0F, -8.2F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                        .texOffs(124, 88).addBox(5.8F, -7.0F, -2.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(133, 88).addBox(6.3F, -4.05F, -1.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(138, 88).addBox(-8.8F, -8.0F, 1.0F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(147, 88).addBox(-8.3F, -5.05F, 1.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(152, 88).addBox(-1.0F, -7.2F, -7.8F, 3.0F, 5.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(163, 88).addBox(-0.5F, -3.25F, -7.3F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(170, 88).addBox(-3.0F, -7.0F, 6.8F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(179, 88).addBox(-2.5F, -4.05F, 7.3F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(184, 88).addBox(-8.25F, -1.1F, -9.25F, 17.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .texOffs(227, 88).addBox(-8.5F, -1.05F, 4.75F, 16.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .texOffs(268, 88).addBox(5.0F, -1.2F, -7.0F, 4.0F, 1.0F, 14.0F, new CubeDeformation(0.0F))
                        .texOffs(305, 88).addBox(-9.1F, -1.1F, -6.5F, 4.0F, 1.0F, 14.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The rim grows again to 16 units at y -8.6, so each crown fits just outside its own wax
        // footprint.
        state_3.addOrReplaceChild("crown_3", CubeListBuilder.create()
                        .texOffs(342, 88).addBox(-8.0F, -8.6F, -7.9F, 16.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(377, 88).addBox(-8.0F, -8.6F, 6.9F, 16.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(412, 88).addBox(6.9F, -8.6F, -7.0F, 1.0F, 2.0F, 14.0F, new CubeDeformation(0.0F))
                        .texOffs(443, 88).addBox(-7.9F, -8.6F, -7.0F, 1.0F, 2.0F, 14.0F, new CubeDeformation(0.0F))
                        .texOffs(474, 88).addBox(6.0F, -9.7F, -7.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(479, 88).addBox(-7.0F, -9.7F, -7.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(484, 88).addBox(6.0F, -9.7F, 6.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(489, 88).addBox(-7.0F, -9.7F, 6.0F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The flame top is at y -9.9.
        state_3.addOrReplaceChild("flame_3", CubeListBuilder.create()
                        .texOffs(494, 88).addBox(-0.5F, -9.9F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        PartDefinition state_4 = root.addOrReplaceChild("state_4",
                CubeListBuilder.create(),
                PartPose.offset(0.0F, -3.0F, 0.0F));

        // The flattest stage: the wax spans only about y -3.7 to -0.75 at 13×13, keeping the floor
        // slabs of the earlier melted stages.
        state_4.addOrReplaceChild("wax_4", CubeListBuilder.create()
                        .texOffs(30, 106).addBox(-6.5F, -2.75F, -6.5F, 13.0F, 2.0F, 13.0F, new CubeDeformation(0.0F))
                        .texOffs(83, 106).addBox(-7.5F, -2.25F, -5.5F, 15.0F, 1.0F, 11.0F, new CubeDeformation(0.0F))
                        .texOffs(136, 106).addBox(-5.5F, -2.25F, -7.5F, 11.0F, 1.0F, 15.0F, new CubeDeformation(0.0F))
                        .texOffs(189, 106).addBox(-6.5F, -3.5F, -6.5F, 13.0F, 2.0F, 13.0F, new CubeDeformation(0.0F))
                        .texOffs(242, 106).addBox(-3.0F, -3.7F, -3.0F, 6.0F, 1.0F, 6.0F, new CubeDeformation(0.0F))
                        .texOffs(267, 106).addBox(6.3F, -2.75F, -2.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(276, 106).addBox(6.8F, -3.05F, -1.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(281, 106).addBox(-9.3F, -3.75F, 1.0F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(290, 106).addBox(-8.8F, -4.05F, 1.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(295, 106).addBox(-1.0F, -2.95F, -8.3F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(306, 106).addBox(-0.5F, -2.25F, -7.8F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(313, 106).addBox(-3.0F, -2.75F, 7.3F, 2.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(322, 106).addBox(-2.5F, -3.05F, 7.8F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(327, 106).addBox(-8.25F, -1.1F, -9.25F, 17.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .texOffs(370, 106).addBox(-8.5F, -1.05F, 4.75F, 16.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
                        .texOffs(411, 106).addBox(5.0F, -1.2F, -7.0F, 4.0F, 1.0F, 14.0F, new CubeDeformation(0.0F))
                        .texOffs(448, 106).addBox(-9.1F, -1.1F, -6.5F, 4.0F, 1.0F, 14.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The widest rim, 17 units at y -4.1, with corner points placed out to ±7.6.
        state_4.addOrReplaceChild("crown_4", CubeListBuilder.create()
                        .texOffs(1, 123).addBox(-8.5F, -4.1F, -8.4F, 17.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(38, 123).addBox(-8.5F, -4.1F, 7.4F, 17.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(75, 123).addBox(7.4F, -4.1F, -7.5F, 1.0F, 2.0F, 15.0F, new CubeDeformation(0.0F))
                        .texOffs(108, 123).addBox(-8.4F, -4.1F, -7.5F, 1.0F, 2.0F, 15.0F, new CubeDeformation(0.0F))
                        .texOffs(141, 123).addBox(6.6F, -5.3F, -7.6F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(146, 123).addBox(-7.6F, -5.3F, -7.6F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(151, 123).addBox(6.6F, -5.3F, 6.6F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
                        .texOffs(156, 123).addBox(-7.6F, -5.3F, 6.6F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // The lowest flame, topping out at y -5.4. Across the four states the flame tops fall at
        // -17.9, -13.9, -9.9 and -5.4.
        state_4.addOrReplaceChild("flame_4", CubeListBuilder.create()
                        .texOffs(161, 123).addBox(-0.5F, -5.4F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // 512 and 256 are the texture width and height that the texOffs coordinates above are laid
        // out against.
        return LayerDefinition.create(meshdefinition, 512, 256);
    }

    /**
     * Runs once per frame before rendering. Only visibility and the old state's yScale are
     * changed, so leftover values from an earlier frame must be cleared first.
     */
    @Override
    public void setupAnim(HotCandleRenderState state) {
        super.setupAnim(state);

        // The model instance is reused from frame to frame, so without this reset a yScale set
        // during a melt would stay on that state after the melt ends.
        root.getAllParts().forEach(ModelPart::resetPose);

        // Clamped to 0–3, so burnState 0 or below shows stage one and anything above 4 shows stage
        // four. For example, burnState 3 gives index 2.
        int index = Math.max(0, Math.min(3, state.burnState - 1));

        // Hide every state first so that at most one subtree is drawn, whichever branch runs
        // below.
        for (ModelPart part : states) part.visible = false;

        // While meltTime is positive, only the previous state is shown and the state at index
        // stays hidden until meltTime reaches 0.
        if (state.meltTime > 0) {
            // transitionFrom is clamped the same way as burnState. If it equals the current burn
            // state, the ratio below is 1 and no scaling happens.
            int fromIndex = Math.max(0, Math.min(3, state.transitionFrom - 1));

            // Melt transition runs over 13 ticks
            float progress = Math.max(0.0F, Math.min(1.0F,
                    (13 - state.meltTime + state.tickDelta) / 13.0F));

            // Wax height of each burn state, used to shrink the previous state towards the next one
            final float[] heights = { 18.0f, 14.0f, 10.0f, 5.5f };

            // The state being melted away is what is drawn during the transition, squashed rather
            // than cross-faded.
            ModelPart oldState = states[fromIndex];
            oldState.visible = true;

            // Smoothstep easing
            float eased = progress * progress * (3f - 2f * progress);
            // Going from stage 1 to stage 2 gives 14 / 18 ≈ 0.778. A move to a taller stage gives
            // a ratio above 1, so the old state would stretch instead.
            float targetRatio = heights[index] / heights[fromIndex];
            // Linear blend from 1 to targetRatio. For 1 → 2 at eased 0.5, it gives 1 + (0.778 - 1)
            // × 0.5 ≈ 0.889. The scale applies about the state's pivot on the base top, so the wax
            // sinks toward the base instead of lifting off it.
            oldState.yScale = 1f + (targetRatio - 1f) * eased;
        } else {
            // Outside a melt, only the clamped current stage is visible.
            states[index].visible = true;
        }

        // resetPose restores position, rotation and scale but not visibility, so the choice made
        // above stands. The parent state's yScale is stored on the state part, so a squashed old
        // state still carries its flame with it.
        flame_1.resetPose();
        flame_2.resetPose();
        flame_3.resetPose();
        flame_4.resetPose();
    }
}
