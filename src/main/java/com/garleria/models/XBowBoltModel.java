/*
 * Static crossbow bolt mesh: one bolt part holding a 20-unit shaft along z, running from -10 to
 * 10. It adds a wider block at the negative-z end and two fins near the positive-z end, one on
 * each side of x.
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
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class XBowBoltModel extends EntityModel<XBowBoltRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.fromNamespaceAndPath("chroma", "x_bow_bolt"), "main");

    public XBowBoltModel(ModelPart root) {
        // Uses an entity cutout render type for whatever texture the renderer passes in.
        super(root, texture -> RenderTypes.entityCutout(texture, false));
    }

    public static LayerDefinition getTexturedModelData() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        partdefinition.addOrReplaceChild("bolt", CubeListBuilder.create()
                .texOffs(62, 77).addBox(-0.5F, -0.5F, -10.0F, 1.0F, 1.0F, 20.0F, new CubeDeformation(0.0F))
                .texOffs(105, 77).addBox(-1.5F, -1.0F, -11.5F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F))
                .texOffs(116, 77).addBox(0.25F, -1.0F, 8.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F))
                .texOffs(127, 77).addBox(-2.25F, -1.0F, 8.0F, 2.0F, 2.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        // Texture size is 512 by 128, and the offsets from 62,77 onward place the bolt's faces
        // inside that larger sheet.
        return LayerDefinition.create(meshdefinition, 512, 128);
    }

    @Override
    public void setupAnim(XBowBoltRenderState state) {
        // No animation of its own; XBowBoltRenderer sets the bolt's orientation on the pose stack.
        super.setupAnim(state);
    }
}
