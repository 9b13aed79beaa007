/*
 * Renders possessed living entities in grayscale. After vanilla fills the render state, the
 * entity's possession flag is copied onto it. Later, when the renderer asks for the body render
 * type, a possessed state skips vanilla's choice and gets a grayscale type built from the entity's
 * usual texture.
 */
package com.garleria.mixin.client;

import com.garleria.client.HollowPossessedRenderState;
import com.garleria.client.HollowPossessedRenderTypes;
import com.garleria.entities.HollowPossessionAccess;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntityRenderer.class)
public abstract class HollowPossessedLivingRendererMixin {
  @Shadow
  public abstract Identifier getTextureLocation(LivingEntityRenderState state);

  /**
   * Runs at TAIL on every extraction, so a reused state never keeps a stale flag from another
   * entity.
   */
  @Inject(
      method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
      at = @At("TAIL"))
  private void chroma$copyHollowPossession(LivingEntity entity, LivingEntityRenderState state, float tickDelta, CallbackInfo ci) {
    ((HollowPossessedRenderState) state).chroma$setHollowPossessed(((HollowPossessionAccess) entity).chroma$isHollowPossessed());
  }

  @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
  private void chroma$useGrayscaleTexture(
      LivingEntityRenderState state,
      boolean bodyVisible,
      boolean translucent,
      boolean glowing,
      CallbackInfoReturnable<RenderType> cir) {
    // The bodyVisible, translucent and glowing flags are not consulted, so vanilla's invisibility
    // and glow handling is bypassed for any possessed entity.
    if (((HollowPossessedRenderState) state).chroma$isHollowPossessed()) {
      cir.setReturnValue(HollowPossessedRenderTypes.grayscale(getTextureLocation(state)));
    }
  }
}
