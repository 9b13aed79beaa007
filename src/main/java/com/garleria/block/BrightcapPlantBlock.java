/*
 * Defines a plant block whose behavior comes entirely from HangingRootsBlock.
 */
package com.garleria.block;

import net.minecraft.world.level.block.HangingRootsBlock;

public class BrightcapPlantBlock extends HangingRootsBlock
{
	public BrightcapPlantBlock(Properties properties)
	{
		super(properties);
	}
}
