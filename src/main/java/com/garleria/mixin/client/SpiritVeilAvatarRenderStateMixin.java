/*
 * Adds a spirit-veil flag to avatar render states; the living renderer mixin sets and reads it
 * through the interface.
 */
package com.garleria.mixin.client;

import com.garleria.client.SpiritVeilRenderState;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(AvatarRenderState.class)
public abstract class SpiritVeilAvatarRenderStateMixin implements SpiritVeilRenderState {
  /**
   * False by default, so states whose flag is never set render as usual.
   */
  @Unique
  private boolean chroma$spiritVeiled;

  @Override
  public boolean chroma$isSpiritVeiled() {
    return chroma$spiritVeiled;
  }

  @Override
  public void chroma$setSpiritVeiled(boolean veiled) {
    chroma$spiritVeiled = veiled;
  }
}
