// Stand-in for the host: the render state of primed TNT, with the block it shows.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.level.block.state.BlockState;

public class TntRenderState extends EntityRenderState {
    BlockState blockState;
}
