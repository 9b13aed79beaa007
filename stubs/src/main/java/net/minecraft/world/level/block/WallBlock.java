// Stand-in for the host: a wall block.
package net.minecraft.world.level.block;

/**
 * No up, side or waterlogged properties here, unlike Minecraft.
 */
public class WallBlock extends Block {
    public WallBlock(Properties properties) {
        super(properties);
    }
}
