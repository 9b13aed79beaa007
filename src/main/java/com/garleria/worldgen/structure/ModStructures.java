/*
 * Registers the five Chroma structure types and their piece types in the game's built-in
 * registries under the chroma namespace. Each structure and its piece share one path, such as
 * sky_cloud. Registration runs in the static field initializers, so it happens once, when the
 * class is first initialized. Structure types give the registry their codec, while piece types
 * give it a constructor that rebuilds a piece from saved tag data.
 */
package com.garleria.worldgen.structure;

import com.garleria.Chroma;
import com.garleria.worldgen.structure.charred.SimpleCharredDungeonPiece;
import com.garleria.worldgen.structure.charred.SimpleCharredDungeonStructure;
import com.garleria.worldgen.structure.cloud.SkyCloudPiece;
import com.garleria.worldgen.structure.cloud.SkyCloudStructure;
import com.garleria.worldgen.structure.monolith.MonolithPiece;
import com.garleria.worldgen.structure.monolith.MonolithStructure;
import com.garleria.worldgen.structure.origin.OriginRitualPiece;
import com.garleria.worldgen.structure.origin.OriginRitualStructure;
import com.garleria.worldgen.structure.origin.OriginRuneSanctuaryPiece;
import com.garleria.worldgen.structure.origin.OriginRuneSanctuaryStructure;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class ModStructures {
    public static final StructureType<SkyCloudStructure> SKY_CLOUD =
            Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id("sky_cloud"), () -> SkyCloudStructure.CODEC);

    /**
     * The cast selects the tag-only constructor as the piece loader, so saved pieces of this kind
     * are rebuilt from their CompoundTag alone.
     */
    public static final StructurePieceType SKY_CLOUD_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            id("sky_cloud"),
            (StructurePieceType.ContextlessType) SkyCloudPiece::new
    );

    public static final StructureType<SimpleCharredDungeonStructure> CHARRED_FOUNTAIN_DUNGEON =
            Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id("charred_fountain_dungeon"), () -> SimpleCharredDungeonStructure.CODEC);

    /**
     * The tag keys this loader reads are the ones written by
     * SimpleCharredDungeonPiece.addAdditionalSaveData.
     */
    public static final StructurePieceType CHARRED_FOUNTAIN_DUNGEON_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            id("charred_fountain_dungeon"),
            (StructurePieceType.ContextlessType) SimpleCharredDungeonPiece::new
    );

    public static final StructureType<OriginRuneSanctuaryStructure> ORIGIN_RUNE_SANCTUARY =
            Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id("origin_rune_sanctuary"), () -> OriginRuneSanctuaryStructure.CODEC);

    public static final StructurePieceType ORIGIN_RUNE_SANCTUARY_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            id("origin_rune_sanctuary"),
            (StructurePieceType.ContextlessType) OriginRuneSanctuaryPiece::new
    );

    public static final StructureType<OriginRitualStructure> ORIGIN_RITUAL =
            Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id("origin_ritual"), () -> OriginRitualStructure.CODEC);

    public static final StructurePieceType ORIGIN_RITUAL_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            id("origin_ritual"),
            (StructurePieceType.ContextlessType) OriginRitualPiece::new
    );

    public static final StructureType<MonolithStructure> MONOLITH =
            Registry.register(BuiltInRegistries.STRUCTURE_TYPE, id("monolith"), () -> MonolithStructure.CODEC);

    public static final StructurePieceType MONOLITH_PIECE = Registry.register(
            BuiltInRegistries.STRUCTURE_PIECE,
            id("monolith"),
            (StructurePieceType.ContextlessType) MonolithPiece::new
    );

    private ModStructures() {
    }

    /**
     * Calling this static method triggers class initialization, which runs every Registry.register
     * above before the log line; call it before any data or saved piece refers to these types.
     */
    public static void initialize() {
        Chroma.LOGGER.info("Registered Chroma structures");
    }

    /**
     * Every id uses the chroma namespace, so both registries receive ids like chroma:monolith.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("chroma", path);
    }
}
