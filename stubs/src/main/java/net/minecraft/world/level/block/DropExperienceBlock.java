// Stand-in for the host: a block, such as an ore, that drops experience when mined.
package net.minecraft.world.level.block;

/**
 * No experience range is taken here; Minecraft's constructor takes an IntProvider first.
 */
public class DropExperienceBlock extends Block {
    public DropExperienceBlock(Properties properties) {
        super(properties);
    }
}
