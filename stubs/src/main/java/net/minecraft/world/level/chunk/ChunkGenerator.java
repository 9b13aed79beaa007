// Stand-in for the host: what makes a world's terrain; here it makes none.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    public int getSeaLevel() {
        // Fixed here; in Minecraft each generator supplies its own.
        return 63;
    }

    // No terrain is generated: every column is air.
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
        return new NoiseColumn(height.getMinY(), new BlockState[0]);
    }
}
