/*
 * Draws the Floaty mob with a fixed texture and a 0.35 shadow, enlarged by 1.2. Each frame it
 * copies the entity's partial tick, tick age, animation and animation timer into the state that
 * FloatyModel reads.
 */
package com.garleria.models;

import com.garleria.entities.Floaty;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class FloatyRenderer extends MobRenderer<Floaty, FloatyRenderState, FloatyModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/floaty_rework.png");

    /**
     * A uniform factor on all three axes, applied before the inherited scaling.
     */
    private static final float SCALE = 1.2f;

    public FloatyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new FloatyModel(ctx.bakeLayer(FloatyModel.LAYER)), 0.35f);
    }

    @Override
    protected void scale(FloatyRenderState state, PoseStack matrices) {
        matrices.scale(SCALE, SCALE, SCALE);
        super.scale(state, matrices);
    }

    @Override
    public Identifier getTextureLocation(FloatyRenderState state) {
        return TEXTURE;
    }

    @Override
    public FloatyRenderState createRenderState() {
        return new FloatyRenderState();
    }

    @Override
    public void extractRenderState(Floaty entity, FloatyRenderState reusedState, float tickDelta) {
        super.extractRenderState(entity, reusedState, tickDelta);
        reusedState.tickDelta = tickDelta;

        // Together with tickDelta, this gives the model a continuous clock for its 80-tick move
        // loop.
        reusedState.age = entity.tickCount;

        reusedState.anim = entity.getAnimState();
        reusedState.animTime = entity.getAnimTime();
    }
}
