/*
 * Decides which chunk starts each sanctuary. For a candidate chunk, it asks OriginRuneLayout for
 * the current origin near the chunk's middle block. It then gets five target sites for that seed
 * and origin, computed once and cached. The first slot whose target lies in the same 128-block
 * region as that block returns a stub holding one piece built with the slot, the origin and a
 * variant from 0 to 3.
 */
package com.garleria.worldgen.structure.origin;

import com.garleria.worldgen.sky.OriginRuneLayout;
import com.garleria.worldgen.structure.ModStructures;
import com.mojang.serialization.MapCodec;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class OriginRuneSanctuaryStructure extends Structure {
    public static final MapCodec<OriginRuneSanctuaryStructure> CODEC =
            simpleCodec(OriginRuneSanctuaryStructure::new);

    private static final int PLACEMENT_REGION = 128;
    /**
     * Shared across worldgen threads. computeIfAbsent builds the sites for each seed and origin
     * key once.
     */
    private static final ConcurrentHashMap<Long, OriginRuneLayout.Site[]> SITE_CACHE =
            new ConcurrentHashMap<>();

    public OriginRuneSanctuaryStructure(Structure.StructureSettings settings) { super(settings); }

    @Override
    protected Optional<Structure.GenerationStub> findGenerationPoint(Structure.GenerationContext context) {
        // Block offset 8 is the middle of the chunk, and this point stands for the whole chunk.
        int candidateX = context.chunkPos().getBlockX(8);
        int candidateZ = context.chunkPos().getBlockZ(8);
        BlockPos origin = OriginRuneLayout.currentOriginFor(context.seed(), candidateX, candidateZ);
        // Places origin X in the high 32 bits, then XORs in Z and the seed.
        long cacheKey = context.seed() ^ ((long) origin.getX() << 32) ^ origin.getZ();
        OriginRuneLayout.Site[] sites = SITE_CACHE.computeIfAbsent(cacheKey, key -> {
            OriginRuneLayout.Site[] resolved = new OriginRuneLayout.Site[5];
            for (int i = 0; i < resolved.length; i++) {
                resolved[i] = OriginRuneLayout.targetSite(context.seed(), origin, i);
            }
            return resolved;
        });

        // Only the chunk whose placement region contains a site's target spawns that sanctuary.
        for (int slot = 0; slot < sites.length; slot++) {
            OriginRuneLayout.Site site = sites[slot];
            BlockPos target = site.pos();
            // floorDiv keeps negative coordinates in the right region. For example, target X 300
            // and candidate X 264 both give 2, while X -1 gives -1, not 0.
            if (Math.floorDiv(target.getX(), PLACEMENT_REGION)
                    != Math.floorDiv(candidateX, PLACEMENT_REGION)
                    || Math.floorDiv(target.getZ(), PLACEMENT_REGION)
                    != Math.floorDiv(candidateZ, PLACEMENT_REGION)) continue;
            // The variant is a 0–3 value taken from the seed, the origin and the slot.
            int variant = (int) (mix(context.seed() ^ origin.asLong() ^ (slot * 7919L)) & 3L);
            // The lambda below needs an effectively final copy of the loop index.
            int runeSlot = slot;
            return Optional.of(new Structure.GenerationStub(target,
                    builder -> builder.addPiece(new OriginRuneSanctuaryPiece(
                            target, runeSlot, origin, variant))));
        }
        // Reached when no site's target falls in this chunk's region.
        return Optional.empty();
    }

    /** SplitMix64 finalizer. */
    private static long mix(long value) {
        value ^= value >>> 30; value *= 0xbf58476d1ce4e5b9L; value ^= value >>> 27;
        value *= 0x94d049bb133111ebL; return value ^ (value >>> 31);
    }

    @Override public StructureType<?> type() { return ModStructures.ORIGIN_RUNE_SANCTUARY; }
}
