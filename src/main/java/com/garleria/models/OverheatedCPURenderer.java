/*
 * Draws the overheated CPU mob with one fixed texture and a model baked from that model's layer.
 * The 1.6 passed to the MobRenderer constructor is the shadow radius. Each frame a fresh state
 * object is created, and extractRenderState then fills it with the entity's tick count, the
 * partial tick and a walking flag. The model can then animate from those fields alone.
 */
package com.garleria.models;

import com.garleria.entities.OverheatedCPUEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class OverheatedCPURenderer extends MobRenderer<OverheatedCPUEntity, OverheatedCPURenderState, OverheatedCPUModel> {
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
			"textures/entity/overheated_cpu_rework.png");

	public OverheatedCPURenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new OverheatedCPUModel(ctx.bakeLayer(OverheatedCPUModel.LAYER)), 1.6f);
	}

	@Override
	public Identifier getTextureLocation(OverheatedCPURenderState state) {
		return TEXTURE;
	}

	@Override
	public OverheatedCPURenderState createRenderState() {
		return new OverheatedCPURenderState();
	}

	@Override
	public void extractRenderState(OverheatedCPUEntity entity, OverheatedCPURenderState state, float tickDelta) {
		super.extractRenderState(entity, state, tickDelta);
		// The integer tick count is stored as a float, so the model can add tickDelta to it for
		// smooth time.
		state.age = entity.tickCount;
		state.tickDelta = tickDelta;

		float movementSpeed = entity.walkAnimation.speed(tickDelta);
		// Speeds below 0.08 count as standing still. For example, a speed of 0.05 while the mob
		// slows down gives isWalking false instead of keeping the walk pose.
		if (movementSpeed < 0.08f) {
			movementSpeed = 0f;
		}
		state.isWalking = movementSpeed > 0f;
	}

	@Override
	protected void scale(OverheatedCPURenderState state, PoseStack matrices) {
		super.scale(state, matrices);
	}
}
