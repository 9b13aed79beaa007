/*
 * Defines a flower block whose behavior comes entirely from FlowerBedBlock.
 */
package com.garleria.block;

import net.minecraft.world.level.block.FlowerBedBlock;

public class SkyflowersBlock extends FlowerBedBlock
{
	public SkyflowersBlock(Properties properties)
	{
		super(properties);
	}
}
