/*
 * Connects the Fractone entity to FractoneModel. Each frame extractRenderState copies damage,
 * sitting, movement and timing into a reusable FractoneRenderState, which the model then reads in
 * setupAnim. The model is built once per renderer and shared across every Fractone it draws.
 */
package com.garleria.models;

import com.garleria.entities.Fractone;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class FractoneRenderer extends MobRenderer<Fractone, FractoneRenderState, FractoneModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/fractone.png");
    /**
     * The third argument is the shadow radius.
     */
    public FractoneRenderer(EntityRendererProvider.Context context) { super(context, new FractoneModel(context.bakeLayer(FractoneModel.LAYER)), .434F); }
    @Override public Identifier getTextureLocation(FractoneRenderState state) { return TEXTURE; }
    @Override public FractoneRenderState createRenderState() { return new FractoneRenderState(); }
    @Override public void extractRenderState(Fractone entity, FractoneRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.damageStage = entity.getDamageStage();
        state.damageAnimTime = entity.getDamageAnimationTime();
        // Either flag counts as sitting, and sitting overrides moving in the model.
        state.sitting = entity.isOrderedToSit() || entity.isInSittingPose();
        // Comparing the squared horizontal speed with 0.002 means a speed above about 0.045 blocks
        // per tick counts as running.
        state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.002D;
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }
    /**
     * This scale is pushed before the inherited scaling, so the two combine.
     */
    @Override protected void scale(FractoneRenderState state, PoseStack pose) { pose.scale(.504F, .504F, .504F); super.scale(state, pose); }
}
