/*
 * Defines the part tree, texture layout and per-frame pose of a Zappie model for Minecraft's
 * entity model API. getTexturedModelData builds the mesh, the renderer bakes it through LAYER, and
 * the constructor looks up the named parts and records each animated part's baked offset and
 * rotation. Every setupAnim call first restores those recorded values with applyBasePose and then
 * applies at most one motion: a y shift of the body plus a spinning spire while sitting, or
 * turning wheels while the animation state is MOVE. The recorded values never change after
 * construction, so poses do not build up across frames.
 */
package com.garleria.models;

import com.garleria.entities.Zappie;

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

public class ZappieModel extends EntityModel<ZappieRenderState> {
    /**
     * Key the renderer bakes this model from; the baked root must contain every part name the
     * constructor looks up, which are the names getTexturedModelData creates.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "zappie_converted"), "main");

    /**
     * Children follow their parent's pose: vorne and hinten hang under wheels, spire under
     * bigspire, and all of them under sit, so moving sit carries the whole model.
     */
    private final ModelPart sit;
    private final ModelPart wheels;
    private final ModelPart vorne;
    private final ModelPart hinten;
    private final ModelPart bigspire;
    private final ModelPart spire;
    private final ModelPart spike;
    private final ModelPart flag;

    /**
     * Baked pose of sit, copied once in the constructor; applyBasePose writes these back every
     * frame to undo the previous frame's changes. The groups below follow the same pattern for the
     * other recorded parts.
     */
    private final float sitBaseOriginX;
    private final float sitBaseOriginY;
    private final float sitBaseOriginZ;
    private final float sitBasePitch;
    private final float sitBaseYaw;
    private final float sitBaseRoll;

    private final float spireBaseOriginX;
    private final float spireBaseOriginY;
    private final float spireBaseOriginZ;
    private final float spireBasePitch;
    private final float spireBaseYaw;
    private final float spireBaseRoll;

    private final float flagBaseOriginX;
    private final float flagBaseOriginY;
    private final float flagBaseOriginZ;
    private final float flagBasePitch;
    private final float flagBaseYaw;
    private final float flagBaseRoll;

    private final float spikeBaseOriginX;
    private final float spikeBaseOriginY;
    private final float spikeBaseOriginZ;
    private final float spikeBasePitch;
    private final float spikeBaseYaw;
    private final float spikeBaseRoll;

    private final float vorneBaseOriginX;
    private final float vorneBaseOriginY;
    private final float vorneBaseOriginZ;
    private final float vorneBasePitch;
    private final float vorneBaseYaw;
    private final float vorneBaseRoll;

    private final float hintenBaseOriginX;
    private final float hintenBaseOriginY;
    private final float hintenBaseOriginZ;
    private final float hintenBasePitch;
    private final float hintenBaseYaw;
    private final float hintenBaseRoll;

    private final float bigspireBaseOriginX;
    private final float bigspireBaseOriginY;
    private final float bigspireBaseOriginZ;
    private final float bigspireBasePitch;
    private final float bigspireBaseYaw;
    private final float bigspireBaseRoll;

    /**
     * getChild fails on any name absent from the baked tree, so renaming a part in
     * getTexturedModelData needs the same change here. The lookups must come before the snapshot
     * lines, which read x/y/z and xRot/yRot/zRot straight from the baked parts.
     */
    public ZappieModel(ModelPart root) {
        super(root);
        this.sit = root.getChild("sit");
        this.wheels = sit.getChild("wheels");
        this.vorne = wheels.getChild("vorne");
        this.hinten = wheels.getChild("hinten");
        this.bigspire = sit.getChild("bigspire");
        this.spire = bigspire.getChild("spire");
        this.spike = sit.getChild("spike");
        this.flag = sit.getChild("flag");

        this.sitBaseOriginX = sit.x;
        this.sitBaseOriginY = sit.y;
        this.sitBaseOriginZ = sit.z;
        this.sitBasePitch = sit.xRot;
        this.sitBaseYaw = sit.yRot;
        this.sitBaseRoll = sit.zRot;

        this.spireBaseOriginX = spire.x;
        this.spireBaseOriginY = spire.y;
        this.spireBaseOriginZ = spire.z;
        this.spireBasePitch = spire.xRot;
        this.spireBaseYaw = spire.yRot;
        this.spireBaseRoll = spire.zRot;

        this.flagBaseOriginX = flag.x;
        this.flagBaseOriginY = flag.y;
        this.flagBaseOriginZ = flag.z;
        this.flagBasePitch = flag.xRot;
        this.flagBaseYaw = flag.yRot;
        this.flagBaseRoll = flag.zRot;

        this.spikeBaseOriginX = spike.x;
        this.spikeBaseOriginY = spike.y;
        this.spikeBaseOriginZ = spike.z;
        this.spikeBasePitch = spike.xRot;
        this.spikeBaseYaw = spike.yRot;
        this.spikeBaseRoll = spike.zRot;

        this.vorneBaseOriginX = vorne.x;
        this.vorneBaseOriginY = vorne.y;
        this.vorneBaseOriginZ = vorne.z;
        this.vorneBasePitch = vorne.xRot;
        this.vorneBaseYaw = vorne.yRot;
        this.vorneBaseRoll = vorne.zRot;

        this.hintenBaseOriginX = hinten.x;
        this.hintenBaseOriginY = hinten.y;
        this.hintenBaseOriginZ = hinten.z;
        this.hintenBasePitch = hinten.xRot;
        this.hintenBaseYaw = hinten.yRot;
        this.hintenBaseRoll = hinten.zRot;

        this.bigspireBaseOriginX = bigspire.x;
        this.bigspireBaseOriginY = bigspire.y;
        this.bigspireBaseOriginZ = bigspire.z;
        this.bigspireBasePitch = bigspire.xRot;
        this.bigspireBaseYaw = bigspire.yRot;
        this.bigspireBaseRoll = bigspire.zRot;
    }

    /**
     * Builds the mesh on a 64x64 texture; every PartPose offset is relative to the parent part,
     * and rotations are in radians.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition root = modelData.getRoot();
        // sit is the root body at offset (-0.5, 23, 0); every other part hangs from it.
        PartDefinition sit = root.addOrReplaceChild("sit", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-2.5F, -2.0F, -3.0F, 5.0F, 2.0F, 7.0F, new CubeDeformation(0.0F))
                .texOffs(33, 6).addBox(-2.5F, -5.5F, 3.5F, 0.5F, 1.5F, 0.5F, new CubeDeformation(0.0F))
                .texOffs(33, 6).addBox(-2.25F, -4.0F, 3.25F, 0.5F, 2.0F, 0.5F, new CubeDeformation(0.0F))
                .texOffs(0, 9).addBox(-2.5F, -3.5F, -2.0F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(0, 9).addBox(-2.5F, -3.5F, -2.0F, 5.0F, 1.0F, 5.0F, new CubeDeformation(0.0F))
                .texOffs(7, 4).addBox(-1.25F, -4.0F, -0.75F, 2.5F, 2.0F, 2.5F, new CubeDeformation(0.0F))
                .texOffs(7, 5).addBox(-2.5F, -2.0F, -4.0F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-0.5F, 23.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Empty group that only shifts its children: with vorne's own offset, vorne ends up at x =
        // -0.5 + 0.5 = 0 and z = 6 - 7 = -1 in sit space.
        PartDefinition wheels = sit.addOrReplaceChild("wheels", CubeListBuilder.create(),
                PartPose.offsetAndRotation(-0.5F, 0.0F, 6.0F, 0.0F, 0.0F, 0.0F));

        wheels.addOrReplaceChild("vorne", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-3.5F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(24, 0).addBox(2.5F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.5F, 0.0F, -7.0F, 0.0F, 0.0F, 0.0F));

        // hinten lands at x = -0.5 + 4 = 3.5 and z = 6 - 4 = 2 in sit space; its boxes at x -7 and
        // -1 then start at -3.5 and 2.5, the same x as vorne's boxes.
        wheels.addOrReplaceChild("hinten", CubeListBuilder.create()
                        .texOffs(24, 0).addBox(-7.0F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(24, 0).addBox(-1.0F, -1.0F, -1.0F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(4.0F, 0.0F, -4.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition bigspire = sit.addOrReplaceChild("bigspire", CubeListBuilder.create()
                        .texOffs(9, 4).addBox(-0.75F, 2.0F, -0.75F, 1.5F, 2.0F, 1.5F, new CubeDeformation(0.0F))
                        .texOffs(3, 11).addBox(-1.75F, 2.5F, -1.75F, 3.5F, 1.0F, 3.5F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, -8.0F, 0.5F, 0.0F, 0.0F, 0.0F));

        // A zero offset puts spire's pivot on bigspire's pivot, so the yRot spin in setupAnim
        // turns it about the y axis through (0, -8, 0.5) in sit space.
        bigspire.addOrReplaceChild("spire", CubeListBuilder.create()
                        .texOffs(6, 10).addBox(-1.1F, -0.25F, -1.15F, 2.15F, 2.25F, 2.3F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Empty pivot for two rotated 1x1x1 cubes; the rotation sits on cube_r1 and cube_r2, so
        // spike's own recorded pose stays unrotated.
        PartDefinition spike = sit.addOrReplaceChild("spike", CubeListBuilder.create(),
                PartPose.offsetAndRotation(0.0F, -0.5F, -4.0F, 0.0F, 0.0F, 0.0F));

        // -0.7854 and 0.7418 rad are about -45° around x and 42.5° around y; cube_r2 differs from
        // cube_r1 only in x offset, 0.75 versus -1.75.
        spike.addOrReplaceChild("cube_r1", CubeListBuilder.create()
                        .texOffs(26, 4).addBox(-1.0F, -2.0F, 0.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-1.75F, 0.75F, -1.25F, -0.7854F, 0.7418F, 0.0F));

        spike.addOrReplaceChild("cube_r2", CubeListBuilder.create()
                        .texOffs(26, 4).addBox(-1.0F, -2.0F, 0.0F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(0.75F, 0.75F, -1.25F, -0.7854F, 0.7418F, 0.0F));

        sit.addOrReplaceChild("flag", CubeListBuilder.create()
                        .texOffs(26, 8).addBox(-0.25F, -0.75F, 0.5F, 0.5F, 1.5F, 2.0F, new CubeDeformation(0.0F))
                        .texOffs(28, 9).addBox(-0.25F, -0.75F, 0.0F, 0.5F, 1.5F, 0.5F, new CubeDeformation(0.0F)),
                PartPose.offsetAndRotation(-2.5F, -6.25F, 3.75F, 0.0F, 0.0F, 0.0F));

        return LayerDefinition.create(modelData, 64, 64);
    }

    @Override
    public void setupAnim(ZappieRenderState state) {
        // Reset first: later branches return early, so without this the wheel spin or sitting
        // shift from an earlier frame would stay on the parts.
        this.applyBasePose();

        // Adding the partial tick interpolates between whole ticks, e.g. tick 100 with tickDelta
        // 0.25 gives age 100.25.
        float age = state.age + state.tickDelta;

        // Sitting is checked before the animation state, and its return means the wheels do not
        // turn while sitting even when anim is MOVE.
        if (state.isSitting) {
            this.sit.x = sitBaseOriginX;
            // Moves sit 3.3 model units along y from its baked 23; all children move with it.
            this.sit.y = sitBaseOriginY + 3.3F;
            this.sit.z = sitBaseOriginZ;
            // Spire turns once every 80 ticks while sitting
            float t = age % 80f;
            // Maps 0 to 80 ticks onto 0 to 2π: age 85.5 gives t = 5.5 and yaw ≈ 0.432 rad.
            float yaw = (t / 80f) * ((float) Math.PI * 2f);
            // Added to the baked yaw rather than assigned, so a non-zero base rotation is kept.
            this.spire.yRot = spireBaseYaw + yaw;
            return;
        }

        // Only MOVE animates here; any other value reaches the switch, whose default keeps the
        // base pose.
        if (state.anim == Zappie.Anim.MOVE) {
            this.applyWheelRotation(age);
            return;
        }

        switch (state.anim) {
            default:
                return;
        }
    }

    /**
     * Writes back all six pose values of each recorded part; wheels, the spike cubes and the root
     * are left out, and setupAnim never changes them.
     */
    private void applyBasePose() {
        this.sit.x = sitBaseOriginX;
        this.sit.y = sitBaseOriginY;
        this.sit.z = sitBaseOriginZ;
        this.sit.xRot = sitBasePitch;
        this.sit.yRot = sitBaseYaw;
        this.sit.zRot = sitBaseRoll;

        this.spire.x = spireBaseOriginX;
        this.spire.y = spireBaseOriginY;
        this.spire.z = spireBaseOriginZ;
        this.spire.xRot = spireBasePitch;
        this.spire.yRot = spireBaseYaw;
        this.spire.zRot = spireBaseRoll;

        this.flag.x = flagBaseOriginX;
        this.flag.y = flagBaseOriginY;
        this.flag.z = flagBaseOriginZ;
        this.flag.xRot = flagBasePitch;
        this.flag.yRot = flagBaseYaw;
        this.flag.zRot = flagBaseRoll;

        this.spike.x = spikeBaseOriginX;
        this.spike.y = spikeBaseOriginY;
        this.spike.z = spikeBaseOriginZ;
        this.spike.xRot = spikeBasePitch;
        this.spike.yRot = spikeBaseYaw;
        this.spike.zRot = spikeBaseRoll;

        this.vorne.x = vorneBaseOriginX;
        this.vorne.y = vorneBaseOriginY;
        this.vorne.z = vorneBaseOriginZ;
        this.vorne.xRot = vorneBasePitch;
        this.vorne.yRot = vorneBaseYaw;
        this.vorne.zRot = vorneBaseRoll;

        this.hinten.x = hintenBaseOriginX;
        this.hinten.y = hintenBaseOriginY;
        this.hinten.z = hintenBaseOriginZ;
        this.hinten.xRot = hintenBasePitch;
        this.hinten.yRot = hintenBaseYaw;
        this.hinten.zRot = hintenBaseRoll;

        this.bigspire.x = bigspireBaseOriginX;
        this.bigspire.y = bigspireBaseOriginY;
        this.bigspire.z = bigspireBaseOriginZ;
        this.bigspire.xRot = bigspireBasePitch;
        this.bigspire.yRot = bigspireBaseYaw;
        this.bigspire.zRot = bigspireBaseRoll;
    }

    /**
     * Both wheel groups get the same angle so they turn in step, each about the x axis through its
     * own pivot.
     */
    private void applyWheelRotation(float age) {
        // One full wheel turn every 40 ticks
        float t = age % 40f;
        // Age 50 gives t = 10 and rotX = 10/40 · 2π = π/2, a quarter turn; the angle wraps back to
        // 0 at each multiple of 40.
        float rotX = (t / 40f) * ((float) Math.PI * 2f);
        this.vorne.xRot = vorneBasePitch + rotX;
        this.hinten.xRot = hintenBasePitch + rotX;
    }
}
