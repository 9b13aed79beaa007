/*
 * Draws the Tri entity with TriModel. Each frame it copies the animation kind, tick count, partial
 * tick and dissolve value from the entity into a TriRenderState. It then uses the dissolve value
 * to pick a translucent render type and to set the alpha of the model tint.
 */
package com.garleria.models;

import com.garleria.entities.Tri;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public final class TriRenderer extends MobRenderer<Tri, TriRenderState, TriModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/tri.png");
	public TriRenderer(EntityRendererProvider.Context context) {
		// The third argument is the shadow radius.
		super(context, new TriModel(context.bakeLayer(TriModel.LAYER)), 0.2f);
	}
	@Override
	public Identifier getTextureLocation(TriRenderState state) {
		return TEXTURE;
	}
	@Override
	public TriRenderState createRenderState() {
		return new TriRenderState();
	}
	@Override
	public void extractRenderState(Tri entity, TriRenderState state, float tickDelta) {
		super.extractRenderState(entity, state, tickDelta);
		state.anim = entity.getAnim();
		state.animTime = entity.getAnimTime();
		state.tickDelta = tickDelta;
		state.dissolveAlpha = entity.getDissolveAlpha();
	}
	@Override
	protected RenderType getRenderType(TriRenderState state, boolean bodyVisible, boolean translucent, boolean glowing) {
		// From 0.999 up the default render type is used; below it a translucent type is needed so
		// the alpha set in getModelTint takes effect.
		if (state.dissolveAlpha < 0.999f) {
			return RenderTypes.entityTranslucentCullItemTarget(TEXTURE);
		}
		return super.getRenderType(state, bodyVisible, translucent, glowing);
	}
	@Override
	protected int getModelTint(TriRenderState state) {
		int tint = super.getModelTint(state);
		// For example, dissolveAlpha 0.5 gives (int) 127.5 = 127, placed in the top byte of the
		// tint as 0x7F while the colour bytes are kept; clamp keeps values outside 0 to 1 within a
		// byte.
		int alpha = Mth.clamp((int) (state.dissolveAlpha * 255.0f), 0, 255);
		return (tint & 0x00FFFFFF) | (alpha << 24);
	}
	@Override
	protected void scale(TriRenderState state, PoseStack poseStack) {
		// The uniform scale is pushed before the superclass scaling, so both apply to the model.
		poseStack.scale(0.52f, 0.52f, 0.52f);
		super.scale(state, poseStack);
	}
}
