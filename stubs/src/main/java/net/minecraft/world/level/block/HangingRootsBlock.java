// Stand-in for the host: roots hanging below a block.
package net.minecraft.world.level.block;

/**
 * No waterlogged property here, unlike Minecraft.
 */
public class HangingRootsBlock extends Block {
    public HangingRootsBlock(Properties properties) {
        super(properties);
    }
}
