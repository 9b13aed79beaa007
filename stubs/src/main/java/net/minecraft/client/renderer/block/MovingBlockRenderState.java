// Stand-in for the host: the block a moving entity shows.
package net.minecraft.client.renderer.block;

public class MovingBlockRenderState {
}
