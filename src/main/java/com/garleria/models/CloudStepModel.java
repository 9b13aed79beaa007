/*
 * Gives the cloud step a one-cube mesh typed to CloudStepRenderer.CloudState, so it plugs into
 * that renderer's state; getTexturedModelData builds the 4×4×4 "body" and the baked root comes
 * back through the constructor for EntityModel to draw.
 */
package com.garleria.models;

import com.garleria.client.CloudStepRenderer;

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
 * Placeholder model for the cloud step: one small "body" box and no animation.
 */
public class CloudStepModel extends EntityModel<CloudStepRenderer.CloudState> {
    /**
     * Key chroma:cloud_step, layer main; the definition below and the constructor's root must be
     * bound to this same key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("chroma", "cloud_step"), "main");

    /**
     * The body is never repositioned, as setupAnim is not overridden.
     */
    public CloudStepModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition modelData = new MeshDefinition();
        PartDefinition modelRoot = modelData.getRoot();
        // Sits on the ground: model space puts the feet 24 units down.
        modelRoot.addOrReplaceChild("body",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0f, -4.0f, -2.0f, 4.0f, 4.0f, 4.0f, new CubeDeformation(0.0f)),
                PartPose.offset(0.0f, 24.0f, 0.0f));
        // The cube's net at 0,0 is 2×(4+4)=16 wide and 4+4=8 tall, within the 16×16 texture set
        // here.
        return LayerDefinition.create(modelData, 16, 16);
    }
}
