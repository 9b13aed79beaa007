/*
 * Defines a two-block-tall plant that inherits all behavior from DoublePlantBlock.
 */
package com.garleria.block;

import net.minecraft.world.level.block.DoublePlantBlock;

public class StaticTallPlantBlock extends DoublePlantBlock
{
	public StaticTallPlantBlock(Properties properties)
	{
		super(properties);
	}
}
