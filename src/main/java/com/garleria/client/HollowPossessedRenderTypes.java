/*
 * Registers a translucent quad pipeline with culling turned off, using the chroma hollow_possessed
 * vertex and fragment shaders and the entity vertex format. grayscale builds render types on this
 * pipeline: each binds the given texture to Sampler0, enables the lightmap and sorts geometry on
 * upload. Each call creates a new RenderType.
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
import net.minecraft.resources.Identifier;

public final class HollowPossessedRenderTypes {

	/**
	 * Declares the two samplers the shaders read; grayscale binds Sampler0 to its texture
	 * argument.
	 */
	private static final BindGroupLayout TEXTURES = BindGroupLayout.builder()
			.withSampler("Sampler0")
			.withSampler("Sampler2")
			.build();

	/**
	 * Registration runs when the class initialises, so the pipeline exists before any grayscale
	 * call uses it.
	 */
	private static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.MATRICES_FOG_LIGHT_DIR_SNIPPET)
			.withLocation(Identifier.fromNamespaceAndPath("chroma", "pipeline/hollow_possessed"))
			.withVertexShader(Identifier.fromNamespaceAndPath("chroma", "core/hollow_possessed"))
			.withFragmentShader(Identifier.fromNamespaceAndPath("chroma", "core/hollow_possessed"))
			.withBindGroupLayout(TEXTURES)
			.withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
			.withCull(false)
			.withVertexBinding(0, DefaultVertexFormat.ENTITY)
			.withPrimitiveTopology(PrimitiveTopology.QUADS)
			.withDepthStencilState(DepthStencilState.DEFAULT)
			.build());

	private HollowPossessedRenderTypes() {}

	/**
	 * Calling this loads the class and so runs the PIPELINE registration; it has no other effect.
	 */
	public static void initialize() {
	}

	public static RenderType grayscale(Identifier texture) {
		return RenderType.create(
				"chroma_hollow_possessed_grayscale",
				RenderSetup.builder(PIPELINE)
						.withTexture("Sampler0", texture)
						.useLightmap()
						.sortOnUpload()
						.createRenderSetup());
	}
}
