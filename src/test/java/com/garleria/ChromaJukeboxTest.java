/*
 * Tests that the mod's use-block and before-break hooks stop the celestial disc sounds for a
 * player at a jukebox. A jukebox is placed in a fresh overworld, and the two Fabric events are
 * fired through their invokers. The stop-sound packets recorded on the player's connection are
 * then read back and compared.
 */
package com.garleria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garleria.item.ModTools;

import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class ChromaJukeboxTest {

    /**
     * Every recorded packet is cast to a stop-sound packet, so any other packet sent to this
     * player makes the cast throw.
     */
    private static List<Identifier> stopped(ServerPlayer player) {
        return player.connection.getSentPackets().stream()
                .map(packet -> ((ClientboundStopSoundPacket) packet).name())
                .toList();
    }

    @Test
    void usingOrBreakingAJukeboxStopsTheRegisteredCelestialDiscSounds() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer player = TestGame.player(level);
        BlockPos pos = new BlockPos(0, 64, 0);
        // Flag 3 both updates neighbours and sends the change to clients.
        level.setBlock(pos, Blocks.JUKEBOX.defaultBlockState(), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);

        // An empty jukebox stops nothing; the click is always left to vanilla.
        assertEquals(InteractionResult.PASS, UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit));
        assertEquals(List.of(), stopped(player));

        ((JukeboxBlockEntity) level.getBlockEntity(pos)).setTheItem(new ItemStack(ModTools.MUSIC_DISC_CELESTIAL));
        UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
        // Order matters: the plain disc sound must be stopped before the remix for the two lists
        // to be equal.
        List<Identifier> sounds = List.of(BuiltInRegistries.SOUND_EVENT.getKey(ModSounds.MUSIC_DISC_CELESTIAL),
                BuiltInRegistries.SOUND_EVENT.getKey(ModSounds.MUSIC_DISC_CELESTIAL_REMIX));
        assertEquals(sounds, stopped(player));

        // Clearing the log keeps the two stops sent by the use out of the break check.
        player.connection.getSentPackets().clear();
        PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, level.getBlockState(pos), level.getBlockEntity(pos));
        assertEquals(sounds, stopped(player));
    }
}
