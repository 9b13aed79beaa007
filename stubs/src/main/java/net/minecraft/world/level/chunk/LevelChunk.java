// Stand-in for the host: a loaded chunk of a level; its blocks stay in the level's map.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos chunkPos) {
        super(chunkPos);
        this.level = level;
    }

    @Override
    public int getMinY() {
        return level.getMinY();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    // Returns the state that was there before.
    @Override
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // Returns the old state even when nothing changes; Minecraft returns null then.
        BlockState old = level.getBlockState(pos);
        level.setBlock(pos, state, 3);
        return old;
    }
}
