// Stand-in for the host: a block such as a log that can lie along any axis.
package net.minecraft.world.level.block;

/**
 * No axis property here, unlike Minecraft.
 */
public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(Properties properties) {
        super(properties);
    }
}
