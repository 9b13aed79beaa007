/*
 * Draws the entity's item as a ground-display model, raised slightly and scaled up. The model
 * shrinks to nothing over the last SHRINK_TICKS of the entity's DURATION_TICKS lifetime.
 * extractRenderState resolves the item model and computes the scale, and submit draws it unless
 * the resolved model is empty.
 */
package com.garleria.client;

import com.garleria.entities.ThrowerDamageAreaEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.item.ItemDisplayContext;

public class ThrowerDamageAreaRenderer extends EntityRenderer<ThrowerDamageAreaEntity, ThrowerDamageAreaRenderer.State> {
	private static final float BASE_SCALE = 1.28F;
	private static final float Y_OFFSET = 0.24F;
	private static final float SHRINK_TICKS = 12.0F;

	private final ItemModelResolver itemModelResolver;

	public ThrowerDamageAreaRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemModelResolver = context.getItemModelResolver();
		this.shadowRadius = 0.0F;
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(ThrowerDamageAreaEntity entity, State state, float partialTickTime) {
		super.extractRenderState(entity, state, partialTickTime);
		// Cleared before resolving so the state holds only the model for the current item.
		state.brokenBottle.clear();
		this.itemModelResolver.updateForNonLiving(state.brokenBottle, entity.getItem(), ItemDisplayContext.GROUND, entity);
		// Clamped at zero once the lifetime has passed; with 6 ticks left, the scale is 1.28 ×
		// 6/12 = 0.64.
		float remainingTicks = Math.max(0.0F, ThrowerDamageAreaEntity.DURATION_TICKS - (entity.tickCount + partialTickTime));
		state.scale = BASE_SCALE * Math.min(1.0F, remainingTicks / SHRINK_TICKS);
	}

	@Override
	public void submit(State state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState) {
		super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
		// An empty model means there is nothing to draw.
		if (state.brokenBottle.isEmpty()) {
			return;
		}

		// Push and pop keep the translate and scale from affecting later submissions on this
		// stack.
		poseStack.pushPose();
		poseStack.translate(0.0F, Y_OFFSET, 0.0F);
		poseStack.scale(state.scale, state.scale, state.scale);
		ChromaItemRenderSubmitter.submitUntinted(state.brokenBottle, poseStack, submitNodeCollector, state.lightCoords);
		poseStack.popPose();
	}

	public static class State extends EntityRenderState {
		public final ItemStackRenderState brokenBottle = new ItemStackRenderState();
		/**
		 * Starts at full size until the first extraction sets it.
		 */
		public float scale = BASE_SCALE;
	}
}
