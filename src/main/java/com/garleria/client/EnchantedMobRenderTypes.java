/*
 * Registers one render pipeline with the chroma enchanted_mob shaders when the class loads, and
 * builds render types from it. maskedGlint binds a glint texture and the mob's own texture as a
 * mask, adds the lightmap and a UV offset, and returns a fresh render type on each call, all
 * sharing one name. Calling initialize before first use fixes when registration runs.
 */
package com.garleria.client;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.resources.Identifier;

/** Additive masked-glint pipeline for enchanted mobs. */
public final class EnchantedMobRenderTypes {
    /**
     * Sampler names must match the shader's; maskedGlint binds the first two and useLightmap
     * supplies Sampler2.
     */
    private static final BindGroupLayout TEXTURES = BindGroupLayout.builder()
        .withSampler("Sampler0")
        .withSampler("MaskSampler")
        .withSampler("Sampler2")
        .build();

    /**
     * Additive blending only brightens what is under the glint, disabled culling draws back faces,
     * and the entity vertex format with quad topology matches entity models.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(
        RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("chroma", "pipeline/enchanted_mob"))
            .withVertexShader(Identifier.fromNamespaceAndPath("chroma", "core/enchanted_mob"))
            .withFragmentShader(Identifier.fromNamespaceAndPath("chroma", "core/enchanted_mob"))
            .withBindGroupLayout(TEXTURES)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(DepthStencilState.DEFAULT)
            .build()
    );

    private EnchantedMobRenderTypes() {
    }

    public static void initialize() {
        // Static registration happens when the client loads this class.
    }

    public static RenderType maskedGlint(Identifier glintTexture, Identifier mobTexture, float uvShiftU, float uvShiftV) {
        // Built anew on every call rather than cached; sortOnUpload asks for the quads to be
        // depth-sorted before upload.
        return RenderType.create(
            "chroma_enchanted_mob_glint",
            RenderSetup.builder(PIPELINE)
                .withTexture("Sampler0", glintTexture)
                .withTexture("MaskSampler", mobTexture)
                .useLightmap()
                .setTextureTransform(new TextureTransform.OffsetTextureTransform(uvShiftU, uvShiftV))
                .sortOnUpload()
                .createRenderSetup()
        );
    }
}
