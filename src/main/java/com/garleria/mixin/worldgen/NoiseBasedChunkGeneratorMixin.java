/*
 * Moves the lava fluid level used by the noise generator and keeps lava out of the bottom bedrock.
 * The literal -54 is replaced with -120 both in createFluidPicker and in its lambda, so the two
 * stay in step. At the end of surface building, and again at the end of carving, every lava block
 * in the lowest six layers of a chunk whose floor is Y -128 is turned into bedrock.
 */
package com.garleria.mixin.worldgen;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldGenerationContext;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(NoiseBasedChunkGenerator.class)
public class NoiseBasedChunkGeneratorMixin {
  private static final int CAVE_LAVA_AQUIFER_LEVEL = -120;
  /**
   * Sealing runs only on chunks whose minimum Y equals this; chunks of any other height are left
   * alone.
   */
  private static final int CAVE_OVERWORLD_MIN_Y = -128;
  /**
   * Layers -128 to -123 inclusive are checked: 16 by 16 columns times 6 layers is 1536 block reads
   * per chunk.
   */
  private static final int CAVE_BEDROCK_SEAL_LAYERS = 6;

  @ModifyConstant(method = "createFluidPicker", constant = @Constant(intValue = -54))
  private static int chroma$moveLavaFluidLevelDown(int original) {
    return CAVE_LAVA_AQUIFER_LEVEL;
  }

  /**
   * Targets the lambda inside createFluidPicker; without this, the lambda would still read -54
   * while the method used -120.
   */
  @ModifyConstant(method = "lambda$createFluidPicker$0", constant = @Constant(intValue = -54))
  private static int chroma$moveLavaFloodStartDown(int original) {
    return CAVE_LAVA_AQUIFER_LEVEL;
  }

  @Inject(method = "buildSurface(Lnet/minecraft/world/level/chunk/ChunkAccess;Lnet/minecraft/world/level/levelgen/WorldGenerationContext;Lnet/minecraft/world/level/levelgen/RandomState;Lnet/minecraft/world/level/StructureManager;Lnet/minecraft/world/level/biome/BiomeManager;Lnet/minecraft/world/level/levelgen/blending/Blender;Ljava/util/Set;)V", at = @At("RETURN"))
  private void chroma$sealLavaInBedrockAfterSurface(
      ChunkAccess chunk,
      WorldGenerationContext context,
      RandomState randomState,
      StructureManager structureManager,
      BiomeManager biomeManager,
      Blender blender,
      Set<Holder<Biome>> biomes,
      CallbackInfo ci) {
    chroma$sealLavaInBottomBedrock(chunk);
  }

  /**
   * Sealing again after carving catches lava that is present once carving finishes, whichever step
   * left it there.
   */
  @Inject(method = "applyCarvers", at = @At("RETURN"))
  private void chroma$sealLavaInBedrockAfterCarvers(
      WorldGenRegion region,
      long seed,
      RandomState randomState,
      BiomeManager biomeManager,
      StructureManager structureManager,
      ChunkAccess chunk,
      CallbackInfo ci) {
    chroma$sealLavaInBottomBedrock(chunk);
  }

  private static void chroma$sealLavaInBottomBedrock(ChunkAccess chunk) {
    if (chunk.getMinY() != CAVE_OVERWORLD_MIN_Y) {
      return;
    }

    ChunkPos chunkPos = chunk.getPos();
    BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

    for (int localX = 0; localX < 16; localX++) {
      for (int localZ = 0; localZ < 16; localZ++) {
        int blockX = chunkPos.getBlockX(localX);
        int blockZ = chunkPos.getBlockZ(localZ);
        for (int y = CAVE_OVERWORLD_MIN_Y; y < CAVE_OVERWORLD_MIN_Y + CAVE_BEDROCK_SEAL_LAYERS; y++) {
          mutable.set(blockX, y, blockZ);
          if (chunk.getBlockState(mutable).is(Blocks.LAVA)) {
            // Only lava is replaced; air, stone and existing bedrock in these layers are kept.
            chunk.setBlockState(mutable, Blocks.BEDROCK.defaultBlockState());
          }
        }
      }
    }
  }
}
