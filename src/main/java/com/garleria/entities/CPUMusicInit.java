/*
 * Loops the Overheated CPU boss music for each player who has an OverheatedCPU entity within a
 * 150-block box around them, and stops it when none is left. init registers an end-of-server-tick
 * hook that scans every level's players. Playback state is kept in two static collections keyed by
 * player UUID and shared across all levels. A player starts or restarts the track on first coming
 * into range or when the stored loop end tick passes.
 */
package com.garleria.entities;

import com.garleria.ModSounds;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public final class CPUMusicInit {
    private CPUMusicInit() {}

    public static void init() {
        // Must be called once at startup; each further call registers another hook, so every
        // player would be checked more than once per tick.
        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            for (ServerLevel world : server.getAllLevels()) {
                onWorldTick(world);
            }
        });
    }

    private static final int RADIUS = 150;
    /**
     * Length of one playthrough in game ticks, 97 seconds at 20 ticks per second, after which the
     * track is restarted.
     */
    private static final int LOOP_TICKS = 1940;

    /**
     * Game tick at which each player's loop ends. A UUID counts as playing only if it is also in
     * PLAYING.
     */
    private static final Object2LongMap<UUID> NEXT_LOOP_TICK = new Object2LongOpenHashMap<>();
    private static final Set<UUID> PLAYING = new ObjectOpenHashSet<>();

    private static void onWorldTick(ServerLevel world) {
        long now = world.getGameTime();
        for (ServerPlayer player : world.players()) {
            UUID pid = player.getUUID();
            // The search box extends RADIUS blocks on every side of the player, so it is a cube
            // and not a sphere.
            boolean inRange = !world.getEntities(
                EntityTypeTest.forClass(LivingEntity.class),
                expand(player, RADIUS),
                e -> e.getType() == ModEntities.OverheatedCPU
            ).isEmpty();
            if (inRange) {
                long next = NEXT_LOOP_TICK.getOrDefault(pid, -1L);
                if (!PLAYING.contains(pid) || now >= next) {
                    // Stopping first keeps the restarted loop from overlapping a copy still
                    // playing on the client.
                    stopMusic(player);
                    playMusic(player, world);
                    // Uses the current level's game time, so the loop end is measured in that
                    // level's ticks.
                    NEXT_LOOP_TICK.put(pid, now + LOOP_TICKS);
                    PLAYING.add(pid);
                }
            } else {
                // Sends a stop only to players who were playing, so players out of range receive
                // no packet on every tick.
                if (PLAYING.remove(pid)) {
                    stopMusic(player);
                    NEXT_LOOP_TICK.removeLong(pid);
                }
            }
        }
    }

    private static AABB expand(ServerPlayer p, double r) {
        return p.getBoundingBox().inflate(r, r, r);
    }

    private static void playMusic(ServerPlayer player, ServerLevel world) {
        Holder<SoundEvent> entry = BuiltInRegistries.SOUND_EVENT.wrapAsHolder(ModSounds.MUSIC_Overheated_CPU);
        // Sent only to this player, at their position on the PLAYERS channel, so other clients do
        // not hear it.
        ClientboundSoundPacket pkt = new ClientboundSoundPacket(
            entry,
            SoundSource.PLAYERS,
            player.getX(), player.getY(), player.getZ(),
            1.0f, 1.0f,
            world.getRandom().nextLong()
        );
        player.connection.send(pkt);
    }

    private static void stopMusic(ServerPlayer player) {
        Identifier soundId = BuiltInRegistries.SOUND_EVENT.getKey(ModSounds.MUSIC_Overheated_CPU);
        player.connection.send(new ClientboundStopSoundPacket(soundId, SoundSource.PLAYERS));
    }
}
