/*
 * Builds and poses the kiwi's client-side model. getTexturedModelData declares a part tree on a
 * 256×128 texture: root, then body with a rump, a neck→head→beak chain and two thigh→shin→foot
 * legs. The constructor looks those parts up by name and bakes nine keyframe clips against the
 * same top part. Each frame, setupAnim resets every part, then crossfades from the render state's
 * previous animation to its current one over the first four ticks of the current one. apply maps
 * each animation value to its baked clip and a time base. Part names in the builder and the
 * constructor must match.
 */
package com.garleria.models;

import com.garleria.entities.Kiwi;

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

public class KiwiModel extends EntityModel<KiwiRenderState> {
    /**
     * Layer key that KiwiRenderer bakes to get this model's parts; the geometry behind it comes
     * from getTexturedModelData.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "kiwi"), "main");

    /**
     * Holds the child named root, not the top part passed to the constructor; setupAnim resets
     * every part under it.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart rump;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart beak;
    private final ModelPart thigh_left;
    private final ModelPart shin_left;
    private final ModelPart foot_left;
    private final ModelPart thigh_right;
    private final ModelPart shin_right;
    private final ModelPart foot_right;

    /**
     * Each clip is baked once per model instance, so it drives this instance's parts; apply picks
     * one per Kiwi.Anim value.
     */
    private final KeyframeAnimation idle;
    private final KeyframeAnimation walk;
    private final KeyframeAnimation sprint;
    private final KeyframeAnimation probe;
    private final KeyframeAnimation peckGround;
    private final KeyframeAnimation enterWater;
    private final KeyframeAnimation swim;
    private final KeyframeAnimation exitWater;
    private final KeyframeAnimation shakeDry;

    public KiwiModel(ModelPart root) {
        super(root);
        // Each lookup goes through a parent fetched just above it, mirroring the tree built in
        // getTexturedModelData; renaming a part there needs the same change here or the lookup
        // fails.
        this.root = root.getChild("root");
        this.body = this.root.getChild("body");
        this.rump = this.body.getChild("rump");
        this.neck = this.body.getChild("neck");
        this.head = this.neck.getChild("head");
        this.beak = this.head.getChild("beak");
        this.thigh_left = this.body.getChild("thigh_left");
        this.shin_left = this.thigh_left.getChild("shin_left");
        this.foot_left = this.shin_left.getChild("foot_left");
        this.thigh_right = this.body.getChild("thigh_right");
        this.shin_right = this.thigh_right.getChild("shin_right");
        this.foot_right = this.shin_right.getChild("foot_right");

        this.idle = KiwiAnimation.IDLE.bake(root);
        this.walk = KiwiAnimation.WALK.bake(root);
        this.sprint = KiwiAnimation.SPRINT.bake(root);
        this.probe = KiwiAnimation.PROBE.bake(root);
        this.peckGround = KiwiAnimation.PECK_GROUND.bake(root);
        this.enterWater = KiwiAnimation.ENTER_WATER.bake(root);
        this.swim = KiwiAnimation.SWIM.bake(root);
        this.exitWater = KiwiAnimation.EXIT_WATER.bake(root);
        this.shakeDry = KiwiAnimation.SHAKE_DRY.bake(root);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // A y offset of 24 puts the root on the model-space ground line; every other part hangs
        // off it, so moving root moves the whole kiwi.
        PartDefinition root = partdefinition.addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // Body boxes come in left/right pairs split at x = 0 (for example 0..7 and -7..0), each
        // with its own texture offset; -12 from the root's 24 puts the body pivot at y 12.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(65, 1).addBox(0.0F, -7.0F, -8.0F, 7.0F, 13.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(95, 1).addBox(-7.0F, -7.0F, -8.0F, 7.0F, 13.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(1, 1).addBox(0.0F, -8.0F, -1.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(33, 1).addBox(-8.0F, -8.0F, -1.0F, 8.0F, 15.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(69, 43).addBox(0.0F, -11.0F, -5.0F, 6.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(97, 43).addBox(0.0F, -11.0F, 2.0F, 6.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(125, 43).addBox(-6.0F, -11.0F, -5.0F, 6.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(153, 43).addBox(-6.0F, -11.0F, 2.0F, 6.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(181, 43).addBox(0.0F, 2.0F, -7.0F, 6.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(145, 25).addBox(0.0F, 2.0F, 0.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(209, 43).addBox(-6.0F, 2.0F, -7.0F, 6.0F, 6.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(175, 25).addBox(-6.0F, 2.0F, 0.0F, 6.0F, 6.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(49, 25).addBox(4.0F, -9.0F, -2.0F, 2.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
        .texOffs(73, 25).addBox(1.0F, -9.0F, -2.0F, 2.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
        .texOffs(97, 25).addBox(-3.0F, -9.0F, -2.0F, 2.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
        .texOffs(121, 25).addBox(-6.0F, -9.0F, -2.0F, 2.0F, 6.0F, 9.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, -12.0F, 3.0F));

        // Rump is a child of body, so it follows every body rotation; its pivot is 5 units behind
        // and 1 above the body's.
        body.addOrReplaceChild("rump", CubeListBuilder.create()
        .texOffs(125, 1).addBox(0.0F, -6.0F, 0.0F, 7.0F, 13.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(155, 1).addBox(-7.0F, -6.0F, 0.0F, 7.0F, 13.0F, 7.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, -1.0F, 5.0F));

        // The neck rests tilted -0.2094 rad (about -12°) about X; resetPose returns it to this
        // tilt, not to zero.
        PartDefinition neck = body.addOrReplaceChild("neck", CubeListBuilder.create()
        .texOffs(1, 25).addBox(0.0F, -5.0F, -5.0F, 5.0F, 10.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(25, 25).addBox(-5.0F, -5.0F, -5.0F, 5.0F, 10.0F, 6.0F, new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(0.0F, -3.0F, -8.0F, -0.2094F, 0.0F, 0.0F));

        // The head adds -0.1047 rad (about -6°) on top of the neck's tilt, since rotations compose
        // down the tree; the two 1×2×2 side boxes span x 4.1..5.1 and -5.1..-4.1, poking 0.1 past
        // the 5-wide head halves.
        PartDefinition head = neck.addOrReplaceChild("head", CubeListBuilder.create()
        .texOffs(185, 1).addBox(0.0F, -5.0F, -6.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(213, 1).addBox(-5.0F, -5.0F, -6.0F, 5.0F, 10.0F, 8.0F, new CubeDeformation(0.0F))
        .texOffs(237, 43).addBox(0.0F, -2.0F, -9.0F, 4.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(45, 58).addBox(-4.0F, -2.0F, -9.0F, 4.0F, 7.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(21, 73).addBox(4.1F, -2.0F, -7.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
        .texOffs(29, 73).addBox(-5.1F, -2.0F, -7.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
        PartPose.offsetAndRotation(0.0F, -2.0F, -5.0F, -0.1047F, 0.0F, 0.0F));

        // The beak's two boxes continue each other along -z, -12..-3 then -18..-12, so its tip
        // lies 18 units in front of its pivot.
        head.addOrReplaceChild("beak", CubeListBuilder.create()
        .texOffs(233, 25).addBox(-1.0F, -3.0F, -12.0F, 2.0F, 5.0F, 9.0F, new CubeDeformation(0.0F))
        .texOffs(125, 58).addBox(-1.0F, -2.0F, -18.0F, 2.0F, 3.0F, 6.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, 2.0F, -6.0F));

        // The legs mirror each other at x ±4 under the body; each is a thigh→shin→foot chain, so
        // turning a thigh carries the shin and foot with it.
        PartDefinition thigh_left = body.addOrReplaceChild("thigh_left", CubeListBuilder.create()
        .texOffs(1, 58).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
        PartPose.offset(4.0F, 3.0F, 0.0F));

        PartDefinition shin_left = thigh_left.addOrReplaceChild("shin_left", CubeListBuilder.create()
        .texOffs(89, 58).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 6.0F, 4.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, 4.0F, -1.0F));

        // The foot is a 6×3×6 pad plus three toes, each toe a 1-wide segment with a thinner 1×1×3
        // tip in front of it.
        shin_left.addOrReplaceChild("foot_left", CubeListBuilder.create()
        .texOffs(5, 47).addBox(-3.0F, -1.0F, -2.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(241, 1).addBox(2.0F, 0.0F, -5.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(213, 58).addBox(2.0F, 1.0F, -7.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(143, 58).addBox(0.0F, 0.0F, -6.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(223, 58).addBox(0.0F, 1.0F, -8.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(157, 58).addBox(-2.0F, 0.0F, -7.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(233, 58).addBox(-2.0F, 1.0F, -9.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, 3.0F, -3.0F));

        PartDefinition thigh_right = body.addOrReplaceChild("thigh_right", CubeListBuilder.create()
        .texOffs(23, 58).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 7.0F, 6.0F, new CubeDeformation(0.0F)),
        PartPose.offset(-4.0F, 3.0F, 0.0F));

        PartDefinition shin_right = thigh_right.addOrReplaceChild("shin_right", CubeListBuilder.create()
        .texOffs(107, 58).addBox(-2.0F, -2.0F, -3.0F, 4.0F, 6.0F, 4.0F, new CubeDeformation(0.0F)),
        PartPose.offset(0.0F, 4.0F, -1.0F));

        shin_right.addOrReplaceChild("foot_right", CubeListBuilder.create()
        .texOffs(39, 47).addBox(-3.0F, -1.0F, -2.0F, 6.0F, 3.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(171, 58).addBox(2.0F, 0.0F, -5.0F, 1.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
        .texOffs(243, 58).addBox(2.0F, 1.0F, -7.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(184, 57).addBox(0.0F, 0.0F, -6.0F, 1.0F, 2.0F, 6.0F, new CubeDeformation(0.0F))
        .texOffs(1, 73).addBox(0.0F, 1.0F, -8.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F))
        .texOffs(197, 56).addBox(-2.0F, 0.0F, -7.0F, 1.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
        .texOffs(11, 73).addBox(-2.0F, 1.0F, -9.0F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 3.0F, -3.0F));

        // The texOffs values above are pixel positions on this 256×128 grid.
        return LayerDefinition.create(meshdefinition, 256, 128);
    }

    @Override
    public void setupAnim(KiwiRenderState state) {
        super.setupAnim(state);
        // Every part returns to its built pose first, so this frame's weighted clips start from
        // that pose and not from last frame's result.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        // Crossfade from the previous animation over 4 ticks.
        float blend = smoothStep(Mth.clamp((state.animTime + state.tickDelta) / 4.0F, 0.0F, 1.0F));
        // blend runs from 0 when the current animation starts to 1 after four ticks, eased by
        // smoothStep. At animTime 1 and tickDelta 0, t = 0.25 and blend ≈ 0.156, so the previous
        // clip keeps ≈ 0.844 weight. From tick 4 on, the previous clip is skipped.
        if (blend < 1.0F) {
            this.apply(state.previousAnim, state, 1.0F - blend);
        }
        // The current clip is applied last, with weight blend.
        this.apply(state.anim, state, blend);
    }

    /**
     * Plays one clip at the given weight. IDLE, WALK, SPRINT and SWIM are timed by entity age, so
     * their phase carries across state changes. The others are timed by animTime, so they start
     * from their beginning each time that state is entered.
     */
    private void apply(Kiwi.Anim anim, KiwiRenderState state, float weight) {
        // Near-zero weights are dropped, for example the previous clip's 0.0005 share at blend
        // 0.9995.
        if (weight <= 0.001F) return;
        float age = state.age + state.tickDelta;
        // Converts ticks to milliseconds at 50 ms per tick, with the partial tick for smooth
        // frames; animTime 3 and tickDelta 0.5 give 175.
        long stateTime = (long) ((state.animTime + state.tickDelta) * 50.0F);
        // There is no default branch, so an enum value without a case applies nothing.
        switch (anim) {
            case IDLE -> this.idle.apply((long) (age * 50.0F), weight);
            // The factors 72 and 70 instead of 50 play walk and sprint 1.44× and 1.4× faster than
            // real time.
            case WALK -> this.walk.apply((long) (age * 72.0F), weight);
            case SPRINT -> this.sprint.apply((long) (age * 70.0F), weight);
            case PROBE -> this.probe.apply(stateTime, weight);
            case PECK_GROUND -> this.peckGround.apply(stateTime, weight);
            case ENTER_WATER -> this.enterWater.apply(stateTime, weight);
            case SWIM -> this.swim.apply((long) (age * 50.0F), weight);
            case EXIT_WATER -> this.exitWater.apply(stateTime, weight);
            case SHAKE_DRY -> this.shakeDry.apply(stateTime, weight);
        }
    }

    /**
     * Cubic ease 3v²−2v³ maps 0→0, 0.5→0.5 and 1→1, with zero slope at both ends so the crossfade
     * starts and ends gently; input is clamped to 0..1 by the caller.
     */
    private static float smoothStep(float v) {
        return v * v * (3.0F - 2.0F * v);
    }
}
