/*
 * Sends a request to open the handbook screen when a player uses the item, either in the air or on
 * a block. Both use paths call openFor, which sends an OpenHandbookPayload to that player only on
 * the server side. On the client it sends nothing, but both paths still return success.
 */
package com.garleria.item;

import com.garleria.network.OpenHandbookPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class ChromaHandbookItem extends Item {
   public ChromaHandbookItem(Item.Properties settings) {
      super(settings);
   }

   @Override
   public InteractionResult use(Level level, Player player, InteractionHand hand) {
      openFor(level, player);
      return InteractionResult.SUCCESS;
   }

   @Override
   public InteractionResult useOn(UseOnContext context) {
      openFor(context.getLevel(), context.getPlayer());
      return InteractionResult.SUCCESS;
   }

   private static void openFor(Level level, Player player) {
      // The instanceof test also filters out a null player, which a UseOnContext can supply.
      if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
         ServerPlayNetworking.send(serverPlayer, new OpenHandbookPayload());
      }
   }
}
