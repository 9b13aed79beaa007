/*
 * Defines and animates a small fish model for the trout entity. getTexturedModelData builds a mesh
 * of segments laid out along the x axis under one root part. The constructor looks those parts up
 * in the baked layer and records each part's rest transform. On every frame, setupAnim restores
 * those rest transforms, converts the entity's tick age into seconds and turns the whole fish a
 * quarter turn. It then adds one of three sine-driven motions, flop, swim or idle, to the parts'
 * rotations and offsets.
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
import net.minecraft.util.Mth;

public class TroutModel extends EntityModel<TroutRenderState> {
    /**
     * Layer key under namespace chroma; TroutRenderer bakes this key, so the layer registered for
     * it has to be the mesh built by getTexturedModelData.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "trout"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart frontBody;
    private final ModelPart midBody;
    private final ModelPart rearBody;
    private final ModelPart tail;
    private final ModelPart leftPectoral;
    private final ModelPart rightPectoral;
    private final ModelPart leftPelvic;
    private final ModelPart rightPelvic;
    /**
     * Rest transforms captured once at construction; resetFishPose copies them back before each
     * frame's additive animation.
     */
    private final Pose rootPose;
    private final Pose headPose;
    private final Pose frontBodyPose;
    private final Pose midBodyPose;
    private final Pose rearBodyPose;
    private final Pose tailPose;
    private final Pose leftPectoralPose;
    private final Pose rightPectoralPose;
    private final Pose leftPelvicPose;
    private final Pose rightPelvicPose;

    public TroutModel(ModelPart root) {
        super(root);
        // Part names and nesting here must match getTexturedModelData: the tail hangs off
        // rear_body, the pectorals off front_body and the pelvics off mid_body, so those fins
        // inherit their parent segment's bend.
        this.root = root.getChild("root");
        this.head = this.root.getChild("head");
        this.frontBody = this.root.getChild("front_body");
        this.midBody = this.root.getChild("mid_body");
        this.rearBody = this.root.getChild("rear_body");
        this.tail = this.rearBody.getChild("tail");
        this.leftPectoral = this.frontBody.getChild("left_pectoral");
        this.rightPectoral = this.frontBody.getChild("right_pectoral");
        this.leftPelvic = this.midBody.getChild("left_pelvic");
        this.rightPelvic = this.midBody.getChild("right_pelvic");
        // Snapshots are taken straight after baking, so they hold the offsets from the layer
        // definition, for example the head at x 5.8 relative to root.
        this.rootPose = Pose.of(this.root);
        this.headPose = Pose.of(this.head);
        this.frontBodyPose = Pose.of(this.frontBody);
        this.midBodyPose = Pose.of(this.midBody);
        this.rearBodyPose = Pose.of(this.rearBody);
        this.tailPose = Pose.of(this.tail);
        this.leftPectoralPose = Pose.of(this.leftPectoral);
        this.rightPectoralPose = Pose.of(this.rightPectoral);
        this.leftPelvicPose = Pose.of(this.leftPelvic);
        this.rightPelvicPose = Pose.of(this.rightPelvic);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        // Root sits 22.5 units down from the model origin, and the segments are placed along x
        // relative to it: head 5.8, front body 3.3, mid body -0.25 and rear body -3.8, with the
        // tail a further -1.6, so -5.4 overall.
        PartDefinition modelPartData = partDefinition.addOrReplaceChild("root", CubeListBuilder.create(),
                PartPose.offset(0.0F, 22.5F, 0.0F));

        modelPartData.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 13)
                .addBox(0.4F, -0.25F, -0.47F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(10, 5)
                .addBox(-1.05F, -0.9F, -1.05F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(0, 15)
                .addBox(0.1F, -0.85F, -1.08F, 0.7F, 0.7F, 0.2F, new CubeDeformation(0.0F))
                .texOffs(2, 15)
                .addBox(0.1F, -0.85F, 0.88F, 0.7F, 0.7F, 0.2F, new CubeDeformation(0.0F)),
                PartPose.offset(5.8F, 0.0F, 0.0F));

        PartDefinition frontBody = modelPartData.addOrReplaceChild("front_body", CubeListBuilder.create()
                .texOffs(0, 5)
                .addBox(-1.5F, -1.15F, -1.05F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offset(3.3F, 0.0F, 0.0F));

        // Both pectorals share texture offset 4,13 and differ only in z, at -1.25 and 1.3, so
        // there is one fin on either side of the body.
        frontBody.addOrReplaceChild("left_pectoral", CubeListBuilder.create()
                .texOffs(4, 13)
                .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.2F, 1.15F, -1.25F));

        frontBody.addOrReplaceChild("right_pectoral", CubeListBuilder.create()
                .texOffs(4, 13)
                .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.2F, 1.15F, 1.3F));

        PartDefinition midBody = modelPartData.addOrReplaceChild("mid_body", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-1.9F, -1.65F, -1.15F, 4.0F, 3.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(12, 2)
                .addBox(-1.55F, -2.25F, -0.25F, 2.4F, 1.2F, 0.5F, new CubeDeformation(0.0F)),
                PartPose.offset(-0.25F, 0.0F, 0.0F));

        midBody.addOrReplaceChild("left_pelvic", CubeListBuilder.create()
                .texOffs(8, 13)
                .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-1.15F, 1.55F, -0.85F));

        midBody.addOrReplaceChild("right_pelvic", CubeListBuilder.create()
                .texOffs(16, 4)
                .addBox(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-1.15F, 1.55F, 0.75F));

        PartDefinition rearBody = modelPartData.addOrReplaceChild("rear_body", CubeListBuilder.create()
                .texOffs(0, 9)
                .addBox(-1.2F, -0.92F, -0.88F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(12, 13)
                .addBox(0.45F, 1.15F, -0.28F, 0.95F, 0.6F, 0.56F, new CubeDeformation(0.0F)),
                PartPose.offset(-3.8F, 0.0F, 0.0F));

        rearBody.addOrReplaceChild("tail", CubeListBuilder.create()
                .texOffs(10, 9)
                .addBox(-1.55F, -0.4F, -0.45F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(10, 11)
                .addBox(-3.25F, -1.15F, -0.22F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .texOffs(12, 0)
                .addBox(-3.25F, 0.65F, -0.22F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offset(-1.6F, 0.0F, 0.0F));

        // Texture is 32 by 32 pixels, so every texOffs above has to fit inside that area.
        return LayerDefinition.create(meshDefinition, 32, 32);
    }

    @Override
    public void setupAnim(TroutRenderState state) {
        super.setupAnim(state);
        // The rest pose must be restored first because every apply method adds with +=. Without
        // the reset, rotations from earlier frames would pile up and the fish would turn further
        // on each frame.
        this.resetFishPose();

        // Converts ticks to seconds at 20 ticks per second, with the partial tick added for smooth
        // motion; age 30 and tickDelta 0.5 give 1.525.
        float time = (state.age + state.tickDelta) / 20.0F;
        // A quarter turn about y points the x-aligned mesh along z; it comes after the reset, so
        // it is applied exactly once per frame.
        this.root.yRot += ((float) Math.PI / 2F);

        // Flopping takes precedence over moving, and idle runs only when neither flag is set.
        if (state.flopping) {
            this.applyFlop(time);
        } else if (state.moving) {
            this.applySwim(time);
        } else {
            this.applyIdle(time);
        }
    }

    /**
     * Slow idle drift. The main wave has a 2 second period and the bob a 4 second one. Head and
     * mid body follow the wave, the rear body moves opposite at twice the amplitude, and the tail
     * swings widest at 0.14 radians.
     */
    private void applyIdle(float time) {
        float wave = Mth.sin(time * (float) Math.PI * 1.0F);
        this.root.zRot += wave * 0.026F;
        // Adding one keeps the term between 0 and 2, so y is reduced by between 0 and 0.14 and
        // never goes past its rest value.
        this.root.y -= (Mth.sin(time * (float) Math.PI * 0.5F) + 1.0F) * 0.07F;
        this.head.yRot += wave * 0.026F;
        this.midBody.yRot += Mth.sin(time * (float) Math.PI * 1.0F) * 0.026F;
        this.rearBody.yRot += -wave * 0.052F;
        this.tail.yRot += wave * 0.14F;
        // Pectorals are held out at base angles of -0.24 and 0.24 and wobble by 0.07 in mirror
        // image.
        this.leftPectoral.zRot += -0.24F - wave * 0.07F;
        this.rightPectoral.zRot += 0.24F + wave * 0.07F;
    }

    /**
     * Swim cycle runs at 1.25 cycles per second, a 0.8 second period. fast runs at twice that rate
     * and drives the root's bob and surge.
     */
    private void applySwim(float time) {
        float wave = Mth.sin(time * ((float) Math.PI * 2F) * 1.25F);
        float fast = Mth.sin(time * ((float) Math.PI * 4F) * 1.25F);
        this.root.zRot += wave * 0.044F;
        this.root.y += fast * 0.045F;
        this.root.z += fast * 0.05F;
        // Yaw amplitude grows toward the tail: 0.087, 0.105, 0.174, 0.314, then 0.593 radians.
        // From the front body back the sign alternates, so neighbouring segments bend opposite
        // ways and the body forms an S-shaped wave.
        this.head.yRot += wave * -0.087F;
        this.frontBody.yRot += wave * -0.105F;
        this.midBody.yRot += wave * 0.174F;
        this.rearBody.yRot += wave * -0.314F;
        this.tail.yRot += wave * 0.593F;
        // Pitch switches on the sign of wave rather than following it. While wave is positive the
        // left fin gets 0.31 and the right -0.14, and the two values swap when wave is zero or
        // negative.
        this.leftPectoral.xRot += wave > 0.0F ? 0.31F : -0.14F;
        this.rightPectoral.xRot += wave > 0.0F ? -0.14F : 0.31F;
        // Both fins subtract the same wave term from opposite bases of -0.38 and 0.38, so they
        // tilt together rather than in mirror image.
        this.leftPectoral.zRot += -0.38F - wave * 0.21F;
        this.rightPectoral.zRot += 0.38F - wave * 0.21F;
        // Pelvic fins pitch in opposite directions, up to 0.14 radians each.
        this.leftPelvic.xRot += wave * 0.14F;
        this.rightPelvic.xRot -= wave * 0.14F;
    }

    /**
     * Flop cycle has a 0.65 second period; snap runs at twice the rate, a 0.325 second period.
     */
    private void applyFlop(float time) {
        float wave = Mth.sin(time * ((float) Math.PI * 2F) / 0.65F);
        float snap = Mth.sin(time * ((float) Math.PI * 4F) / 0.65F);
        // Rolls the fish a quarter turn about x so it lies on its side.
        this.root.xRot += (float) Math.PI / 2F;
        this.root.zRot += wave * 0.22F;
        // The absolute value gives two hops per wave cycle, each reducing y by up to 0.18.
        this.root.y -= Math.abs(wave) * 0.18F;
        this.root.z += snap * 0.08F;
        this.frontBody.yRot += wave * -0.16F;
        this.midBody.yRot += wave * 0.22F;
        this.rearBody.yRot += wave * -0.38F;
        this.tail.yRot += snap * 0.6F;
        // Fins splay with the size of the wave, from 0.35 to 0.8 radians on either side.
        this.leftPectoral.zRot += -0.35F - Math.abs(wave) * 0.45F;
        this.rightPectoral.zRot += 0.35F + Math.abs(wave) * 0.45F;
    }

    /**
     * Writes every stored rest transform back, scale included, so nothing set during the previous
     * frame's animation carries over.
     */
    private void resetFishPose() {
        this.rootPose.apply(this.root);
        this.headPose.apply(this.head);
        this.frontBodyPose.apply(this.frontBody);
        this.midBodyPose.apply(this.midBody);
        this.rearBodyPose.apply(this.rearBody);
        this.tailPose.apply(this.tail);
        this.leftPectoralPose.apply(this.leftPectoral);
        this.rightPectoralPose.apply(this.rightPectoral);
        this.leftPelvicPose.apply(this.leftPelvic);
        this.rightPelvicPose.apply(this.rightPelvic);
    }

    /**
     * Fixed copy of a part's position, rotation and scale: of reads these values from a part and
     * apply writes them back to one.
     */
    private record Pose(float x, float y, float z, float xRot, float yRot, float zRot,
                        float xScale, float yScale, float zScale) {
        static Pose of(ModelPart part) {
            return new Pose(part.x, part.y, part.z, part.xRot, part.yRot, part.zRot,
                    part.xScale, part.yScale, part.zScale);
        }

        void apply(ModelPart part) {
            part.x = this.x;
            part.y = this.y;
            part.z = this.z;
            part.xRot = this.xRot;
            part.yRot = this.yRot;
            part.zRot = this.zRot;
            part.xScale = this.xScale;
            part.yScale = this.yScale;
            part.zScale = this.zScale;
        }
    }
}
