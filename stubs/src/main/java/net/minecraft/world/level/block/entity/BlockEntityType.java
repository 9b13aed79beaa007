// Stand-in for the host: a kind of block entity, with its factory and the blocks it belongs to.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<RandomizableContainerBlockEntity> CHEST = new BlockEntityType<>(
            (pos, state) -> new RandomizableContainerBlockEntity(BlockEntityType.CHEST, pos, state), Set.of(Blocks.CHEST));
    public static final BlockEntityType<JukeboxBlockEntity> JUKEBOX = new BlockEntityType<>(JukeboxBlockEntity::new, Set.of(Blocks.JUKEBOX));
    public static final BlockEntityType<SpawnerBlockEntity> SPAWNER = new BlockEntityType<>(SpawnerBlockEntity::new, Set.of(Blocks.SPAWNER));

    private final BlockEntitySupplier<? extends T> factory;
    /**
     * Stored but never checked here, while Minecraft's block entity constructor throws when the
     * state's block is outside this set.
     */
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
