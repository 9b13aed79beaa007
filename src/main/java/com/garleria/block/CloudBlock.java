/*
 * Defines a transparent block that adds no behavior beyond TransparentBlock.
 */
package com.garleria.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.TransparentBlock;

public final class CloudBlock extends TransparentBlock
{
	/**
	 * The codec rebuilds the block from its properties alone.
	 */
	public static final MapCodec<CloudBlock> CODEC = simpleCodec(CloudBlock::new);

	public CloudBlock(Properties properties)
	{
		super(properties);
	}

	@Override
	protected MapCodec<? extends TransparentBlock> codec()
	{
		return CODEC;
	}
}
