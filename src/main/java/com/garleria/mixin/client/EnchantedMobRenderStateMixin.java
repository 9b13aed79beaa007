/*
 * Mixes two per-frame fields into every living render state. One is the rarity id for the glint
 * pass and the other is the possession flag for the grayscale pass, and the renderer mixins reach
 * them by casting the state to these interfaces.
 */
package com.garleria.mixin.client;

import com.garleria.client.EnchantedMobRenderState;
import com.garleria.client.HollowPossessedRenderState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class EnchantedMobRenderStateMixin implements EnchantedMobRenderState, HollowPossessedRenderState {
  /**
   * Defaults to 0, which the glint pass treats as no glint.
   */
  @Unique
  private int chroma$enchantedMobRarity;

  @Unique
  private boolean chroma$hollowPossessed;

  @Override
  public int chroma$getEnchantedMobRarity() {
    return chroma$enchantedMobRarity;
  }

  @Override
  public void chroma$setEnchantedMobRarity(int rarity) {
    chroma$enchantedMobRarity = rarity;
  }

  @Override
  public boolean chroma$isHollowPossessed() {
    return chroma$hollowPossessed;
  }

  @Override
  public void chroma$setHollowPossessed(boolean possessed) {
    chroma$hollowPossessed = possessed;
  }
}
