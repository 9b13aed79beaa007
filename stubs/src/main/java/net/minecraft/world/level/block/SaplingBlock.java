// Stand-in for the host: a sapling that grows into a tree.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.grower.TreeGrower;

/**
 * No stage property here, unlike Minecraft.
 */
public class SaplingBlock extends Block {
    protected final TreeGrower treeGrower;

    public SaplingBlock(TreeGrower treeGrower, Properties properties) {
        super(properties);
        this.treeGrower = treeGrower;
    }
}
