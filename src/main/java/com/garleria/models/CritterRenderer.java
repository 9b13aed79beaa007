/*
 * Renders a Critter with one of four colour textures chosen by the entity's variant, shrinks the
 * model to 0.6 scale and casts a 0.35 shadow. It creates a private state subclass that carries the
 * variant alongside the animation fields.
 */
package com.garleria.models;

import com.garleria.entities.Critter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class CritterRenderer extends MobRenderer<Critter, CritterRenderState, CritterModel> {
	private static final Identifier[] TEXTURES = {
		Identifier.fromNamespaceAndPath("chroma", "textures/entity/critter_yellow.png"),
		Identifier.fromNamespaceAndPath("chroma", "textures/entity/critter_green.png"),
		Identifier.fromNamespaceAndPath("chroma", "textures/entity/critter_pink.png"),
		Identifier.fromNamespaceAndPath("chroma", "textures/entity/critter_blue.png")
	};

	public CritterRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new CritterModel(ctx.bakeLayer(CritterModel.LAYER)), 0.35f);
	}

	@Override
	public Identifier getTextureLocation(CritterRenderState state) {
		int v = 0;
		if (state instanceof CritterVariantRenderState s) {
			v = s.variant;
		}
		// floorMod keeps any int in range, so variant 5 picks index 1 and -1 picks index 3; a
		// state without a variant falls back to index 0.
		v = Math.floorMod(v, TEXTURES.length);
		return TEXTURES[v];
	}

	@Override
	public CritterRenderState createRenderState() {
		// Returns the subclass so extractRenderState has a place to store the variant that
		// getTextureLocation reads.
		return new CritterVariantRenderState();
	}

	@Override
	public void extractRenderState(Critter entity, CritterRenderState state, float tickDelta) {
		super.extractRenderState(entity, state, tickDelta);
		state.anim = entity.getAnimState();
		state.animTime = entity.getAnimTime();
		state.age = entity.tickCount;
		state.tickDelta = tickDelta;
		// Uses the same partial tick as the rest of the frame so attack progress stays in step
		// with the model's timing.
		state.attackProgress = entity.getAttackAnim(tickDelta);

		if (state instanceof CritterVariantRenderState s) {
			s.variant = entity.getVariant();
		}
	}

	@Override
	protected void scale(CritterRenderState state, PoseStack matrices) {
		float factor = 0.6f;
		matrices.scale(factor, factor, factor);
		super.scale(state, matrices);
	}

	private static final class CritterVariantRenderState extends CritterRenderState {
		int variant;
	}
}
