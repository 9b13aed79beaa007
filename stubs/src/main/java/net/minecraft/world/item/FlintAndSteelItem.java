// Stand-in for the host: flint and steel.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }

    // Sets fire on the clicked face when that spot is air and uses one durability; nothing else
    // is lit here (no campfires, candles or portals).
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos firePos = context.getClickedPos().relative(context.getClickedFace());
        if (!level.getBlockState(firePos).isAir()) {
            return InteractionResult.FAIL;
        }
        level.setBlock(firePos, Blocks.FIRE.defaultBlockState(), 11);
        context.getItemInHand().hurtAndBreak(1, context.getPlayer(), context.getHand());
        return InteractionResult.SUCCESS;
    }
}
