/*
 * Checks the server-side music for the OverheatedCPU boss. The END_SERVER_TICK handlers are fired
 * by hand, and the sound and stop-sound packets recorded on each player's test connection show who
 * hears the track and when it stops.
 */
package com.garleria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.TestGame;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class OverheatedCpuMusicTest {

    /**
     * Counts every packet sent so far that is an instance of the class, so earlier packets are
     * included.
     */
    static long count(ServerPlayer player, Class<?> packet) {
        return player.connection.getSentPackets().stream().filter(packet::isInstance).count();
    }

    @Test
    void playersNearTheOverheatedCpuHearItsTrackOnceAndItStopsWhenTheBossIsGone() {
        ServerLevel level = TestGame.overworld();
        ServerPlayer near = TestGame.player(level);
        ServerPlayer far = TestGame.player(level);
        // The far player is 400 blocks east; the boss stands 20 blocks from the near player.
        far.snapTo(near.getX() + 400, near.getY(), near.getZ());
        OverheatedCPUEntity boss = ModEntities.OverheatedCPU.create(level);
        boss.snapTo(near.getX() + 20, near.getY(), near.getZ());
        level.addFreshEntity(boss);

        // Two ticks with the boss alive give the near player exactly one sound packet, so a
        // playing track is not restarted.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertEquals(1, count(near, ClientboundSoundPacket.class), "started once, not every tick");
        assertEquals(0, count(far, ClientboundSoundPacket.class));

        boss.discard();
        // Stop packets are counted before the next tick, so only a stop sent after the discard
        // raises the count.
        long stopsBefore = count(near, ClientboundStopSoundPacket.class);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(level.getServer());
        assertTrue(count(near, ClientboundStopSoundPacket.class) > stopsBefore, "the track is stopped");
    }
}
