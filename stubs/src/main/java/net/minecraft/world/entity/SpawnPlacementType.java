// Stand-in for the host: a rule for where a mob may be placed when spawning.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public interface SpawnPlacementType {
    // No block rules here: every spot passes.
    default boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type) {
        return true;
    }
}
