/*
 * For biome lookups between block Y -122 and -64, returns the charred caves biome instead of the
 * noise choice. The holder is found once by scanning the source's own parameter list, where the
 * overworld builder mixin adds it at an unreachable climate point, and is then cached on the
 * source. If the list has no such entry, lookups fall through to vanilla selection.
 */
package com.garleria.mixin.worldgen;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MultiNoiseBiomeSource.class)
public abstract class MultiNoiseBiomeSourceMixin {
  @Unique
  private static final int CAVE_DEEP_BIOME_START_Y = -64;

  @Unique
  private static final int CAVE_DEEP_BIOME_BOTTOM_Y = -122;

  @Unique
  private static final ResourceKey<Biome> CHARRED_CAVES = ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("chroma", "charred_caves"));

  /**
   * Null until the first successful scan. A source without the biome stays null and rescans on
   * every lookup in range.
   */
  @Unique
  private Holder<Biome> chroma$charredCaves;

  @Shadow
  private Climate.ParameterList<Holder<Biome>> parameters() {
    throw new AssertionError();
  }

  @Inject(
      method = "getNoiseBiome(IIILnet/minecraft/world/level/biome/Climate$Sampler;)Lnet/minecraft/core/Holder;",
      at = @At("HEAD"),
      cancellable = true)
  private void chroma$useCharredCavesBelowNewDepth(int quartX, int quartY, int quartZ, Climate.Sampler sampler, CallbackInfoReturnable<Holder<Biome>> cir) {
    int blockY = QuartPos.toBlock(quartY);
    // Both ends are inclusive on block Y, which is quartY times 4. So quartY -16 gives -64 and is
    // replaced, -15 gives -60 and is not, -30 gives -120 and is replaced, and -31 gives -124 and
    // is not.
    if (blockY > CAVE_DEEP_BIOME_START_Y || blockY < CAVE_DEEP_BIOME_BOTTOM_Y) {
      return;
    }

    Holder<Biome> biome = chroma$getCharredCaves();
    if (biome != null) {
      cir.setReturnValue(biome);
    }
  }

  @Unique
  private Holder<Biome> chroma$getCharredCaves() {
    if (chroma$charredCaves != null) {
      return chroma$charredCaves;
    }

    for (Pair<Climate.ParameterPoint, Holder<Biome>> entry : this.parameters().values()) {
      Holder<Biome> biome = entry.getSecond();
      if (biome.is(CHARRED_CAVES)) {
        chroma$charredCaves = biome;
        return biome;
      }
    }

    return null;
  }
}
