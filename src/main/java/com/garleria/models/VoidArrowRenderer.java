/*
 * Renders void arrows through the standard arrow renderer with a fixed void arrow texture. The
 * plain ArrowRenderState it creates carries no extra data, so every void arrow gets the same look.
 */
package com.garleria.models;

import com.garleria.entities.VoidArrow;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ArrowRenderState;
import net.minecraft.resources.Identifier;

public class VoidArrowRenderer extends ArrowRenderer<VoidArrow, ArrowRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
            "textures/entity/projectiles/void_arrow.png");

    public VoidArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected Identifier getTextureLocation(ArrowRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public ArrowRenderState createRenderState() {
        return new ArrowRenderState();
    }
}
