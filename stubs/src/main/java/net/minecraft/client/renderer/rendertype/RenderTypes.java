// Stand-in for the host: the host's render types, each made on request.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    public static RenderType debugQuads() {
        return plain("debug_quads", RenderPipelines.DEBUG_QUADS, null);
    }

    public static RenderType lightning() {
        return plain("lightning", RenderPipelines.DEBUG_QUADS, null);
    }

    /**
     * The outline flag is ignored here.
     */
    public static RenderType entityCutout(Identifier texture, boolean outline) {
        return plain("entity_cutout", RenderPipelines.DEBUG_QUADS, texture);
    }

    public static RenderType entityTranslucent(Identifier texture) {
        return plain("entity_translucent", RenderPipelines.DEBUG_QUADS, texture);
    }

    public static RenderType entityTranslucentCullItemTarget(Identifier texture) {
        return plain("entity_translucent_cull_item_target", RenderPipelines.DEBUG_QUADS, texture);
    }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return plain("entity_translucent_emissive", RenderPipelines.DEBUG_QUADS, texture);
    }

    /**
     * Every type here uses the debug quads pipeline with an optional texture, while the host gives
     * each type its own pipeline.
     */
    private static RenderType plain(String name, RenderPipeline pipeline, Identifier texture) {
        RenderSetup.RenderSetupBuilder builder = RenderSetup.builder(pipeline);
        if (texture != null) {
            builder.withTexture("Sampler0", texture);
        }
        return RenderType.create(name, builder.createRenderSetup());
    }
}
