/*
 * Draws the OddRock mob with OddRockModel and one fixed texture at 63% size. Each frame the
 * renderer copies the entity's visual animation, its animation time, its tick count and the
 * partial tick into an OddRockRenderState for the model to read.
 */
package com.garleria.models;

import com.garleria.entities.OddRock;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class OddRockRenderer extends MobRenderer<OddRock, OddRockRenderState, OddRockModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/odd_rock.png");

	public OddRockRenderer(EntityRendererProvider.Context context) {
		// 0.68f is the shadow radius.
		super(context, new OddRockModel(context.bakeLayer(OddRockModel.LAYER)), 0.68f);
	}

	@Override
	public Identifier getTextureLocation(OddRockRenderState state) {
		return TEXTURE;
	}

	@Override
	public OddRockRenderState createRenderState() {
		return new OddRockRenderState();
	}

	@Override
	public void extractRenderState(OddRock entity, OddRockRenderState state, float tickDelta) {
		// Runs first so the base state is filled before the animation fields are added.
		super.extractRenderState(entity, state, tickDelta);
		state.anim = entity.getVisualAnim();
		state.animTime = entity.getVisualAnimTime();
		state.age = entity.tickCount;
		state.tickDelta = tickDelta;
	}

	@Override
	protected void scale(OddRockRenderState state, PoseStack poseStack) {
		// Any scaling the parent applies multiplies onto this shrink.
		poseStack.scale(0.63f, 0.63f, 0.63f);
		super.scale(state, poseStack);
	}
}
