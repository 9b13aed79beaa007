/*
 * Renders the rune entity with a baked model and one texture, after copying per-frame entity data
 * into a render state. extractRenderState takes animation time and the travel state and time, and
 * sets the shadow by travel state. For the local player riding the entity, it also records an
 * offset to that player's interpolated position. submit then draws the model under a turned and
 * flipped pose and passes on to the base renderer.
 */
package com.garleria.client;

import com.garleria.entities.OriginRuneEntity;
import com.garleria.models.OriginRuneModel;
import com.garleria.models.OriginRuneRenderState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class OriginRuneRenderer extends EntityRenderer<OriginRuneEntity, OriginRuneRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
            "textures/entity/origin_rune.png");

    private final OriginRuneModel model;

    public OriginRuneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new OriginRuneModel(context.bakeLayer(OriginRuneModel.LAYER));
        this.shadowRadius = 0.7F;
    }

    @Override
    public OriginRuneRenderState createRenderState() {
        return new OriginRuneRenderState();
    }

    @Override
    public void extractRenderState(OriginRuneEntity entity, OriginRuneRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Adding partialTick gives a time that moves smoothly between ticks; tick 40 at
        // partialTick 0.25 gives 40.25.
        state.time = entity.tickCount + partialTick;
        state.travelState = entity.getTravelState();
        state.travelTime = entity.getTravelTime();
        // Both branches write shadowRadius, so a value set for one travel state cannot carry into
        // the next frame if the state object is reused.
        if (state.travelState == 0 || state.travelState == 4) {
            // No shadow in travel states 0 and 4.
            state.shadowRadius = 0.0F;
            state.shadowPieces.clear();
        } else {
            state.shadowRadius = 0.7F;
        }
        Player locallyMountedPlayer = Minecraft.getInstance().player;
        // Applies only when the local player rides this entity in travel state 2; in every other
        // case passengerOffset is left as it was.
        if (state.travelState == 2
                && locallyMountedPlayer != null
                && locallyMountedPlayer.getVehicle() == entity) {
            // Takes the player's interpolated position raised 0.76, minus the state's render
            // position, so the offset matches where the player is drawn this frame.
            Vec3 exact = locallyMountedPlayer.getPosition(partialTick).add(0.0D, 0.76D, 0.0D);
            state.passengerOffset = exact.subtract(state.x, state.y, state.z);
        }
    }

    @Override
    public void submit(OriginRuneRenderState state, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState) {
        poseStack.pushPose();
        // Turn and flip the model into the renderer's orientation.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // The -1 color argument has all bits set, which is opaque white.
        submitNodeCollector.submitModel(
                model,
                state,
                poseStack,
                TEXTURE,
                state.lightCoords,
                OverlayTexture.NO_OVERLAY,
                -1,
                null);
        // Popped before super.submit, so the turn and flip apply only to the model and not to
        // anything the base renderer submits.
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, cameraState);
    }
}
