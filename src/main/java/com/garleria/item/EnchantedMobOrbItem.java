/*
 * Lets a creative-mode player turn a clicked mob into an enchanted mob of the orb's fixed rarity.
 * Players outside creative mode, and clicks on entities that are not mobs, get PASS so normal
 * handling continues. On the client, a mob click reports success at once. On the server, the
 * result of EnchantedMobSystem.enchantManually decides between server success and failure.
 */
package com.garleria.item;

import com.garleria.enchantedmob.EnchantedMobRarity;
import com.garleria.enchantedmob.EnchantedMobSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EnchantedMobOrbItem extends Item {
   private final EnchantedMobRarity rarity;

   public EnchantedMobOrbItem(EnchantedMobRarity rarity, Item.Properties settings) {
      super(settings);
      this.rarity = rarity;
   }

   public InteractionResult interactLivingEntity(ItemStack stack, Player user, LivingEntity entity, InteractionHand hand) {
      if (!user.isCreative()) {
         return InteractionResult.PASS;
      }

      if (entity instanceof Mob mob) {
         if (user.level().isClientSide()) {
            return InteractionResult.SUCCESS;
         }

         // A false result fails the interaction and, for a server player, shows a translated
         // invalid-target message above the hotbar.
         if (EnchantedMobSystem.enchantManually(mob, this.rarity)) {
            return InteractionResult.SUCCESS_SERVER;
         }

         if (user instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.chroma.enchanted_mob_orb.invalid"));
         }
         return InteractionResult.FAIL;
      }

      return InteractionResult.PASS;
   }
}
