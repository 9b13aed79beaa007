/*
 * Draws the Phoenix mob through the MobRenderer pipeline. Each frame, extractRenderState copies
 * the entity's form, animation fields, tick age, partial tick and fade alpha into a
 * PhoenixRenderState, and the other overrides read only that state. The form picks both the
 * texture and the uniform scale. The fade alpha sets the alpha byte of the model tint and, once it
 * drops below one, switches the mesh to a translucent render type so that alpha is actually
 * blended.
 */
package com.garleria.models;

import com.garleria.entities.Phoenix;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class PhoenixRenderer extends MobRenderer<Phoenix, PhoenixRenderState, PhoenixModel> {
    private static final Identifier PHOENIX_TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/phoenix.png");
    private static final Identifier EGG_TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/phoenix_egg.png");

    public PhoenixRenderer(EntityRendererProvider.Context ctx) {
        // The model is built from the layer baked under PhoenixModel.LAYER, and 0.65f is the
        // shadow radius passed to MobRenderer.
        super(ctx, new PhoenixModel(ctx.bakeLayer(PhoenixModel.LAYER)), 0.65f);
    }

    @Override
    public Identifier getTextureLocation(PhoenixRenderState state) {
        // Only the EGG form gets the egg texture; every other form shares the adult phoenix
        // texture.
        return state.form == Phoenix.Form.EGG ? EGG_TEXTURE : PHOENIX_TEXTURE;
    }

    @Override
    public PhoenixRenderState createRenderState() {
        return new PhoenixRenderState();
    }

    @Override
    public void extractRenderState(Phoenix entity, PhoenixRenderState state, float tickDelta) {
        // The base fields such as position and body rotation are filled first, and the
        // Phoenix-specific fields are layered on top.
        super.extractRenderState(entity, state, tickDelta);
        state.form = entity.getForm();
        state.anim = entity.getVisualPhoenixAnim();
        state.previousAnim = entity.getVisualPreviousPhoenixAnim();
        state.animTime = entity.getVisualPhoenixAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        // Passing tickDelta lets the entity interpolate its fade between ticks, so the alpha
        // changes every frame rather than in per-tick steps.
        state.farewellAlpha = entity.getFarewellAlpha(tickDelta);
    }

    @Override
    protected RenderType getRenderType(PhoenixRenderState state, boolean visible, boolean translucent, boolean outline) {
        // A fully opaque phoenix keeps the default render type. Any alpha under 1.0 uses a
        // translucent type with the current form's texture, so an egg fades with its own texture
        // too.
        if (state.farewellAlpha < 1.0f) {
            return RenderTypes.entityTranslucent(getTextureLocation(state));
        }
        return super.getRenderType(state, visible, translucent, outline);
    }

    @Override
    protected int getModelTint(PhoenixRenderState state) {
        int tint = super.getModelTint(state);
        // The fade fraction is scaled to a byte and clamped to 0..255. For example, 0.5 gives
        // (int) 127.5 = 127, and values outside 0..1 pin to 0 or 255.
        int alpha = Mth.clamp((int) (state.farewellAlpha * 255.0f), 0, 255);
        // The base tint's RGB is kept and only its top (alpha) byte is replaced with the computed
        // alpha.
        return (tint & 0x00FFFFFF) | (alpha << 24);
    }

    @Override
    protected void scale(PhoenixRenderState state, PoseStack pose) {
        // The egg is drawn at 0.78 and any other form at 0.62. This uniform factor multiplies with
        // whatever scale the base class applies next.
        float s = state.form == Phoenix.Form.EGG ? 0.78f : 0.62f;
        pose.scale(s, s, s);
        super.scale(state, pose);
    }
}
