/*
 * Draws a projectile glob by first turning its velocity into yaw, pitch and stretch in the render
 * state, then using those to orient and elongate a baked model along its direction of travel.
 * Extraction runs before submit for each frame, and submit reads only the state, never the entity.
 * Block light is read straight from the level at the glob's position.
 */
package com.garleria.models;

import com.garleria.entities.BubblesGlob;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public final class BubblesGlobRenderer extends EntityRenderer<BubblesGlob, BubblesGlobRenderState>
{
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/bubbles.png");

    private final BubblesGlobModel model;

    public BubblesGlobRenderer(final EntityRendererProvider.Context context)
    {
        super(context);
        this.model = new BubblesGlobModel(context.bakeLayer(BubblesGlobModel.LAYER));
        this.shadowRadius = 0.08F;
    }

    @Override
    public BubblesGlobRenderState createRenderState()
    {
        return new BubblesGlobRenderState();
    }

    @Override
    public void extractRenderState(final BubblesGlob entity, final BubblesGlobRenderState state, final float tickDelta)
    {
        super.extractRenderState(entity, state, tickDelta);
        // Overrides whatever outline colour the base extraction wrote with zero.
        state.outlineColor = 0x0;

        final Vec3 velocity = entity.getDeltaMovement();
        final double horizontalSpeed = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        // Heading comes from atan2(x, z): motion along +Z gives 0 degrees and motion along +X
        // gives 90.
        state.yaw = (float)Math.toDegrees(Math.atan2(velocity.x, velocity.z));
        // Pitch is negated, so rising motion gives a negative X rotation; velocity (0, 1, 1) gives
        // horizontal speed 1 and pitch -45.
        state.pitch = (float)-Math.toDegrees(Math.atan2(velocity.y, horizontalSpeed));
        // Stretch grows by 0.24 per block per tick of speed and is capped at 1.42. Speed 1 gives
        // 1.24, and any speed above 1.75 hits the cap.
        state.stretch = 1.0F + Math.min(0.42F, (float)velocity.length() * 0.24F);
    }

    @Override
    protected int getBlockLightLevel(final BubblesGlob entity, final BlockPos pos)
    {
        // Uses the level's block-light brightness at pos directly, in place of the base renderer's
        // own rule.
        return entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    @Override
    public void submit(final BubblesGlobRenderState state, final PoseStack pose, final SubmitNodeCollector collector, final CameraRenderState cameraState)
    {
        pose.pushPose();
        // Yaw is applied before pitch, so the tilt happens about the already-turned axis and the
        // model's local Z ends up along the velocity. Only that axis is then multiplied by the
        // stretch.
        pose.mulPose(Axis.YP.rotationDegrees(state.yaw));
        pose.mulPose(Axis.XP.rotationDegrees(state.pitch));
        pose.scale(0.72F, 0.72F, 0.72F * state.stretch);
        collector.submitModel(this.model, state, pose, TEXTURE, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null);
        pose.popPose();
        // Called after popPose, so anything the base class submits uses the unrotated, unscaled
        // pose.
        super.submit(state, pose, collector, cameraState);
    }
}
