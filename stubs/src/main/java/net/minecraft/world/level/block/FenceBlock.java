// Stand-in for the host: a fence block.
package net.minecraft.world.level.block;

/**
 * No side or waterlogged properties here, unlike Minecraft.
 */
public class FenceBlock extends Block {
    public FenceBlock(Properties properties) {
        super(properties);
    }
}
