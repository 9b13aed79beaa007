package com.garleria.client;

import com.garleria.entities.CharredBasaltBoulderEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Plain renderer for the boulder: it only makes the render state, so the base renderer's shadow
 * and name tag are all that is drawn; the boulder itself has no model yet.
 */
public final class CharredBasaltBoulderRenderer extends EntityRenderer<CharredBasaltBoulderEntity, CharredBasaltBoulderRenderState> {
    public CharredBasaltBoulderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The base renderer asks for this object and fills its shared fields, such as position, before
     * it draws the shadow and name tag.
     */
    @Override
    public CharredBasaltBoulderRenderState createRenderState() {
        return new CharredBasaltBoulderRenderState();
    }
}
