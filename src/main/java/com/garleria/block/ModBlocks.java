/*
 * Builds and registers every block declared here as static final fields. Each field calls
 * register, which sets the block's key on its properties, builds the block through the given
 * factory, registers a matching BlockItem, and then registers the block itself; every field passes
 * true, so each block also gets an item. All of this runs in field order when the class
 * initializes. Each stair factory can read its base block's default state only because that base
 * field is declared above it, and the tree grower constants sit above the sapling for the same
 * reason. registerModItems then adds axe stripping pairs and fire chances for the polylepis wood
 * set, and calling it is what first forces that initialization.
 */
package com.garleria.block;

import java.util.Optional;
import java.util.function.Function;

import net.fabricmc.fabric.api.registry.FlammableBlockRegistry;
import net.fabricmc.fabric.api.registry.StrippableBlockRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

/**
 * Holds only static state: its fields are filled once, during class initialization, and each field
 * references the same instance that the block registry stores.
 */
public class ModBlocks {
    /**
     * A destroy time of -1 makes this block unmineable in survival, and 3600000 gives it a very
     * high explosion resistance. It drops nothing and pistons cannot push it. The isValidSpawn
     * lambda answers false for every position and entity, so no mob spawns on it. noOcclusion
     * keeps faces behind it rendering.
     */
    public static final Block CLOUD_BLOCK = register(
            "cloud_block",
            CloudBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SNOW)
                    .strength(-1.0F, 3600000.0F)
                    .sound(SoundType.WOOL)
                    .noOcclusion()
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)
                    .isValidSpawn((blockState, level, blockPos, entity) -> false),
            true
    );
    /**
     * Key of the configured feature chroma:polylepis_tree. It is declared before the sapling field
     * because field initializers run top to bottom, and the sapling factory reads the grower built
     * from this key during its own registration.
     */
    private static final ResourceKey<ConfiguredFeature<?, ?>> POLYLEPIS_TREE_KEY =
            ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    Identifier.fromNamespaceAndPath("chroma", "polylepis_tree"));
    /**
     * Only one of the three optional feature slots is filled, with the key above; the other two
     * stay empty.
     */
    private static final TreeGrower POLYLEPIS_TREE_GROWER =
            new TreeGrower("polylepis", Optional.empty(), Optional.of(POLYLEPIS_TREE_KEY), Optional.empty());
    // ------------------------------------------------------------------------
    //  CHROMATIC BLOCK
    // ------------------------------------------------------------------------
    public static final Block CHROMATIC_BLOCK =
            register("chromatic_block", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.IRON)
                            .destroyTime(6.0f)
                            .explosionResistance(12.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    // ------------------------------------------------------------------------
    //  ORES
    // ------------------------------------------------------------------------
    public static final Block CHROMATIC_ORE =
            register("chromatic_ore", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.STONE)
                            .destroyTime(15.0f)
                            .explosionResistance(1200.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    /**
     * Shares the 1200 explosion resistance of every ore in this group but needs 25 destroy time,
     * against 15 for the stone chromatic ore above.
     */
    public static final Block CELESTIAL_ORE =
            register("celestial_ore", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.STONE)
                            .destroyTime(25.0f)
                            .explosionResistance(1200.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    /**
     * The deepslate variant doubles the stone chromatic ore's destroy time, from 15 to 30, and
     * switches to the deepslate sound.
     */
    public static final Block DEEPSLATE_CHROMATIC_ORE =
            register("deepslate_chromatic_ore", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.DEEPSLATE)
                            .destroyTime(30.0f)
                            .explosionResistance(1200.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    /**
     * Three times the stone celestial ore's destroy time, from 25 to 75.
     */
    public static final Block DEEPSLATE_CELESTIAL_ORE =
            register("deepslate_celestial_ore", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.DEEPSLATE)
                            .destroyTime(75.0f)
                            .explosionResistance(1200.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    /**
     * Hardest of the stone-variant ores at 60 destroy time; requiresCorrectToolForDrops means
     * breaking it without the proper tool yields nothing.
     */
    public static final Block CORRUPTED_ORE =
            register("corrupted_ore", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.STONE)
                            .destroyTime(60.0f)
                            .explosionResistance(1200.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    /**
     * 1.5 times the stone corrupted ore's 60, giving 90, the highest destroy time in this file
     * apart from the 1e9 of the fountain.
     */
    public static final Block DEEPSLATE_CORRUPTED_ORE =
            register("deepslate_corrupted_ore", Block::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.DEEPSLATE)
                            .destroyTime(90.0f)
                            .explosionResistance(1200.0f)
                            .requiresCorrectToolForDrops(),
                    true);

    // ------------------------------------------------------------------------
    //  CHARRED BASALT - Textured
    // ------------------------------------------------------------------------
    private static BlockBehaviour.Properties charredBasaltProperties() {
        // Builds a new Properties on each call, so every charred basalt variant starts from the
        // same basalt sound, 4.5 destroy time and 6.0 resistance without sharing one builder
        // object.
        return BlockBehaviour.Properties.of()
                .sound(SoundType.BASALT)
                .destroyTime(4.5f)
                .explosionResistance(6.0f)
                .requiresCorrectToolForDrops();
    }

    /**
     * A RotatedPillarBlock, so it takes an axis when placed, like a log. The smooth, chiseled,
     * polished and brick variants below are plain cubes.
     */
    public static final Block CHARRED_BASALT =
            register("charred_basalt", RotatedPillarBlock::new, charredBasaltProperties(), true);

    /**
     * A plain Block with the same shared properties; it has no axis state, unlike the two pillar
     * variants.
     */
    public static final Block SMOOTH_CHARRED_BASALT =
            register("smooth_charred_basalt", Block::new, charredBasaltProperties(), true);

    /**
     * Also a rotated pillar, built from exactly the same properties as CHARRED_BASALT and
     * differing only in its id.
     */
    public static final Block CHARRED_BASALT_PILLAR =
            register("charred_basalt_pillar", RotatedPillarBlock::new, charredBasaltProperties(), true);

    /**
     * The factory runs inside register immediately, so CHARRED_BASALT must already be assigned.
     * Moving this field above it would pass a null field to defaultBlockState and fail class
     * initialization.
     */
    public static final Block CHARRED_BASALT_STAIRS =
            register("charred_basalt_stairs",
                    (props) -> new StairBlock(ModBlocks.CHARRED_BASALT.defaultBlockState(), props),
                    charredBasaltProperties(),
                    true);

    /**
     * Slabs and walls take only properties, so unlike stairs they do not depend on where their
     * base block is declared.
     */
    public static final Block CHARRED_BASALT_SLAB =
            register("charred_basalt_slab", SlabBlock::new, charredBasaltProperties(), true);

    /**
     * WallBlock is built directly from the properties; the wall's connection states come from the
     * WallBlock class itself.
     */
    public static final Block CHARRED_BASALT_WALL =
            register("charred_basalt_wall", WallBlock::new, charredBasaltProperties(), true);

    /**
     * Plain cube sharing the charred basalt properties; only the id sets it apart from the smooth
     * variant.
     */
    public static final Block CHISELED_CHARRED_BASALT =
            register("chiseled_charred_basalt", Block::new, charredBasaltProperties(), true);

    /**
     * Base block for the polished stairs below, so it must stay declared above them.
     */
    public static final Block POLISHED_CHARRED_BASALT =
            register("polished_charred_basalt", Block::new, charredBasaltProperties(), true);

    /**
     * Reads POLISHED_CHARRED_BASALT, declared just above, when register invokes this factory.
     */
    public static final Block POLISHED_CHARRED_BASALT_STAIRS =
            register("polished_charred_basalt_stairs",
                    (props) -> new StairBlock(ModBlocks.POLISHED_CHARRED_BASALT.defaultBlockState(), props),
                    charredBasaltProperties(),
                    true);

    /**
     * No base-state dependency, so this line could move without breaking initialization.
     */
    public static final Block POLISHED_CHARRED_BASALT_SLAB =
            register("polished_charred_basalt_slab", SlabBlock::new, charredBasaltProperties(), true);

    public static final Block POLISHED_CHARRED_BASALT_WALL =
            register("polished_charred_basalt_wall", WallBlock::new, charredBasaltProperties(), true);

    /**
     * Base block for the brick stairs below; the ordering rule from the plain stairs applies here
     * too.
     */
    public static final Block CHARRED_BASALT_BRICKS =
            register("charred_basalt_bricks", Block::new, charredBasaltProperties(), true);

    /**
     * Takes its default state from CHARRED_BASALT_BRICKS, which must already be registered when
     * this factory runs.
     */
    public static final Block CHARRED_BASALT_BRICK_STAIRS =
            register("charred_basalt_brick_stairs",
                    (props) -> new StairBlock(ModBlocks.CHARRED_BASALT_BRICKS.defaultBlockState(), props),
                    charredBasaltProperties(),
                    true);

    /**
     * Shares the charred basalt helper, so it keeps the same 4.5 destroy time and 6.0 resistance
     * as the bricks.
     */
    public static final Block CHARRED_BASALT_BRICK_SLAB =
            register("charred_basalt_brick_slab", SlabBlock::new, charredBasaltProperties(), true);

    /**
     * Last member of the brick family; like every field here, it also registers a block item under
     * the same id.
     */
    public static final Block CHARRED_BASALT_BRICK_WALL =
            register("charred_basalt_brick_wall", WallBlock::new, charredBasaltProperties(), true);

    // ------------------------------------------------------------------------
    //  SLAG and CHARRED BASALT ORES
    // ------------------------------------------------------------------------
    public static final Block SLAG = register("slag",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.BASALT)
                    .destroyTime(1.25f)
                    .explosionResistance(6.0f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Charred basalt ores share 6.0 destroy time but only 3.0 resistance, half the 6.0 of the
     * plain charred basalt blocks built from the helper.
     */
    public static final Block CHARRED_BASALT_DIAMOND_ORE = register("charred_basalt_diamond_ore",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.BASALT)
                    .destroyTime(6.0f)
                    .explosionResistance(3.0f)
                    .requiresCorrectToolForDrops(),
            true
    );
    /**
     * Same numbers as the diamond variant; only the id differs.
     */
    public static final Block CHARRED_BASALT_EMERALD_ORE = register("charred_basalt_emerald_ore",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.BASALT)
                    .destroyTime(6.0f)
                    .explosionResistance(3.0f)
                    .requiresCorrectToolForDrops(),
            true
    );
    /**
     * Identical properties again; each ore builds its own Properties instead of using a shared
     * helper.
     */
    public static final Block CHARRED_BASALT_GOLD_ORE = register("charred_basalt_gold_ore",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.BASALT)
                    .destroyTime(6.0f)
                    .explosionResistance(3.0f)
                    .requiresCorrectToolForDrops(),
            true
    );
    /**
     * Last of the four charred basalt ores, with the same 6.0 and 3.0 values.
     */
    public static final Block CHARRED_BASALT_CHROMATIC_ORE = register("charred_basalt_chromatic_ore",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.BASALT)
                    .destroyTime(6.0f)
                    .explosionResistance(3.0f)
                    .requiresCorrectToolForDrops(),
            true
    );

    // ------------------------------------------------------------------------
    //  FUNCTIONAL BLOCKS
    // ------------------------------------------------------------------------
    public static final Block XP_FOUNTAIN =
            register("xp_fountain",
                    XpFountainBlock::new,
                    BlockBehaviour.Properties.of()
                            .sound(SoundType.AMETHYST)
                            .destroyTime(1e9F)
                            .explosionResistance(1e9F)
                            .lightLevel(state -> state.getValue(XpFountainBlock.PROGRESS) * 3)
                            .requiresCorrectToolForDrops(),
                    true);

    // ------------------------------------------------------------------------
    //  PALESLATE and MARBLE
    // ------------------------------------------------------------------------
    public static final Block MARBLE = register("marble",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.CALCITE)
                    .strength(6f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * A rotated pillar with strength(6, 6), so both destroy time and resistance are 6. The
     * cobbled, polished, brick and tile variants below drop to 3.5 destroy time and keep 6
     * resistance.
     */
    public static final Block PALESLATE = register("paleslate",
            RotatedPillarBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE)
                    .strength(6f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Base block for the cobbled stairs, so it is declared first.
     */
    public static final Block COBBLED_PALESLATE = register("cobbled_paleslate",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Builds its own Properties inline but with the same values as COBBLED_PALESLATE; only the
     * base state comes from that field.
     */
    public static final Block COBBLED_PALESLATE_STAIRS = register("cobbled_paleslate_stairs",
            (props) -> new StairBlock(ModBlocks.COBBLED_PALESLATE.defaultBlockState(), props),
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Slab of the cobbled family, with the same 3.5 and 6 strength.
     */
    public static final Block COBBLED_PALESLATE_SLAB = register("cobbled_paleslate_slab",
            SlabBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Wall of the cobbled family, also with 3.5 and 6.
     */
    public static final Block COBBLED_PALESLATE_WALL = register("cobbled_paleslate_wall",
            WallBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Keeps the plain deepslate sound even though other cut variants switch sounds.
     */
    public static final Block CHISELED_PALESLATE = register("chiseled_paleslate",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * From here the polished family uses the polished deepslate sound, while strength stays at 3.5
     * and 6.
     */
    public static final Block POLISHED_PALESLATE = register("polished_paleslate",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * The p parameter is the Properties built below; the base state comes from POLISHED_PALESLATE,
     * declared above.
     */
    public static final Block POLISHED_PALESLATE_STAIRS = register("polished_paleslate_stairs",
            (p) -> new StairBlock(ModBlocks.POLISHED_PALESLATE.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Slab matching the polished sound and strength.
     */
    public static final Block POLISHED_PALESLATE_SLAB = register("polished_paleslate_slab",
            SlabBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Wall matching the polished sound and strength.
     */
    public static final Block POLISHED_PALESLATE_WALL = register("polished_paleslate_wall",
            WallBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.POLISHED_DEEPSLATE)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * The brick family switches to the deepslate bricks sound.
     */
    public static final Block PALESLATE_BRICKS = register("paleslate_bricks",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Depends on PALESLATE_BRICKS being assigned first, for the same ordering reason as every
     * stair here.
     */
    public static final Block PALESLATE_BRICK_STAIRS = register("paleslate_brick_stairs",
            (p) -> new StairBlock(ModBlocks.PALESLATE_BRICKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Slab of the brick family.
     */
    public static final Block PALESLATE_BRICK_SLAB = register("paleslate_brick_slab",
            SlabBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Wall of the brick family.
     */
    public static final Block PALESLATE_BRICK_WALL = register("paleslate_brick_wall",
            WallBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_BRICKS)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * The tile family uses the deepslate tiles sound, the fourth sound variant within the
     * paleslate group.
     */
    public static final Block PALESLATE_TILES = register("paleslate_tiles",
            Block::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_TILES)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Reads PALESLATE_TILES, declared just above.
     */
    public static final Block PALESLATE_TILE_STAIRS = register("paleslate_tile_stairs",
            (p) -> new StairBlock(ModBlocks.PALESLATE_TILES.defaultBlockState(), p),
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_TILES)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Slab of the tile family.
     */
    public static final Block PALESLATE_TILE_SLAB = register("paleslate_tile_slab",
            SlabBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_TILES)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    /**
     * Wall of the tile family, closing the paleslate group.
     */
    public static final Block PALESLATE_TILE_WALL = register("paleslate_tile_wall",
            WallBlock::new,
            BlockBehaviour.Properties.of()
                    .sound(SoundType.DEEPSLATE_TILES)
                    .strength(3.5f, 6f)
                    .requiresCorrectToolForDrops(),
            true
    );

    // ------------------------------------------------------------------------
    //  MEGALITHIC STONE SETS
    // ------------------------------------------------------------------------
    private static BlockBehaviour.Properties megalithicStoneProperties(SoundType soundType) {
        // Sound is the only parameter, so the plain, polished and brick megalithic families differ
        // only by sound and share destroy time 3.5 and resistance 6.
        return BlockBehaviour.Properties.of()
                .sound(soundType)
                .strength(3.5f, 6f)
                .requiresCorrectToolForDrops();
    }

    /**
     * The ores are harder than the stone they sit in: strength(8, 9) against 3.5 and 6, always
     * with the deepslate sound.
     */
    private static BlockBehaviour.Properties megalithicOreProperties() {
        return BlockBehaviour.Properties.of()
                .sound(SoundType.DEEPSLATE)
                .strength(8f, 9f)
                .requiresCorrectToolForDrops();
    }

    /**
     * Base block for the megalithic stairs, so it comes before them.
     */
    public static final Block MEGALITHIC_STONE = register("megalithic_stone",
            Block::new,
            megalithicStoneProperties(SoundType.DEEPSLATE),
            true
    );

    /**
     * Reads MEGALITHIC_STONE while register runs, which is why that field is declared first.
     */
    public static final Block MEGALITHIC_STONE_STAIRS = register("megalithic_stone_stairs",
            (p) -> new StairBlock(ModBlocks.MEGALITHIC_STONE.defaultBlockState(), p),
            megalithicStoneProperties(SoundType.DEEPSLATE),
            true
    );

    /**
     * Plain megalithic slab, with the deepslate sound.
     */
    public static final Block MEGALITHIC_STONE_SLAB = register("megalithic_stone_slab",
            SlabBlock::new,
            megalithicStoneProperties(SoundType.DEEPSLATE),
            true
    );

    /**
     * Plain megalithic wall, with the deepslate sound.
     */
    public static final Block MEGALITHIC_STONE_WALL = register("megalithic_stone_wall",
            WallBlock::new,
            megalithicStoneProperties(SoundType.DEEPSLATE),
            true
    );

    /**
     * Polished family base; the helper is called with the polished deepslate sound.
     */
    public static final Block POLISHED_MEGALITHIC_STONE = register("polished_megalithic_stone",
            Block::new,
            megalithicStoneProperties(SoundType.POLISHED_DEEPSLATE),
            true
    );

    /**
     * Stair base state comes from POLISHED_MEGALITHIC_STONE, declared above.
     */
    public static final Block POLISHED_MEGALITHIC_STONE_STAIRS = register("polished_megalithic_stone_stairs",
            (p) -> new StairBlock(ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState(), p),
            megalithicStoneProperties(SoundType.POLISHED_DEEPSLATE),
            true
    );

    /**
     * Polished megalithic slab.
     */
    public static final Block POLISHED_MEGALITHIC_STONE_SLAB = register("polished_megalithic_stone_slab",
            SlabBlock::new,
            megalithicStoneProperties(SoundType.POLISHED_DEEPSLATE),
            true
    );

    /**
     * Polished megalithic wall.
     */
    public static final Block POLISHED_MEGALITHIC_STONE_WALL = register("polished_megalithic_stone_wall",
            WallBlock::new,
            megalithicStoneProperties(SoundType.POLISHED_DEEPSLATE),
            true
    );

    /**
     * Brick family base, using the deepslate bricks sound.
     */
    public static final Block MEGALITHIC_STONE_BRICKS = register("megalithic_stone_bricks",
            Block::new,
            megalithicStoneProperties(SoundType.DEEPSLATE_BRICKS),
            true
    );

    /**
     * Depends on MEGALITHIC_STONE_BRICKS being assigned first.
     */
    public static final Block MEGALITHIC_STONE_BRICK_STAIRS = register("megalithic_stone_brick_stairs",
            (p) -> new StairBlock(ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState(), p),
            megalithicStoneProperties(SoundType.DEEPSLATE_BRICKS),
            true
    );

    /**
     * Megalithic brick slab.
     */
    public static final Block MEGALITHIC_STONE_BRICK_SLAB = register("megalithic_stone_brick_slab",
            SlabBlock::new,
            megalithicStoneProperties(SoundType.DEEPSLATE_BRICKS),
            true
    );

    /**
     * Megalithic brick wall.
     */
    public static final Block MEGALITHIC_STONE_BRICK_WALL = register("megalithic_stone_brick_wall",
            WallBlock::new,
            megalithicStoneProperties(SoundType.DEEPSLATE_BRICKS),
            true
    );

    /**
     * All four megalithic ores are plain blocks built from megalithicOreProperties, so they differ
     * only by id.
     */
    public static final Block MEGALITHIC_DIAMOND_ORE = register("megalithic_diamond_ore",
            Block::new,
            megalithicOreProperties(),
            true
    );

    /**
     * Built as a plain Block from the ore helper, the same as the other three megalithic ores.
     */
    public static final Block MEGALITHIC_REDSTONE_ORE = register("megalithic_redstone_ore",
            Block::new,
            megalithicOreProperties(),
            true
    );

    /**
     * Same shared ore properties.
     */
    public static final Block MEGALITHIC_CHROMATIC_ORE = register("megalithic_chromatic_ore",
            Block::new,
            megalithicOreProperties(),
            true
    );

    /**
     * Last of the four megalithic ores.
     */
    public static final Block MEGALITHIC_CELESTIAL_ORE = register("megalithic_celestial_ore",
            Block::new,
            megalithicOreProperties(),
            true
    );

    /**
     * A plain Block with no collision and no occlusion, so entities pass through it and it does
     * not hide neighbouring faces. instabreak removes it in one hit.
     */
    public static final Block LARGE_HANGING_ROOTS = register("large_hanging_roots",
            Block::new,
            BlockBehaviour.Properties.of()
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .sound(SoundType.ROOTS),
            true);

    // ------------------------------------------------------------------------
    //  ADDITIONAL FOLIAGE
    // ------------------------------------------------------------------------
    public static final Block SUNDELION =
            register("sundelion",
                    (props) -> new FlowerBlock(MobEffects.REGENERATION, 5.0F, props),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.GRASS),
                    true);

    /**
     * The SkyflowersBlock class supplies the behaviour; the properties only remove collision, make
     * it break instantly and give it the pink petals sound.
     */
    public static final Block SKYFLOWERS =
            register("skyflowers",
                    SkyflowersBlock::new,
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.PINK_PETALS),
                    true);

    /**
     * Block.box works in sixteenths of a block. This shape spans 3 to 13 on x and z, so it is 10
     * wide, and 0 to 13 in height; StaticPlantBlock receives it together with the properties.
     */
    public static final Block LAVENDER =
            register("lavender",
                    (props) -> new StaticPlantBlock(props, Block.box(3.0D, 0.0D, 3.0D, 13.0D, 13.0D, 13.0D)),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.GRASS),
                    true);

    /**
     * Same 10-wide footprint as lavender but only 8 high, half a block.
     */
    public static final Block GOLDEN_FLOWER =
            register("golden_flower",
                    (props) -> new StaticPlantBlock(props, Block.box(3.0D, 0.0D, 3.0D, 13.0D, 8.0D, 13.0D)),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.GRASS),
                    true);

    /**
     * StaticTallPlantBlock takes only properties, so no shape is passed here, unlike the
     * StaticPlantBlock entries.
     */
    public static final Block SKYGRASS =
            register("skygrass",
                    StaticTallPlantBlock::new,
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.GRASS),
                    true);

    /**
     * Constant light level 6 whatever the state, unlike the altar and monolith, whose light
     * follows a block state property.
     */
    public static final Block BRIGHTCAP_PLANT = register("brightcap_plant",
            BrightcapPlantBlock::new,
            BlockBehaviour.Properties.of()
                    .noCollision()
                    .noOcclusion()
                    .instabreak()
                    .sound(SoundType.HANGING_ROOTS)
                    .lightLevel(state -> 6),
            true);

    /**
     * 11.5 minus 4.5 gives a footprint 7 sixteenths wide, centred, and 13 high.
     */
    public static final Block HEARTY_RADISH_PLANT =
            register("hearty_radish_plant",
                    (props) -> new StaticPlantBlock(props, Block.box(4.5D, 0.0D, 4.5D, 11.5D, 13.0D, 11.5D)),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.GRASS),
                    true);

    /**
     * 6 wide and 4 tall, the smallest shape among the plants built with Block.box here; it uses
     * the fungus sound.
     */
    public static final Block HEARTY_TRUFFLE_PLANT =
            register("hearty_truffle_plant",
                    (props) -> new StaticPlantBlock(props, Block.box(5.0D, 0.0D, 5.0D, 11.0D, 4.0D, 11.0D)),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.FUNGUS),
                    true);

    /**
     * The registered id is razorshroom_plant. That id, not the field name, keys both the block and
     * its item.
     */
    public static final Block RAZORSHROOM =
            register("razorshroom_plant",
                    (props) -> new StaticPlantBlock(props, Block.box(4.0D, 0.0D, 4.0D, 12.0D, 9.0D, 12.0D)),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .instabreak()
                            .sound(SoundType.FUNGUS),
                    true);

    /**
     * noOcclusion, noCollision and instabreak together make this a pass-through decoration;
     * PebblesBlock supplies its shape and behaviour.
     */
    public static final Block PEBBLES =
            register("pebbles",
                    PebblesBlock::new,
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .noOcclusion()
                            .instabreak()
                            .sound(SoundType.STONE),
                    true);

    // ------------------------------------------------------------------------
    //  ORIGIN FEATURES
    // ------------------------------------------------------------------------
    public static final Block ORIGIN_ALTAR =
            register("origin_altar", OriginAltarBlock::new,
                    BlockBehaviour.Properties.of()
                            .strength(-1.0f, 3600000.0f)
                            .sound(SoundType.AMETHYST)
                            .lightLevel(s -> 8 + s.getValue(OriginAltarBlock.STAGE)),
                    true);

    /**
     * Light follows ACTIVE: 10 when true, 2 when false. The altar above computes 8 plus its STAGE,
     * so stage 0 gives 8 and stage 3 gives 11. Both use destroy time -1, so neither can be mined
     * in survival.
     */
    public static final Block ORIGIN_RUNE_PEDESTAL =
            register("origin_rune_pedestal", OriginRunePedestalBlock::new,
                    BlockBehaviour.Properties.of()
                            .strength(-1.0f, 3600000.0f)
                            .sound(SoundType.POLISHED_DEEPSLATE)
                            .lightLevel(s -> s.getValue(OriginRunePedestalBlock.ACTIVE) ? 10 : 2),
                    true);

    /**
     * Breakable, unlike the altar and pedestal, with destroy time 12 and resistance 1200. Light is
     * 5 plus STAGE, for example 5 at stage 0 and 7 at stage 2.
     */
    public static final Block MONOLITH = register("monolith", MonolithBlock::new, BlockBehaviour.Properties.of()
            .strength(12.0F, 1200.0F)
            .sound(SoundType.ANCIENT_DEBRIS)
            .lightLevel(s -> 5 + s.getValue(MonolithBlock.STAGE)), true);

    // ------------------------------------------------------------------------
    //  POLYLEPIS SET
    // ------------------------------------------------------------------------

    public static final Block POLYLEPIS_LOG =
            register("polylepis_log", RotatedPillarBlock::new, BlockBehaviour.Properties.of()
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * Target of the log stripping pair added in registerModItems; strength(2.0f) sets both destroy
     * time and resistance to 2.
     */
    public static final Block STRIPPED_POLYLEPIS_LOG =
            register("stripped_polylepis_log", RotatedPillarBlock::new, BlockBehaviour.Properties.of()
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * Also a RotatedPillarBlock, which the stripping pair with STRIPPED_POLYLEPIS_WOOD relies on.
     */
    public static final Block POLYLEPIS_WOOD =
            register("polylepis_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of()
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * Stripping target for POLYLEPIS_WOOD, with the same 2.0 strength.
     */
    public static final Block STRIPPED_POLYLEPIS_WOOD =
            register("stripped_polylepis_wood", RotatedPillarBlock::new, BlockBehaviour.Properties.of()
                    .strength(2.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * Planks raise resistance to 3 while keeping destroy time 2, unlike the logs, whose
     * single-argument strength sets both to 2.
     */
    public static final Block POLYLEPIS_PLANKS =
            register("polylepis_planks", Block::new, BlockBehaviour.Properties.of()
                    .strength(2.0f, 3.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * Leaves break almost at once at 0.2, and noOcclusion lets faces behind them render; like the
     * wood, lava can ignite them.
     */
    public static final Block POLYLEPIS_LEAVES =
            register("polylepis_leaves", Block::new, BlockBehaviour.Properties.of()
                    .strength(0.2f)
                    .sound(SoundType.GRASS)
                    .noOcclusion()
                    .ignitedByLava(), true);

    /**
     * Slab of the planks family, with the same 2 and 3 strength.
     */
    public static final Block POLYLEPIS_SLAB =
            register("polylepis_slab", SlabBlock::new, BlockBehaviour.Properties.of()
                    .strength(2.0f, 3.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * FenceBlock takes only properties; the fence's connection states come from that class.
     */
    public static final Block POLYLEPIS_FENCE =
            register("polylepis_fence", FenceBlock::new, BlockBehaviour.Properties.of()
                    .strength(2.0f, 3.0f)
                    .sound(SoundType.WOOD)
                    .ignitedByLava(), true);

    /**
     * Reads POLYLEPIS_PLANKS without the class prefix; the ordering rule for stairs still holds,
     * and the planks are declared above.
     */
    public static final Block POLYLEPIS_STAIRS =
            register("polylepis_stairs",
                    (properties) -> new StairBlock(POLYLEPIS_PLANKS.defaultBlockState(), properties),
                    BlockBehaviour.Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD).ignitedByLava(),
                    true);

    /**
     * Borrows WoodType.OAK, so the gate uses oak's wood type, which supplies its open and close
     * sounds.
     */
    public static final Block POLYLEPIS_FENCE_GATE = register("polylepis_fence_gate",
            (properties) -> new FenceGateBlock(WoodType.OAK, properties),
            BlockBehaviour.Properties.of().strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava(),
            true);

    /**
     * BlockSetType.OAK sets the door's sound set and how it can be opened; noOcclusion keeps faces
     * behind it rendering.
     */
    public static final Block POLYLEPIS_DOOR =
            register("polylepis_door",
                    (properties) -> new DoorBlock(BlockSetType.OAK, properties),
                    BlockBehaviour.Properties.of().strength(3.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava(),
                    true);

    /**
     * Shares the door's oak block set type, 3.0 strength and noOcclusion.
     */
    public static final Block POLYLEPIS_TRAPDOOR =
            register("polylepis_trapdoor",
                    (properties) -> new TrapDoorBlock(BlockSetType.OAK, properties),
                    BlockBehaviour.Properties.of().strength(3.0F).sound(SoundType.WOOD).noOcclusion().ignitedByLava(),
                    true);

    /**
     * 30 is the number of ticks the button stays pressed, the same as an oak button.
     */
    public static final Block POLYLEPIS_BUTTON =
            register("polylepis_button",
                    (properties) -> new ButtonBlock(BlockSetType.OAK, 30, properties),
                    BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.WOOD).noCollision(),
                    true);

    /**
     * Oak block set type, no collision, and 0.5 strength like the button.
     */
    public static final Block POLYLEPIS_PRESSURE_PLATE =
            register("polylepis_pressure_plate",
                    (properties) -> new PressurePlateBlock(BlockSetType.OAK, properties),
                    BlockBehaviour.Properties.of().strength(0.5F).sound(SoundType.WOOD).noCollision(),
                    true);

    /**
     * The factory reads POLYLEPIS_TREE_GROWER when register invokes it. randomTicks makes the
     * sapling receive the random ticks that SaplingBlock uses to grow.
     */
    public static final Block POLYLEPIS_SAPLING =
            register("polylepis_sapling",
                    (props) -> new SaplingBlock(POLYLEPIS_TREE_GROWER, props),
                    BlockBehaviour.Properties.of()
                            .noCollision()
                            .randomTicks()
                            .instabreak()
                            .sound(SoundType.GRASS),
                    true);


    // -----------------------------
    //   REGISTRATION HELPERS
    // -----------------------------
    private static Block register(
            String name,
            Function<BlockBehaviour.Properties, Block> blockFactory,
            BlockBehaviour.Properties settings,
            boolean shouldRegisterItem
    ) {
        // Create the registry key for the block
        ResourceKey<Block> blockKey = keyOfBlock(name);

        // Create the block instance
        Block block = blockFactory.apply(settings.setId(blockKey));

        // Register the block's item (BlockItem)
        if (shouldRegisterItem) {
            // The item and the block share the same path under chroma, so for example the slag
            // item id matches the slag block id, chroma:slag, in both registries.
            ResourceKey<Item> itemKey = keyOfItem(name);
            // The item key is set on Item.Properties before the BlockItem is built, just as the
            // block key is set on the block properties before the factory runs.
            BlockItem blockItem = new BlockItem(block, new Item.Properties().setId(itemKey));
            // The item is registered first, while the block object already exists but is not yet
            // in the block registry.
            Registry.register(BuiltInRegistries.ITEM, itemKey, blockItem);
        }

        // Registry.register returns the value it stored, so each field receives the same instance
        // the registry holds.
        return Registry.register(BuiltInRegistries.BLOCK, blockKey, block);
    }

    /**
     * Builds the block key chroma:name; register calls it once per block, before construction.
     */
    private static ResourceKey<Block> keyOfBlock(String name) {
        return ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("chroma", name));
    }

    /**
     * Same namespace and path as keyOfBlock, only in the item registry.
     */
    private static ResourceKey<Item> keyOfItem(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("chroma", name));
    }

    /**
     * Does the same as register with the item step left out, building the key inline instead of
     * through keyOfBlock.
     */
    private static Block registerBlockOnly(
            String path, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties settings
    ) {
        // Same chroma namespace as the two key helpers, so ids from either path never differ in
        // namespace.
        var id = Identifier.fromNamespaceAndPath("chroma", path);
        var key = ResourceKey.create(Registries.BLOCK, id);

        // The id is set on the properties before the factory builds the block, the same ordering
        // register keeps.
        return Registry.register(
                BuiltInRegistries.BLOCK,
                key,
                factory.apply(settings.setId(key))
        );
    }

    /**
     * Invoking this static method initializes the class first, which performs every register call
     * above; only then do the wood registrations below run against assigned fields.
     */
    public static void registerModItems() {
        // Using an axe turns the log into its stripped log. Both are RotatedPillarBlock, so both
        // carry the axis the result keeps.
        StrippableBlockRegistry.register(POLYLEPIS_LOG, STRIPPED_POLYLEPIS_LOG);
        // Same pairing for the wood block and its stripped form.
        StrippableBlockRegistry.register(POLYLEPIS_WOOD, STRIPPED_POLYLEPIS_WOOD);

        // The default flammable registry; each add call takes the burn chance first and the spread
        // chance second.
        FlammableBlockRegistry instance = FlammableBlockRegistry.getDefaultInstance();
        // The log and wood blocks get 5 and 5.
        instance.add(POLYLEPIS_LOG, 5, 5);
        instance.add(STRIPPED_POLYLEPIS_LOG, 5, 5);
        instance.add(POLYLEPIS_WOOD, 5, 5);
        instance.add(STRIPPED_POLYLEPIS_WOOD, 5, 5);
        // Planks and every shape made from them get 5 burn and 20 spread, so fire spreads from
        // them four times as readily as from the logs.
        instance.add(POLYLEPIS_PLANKS, 5, 20);
        instance.add(POLYLEPIS_SLAB, 5, 20);
        instance.add(POLYLEPIS_STAIRS, 5, 20);
        instance.add(POLYLEPIS_FENCE, 5, 20);
        instance.add(POLYLEPIS_FENCE_GATE, 5, 20);
        instance.add(POLYLEPIS_DOOR, 5, 20);
        instance.add(POLYLEPIS_TRAPDOOR, 5, 20);
        instance.add(POLYLEPIS_BUTTON, 5, 20);
        instance.add(POLYLEPIS_PRESSURE_PLATE, 5, 20);
        // Leaves catch and spread fire much faster, at 30 and 60.
        instance.add(POLYLEPIS_LEAVES, 30, 60);
        // The sapling gets the highest values in this list, 60 and 100.
        instance.add(POLYLEPIS_SAPLING, 60, 100);
    }
}
