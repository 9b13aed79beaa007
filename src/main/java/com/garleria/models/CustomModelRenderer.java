/*
 * Renders a CubeEntity on the client only, using CustomModel with a fixed texture, a 0.25 shadow
 * and a plain LivingEntityRenderState, so the model receives only the base living-entity data.
 */
package com.garleria.models;

import com.garleria.entities.CubeEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public class CustomModelRenderer extends MobRenderer<CubeEntity, LivingEntityRenderState, CustomModel> {

	private static final Identifier TEXTURE =
			Identifier.fromNamespaceAndPath("chroma", "textures/entity/custom.png");

	public CustomModelRenderer(EntityRendererProvider.Context context) {
		super(context, new CustomModel(context.bakeLayer(CustomModel.LAYER)), 0.25f);
	}

	@Override
	public LivingEntityRenderState createRenderState() {
		return new LivingEntityRenderState();
	}

	@Override
	public Identifier getTextureLocation(LivingEntityRenderState state) {
		return TEXTURE;
	}
}
