// Stand-in for the host: the position of a 16x16 chunk column.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public record ChunkPos(int x, int z) {
    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public int getBlockX(int offset) {
        return getMinBlockX() + offset;
    }

    public int getBlockZ(int offset) {
        return getMinBlockZ() + offset;
    }
}
