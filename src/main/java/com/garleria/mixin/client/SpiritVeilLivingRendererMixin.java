/*
 * Draws spirit-veiled entities see-through. After state extraction, the veil flag is copied onto
 * avatar render states. The body render type is then swapped for a translucent one and the model
 * tint's alpha is forced low, and both changes read the same flag. Non-avatar states never carry
 * the flag and pass through unchanged.
 */
package com.garleria.mixin.client;

import com.garleria.client.SpiritVeilRenderState;
import com.garleria.entities.SpiritFox;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class SpiritVeilLivingRendererMixin {
  @Shadow
  public abstract Identifier getTextureLocation(LivingEntityRenderState state);

  /**
   * Copies the veil at TAIL every frame, since render states are reused; only avatar states carry
   * the flag.
   */
  @Inject(
      method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
      at = @At("TAIL"))
  private void chroma$copySpiritVeil(LivingEntity entity, LivingEntityRenderState state, float tickDelta, CallbackInfo ci) {
    if (state instanceof SpiritVeilRenderState veil) {
      veil.chroma$setSpiritVeiled(SpiritFox.isSpiritVeiled(entity));
    }
  }

  @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
  private void chroma$useSpiritVeilTransparency(
      LivingEntityRenderState state,
      boolean bodyVisible,
      boolean translucent,
      boolean glowing,
      CallbackInfoReturnable<RenderType> cir) {
    // The type is only replaced when vanilla would draw the body at all; with both flags false,
    // vanilla's result is kept.
    if (state instanceof SpiritVeilRenderState veil && veil.chroma$isSpiritVeiled() && (bodyVisible || translucent)) {
      cir.setReturnValue(RenderTypes.entityTranslucent(getTextureLocation(state)));
    }
  }

  @Inject(method = "getModelTint", at = @At("RETURN"), cancellable = true)
  private void chroma$applySpiritVeilAlpha(LivingEntityRenderState state, CallbackInfoReturnable<Integer> cir) {
    if (state instanceof SpiritVeilRenderState veil && veil.chroma$isSpiritVeiled()) {
      // Keeps the tint's RGB and sets alpha to 70 (0x46). A plain 0xFFFFFFFF tint becomes
      // 0x46FFFFFF, so the translucent type draws the body faintly.
      cir.setReturnValue((cir.getReturnValue() & 0x00FFFFFF) | (70 << 24));
    }
  }
}
