package com.garleria.item.tooltips;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * First woodland carver: breaking a log also breaks the logs stacked straight above it, so a plain
 * trunk comes down in one cut. Branches and neighbouring trees are left standing.
 */
public class WoodlandCarverLegacy extends Item {
    /**
     * Stops a tall pillar of logs from being cleared in one go.
     */
    private static final int MAX_TRUNK_HEIGHT = 32;

    public WoodlandCarverLegacy(Properties settings) {
        super(settings);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level world, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!world.isClientSide() && state.is(BlockTags.LOGS)) {
            // The cut starts one block up. A 10-log trunk cut at its base loses the other 9 logs
            // and costs 9 durability.
            BlockPos above = pos.above();
            // One durability per extra log; the cut ends when the carver breaks.
            for (int i = 0; i < MAX_TRUNK_HEIGHT && !stack.isEmpty(); i++) {
                // The first gap ends the cut, so logs above a leaf or air block stay standing.
                if (!world.getBlockState(above).is(BlockTags.LOGS)) {
                    break;
                }
                world.destroyBlock(above, true, miner);
                stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
                above = above.above();
            }
        }
        // The cut log itself still gets the normal mining handling.
        return super.mineBlock(stack, world, state, pos, miner);
    }
}
