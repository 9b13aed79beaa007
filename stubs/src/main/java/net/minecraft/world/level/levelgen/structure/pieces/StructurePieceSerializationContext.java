// Stand-in for the host: what a structure piece may need while it is saved.
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
