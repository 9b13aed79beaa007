package com.garleria.mixin.client;

import com.garleria.client.CaveArmorTextureOverrides;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.Equippable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Draws worn armour with its cave look while the local player is at danger depth in the
 * Overworld.
 */
@Mixin(HumanoidArmorLayer.class)
public class CaveArmorTextureMixin {
  /**
   * Where the layer reads the worn stack's equipment asset, the override is taken when present;
   * otherwise the stack's own asset is kept.
   */
  @Redirect(method = "renderArmorPiece", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/equipment/Equippable;assetId()Ljava/util/Optional;"))
  private Optional<ResourceKey<EquipmentAsset>> chroma$useCaveArmorAsset(Equippable equippable, PoseStack poseStack,
      SubmitNodeCollector submitNodeCollector, ItemStack stack) {
    // Optional.or calls equippable::assetId only when the override is empty, so a present override
    // fully replaces the stack's own asset for this piece.
    return CaveArmorTextureOverrides.getOverride(stack).or(equippable::assetId);
  }
}
