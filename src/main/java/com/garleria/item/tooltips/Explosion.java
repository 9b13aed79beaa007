/*
 * An item that, when used on a block with open sky above it, spawns 40 primed TNT 300 blocks
 * overhead and plays loud thunder and music. When a player used it, the stack then gets a
 * two-minute cooldown and loses one item. All the work happens on the server; the client side
 * returns PASS.
 */
package com.garleria.item.tooltips;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Explosion extends Item {

    public Explosion(Properties settings) {
        super(settings);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, TooltipDisplay dispDef, Consumer<Component> tip, TooltipFlag type) {
        super.appendHoverText(stack, ctx, dispDef, tip, type);
        tip.accept(Component.translatable("item.chroma.explosion_core_desc").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level world = ctx.getLevel();
        BlockPos clickedPos = ctx.getClickedPos();
        Player player = ctx.getPlayer();
        ItemStack stack = ctx.getItemInHand();

        if (!world.isClientSide() && world instanceof ServerLevel serverWorld) {
            BlockPos testPos = clickedPos.above(1);

            // Tests the block above the clicked one, so a block under a roof fails with a message
            // and spawns nothing.
            if (!world.canSeeSky(testPos)) {
                if (player != null)
                    player.sendSystemMessage(Component.translatable("item.chroma.explosion_core_fail").withStyle(ChatFormatting.GRAY));
                return InteractionResult.FAIL;
            }

            BlockPos center = clickedPos.above(300);

            int RADIUS = 16;
            int TNT_COUNT = 40;

            // Scatter primed TNT in a rough ring high above the clicked block
            for (int i = 0; i < TNT_COUNT; i++) {
                // Angles step 9 degrees around the circle, but x and z are each scaled by a
                // separate random factor in [0, 1), so spawns scatter within 16 blocks of the
                // centre column.
                double angle = 2 * Math.PI * i / TNT_COUNT;
                double dx = Math.cos(angle) * RADIUS * serverWorld.getRandom().nextDouble();
                double dz = Math.sin(angle) * RADIUS * serverWorld.getRandom().nextDouble();

                double spawnX = center.getX() + dx;
                double spawnZ = center.getZ() + dz;
                double spawnY = center.getY();

                PrimedTnt tnt = new PrimedTnt(serverWorld, spawnX, spawnY, spawnZ, player);
                // Each fuse is 400 to 440 ticks, 20 to 22 seconds, drawn per TNT so the blasts are
                // staggered.
                tnt.setFuse(serverWorld.getRandom().nextIntBetweenInclusive(400, 440));
                serverWorld.addFreshEntity(tnt);
            }

            if (player instanceof ServerPlayer serverPlayer)
                serverPlayer.connection.send(new ClientboundStopSoundPacket(null, SoundSource.MASTER));

            serverWorld.playSound(null, clickedPos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.MASTER, 5f, 1f);
            // A volume above 1 widens the distance at which the sound can be heard.
            serverWorld.playSound(null, clickedPos, SoundEvents.MUSIC_DISC_OTHERSIDE.value(), SoundSource.MASTER, 10000f, 1f);

            // With no player the stack keeps its count and gets no cooldown.
            if (player != null) {
                // 2400 ticks is two minutes.
                player.getCooldowns().addCooldown(stack, 2400);
                stack.shrink(1);
            }

            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }
}
