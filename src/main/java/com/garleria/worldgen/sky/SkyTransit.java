/*
 * Moves players between the overworld and the Skylands dimension at fixed heights, checked once
 * per server tick. Each tick the handler counts down cooldowns and warns gliders who lack the
 * required chest item. It also loads target-level chunks while a player nears a threshold, then
 * teleports them on crossing it, keeping position, velocity and elytra flight. All state lives in
 * static maps keyed by player UUID, touched only from the tick handler and the teleport it calls.
 */
package com.garleria.worldgen.sky;

import com.garleria.Chroma;
import com.garleria.network.SkyTransitionPayload;
import com.garleria.tags.ModTags;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class SkyTransit {
    private static final int COOLDOWN_TICKS = 50;
    private static final int PRELOAD_RADIUS = 3;
    /**
     * Ticks left before a player may transition again; an entry is removed once it reaches zero.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> BARRIER_HINT_COOLDOWNS = new HashMap<>();
    /**
     * Per-player preload progress, dropped when the player leaves the approach zone or teleports.
     */
    private static final Map<UUID, PreloadState> PRELOADS = new HashMap<>();

    private SkyTransit() {
    }

    /**
     * Call once, because each call registers another handler and the counters would then fall
     * twice per tick.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(SkyTransit::tick);
    }

    private static void tick(MinecraftServer server) {
        // Decrementing and pruning before the player loop means a value of 50 set on one tick
        // blocks the next 49 ticks and is gone on the 50th.
        COOLDOWNS.replaceAll((uuid, ticks) -> ticks - 1);
        COOLDOWNS.values().removeIf(ticks -> ticks <= 0);
        BARRIER_HINT_COOLDOWNS.replaceAll((uuid, ticks) -> ticks - 1);
        BARRIER_HINT_COOLDOWNS.values().removeIf(ticks -> ticks <= 0);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean freeFlight = player.isCreative() || player.isSpectator();
            boolean hasSkylandsElytra = player.getItemBySlot(EquipmentSlot.CHEST).is(ModTags.SKYLANDS_ELYTRAS);
            // Creative and spectator players pass without the elytra and without gliding.
            boolean hasSkylandsAccess = freeFlight || hasSkylandsElytra;
            // Tell players flying high without a Skylands elytra why they cannot pass.
            if (!hasSkylandsAccess && player.level().dimension() == Level.OVERWORLD
                    && player.isFallFlying() && player.getY() >= Skylands.ASCEND_Y - 10
                    && !BARRIER_HINT_COOLDOWNS.containsKey(player.getUUID())) {
                player.sendOverlayMessage(Component.translatable("message.chroma.skylands.elytra_required")
                        .withStyle(ChatFormatting.GOLD));
                BARRIER_HINT_COOLDOWNS.put(player.getUUID(), 80);
            }
            // Cooldown and riding skip preload and teleport, but not the hint above.
            if (COOLDOWNS.containsKey(player.getUUID()) || player.isPassenger()) {
                continue;
            }
            // Load the destination chunks around the player, one per tick, before the transition.
            boolean nearUpward = player.level().dimension() == Level.OVERWORLD
                    && hasSkylandsAccess && player.getY() >= Skylands.ASCEND_Y - 70
                    && (freeFlight || player.isFallFlying() && player.getDeltaMovement().y > 0.0);
            // Upward preloading starts 70 blocks below ASCEND_Y while climbing, and downward
            // preloading 78 above DESCEND_Y while falling. Outside both windows the state is
            // discarded, so the next approach starts from the first chunk.
            boolean nearDownward = player.level().dimension() == Skylands.DIMENSION
                    && player.getY() <= Skylands.DESCEND_Y + 78 && player.getDeltaMovement().y < 0.0;
            if (nearUpward || nearDownward) {
                preloadNext(server, player, nearUpward);
            } else {
                PRELOADS.remove(player.getUUID());
            }
            // Ascent needs a climb above 0.025 blocks per tick, stricter than the preload check;
            // descent needs only the height, regardless of motion or item.
            if (player.level().dimension() == Level.OVERWORLD
                    && player.getY() >= Skylands.ASCEND_Y && hasSkylandsAccess
                    && (freeFlight || player.isFallFlying() && player.getDeltaMovement().y > 0.025)) {
                teleport(server, player, true);
            } else if (player.level().dimension() == Skylands.DIMENSION && player.getY() <= Skylands.DESCEND_Y) {
                teleport(server, player, false);
            }
        }
    }

    private static void preloadNext(MinecraftServer server, ServerPlayer player, boolean upward) {
        ServerLevel target = server.getLevel(upward ? Skylands.DIMENSION : Level.OVERWORLD);
        if (target == null) {
            return;
        }
        ChunkPos center = player.chunkPosition();
        PreloadState state = PRELOADS.get(player.getUUID());
        // Progress restarts whenever direction or the player's chunk changes, because the square
        // is centred on that chunk.
        if (state == null || state.upward != upward || !state.center.equals(center)) {
            state = new PreloadState(upward, center);
            PRELOADS.put(player.getUUID(), state);
        }
        // After all 49 chunks nothing more is loaded until the state resets.
        if (state.index >= state.total()) {
            return;
        }
        int side = PRELOAD_RADIUS * 2 + 1;
        // The index walks the 7 by 7 square row by row; index 10 gives dx 0, dz -2.
        int dx = state.index % side - PRELOAD_RADIUS;
        int dz = state.index / side - PRELOAD_RADIUS;
        // Uses the same chunk coordinates in the target level because the teleport keeps x and z.
        target.getChunk(center.x() + dx, center.z() + dz);
        state.index++;
    }

    private static void teleport(MinecraftServer server, ServerPlayer player, boolean upward) {
        ServerLevel target = server.getLevel(upward ? Skylands.DIMENSION : Level.OVERWORLD);
        if (target == null) {
            Chroma.LOGGER.error("Skylands dimension unavailable for {}", player.getScoreboardName());
            // Setting the cooldown keeps this error from repeating every tick.
            COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
            return;
        }
        // Velocity and gliding are captured first so the post-transition callback can restore them
        // on the player in the new level.
        Vec3 velocity = player.getDeltaMovement();
        boolean fallFlying = player.isFallFlying();
        // Tells the client the direction, 1 for up and -1 for down, before the move.
        ServerPlayNetworking.send(player, new SkyTransitionPayload(upward ? 1 : -1));
        player.teleport(new TeleportTransition(target, new Vec3(player.getX(), player.getY(), player.getZ()), velocity,
                player.getYRot(), player.getXRot(), entity -> {
                    entity.setDeltaMovement(velocity);
                    // Clears fall distance gathered before the move.
                    entity.fallDistance = 0.0;
                    if (fallFlying && entity instanceof ServerPlayer transferred) {
                        transferred.startFallFlying();
                    }
                }));
        COOLDOWNS.put(player.getUUID(), COOLDOWN_TICKS);
        PRELOADS.remove(player.getUUID());
    }

    private static final class PreloadState {
        private final boolean upward;
        private final ChunkPos center;
        /**
         * Next chunk of the square to load, from 0 up to total().
         */
        private int index;

        private PreloadState(boolean upward, ChunkPos center) {
            this.upward = upward;
            this.center = center;
        }

        private int total() {
            int side = PRELOAD_RADIUS * 2 + 1;
            return side * side;
        }
    }

}
