// Stand-in for the host: a chunk of a world.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public int getMinY() {
        // This is fixed at -64 here, while the host reads it from the chunk's height accessor.
        return -64;
    }

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract BlockState setBlockState(BlockPos pos, BlockState state);
}
