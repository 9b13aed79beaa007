/*
 * Renders the spirit fox as a mob whose body can fade. Each frame, extractRenderState copies
 * animation and fade values from the entity into a SpiritFoxRenderState. getRenderType and
 * getModelTint then both read spiritAlpha from that state. Below full opacity the renderer
 * switches to a translucent render type and writes the alpha into the top byte of the tint, so
 * both steps are needed for the fade to show.
 */
package com.garleria.models;

import com.garleria.entities.SpiritFox;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class SpiritFoxRenderer extends MobRenderer<SpiritFox, SpiritFoxRenderState, SpiritFoxModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/spirit_fox.png");

    public SpiritFoxRenderer(EntityRendererProvider.Context context) {
        // The last constructor argument is the shadow radius, 0.55 blocks.
        super(context, new SpiritFoxModel(context.bakeLayer(SpiritFoxModel.LAYER)), 0.55f);
    }

    @Override
    public Identifier getTextureLocation(SpiritFoxRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public SpiritFoxRenderState createRenderState() {
        return new SpiritFoxRenderState();
    }

    @Override
    public void extractRenderState(SpiritFox entity, SpiritFoxRenderState renderState, float partialTicks) {
        super.extractRenderState(entity, renderState, partialTicks);
        // The animation fields come from the entity's visual getters. Age plus tickDelta gives the
        // model a smooth time value.
        renderState.anim = entity.getVisualAnim();
        renderState.previousAnim = entity.getVisualPreviousAnim();
        renderState.animTime = entity.getVisualAnimTime();
        renderState.age = entity.tickCount;
        renderState.tickDelta = partialTicks;
        renderState.spiritAlpha = entity.getSpiritAlpha();
    }

    @Override
    protected RenderType getRenderType(SpiritFoxRenderState renderState, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Values just under 1 already count as faded. At 0.999 or above, the parent's render type
        // is used.
        if (renderState.spiritAlpha < 0.999f) {
            return RenderTypes.entityTranslucentCullItemTarget(TEXTURE);
        }
        return super.getRenderType(renderState, bodyVisible, translucent, glowing);
    }

    @Override
    protected int getModelTint(SpiritFoxRenderState renderState) {
        int tint = super.getModelTint(renderState);
        // An alpha of 0.5 gives (int) 127.5 = 127. Values outside 0 to 1 are clamped to 0 or 255.
        int alpha = Mth.clamp((int) (renderState.spiritAlpha * 255.0f), 0, 255);
        // Keeps the parent tint's RGB and replaces its top byte. For example, tint 0xFFFFFFFF with
        // alpha 127 becomes 0x7FFFFFFF.
        return (tint & 0x00FFFFFF) | (alpha << 24);
    }

    @Override
    protected void scale(SpiritFoxRenderState renderState, PoseStack poseStack) {
        // Babies draw at 0.38 and adults at 0.58, applied before the parent's own scaling.
        float scale = renderState.isBaby ? 0.38f : 0.58f;
        poseStack.scale(scale, scale, scale);
        super.scale(renderState, poseStack);
    }
}
