package com.garleria.models;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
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
import net.minecraft.world.entity.HumanoidArm;

/**
 * Placeholder model for the charred stalker: one small "body" box and no animation. It is armed,
 * so the held item layer can place items; both hands are at the body.
 */
public class CharredStalkerModel extends EntityModel<CharredStalkerRenderState> implements ArmedModel<CharredStalkerRenderState> {
    /**
     * The renderer's part is baked from the definition paired with this key, so the layer and its
     * definition must use the same location.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "charred_stalker"), "main");

    private final ModelPart body;

    public CharredStalkerModel(ModelPart root) {
        super(root);
        // The root must contain a "body" child, as built by getTexturedModelData, or this lookup
        // fails.
        this.body = root.getChild("body");
    }

    /**
     * With its pivot at 24 and y from -4 to 0, the single 4-unit cube spans y 20 to 24.
     */
    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition modelRoot = modelData.getRoot();
        // Sits on the ground: model space puts the feet 24 units down.
        modelRoot.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0f, -4.0f, -2.0f, 4.0f, 4.0f, 4.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 24.0f, 0.0f));
        // A 4×4×4 box unwraps to 2 × (4 + 4) = 16 by 4 + 4 = 8 texels from offset 0,0, which fills
        // the 16-wide texture exactly.
        return LayerDefinition.create(modelData, 16, 16);
    }

    @Override
    public void translateToHand(CharredStalkerRenderState state, HumanoidArm arm, PoseStack poseStack) {
        // Both arms get the body's transform, so held items sit at its pivot, 0,24,0, whichever
        // arm is asked for.
        this.body.translateAndRotate(poseStack);
    }
}
