/*
 * Adds the charred caves biome to the overworld underground biome list without letting climate
 * noise choose it. The entry added after vanilla's underground biomes has a parameter point the
 * sampler never reaches. This puts the biome in the multi-noise source, where the biome source
 * mixin finds it and forces it by depth. The key must match the one that mixin searches for.
 */
package com.garleria.mixin.worldgen;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.OverworldBiomeBuilder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OverworldBiomeBuilder.class)
public class OverworldBiomeBuilderMixin {
  @Unique
  private static final ResourceKey<Biome> CHARRED_CAVES = ResourceKey.create(Registries.BIOME, Identifier.fromNamespaceAndPath("chroma", "charred_caves"));

  @Unique
  private static final Climate.Parameter CAVE_FULL_RANGE = Climate.Parameter.span(-1.0F, 1.0F);

  /**
   * A single point at 99, used for temperature and depth. The other four axes span the full -1 to
   * 1 range, and the offset is 0.
   */
  @Unique
  private static final Climate.Parameter UNREACHABLE_CLIMATE_POINT = Climate.Parameter.point(99.0F);

  // Adds the biome at a climate point outside the noise range, so it is present in the source without being picked by noise.
  @Inject(method = "addUndergroundBiomes", at = @At("TAIL"))
  private void chroma$addCharredCavesHolder(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> biomes, CallbackInfo ci) {
    biomes.accept(Pair.of(
        Climate.parameters(
            UNREACHABLE_CLIMATE_POINT,
            CAVE_FULL_RANGE,
            CAVE_FULL_RANGE,
            CAVE_FULL_RANGE,
            UNREACHABLE_CLIMATE_POINT,
            CAVE_FULL_RANGE,
            0.0F),
        CHARRED_CAVES));
  }
}
