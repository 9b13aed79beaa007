package com.garleria.models;

import com.garleria.entities.RainbowPigeon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class RainbowPigeonRenderer extends MobRenderer<RainbowPigeon, RainbowPigeonRenderState, RainbowPigeonModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/rainbow_pigeon.png");
    private static final Identifier SPECIAL_TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/rainbow_pigeon_special.png");

    public RainbowPigeonRenderer(EntityRendererProvider.Context c) {
        super(c, new RainbowPigeonModel(c.bakeLayer(RainbowPigeonModel.LAYER)), 0.35f);
    }

    @Override
    public Identifier getTextureLocation(RainbowPigeonRenderState s) {
        return s.specialTexture ? SPECIAL_TEXTURE : TEXTURE;
    }

    @Override
    public RainbowPigeonRenderState createRenderState() {
        return new RainbowPigeonRenderState();
    }

    @Override
    public void extractRenderState(RainbowPigeon e, RainbowPigeonRenderState s, float d) {
        super.extractRenderState(e, s, d);
        s.anim = e.getVisualAnim();
        s.previousAnim = e.getVisualPreviousAnim();
        s.animTime = e.getVisualAnimTime();
        s.age = e.tickCount;
        s.tickDelta = d;
        // Uses the special texture only when the custom name is exactly "Rainbow", case included;
        // an unnamed pigeon never reaches getCustomName.
        s.specialTexture = e.hasCustomName() && "Rainbow".equals(e.getCustomName().getString());
    }

    @Override
    protected void scale(RainbowPigeonRenderState s, PoseStack p) {
        // Babies are drawn at 0.26 and adults at 0.43, applied before the superclass scale.
        float x = s.isBaby ? 0.26f : 0.43f;
        p.scale(x, x, x);
        super.scale(s, p);
    }
}
