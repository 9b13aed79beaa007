/*
 * Adds a rarity-coloured enchantment glint over living entity models. At the end of render-state
 * extraction, the entity's rarity id is copied onto the reused render state. During submission,
 * just before the pose is popped, a second copy of the model is submitted with a scrolling glint
 * render type built from a glint texture and the entity's own texture. The glint texture and the
 * tint both follow that rarity, and rarities outside 1 to 5 or invisible entities get no glint.
 */
package com.garleria.mixin.client;

import com.garleria.client.EnchantedMobRenderState;
import com.garleria.client.EnchantedMobRenderTypes;
import com.garleria.enchantedmob.EnchantedMobAccess;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class EnchantedMobLivingRendererMixin {
  /**
   * Glint for rarity 1. It is also the value set before the switch, so a rarity with no case of
   * its own keeps it.
   */
  @Unique
  private static final Identifier COMMON_GLINT = Identifier.fromNamespaceAndPath("chroma", "textures/entity/enchantment/enchanted_glint_green.png");

  @Unique
  private static final Identifier RARE_GLINT = Identifier.fromNamespaceAndPath("chroma", "textures/entity/enchantment/enchanted_glint_blue.png");

  @Unique
  private static final Identifier EPIC_GLINT = Identifier.fromNamespaceAndPath("chroma", "textures/entity/enchantment/enchanted_glint_purple.png");

  /**
   * Shadowed so the glint pass resubmits the same model instance vanilla just used, under the same
   * pose.
   */
  @Shadow
  protected EntityModel<?> model;

  @Shadow
  public abstract Identifier getTextureLocation(LivingEntityRenderState state);

  @Inject(
      method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
      at = @At("TAIL"))
  private void chroma$copyEnchantedRarity(LivingEntity entity, LivingEntityRenderState state, float tickDelta, CallbackInfo ci) {
    ((EnchantedMobRenderState) state).chroma$setEnchantedMobRarity(((EnchantedMobAccess) entity).chroma$getEnchantedRarityId());
  }

  /**
   * Injecting before popPose leaves the body's transforms on the pose stack, so the glint lines up
   * with the model.
   */
  @Inject(
      method = "submit(Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
      at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V", shift = At.Shift.BEFORE))
  private void chroma$submitEnchantedGlint(
      LivingEntityRenderState state,
      PoseStack poseStack,
      SubmitNodeCollector collector,
      CameraRenderState camera,
      CallbackInfo ci) {
    int rarity = ((EnchantedMobRenderState) state).chroma$getEnchantedMobRarity();
    // Zero, the state field's default, means no rarity. Any value outside 1 to 5 is ignored rather
    // than mapped.
    if (rarity < 1 || rarity > 5 || state.isInvisible) {
      return;
    }

    Identifier texture = COMMON_GLINT;
    switch (rarity) {
      case 2 -> texture = RARE_GLINT;
      case 3, 4, 5 -> texture = EPIC_GLINT;
    }

    // The offsets grow with age to scroll the glint; at ageInTicks 200 they are 0.5 and 0.3.
    float horizontalOffset = state.ageInTicks * 0.0025F;
    float verticalOffset = state.ageInTicks * 0.0015F;
    RenderType glint = EnchantedMobRenderTypes.maskedGlint(texture, getTextureLocation(state), horizontalOffset, verticalOffset);
    // Packed ARGB tint: higher rarities use a larger top byte, and 4 and 5 also change the colour
    // bytes. Rarity 1 falls to default and gets 0x42FFFFFF; rarity 3 gets the purple texture with
    // 0x5AFFFFFF.
    int tint = switch (rarity) {
      case 2 -> 0x50FFFFFF;
      case 3 -> 0x5AFFFFFF;
      case 4 -> 0x60FF3838;
      case 5 -> 0x64FFB51B;
      default -> 0x42FFFFFF;
    };
    // Uses the state's light so the glint is lit like the body, with no hit overlay and no
    // crumbling overlay.
    collector.submitModel(model, state, poseStack, glint,
        state.lightCoords,
        OverlayTexture.NO_OVERLAY,
        tint,
        (ModelFeatureRenderer.CrumblingOverlay) null);
  }
}
