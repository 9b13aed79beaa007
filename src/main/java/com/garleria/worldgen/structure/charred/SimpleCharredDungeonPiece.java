/*
 * Builds one charred fountain dungeon from stored NBT templates, turned so its south side faces
 * the cave found during placement. The piece keeps a center, a cave direction, a cave distance and
 * a four-bit layout, writes them to its saved tag and reads them back through the tag constructor.
 * postProcess runs once per chunk. It places the rotated layout template and entrance template so
 * that their local point (30, 12, 30) lands on the center, then adds the fountain and, for each
 * set layout bit, a spawner and a loot chest, with every placement clipped to that chunk.
 */
package com.garleria.worldgen.structure.charred;

import com.garleria.block.ModBlocks;
import com.garleria.entities.ModEntities;
import com.garleria.worldgen.structure.ModStructures;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.AlwaysTrueTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.loot.LootTable;

public final class SimpleCharredDungeonPiece extends StructurePiece {
    /**
     * Applied to both templates: any polished charred basalt becomes a charred basalt pillar, and
     * any chiseled deepslate becomes chiseled charred basalt.
     */
    private static final RuleProcessor CHARRED_PALETTE = new RuleProcessor(List.of(
            new ProcessorRule(new BlockMatchTest(ModBlocks.POLISHED_CHARRED_BASALT), AlwaysTrueTest.INSTANCE, ModBlocks.CHARRED_BASALT_PILLAR.defaultBlockState()),
            new ProcessorRule(new BlockMatchTest(Blocks.CHISELED_DEEPSLATE), AlwaysTrueTest.INSTANCE, ModBlocks.CHISELED_CHARRED_BASALT.defaultBlockState())
    ));
    /**
     * The template-local point that is moved onto the dungeon center; the fountain sits two blocks
     * below it.
     */
    private static final BlockPos TEMPLATE_CENTER = new BlockPos(30, 12, 30);
    private static final BlockPos FOUNTAIN = new BlockPos(30, 10, 30);
    /**
     * Local x/z of the four side rooms; index i is enabled by layout bit i.
     */
    private static final int[][] ROOM_CENTERS = {
            {10, 30},
            {50, 30},
            {30, 10},
            {50, 44}
    };
    private static final ResourceKey<LootTable> LOOT =
            ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("chroma", "chests/charred_fountain_dungeon"));

    private final BlockPos center;
    private final Direction caveDirection;
    private final int caveDistance;
    private final int layout;

    public SimpleCharredDungeonPiece(BlockPos center, Direction caveDirection, int caveDistance, int layout) {
        // The box reaches 31 blocks each way horizontally and 13 vertically from the center, 63 by
        // 27 by 63 blocks.
        super(ModStructures.CHARRED_FOUNTAIN_DUNGEON_PIECE, 0, new BoundingBox(
                center.getX() - 31,
                center.getY() - 13,
                center.getZ() - 31,
                center.getX() + 31,
                center.getY() + 13,
                center.getZ() + 31
        ));
        this.center = center;
        this.caveDirection = caveDirection;
        // Clamping keeps the template names built in postProcess within entrance_12 to entrance_22
        // and layout_00 to layout_15.
        this.caveDistance = Math.clamp(caveDistance, 12, 22);
        this.layout = Math.clamp(layout, 0, 15);
    }

    public SimpleCharredDungeonPiece(CompoundTag tag) {
        super(ModStructures.CHARRED_FOUNTAIN_DUNGEON_PIECE, tag);
        this.center = new BlockPos(
                tag.getIntOr("CenterX", 0),
                tag.getIntOr("CenterY", 0),
                tag.getIntOr("CenterZ", 0)
        );
        // This reads back the value written by get2DDataValue. Missing keys fall back to a zero
        // center, distance 22 and layout 0, clamped as in the main constructor.
        this.caveDirection = Direction.from2DDataValue(tag.getIntOr("CaveDirection", 0));
        this.caveDistance = Math.clamp(tag.getIntOr("CaveDistance", 22), 12, 22);
        this.layout = Math.clamp(tag.getIntOr("Layout", 0), 0, 15);
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("CenterX", this.center.getX());
        tag.putInt("CenterY", this.center.getY());
        tag.putInt("CenterZ", this.center.getZ());
        tag.putInt("CaveDirection", this.caveDirection.get2DDataValue());
        tag.putInt("CaveDistance", this.caveDistance);
        tag.putInt("Layout", this.layout);
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator chunkGenerator, RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        // Example: NORTH gives CLOCKWISE_180, which maps (30, 12, 30) to (-30, 12, -30), so origin
        // is center plus (30, -12, 30) and the local center lands on center.
        Rotation rotation = rotationFor(this.caveDirection);
        BlockPos rotatedCenter = StructureTemplate.transform(TEMPLATE_CENTER, Mirror.NONE, rotation, BlockPos.ZERO);
        BlockPos origin = this.center.subtract(rotatedCenter);
        // Locale.ROOT keeps the zero padding in ASCII digits, so layout 5 loads layout_05.
        String name = String.format(Locale.ROOT, "layout_%02d", this.layout);
        Identifier templateId = Identifier.fromNamespaceAndPath("chroma", "charred_fountain_dungeon/" + name);
        StructureTemplate template = level.getLevel().getStructureManager().getOrCreate(templateId);
        // Clipping to chunkBox limits each call to the current chunk's blocks, and template
        // entities are placed too because ignore-entities is off.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation)
                .setBoundingBox(chunkBox)
                .addProcessor(CHARRED_PALETTE)
                .setIgnoreEntities(false);

        // Flag 2 sends changes to clients without neighbour updates. The entrance uses the same
        // origin and settings, and it is placed second, so its blocks land on top of the main
        // layout.
        template.placeInWorld(level, origin, origin, settings, random, 2);
        Identifier entranceId = Identifier.fromNamespaceAndPath(
                "chroma",
                "charred_fountain_dungeon/entrance_" + this.caveDistance
        );
        StructureTemplate entrance = level.getLevel().getStructureManager().getOrCreate(entranceId);
        entrance.placeInWorld(level, origin, origin, settings, random, 2);
        // The fountain is placed after both templates so it replaces whatever they put at that
        // spot.
        initializeFountain(level, chunkBox, origin, rotation);

        // Each layout bit enables the spawner and chest of one side room.
        for (int room = 0; room < ROOM_CENTERS.length; room++) {
            // Example: layout 5 (binary 0101) enables rooms 0 and 2, with spawners at local (10,
            // 10, 30) and (30, 10, 10) and chests at (12, 10, 32) and (32, 10, 12).
            if ((this.layout & (1 << room)) != 0) {
                int x = ROOM_CENTERS[room][0];
                int z = ROOM_CENTERS[room][1];
                initializeSpawner(level, chunkBox, origin, rotation, new BlockPos(x, 10, z), random);
                initializeChest(level, chunkBox, origin, rotation, new BlockPos(x + 2, 10, z + 2), random);
            }
        }
    }

    private static void initializeFountain(WorldGenLevel level, BoundingBox chunkBox, BlockPos origin, Rotation rotation) {
        // Uses the same local-to-world mapping as the templates: rotate about zero, then add
        // origin; chunks not containing the spot skip it.
        BlockPos pos = StructureTemplate.transform(FOUNTAIN, Mirror.NONE, rotation, BlockPos.ZERO).offset(origin);
        if (chunkBox.isInside(pos)) {
            level.setBlock(pos, ModBlocks.XP_FOUNTAIN.defaultBlockState(), 2);
        }
    }

    private static void initializeChest(WorldGenLevel level, BoundingBox chunkBox, BlockPos origin, Rotation rotation, BlockPos localPos, RandomSource random) {
        BlockPos pos = StructureTemplate.transform(localPos, Mirror.NONE, rotation, BlockPos.ZERO).offset(origin);
        if (!chunkBox.isInside(pos)) {
            return;
        }
        // The chest faces north in template terms and turns with the rest, so CLOCKWISE_90 makes
        // it face east.
        level.setBlock(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, rotation.rotate(Direction.NORTH)), 2);
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
            chest.setLootTable(LOOT);
            // Seeding from the generation random fixes which loot the chest will roll; setChanged
            // marks the block entity for saving.
            chest.setLootTableSeed(random.nextLong());
            chest.setChanged();
        }
    }

    private static void initializeSpawner(WorldGenLevel level, BoundingBox chunkBox, BlockPos origin, Rotation rotation, BlockPos localPos, RandomSource random) {
        BlockPos pos = StructureTemplate.transform(localPos, Mirror.NONE, rotation, BlockPos.ZERO).offset(origin);
        if (!chunkBox.isInside(pos)) {
            return;
        }
        level.setBlock(pos, Blocks.SPAWNER.defaultBlockState(), 2);
        if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
            spawner.setEntityId(ModEntities.CHARRED_STALKER, random);
        }
    }

    /**
     * Turns the template's south side toward the cave direction, so SOUTH needs no turn and WEST
     * needs a quarter turn clockwise; UP and DOWN fall back to NONE.
     */
    private static Rotation rotationFor(Direction direction) {
        return switch (direction) {
            case SOUTH -> Rotation.NONE;
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }
}
