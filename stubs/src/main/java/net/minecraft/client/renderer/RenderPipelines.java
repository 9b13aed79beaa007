// Stand-in for the host: the host's render pipelines; registering one only hands it back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet MATRICES_FOG_LIGHT_DIR_SNIPPET = RenderPipeline.builder().buildSnippet();
    public static final RenderPipeline DEBUG_QUADS = register(RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/debug_quads"))
            .build());
    public static final RenderPipeline GUI_TEXTURED = register(RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .build());

    private RenderPipelines() {
    }

    /**
     * Only returns the pipeline here; Minecraft also records it among its registered pipelines.
     */
    public static RenderPipeline register(RenderPipeline pipeline) {
        return pipeline;
    }
}
