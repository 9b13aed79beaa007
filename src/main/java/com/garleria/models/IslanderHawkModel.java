/*
 * Builds the hawk's part tree and texture layout, then poses it each frame by blending baked
 * keyframe clips. The constructor looks up parts by the names that getTexturedModelData gives
 * them, so the two must stay in step, and it bakes every clip against that same tree. setupAnim
 * resets all parts and crossfades from the previous clip to the current one over the first five
 * units of animTime. For idle and walk it then adds head turning on top. apply picks the clock for
 * each clip: entity age drives idle, walk, fly and glide, and animTime drives the rest.
 */
package com.garleria.models;

import com.garleria.entities.IslanderHawk;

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

public class IslanderHawkModel extends EntityModel<IslanderHawkRenderState> {
    /**
     * The renderer passes this key to bakeLayer. The mesh it resolves to must contain every part
     * name that the constructor asks for.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "islander_hawk"), "main");

    /**
     * This is the part named "root", a child of the part the constructor receives. resetPose in
     * setupAnim walks this part's whole subtree.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart chest;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart beak;
    private final ModelPart tail;
    private final ModelPart tail_tip;
    private final ModelPart wing_left;
    private final ModelPart wing_mid_left;
    private final ModelPart wing_tip_left;
    private final ModelPart leg_left;
    private final ModelPart foot_left;
    private final ModelPart wing_right;
    private final ModelPart wing_mid_right;
    private final ModelPart wing_tip_right;
    private final ModelPart leg_right;
    private final ModelPart foot_right;

    /**
     * Each clip is baked once in the constructor. Each apply call writes weighted transforms into
     * the parts that the clip names.
     */
    private final KeyframeAnimation idle;
    private final KeyframeAnimation walk;
    private final KeyframeAnimation takeoff;
    private final KeyframeAnimation fly;
    private final KeyframeAnimation glide;
    private final KeyframeAnimation bankTurn;
    private final KeyframeAnimation dive;
    private final KeyframeAnimation barrelRoll;
    private final KeyframeAnimation land;

    /**
     * Each getChild name must match a name used in getTexturedModelData. ModelPart.getChild throws
     * when a name is absent, so renaming a part in only one of the two places breaks construction.
     */
    public IslanderHawkModel(ModelPart root) {
        super(root);
        this.root = root.getChild("root");
        this.body = this.root.getChild("body");
        this.chest = body.getChild("chest");
        this.neck = chest.getChild("neck");
        this.head = neck.getChild("head");
        this.beak = head.getChild("beak");
        this.tail = body.getChild("tail");
        this.tail_tip = tail.getChild("tail_tip");
        this.wing_left = body.getChild("wing_left");
        this.wing_mid_left = wing_left.getChild("wing_mid_left");
        this.wing_tip_left = wing_mid_left.getChild("wing_tip_left");
        this.leg_left = body.getChild("leg_left");
        this.foot_left = leg_left.getChild("foot_left");
        this.wing_right = body.getChild("wing_right");
        this.wing_mid_right = wing_right.getChild("wing_mid_right");
        this.wing_tip_right = wing_mid_right.getChild("wing_tip_right");
        this.leg_right = body.getChild("leg_right");
        this.foot_right = leg_right.getChild("foot_right");

        // Baking takes the constructor argument rather than this.root. Clip part names are
        // therefore resolved from the outermost part down.
        this.idle = IslanderHawkAnimation.IDLE.bake(root);
        this.walk = IslanderHawkAnimation.WALK.bake(root);
        this.takeoff = IslanderHawkAnimation.TAKEOFF.bake(root);
        this.fly = IslanderHawkAnimation.FLY.bake(root);
        this.glide = IslanderHawkAnimation.GLIDE.bake(root);
        this.bankTurn = IslanderHawkAnimation.BANK_TURN.bake(root);
        this.dive = IslanderHawkAnimation.DIVE.bake(root);
        this.barrelRoll = IslanderHawkAnimation.BARREL_ROLL.bake(root);
        this.land = IslanderHawkAnimation.LAND.bake(root);
    }

    /**
     * Each part's offset is its pivot relative to its parent, and its boxes are placed relative to
     * that pivot. Children inherit their parent's rotation, so the three wing segments and the
     * neck-to-head chain bend as linked joints.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // The root pivot sits 25 units down and the body is offset -15 from it. That places the
        // body pivot at y 10 in model space.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 25.0F, 0.0F));

        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(227, 21).addBox(0.0F, -5.0F, -7.0F, 5.0F, 9.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(27, 39).addBox(0.0F, -5.0F, 0.0F, 5.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 39).addBox(-5.0F, -5.0F, -7.0F, 5.0F, 9.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(51, 39).addBox(-5.0F, -5.0F, 0.0F, 5.0F, 9.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(79, 57).addBox(-4.0F, -7.0F, -5.0F, 8.0F, 4.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(1, 70).addBox(-4.0F, -7.0F, 1.0F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(75, 39).addBox(-4.0F, -1.0F, -9.0F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(139, 39).addBox(-4.0F, -1.0F, -2.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -15.0F, 2.0F));

        PartDefinition chest = body.addOrReplaceChild("chest", CubeListBuilder.create().texOffs(189, 1).addBox(-5.0F, -5.0F, -6.0F, 10.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(57, 57).addBox(-3.0F, -4.0F, -9.0F, 6.0F, 7.0F, 4.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -1.0F, -7.0F, 0.1396F, 0.0F, 0.0F));

        PartDefinition neck = chest.addOrReplaceChild("neck", CubeListBuilder.create().texOffs(169, 39).addBox(-4.0F, -4.0F, -5.0F, 8.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -3.0F, -5.0F, 0.1396F, 0.0F, 0.0F));

        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create().texOffs(107, 39).addBox(-4.0F, -4.0F, -5.0F, 8.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(217, 57).addBox(-4.0F, -5.0F, -6.0F, 8.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(161, 57).addBox(3.0F, -2.0F, -5.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(177, 57).addBox(-5.0F, -2.0F, -5.0F, 2.0F, 5.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, -2.0F, -4.0F));

        head.addOrReplaceChild("beak", CubeListBuilder.create().texOffs(29, 70).addBox(-3.0F, -2.0F, -5.0F, 6.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(101, 70).addBox(-2.0F, -1.0F, -9.0F, 4.0F, 3.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 1.0F, -4.0F));

        PartDefinition tail = body.addOrReplaceChild("tail", CubeListBuilder.create().texOffs(223, 1).addBox(0.0F, -2.0F, -3.0F, 5.0F, 5.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(1, 21).addBox(-5.0F, -2.0F, -3.0F, 5.0F, 5.0F, 11.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 8.0F, -0.1396F, 0.0F, 0.0F));

        tail.addOrReplaceChild("tail_tip", CubeListBuilder.create().texOffs(1, 57).addBox(0.0F, -1.0F, -2.0F, 7.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(109, 57).addBox(0.0F, -1.0F, 4.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(29, 57).addBox(-7.0F, -1.0F, -2.0F, 7.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                .texOffs(135, 57).addBox(-7.0F, -1.0F, 4.0F, 7.0F, 5.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 1.0F, 8.0F, -0.0698F, 0.0F, 0.0F));

        // The left and right wings mirror each other. Their x offsets and z rotations flip sign
        // (-0.384 here, 0.384 on the right), so a change to one side needs the mirrored change on
        // the other.
        PartDefinition wing_left = body.addOrReplaceChild("wing_left", CubeListBuilder.create().texOffs(69, 1).addBox(-3.0F, -2.0F, -2.0F, 5.0F, 9.0F, 9.0F, new CubeDeformation(0.0F))
                .texOffs(199, 39).addBox(-3.0F, -3.0F, -1.0F, 5.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(5.0F, -3.0F, -4.0F, 0.0F, 0.0F, -0.384F));

        PartDefinition wing_mid_left = wing_left.addOrReplaceChild("wing_mid_left", CubeListBuilder.create().texOffs(129, 1).addBox(-3.0F, -1.0F, -1.0F, 5.0F, 8.0F, 9.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(2.0F, 2.0F, 4.0F, 0.0F, 0.0F, -0.4887F));

        wing_mid_left.addOrReplaceChild("wing_tip_left", CubeListBuilder.create().texOffs(1, 1).addBox(-3.0F, -1.0F, -1.0F, 5.0F, 7.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(35, 21).addBox(-2.0F, 3.0F, 3.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
                .texOffs(67, 21).addBox(-1.0F, 2.0F, 5.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
                .texOffs(99, 21).addBox(0.0F, 1.0F, 7.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(2.0F, 3.0F, 5.0F, 0.0F, 0.0F, -0.3491F));

        // The legs mirror the same way, at x 3 and -3. Each foot hangs 6 units below its leg's
        // pivot and 1 unit forward of it.
        PartDefinition leg_left = body.addOrReplaceChild("leg_left", CubeListBuilder.create().texOffs(193, 57).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(121, 70).addBox(-1.0F, 5.0F, -3.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(3.0F, 3.0F, -2.0F));

        leg_left.addOrReplaceChild("foot_left", CubeListBuilder.create().texOffs(53, 70).addBox(-2.0F, 2.0F, -5.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(145, 70).addBox(1.0F, 3.0F, -7.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(155, 70).addBox(0.0F, 3.0F, -8.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(165, 70).addBox(-1.0F, 3.0F, -9.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 6.0F, -1.0F));

        PartDefinition wing_right = body.addOrReplaceChild("wing_right", CubeListBuilder.create().texOffs(99, 1).addBox(-2.0F, -2.0F, -2.0F, 5.0F, 9.0F, 9.0F, new CubeDeformation(0.0F))
                .texOffs(225, 39).addBox(-2.0F, -3.0F, -1.0F, 5.0F, 5.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-5.0F, -3.0F, -4.0F, 0.0F, 0.0F, 0.384F));

        PartDefinition wing_mid_right = wing_right.addOrReplaceChild("wing_mid_right", CubeListBuilder.create().texOffs(159, 1).addBox(-2.0F, -1.0F, -1.0F, 5.0F, 8.0F, 9.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, 2.0F, 4.0F, 0.0F, 0.0F, 0.4887F));

        wing_mid_right.addOrReplaceChild("wing_tip_right", CubeListBuilder.create().texOffs(35, 1).addBox(-2.0F, -1.0F, -1.0F, 5.0F, 7.0F, 11.0F, new CubeDeformation(0.0F))
                .texOffs(131, 21).addBox(-1.0F, 3.0F, 3.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
                .texOffs(163, 21).addBox(-2.0F, 2.0F, 5.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F))
                .texOffs(195, 21).addBox(-3.0F, 1.0F, 7.0F, 3.0F, 4.0F, 12.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.0F, 3.0F, 5.0F, 0.0F, 0.0F, 0.3491F));

        PartDefinition leg_right = body.addOrReplaceChild("leg_right", CubeListBuilder.create().texOffs(205, 57).addBox(-1.0F, -1.0F, -2.0F, 2.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(133, 70).addBox(-1.0F, 5.0F, -3.0F, 2.0F, 4.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-3.0F, 3.0F, -2.0F));

        leg_right.addOrReplaceChild("foot_right", CubeListBuilder.create().texOffs(77, 70).addBox(-2.0F, 2.0F, -5.0F, 4.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(175, 70).addBox(1.0F, 3.0F, -7.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(185, 70).addBox(0.0F, 3.0F, -8.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(195, 70).addBox(-1.0F, 3.0F, -9.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 6.0F, -1.0F));

        // The texture is 256 by 128 pixels, and every texOffs region has to fit inside it. For
        // example, the body box at 227,21 with sizes 5, 9 and 7 spans 2*(7+5)=24 pixels across,
        // ending at 251.
        return LayerDefinition.create(meshdefinition, 256, 128);
    }

    @Override
    public void setupAnim(IslanderHawkRenderState state) {
        super.setupAnim(state);
        // Every part returns to its baked pose first, so this frame's weighted clip contributions
        // and head turn start from rest.
        root.getAllParts().forEach(ModelPart::resetPose);
        // Adding tickDelta to animTime lets the fade advance smoothly between ticks. For example,
        // animTime 0 and tickDelta 0.5 give 0.1, which smoothStep turns into 0.028, so the
        // previous clip still dominates. From animTime 5 onward the clamp holds the blend at 1.
        float blend = smoothStep(Mth.clamp((state.animTime + state.tickDelta) / 5.0F, 0.0F, 1.0F));
        // Once the blend reaches 1, the previous clip would get weight 0, so it is skipped
        // entirely.
        if (blend < 1.0F) {
            apply(state.previousAnim, state, 1.0F - blend);
        }
        apply(state.anim, state, blend);

        // The look offset is applied after the clips, so it adds to whatever rotation they gave
        // the head rather than being overwritten.
        if (state.anim == IslanderHawk.Anim.IDLE || state.anim == IslanderHawk.Anim.WALK) {
            // state.yRot and state.xRot are in degrees and are scaled down before use. A 40-degree
            // yaw adds 40 * 0.01745 * 0.45 ≈ 0.314 rad (about 18 degrees) to the head.
            head.yRot += state.yRot * Mth.DEG_TO_RAD * 0.45F;
            head.xRot += state.xRot * Mth.DEG_TO_RAD * 0.35F;
        }
    }

    private void apply(IslanderHawk.Anim anim, IslanderHawkRenderState state, float weight) {
        // Near-zero weights are dropped, which skips clip sampling during the tail end of a
        // crossfade.
        if (weight <= 0.001F) {
            return;
        }
        // This clock comes from the entity's tick count, so it keeps running no matter which clip
        // is active.
        float age = state.age + state.tickDelta;
        // This is the same animTime-plus-partial-tick value that drives the crossfade, multiplied
        // by 50. The state-bound clips below all read their position from it.
        long stateTime = (long) ((state.animTime + state.tickDelta) * 50.0F);
        switch (anim) {
            // Different multipliers on the same age clock set each cycle's speed. For example,
            // walk advances 72/50 = 1.44 times as fast as idle, and fly advances 1.8 times as
            // fast.
            case IDLE -> idle.apply((long) (age * 50.0F), weight);
            case WALK -> walk.apply((long) (age * 72.0F), weight);
            case FLY -> fly.apply((long) (age * 90.0F), weight);
            case GLIDE -> glide.apply((long) (age * 42.0F), weight);
            case TAKEOFF -> takeoff.apply(stateTime, weight);
            case BANK_TURN -> bankTurn.apply(stateTime, weight);
            case DIVE -> dive.apply(stateTime, weight);
            case BARREL_ROLL -> barrelRoll.apply(stateTime, weight);
            case LAND -> land.apply(stateTime, weight);
            // Any Anim constant without a case adds nothing. The pose is then just the reset pose
            // plus the other clip's share.
            default -> {
            }
        }
    }

    /**
     * This is the cubic smoothstep, which has a flat slope at 0 and 1. An input of 0.5 maps to
     * 0.25 * 2 = 0.5, and an input of 0.2 maps to 0.04 * 2.6 = 0.104.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }
}
