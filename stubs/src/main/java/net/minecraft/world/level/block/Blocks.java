// Stand-in for the host: the vanilla blocks the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    /**
     * Logs and leaves are plain blocks here with a single state, while the game's have axis,
     * distance and persistence properties.
     */
    public static final Block ACACIA_LEAVES = register("acacia_leaves", new Block(BlockBehaviour.Properties.of()));
    public static final Block ACACIA_LOG = register("acacia_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block AZURE_BLUET = register("azure_bluet", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F)));
    public static final Block BIRCH_LEAVES = register("birch_leaves", new Block(BlockBehaviour.Properties.of()));
    public static final Block BIRCH_LOG = register("birch_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block BLUE_ORCHID = register("blue_orchid", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block BRAIN_CORAL_FAN = register("brain_coral_fan", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block BUBBLE_CORAL_FAN = register("bubble_coral_fan", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of()));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(BlockBehaviour.Properties.of()));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of()));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block DANDELION = register("dandelion", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_PORTAL = register("end_portal", new Block(BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 3600000.0F)));
    public static final Block FERN = register("fern", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block FIRE_CORAL_FAN = register("fire_coral_fan", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of()));
    public static final Block HEAVY_CORE = register("heavy_core", new Block(BlockBehaviour.Properties.of()));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block JUKEBOX = register("jukebox", new WithEntity(BlockBehaviour.Properties.of().strength(2.0F, 6.0F), JukeboxBlockEntity::new));
    public static final Block KELP = register("kelp", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(BlockBehaviour.Properties.of().noCollision()));
    /**
     * Lava, like water further down, is a plain block here with no fluid state or level property,
     * unlike the game's liquid blocks.
     */
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of()));
    /**
     * The fence and stairs are plain blocks here, with none of the game's facing, shape or
     * connection properties.
     */
    public static final Block NETHER_BRICK_FENCE = register("nether_brick_fence", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_BRICK_STAIRS = register("nether_brick_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 3600000.0F)));
    public static final Block NETHER_WART = register("nether_wart", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_LOG = register("oak_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of()));
    public static final Block ORANGE_TULIP = register("orange_tulip", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block SEAGRASS = register("seagrass", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block SNOW = register("snow", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPAWNER = register("spawner", new WithEntity(BlockBehaviour.Properties.of().strength(5.0F), SpawnerBlockEntity::new));
    public static final Block SPRUCE_LEAVES = register("spruce_leaves", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block TUBE_CORAL_FAN = register("tube_coral_fan", new Block(BlockBehaviour.Properties.of().noCollision()));
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollision().replaceable()));
    public static final Block WHITE_TULIP = register("white_tulip", new Block(BlockBehaviour.Properties.of().noCollision()));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }

    // A vanilla block that only needs to make its block entity.
    private static final class WithEntity extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> factory;

        WithEntity(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<?> factory) {
            super(properties);
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.create(pos, state);
        }
    }
}
