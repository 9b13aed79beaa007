/*
 * A rideable, non-physical rune entity that, when a player stands on it, charges for a while, then
 * carries the player in a high eased arc to a landing point near an altar, then glides back into
 * its socket and activates that altar slot. All logic runs on the server; progress is mirrored to
 * clients through synced travel state (0 idle, 1 charging, 2 flying, 3 returning, 4 inserted) and
 * a per-phase time. Static maps tie each traveler's UUID to its rune or to a pending recovery, and
 * a tag on the player records origin and slot so an interrupted ride can end in an emergency
 * landing. initializeTravelSafety must be called once at startup, or the per-tick enforcement,
 * disconnect, join and shutdown handlers never run.
 */
package com.garleria.entities;

import com.garleria.block.OriginRunePedestalBlock;
import com.garleria.block.entity.OriginAltarBlockEntity;
import com.garleria.network.OriginRitualMusicPayload;
import com.garleria.network.OriginTravelPayload;
import com.garleria.worldgen.sky.OriginRuneLayout;
import com.garleria.worldgen.sky.Skylands;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cannot be hurt (hurtServer returns false), ignores collisions and gravity, and is pickable but
 * takes no action on interaction; players board by standing on top of it.
 */
public final class OriginRuneEntity extends Entity {
    /**
     * Maps each traveler's UUID to the rune carrying them. detectTraveler fills it and tick
     * re-adds it with putIfAbsent after a reload. Entries are removed with remove(key, value), so
     * a stale rune never drops another rune's entry. The tick handler removes entries while
     * iterating, which a ConcurrentHashMap allows.
     */
    private static final ConcurrentHashMap<UUID, OriginRuneEntity> ACTIVE_TRAVELS = new ConcurrentHashMap<>();

    private static final EntityDataAccessor<Integer> SLOT = SynchedEntityData.defineId(OriginRuneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RETURNING = SynchedEntityData.defineId(OriginRuneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> INSERTED = SynchedEntityData.defineId(OriginRuneEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds 0 idle, 1 charging, 2 flying, 3 returning to the socket, or 4 inserted, as set across
     * tick, tickTravel and completeTravelEmergency.
     */
    private static final EntityDataAccessor<Integer> TRAVEL_STATE = SynchedEntityData.defineId(OriginRuneEntity.class, EntityDataSerializers.INT);
    /**
     * Counts ticks within the current phase: charge ticks during state 1, ticks past the charge
     * during state 2, glide ticks during state 3, and 0 once inserted.
     */
    private static final EntityDataAccessor<Integer> TRAVEL_TIME = SynchedEntityData.defineId(OriginRuneEntity.class, EntityDataSerializers.INT);
    /**
     * At exactly this travelTicks value the player is mounted and the flight tickets are taken.
     */
    private static final int CHARGE_TICKS = 100;
    /**
     * Divides the flight distance to get cruise speed, clamped to 1.35..3.5 blocks per tick; a
     * 360-block flight cruises at 360/180 = 2.0.
     */
    private static final int FLIGHT_TICKS = 180;
    /**
     * Flight ticks allowed before tickTravel forces an emergency landing, whatever the progress.
     */
    private static final int MAX_JOURNEY_TICKS = 3_600;
    /**
     * Consecutive ticks the route may wait on unloaded chunks before an emergency landing.
     */
    private static final int MAX_STALLED_TICKS = 400;
    private static final int TICKET_RADIUS = 3;
    /**
     * Block X/Z of the altar column; the socket, landing point and altar search are all derived
     * from these and the slot.
     */
    private int originX;
    private int originZ;
    /**
     * 0 when idle, 1..CHARGE_TICKS while charging, above CHARGE_TICKS in flight; any value above 0
     * with a traveler routes tick into tickTravel.
     */
    private int travelTicks;
    private int hoverTicks;
    /**
     * Set to 1 when a traveler boards, then advanced every server tick until inserted; passed to
     * the altar as activation timing.
     */
    private int soundtrackTicks;
    private UUID travelerId;
    private Vec3 travelStart;
    /**
     * Fraction of the route covered, 0..1, advanced by travelSpeed / distance each flight tick.
     */
    private double travelProgress;
    private double travelSpeed;
    /**
     * Counts only flight ticks, unlike travelTicks which also includes the charge.
     */
    private int journeyTicks;
    private int stalledTicks;
    /**
     * Chunk whose tickets currently keep the flight loaded; pendingTicketChunk is the next one
     * being loaded ahead of the rune.
     */
    private ChunkPos activeTicketChunk;
    private ChunkPos pendingTicketChunk;
    private CompletableFuture<?> pendingChunkLoad;
    /**
     * Game time of the rune's last server tick, compared by the global tick handler to notice a
     * rune that stopped ticking mid-ride.
     */
    private long lastServerTickTime = Long.MIN_VALUE;
    /**
     * Set on load when the saved state was charging or flying; the first server tick then lands
     * the traveler instead of resuming the ride.
     */
    private boolean loadedInterruptedTravel;

    /**
     * Registers four handlers: per-tick enforcement of active rides, emergency landing on
     * disconnect, recovery on join, and clearing static maps when the server stops.
     */
    public static void initializeTravelSafety() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (var entry : ACTIVE_TRAVELS.entrySet()) {
                UUID traveler = entry.getKey();
                OriginRuneEntity rune = entry.getValue();
                Level runeLevel = rune.level();
                // An entry whose rune is not in a server level of this server is dropped without
                // touching the player.
                if (!(runeLevel instanceof ServerLevel level) || level.getServer() != server) {
                    ACTIVE_TRAVELS.remove(traveler, rune);
                    continue;
                }

                ServerPlayer player = server.getPlayerList().getPlayer(traveler);
                // A rune already inserted or finished no longer carries anyone, so its traveler is
                // released and the entry ends.
                if (rune.isInserted() || rune.getTravelState() == 4) {
                    if (player != null) {
                        rune.releaseEmbeddedPassenger(player);
                    }
                    ACTIVE_TRAVELS.remove(traveler, rune);
                    continue;
                }
                // A removed rune still lands its traveler, since only completeTravelEmergency
                // clears the marker and restores gravity.
                if (rune.isRemoved()) {
                    rune.completeTravelEmergency(level, player);
                    continue;
                }

                // Only a ride in flight, or past the charge, is enforced here.
                boolean lockedRide = rune.getTravelState() == 2
                        || (rune.getTravelState() == 1 && rune.travelTicks > CHARGE_TICKS);
                // State 1 with travelTicks above CHARGE_TICKS covers the gap after mounting: at
                // tick 100 the player mounts, travelTicks becomes 101, and state only turns to 2
                // on the rune's next tick.
                if (!lockedRide) {
                    continue;
                }

                // tick stores lastServerTickTime every server tick, so a gap over 2 means the rune
                // has not ticked for more than two game ticks while its ride was locked.
                long now = level.getGameTime();
                // The carriage stopped ticking during the ride; land the traveler.
                if (now - rune.lastServerTickTime > 2) {
                    rune.completeTravelEmergency(level, player);
                    continue;
                }

                // A traveler who left the carriage is put back on it; if that
                // fails, the travel is completed as an emergency landing.
                if (player != null && player.getVehicle() != rune
                        && (player.isSpectator() || !player.startRiding(rune, true, false))) {
                    // startRiding is forced; a spectator or a failed remount cannot continue the
                    // ride and is landed instead.
                    rune.completeTravelEmergency(level, player);
                }
            }
            // Release any player still riding an inserted or finished rune.
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                Entity vehicle = player.getVehicle();
                if (vehicle instanceof OriginRuneEntity rune
                        && (rune.isInserted() || rune.getTravelState() == 4)) {
                    rune.releaseEmbeddedPassenger(player);
                }
            }
        });

        // Landing the player before they leave clears the travel marker and gravity change, so
        // they do not rejoin stuck in the air.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            OriginRuneEntity rune = ACTIVE_TRAVELS.get(handler.getPlayer().getUUID());
            if (rune != null && rune.level() instanceof ServerLevel level) {
                rune.completeTravelEmergency(level, handler.getPlayer());
            }
        });

        // On join, recover a player whose travel was interrupted.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> recoverInterruptedPlayer(handler.getPlayer())));
        // Do not keep static references to entities of a stopped server.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Both maps hold entities and players of the stopped server; clearing them keeps a
            // later server in the same process from acting on them.
            ACTIVE_TRAVELS.clear();
            PENDING_RECOVERIES.clear();
        });
    }

    /**
     * Origin column plus slot, which is all that is needed to recompute the socket, landing point
     * and search boxes.
     */
    private record RecoveryTarget(int originX, int originZ, int slot) {}
    /**
     * Filled by tick when a rune loaded mid-travel finds its traveler offline; consumed once by
     * recoverInterruptedPlayer on join.
     */
    private static final ConcurrentHashMap<UUID, RecoveryTarget> PENDING_RECOVERIES = new ConcurrentHashMap<>();
    /**
     * Marker tags take the form prefix + originX:originZ:slot, for example origin (128, -64) in
     * slot 3 gives prefix + "128:-64:3".
     */
    private static final String TRAVEL_TAG_PREFIX = "chroma_origin_rune_travel:";

    /**
     * Finds a recovery target from the pending map, then the player tag, then inference; then
     * finds the rune in ACTIVE_TRAVELS, near the player, near the origin, near the slot's target
     * site, or creates one, and always ends with an emergency landing.
     */
    private static void recoverInterruptedPlayer(ServerPlayer player) {
        // Pending recoveries come from runes loaded while their traveler was offline;
        // the persisted player tag covers travel interrupted before that.
        RecoveryTarget target = PENDING_RECOVERIES.remove(player.getUUID());
        if (target == null) target = readTravelMarker(player);
        ServerLevel level = player.level();
        // Last resort for a player left floating in the Skylands without any record: the nearest
        // origin comes from the layout and the slot from the player's bearing. Creative and
        // spectator players are excluded because floating is normal for them.
        if (target == null
                && level.dimension() == Skylands.DIMENSION
                && player.isNoGravity()
                && !player.isCreative()
                && !player.isSpectator()) {
            BlockPos origin = OriginRuneLayout.currentOriginFor(
                    level.getSeed(), player.getBlockX(), player.getBlockZ());
            target = new RecoveryTarget(
                    origin.getX(), origin.getZ(),
                    inferSlot(origin, player.position()));
        }
        // No recovery needed; the client still gets the same travel payload that every other end
        // of travel sends.
        if (target == null) {
            ServerPlayNetworking.send(player, new OriginTravelPayload(0));
            return;
        }
        // A final copy is needed because the candidate lambdas below capture it.
        final RecoveryTarget recovery = target;
        OriginRuneEntity rune = ACTIVE_TRAVELS.get(player.getUUID());
        // A rune in another level cannot be used, so the search falls back to the 96-block box
        // around the player.
        if (rune == null || rune.level() != level) {
            AABB nearby = player.getBoundingBox().inflate(96.0);
            rune = level.getEntitiesOfClass(OriginRuneEntity.class, nearby,
                    candidate -> candidate.getSlot() == recovery.slot
                            && candidate.originX == recovery.originX
                            && candidate.originZ == recovery.originZ)
                    .stream().findFirst().orElse(null);
        }
        BlockPos originPos = new BlockPos(recovery.originX, 445, recovery.originZ);
        // Loads the altar column's chunk before searching; the socket chunk is loaded the same way
        // below.
        level.getChunk(originPos);
        // Slot 0 sits at -pi/2 and each next slot 72 degrees further; slot 1 gives -18 degrees, so
        // the socket is at origin + (round(0.951*29), round(-0.309*29)) = (28, -9).
        double angle = -Math.PI / 2.0 + (Math.PI * 2.0 * recovery.slot) / 5.0;
        // Y 442 matches socketPosition when the altar sits at 445, since that method uses the
        // altar's Y minus 3.
        BlockPos socket = new BlockPos(
                recovery.originX + (int) Math.round(Math.cos(angle) * 29.0), 442,
                recovery.originZ + (int) Math.round(Math.sin(angle) * 29.0));
        level.getChunk(socket);
        if (rune == null) {
            // Box of 72 blocks each way around the origin between Y 430 and 470, searched once the
            // chunks above are loaded.
            AABB atOrigin = new AABB(
                    recovery.originX - 72.0, 430.0, recovery.originZ - 72.0,
                    recovery.originX + 72.0, 470.0, recovery.originZ + 72.0);
            rune = level.getEntitiesOfClass(OriginRuneEntity.class, atOrigin,
                    candidate -> candidate.getSlot() == recovery.slot
                            && candidate.originX == recovery.originX
                            && candidate.originZ == recovery.originZ)
                    .stream().findFirst().orElse(null);
        }
        // A rune may also be waiting near its slot's target site, so that chunk is loaded and a
        // 20-block box around it searched.
        if (rune == null) {
            BlockPos sanctuary = OriginRuneLayout
                    .targetSite(level.getSeed(), originPos, recovery.slot).pos();
            level.getChunk(sanctuary);
            rune = level.getEntitiesOfClass(OriginRuneEntity.class,
                            new AABB(sanctuary).inflate(20.0), candidate ->
                                    candidate.getSlot() == recovery.slot
                                            && candidate.originX == recovery.originX
                                            && candidate.originZ == recovery.originZ)
                    .stream().findFirst().orElse(null);
        }
        if (rune == null) {
            // No rune was found; recreate one at its socket so the recovery can complete.
            rune = new OriginRuneEntity(level, recovery.slot,
                    socket.getX() + 0.5, 443.0, socket.getZ() + 0.5);
            // The origin must be set before completeTravelEmergency, which derives the socket and
            // landing point from it.
            rune.setOrigin(recovery.originX, recovery.originZ);
            level.addFreshEntity(rune);
        }
        // Always lands the player at the slot's landing point and seats the rune as inserted,
        // whichever source supplied the rune.
        rune.completeTravelEmergency(level, player);
        clearTravelMarker(player);
    }

    /**
     * Returns the slot whose base bearing is closest to the player's bearing from the origin.
     * atan2(sin, cos) wraps each difference into -pi..pi; a player due east (0 degrees) is 90, 18,
     * 54, 126 and 162 degrees from slots 0..4, so slot 1. A tie keeps the lower slot because the
     * comparison is strict.
     */
    private static int inferSlot(BlockPos origin, Vec3 position) {
        double angle = Math.atan2(position.z - origin.getZ(), position.x - origin.getX());
        int best = 0;
        double bestDifference = Double.MAX_VALUE;
        for (int slot = 0; slot < 5; slot++) {
            double base = -Math.PI / 2.0 + (Math.PI * 2.0 * slot) / 5.0;
            double difference = Math.abs(Math.atan2(Math.sin(angle - base), Math.cos(angle - base)));
            if (difference < bestDifference) {
                bestDifference = difference;
                best = slot;
            }
        }
        return best;
    }

    // The tag persists with the player so an interrupted travel can be recovered.
    private static void markTravel(ServerPlayer player, int originX, int originZ, int slot) {
        // Clearing first keeps at most one marker on the player.
        clearTravelMarker(player);
        player.addTag(TRAVEL_TAG_PREFIX + originX + ":" + originZ + ":" + slot);
    }

    /**
     * Returns the first tag with the prefix whose remainder splits into exactly three integers;
     * tags with another number of parts or non-numeric parts are skipped, and null means no usable
     * marker.
     */
    private static RecoveryTarget readTravelMarker(ServerPlayer player) {
        for (String tag : player.entityTags()) {
            if (!tag.startsWith(TRAVEL_TAG_PREFIX)) continue;
            String[] parts = tag.substring(TRAVEL_TAG_PREFIX.length()).split(":");
            if (parts.length != 3) continue;
            try {
                return new RecoveryTarget(
                        Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    private static void clearTravelMarker(ServerPlayer player) {
        // Iterates a copy because removeTag changes the set being read.
        for (String tag : Set.copyOf(player.entityTags())) {
            if (tag.startsWith(TRAVEL_TAG_PREFIX)) player.removeTag(tag);
        }
    }

    /**
     * noPhysics and no-gravity are set again in every tick, so these constructor settings are not
     * the only guard.
     */
    public OriginRuneEntity(EntityType<? extends OriginRuneEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Used when recovery must recreate a rune; the caller must still set the origin, as the origin
     * is not a parameter.
     */
    public OriginRuneEntity(Level level, int slot, double x, double y, double z) {
        this(ModEntities.ORIGIN_RUNE, level);
        setSlot(slot);
        setPos(x, y, z);
    }

    public int getSlot() { return entityData.get(SLOT); }
    /**
     * Clamps to 0..4 so the five-socket angle formula stays in range; 7 becomes 4 and -1 becomes
     * 0.
     */
    public void setSlot(int slot) { entityData.set(SLOT, Math.max(0, Math.min(4, slot))); }
    public boolean isReturning() { return entityData.get(RETURNING); }
    public boolean isInserted() { return entityData.get(INSERTED); }
    public int getTravelState() { return entityData.get(TRAVEL_STATE); }
    public int getTravelTime() { return entityData.get(TRAVEL_TIME); }
    public void setOrigin(int x, int z) { this.originX = x; this.originZ = z; }

    @Override public boolean isPickable() { return true; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitPosition) {
        // Boarding is driven by standing on the rune, not by interaction, so clicks pass through.
        return InteractionResult.PASS;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SLOT, 0).define(RETURNING, false).define(INSERTED, false)
                .define(TRAVEL_STATE, 0).define(TRAVEL_TIME, 0);
    }

    /**
     * Server side only, and only when the altar is found and accepts this slot; setting RETURNING
     * lets tick glide the rune to its socket. Chime pitch rises with slot, from 0.75 for slot 0 to
     * 1.15 for slot 4.
     */
    public void beginReturn() {
        if (isInserted()) return;
        if (!level().isClientSide()) {
            OriginAltarBlockEntity altar = findAltar();
            if (altar == null || !altar.canReceiveRune(getSlot())) return;
            entityData.set(RETURNING, true);
            level().playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.2F, 0.75F + getSlot() * 0.1F);
        }
    }

    /**
     * Order per server tick: reload recovery, traveler detection, travel, inserted upkeep, then
     * the return glide; each earlier branch returns so later ones do not run in the same tick.
     */
    @Override public void tick() {
        super.tick();
        this.noPhysics = true;
        this.setNoGravity(true);
        // Motion is kept only in flight, where tickTravel sets it from the step taken; otherwise
        // it is zeroed.
        if (getTravelState() != 2) setDeltaMovement(Vec3.ZERO);
        if (level().isClientSide()) return;
        if (soundtrackTicks > 0 && !isInserted()) {
            soundtrackTicks++;
        }
        lastServerTickTime = level().getGameTime();
        // Re-registers a traveler after load so the global handler enforces the ride again.
        if (travelerId != null) ACTIVE_TRAVELS.putIfAbsent(travelerId, this);

        // A rune saved mid-travel lands its traveler now, or queues the recovery
        // for when the traveler next joins.
        if (loadedInterruptedTravel
                && level() instanceof ServerLevel interruptedLevel) {
            loadedInterruptedTravel = false;
            UUID interruptedTraveler = travelerId;
            ServerPlayer interruptedPlayer = interruptedTraveler == null ? null
                    : interruptedLevel.getServer().getPlayerList().getPlayer(interruptedTraveler);
            // An offline traveler gets a queued recovery for the next join; an online one is
            // landed right here, so any older queued entry is dropped.
            if (interruptedTraveler != null && interruptedPlayer == null) {
                PENDING_RECOVERIES.put(interruptedTraveler,
                        new RecoveryTarget(originX, originZ, getSlot()));
            } else if (interruptedTraveler != null) {
                PENDING_RECOVERIES.remove(interruptedTraveler);
            }
            completeTravelEmergency(interruptedLevel, interruptedPlayer);
            return;
        }

        // Detection runs only for an idle rune, never while returning or inserted.
        if (travelerId == null && !isReturning() && !isInserted()) detectTraveler();
        // travelTicks above zero with a traveler means a charge or flight is under way.
        if (travelerId != null && travelTicks > 0) {
            tickTravel();
            return;
        }
        // While inserted, riders are removed and the barrier seat and altar state are restored
        // every tick.
        if (isInserted()) {
            ejectEmbeddedPassengers();
            ensureInsertedSurface();
            ensureAltarRecovery();
            return;
        }
        if (!isReturning()) return;

        // Glide back to the socket, then seal it and activate the rune at the altar.
        entityData.set(TRAVEL_STATE, 3);
        // Counts glide ticks while state is 3; reset to 0 once inserted.
        entityData.set(TRAVEL_TIME, getTravelTime() + 1);
        BlockPos pedestal = socketPosition();
        Vec3 target = Vec3.atCenterOf(pedestal).add(0.0, 0.3, 0.0);
        Vec3 delta = target.subtract(position());
        // A squared distance under 0.08 means within about 0.28 blocks: the rune snaps onto the
        // socket, a barrier fills it, the state becomes inserted, and the altar activates the
        // slot, falling back to recovery if activation fails.
        if (delta.lengthSqr() < 0.08) {
            setPos(target.x, pedestal.getY() + 1.0, target.z);
            level().setBlock(pedestal, Blocks.BARRIER.defaultBlockState(), 3);
            entityData.set(INSERTED, true); entityData.set(RETURNING, false);
            entityData.set(TRAVEL_STATE, 4); entityData.set(TRAVEL_TIME, 0);
            OriginAltarBlockEntity altar = findAltar();
            if (altar != null && !altar.activateRune(getSlot(), null, soundtrackTicks)) {
                // Activation failed; fall back to recovering the inserted rune.
                altar.recoverInsertedRune(getSlot());
            }
        } else {
            // Speed grows with distance but is capped at 0.14; 10 blocks away gives 0.055 + 0.06 =
            // 0.115, and beyond about 14.2 blocks the cap applies. A small sine bob is added to
            // the height.
            double speed = Math.min(0.14, 0.055 + delta.length() * 0.006);
            Vec3 next = position().add(delta.normalize().scale(speed))
                    .add(0.0, Math.sin(tickCount * 0.24) * 0.018, 0.0);
            setPos(next.x, next.y, next.z);
            // Dust every other tick in the slot colour packed as 0xRRGGBB; slot 0's (220, 244,
            // 255) packs to 0xDCF4FF.
            if (level() instanceof ServerLevel serverLevel && tickCount % 2 == 0) {
                int[] c = color(getSlot());
                serverLevel.sendParticles(new DustParticleOptions(
                        c[0] << 16 | c[1] << 8 | c[2], 1.2F), getX(), getY() + 0.4,
                        getZ(), 4, 0.28, 0.28, 0.28, 0.015);
            }
        }
    }

    private void detectTraveler() {
        if (!(level() instanceof ServerLevel level)) return;
        // Zone sits on top of the rune: the box grows 0.65 sideways and 0.8 vertically, then moves
        // up one block; the first non-spectator player found there becomes the traveler.
        AABB zone = getBoundingBox().inflate(0.65, 0.8, 0.65).move(0.0, 1.0, 0.0);
        ServerPlayer player = level.getEntitiesOfClass(ServerPlayer.class, zone, p -> !p.isSpectator())
                .stream().findFirst().orElse(null);
        if (player == null) return;
        BlockPos altarPos = new BlockPos(originX, 445, originZ);
        // The altar chunk is loaded first so findAltar can see it; without an altar accepting this
        // slot nobody boards.
        level.getChunk(altarPos);
        OriginAltarBlockEntity altar = findAltar();
        if (altar == null || !altar.canReceiveRune(getSlot())) return;
        travelerId = player.getUUID();
        // Starting at 1 marks the ride as begun; tickTravel counts from here up to CHARGE_TICKS
        // before mounting.
        travelTicks = 1;
        travelStart = position();
        travelProgress = 0.0;
        travelSpeed = 0.0;
        soundtrackTicks = 1;
        journeyTicks = 0;
        stalledTicks = 0;
        ACTIVE_TRAVELS.put(travelerId, this);
        entityData.set(TRAVEL_STATE, 1);
        entityData.set(TRAVEL_TIME, 1);
        player.setDeltaMovement(Vec3.ZERO);
        // Four bits already set in the altar's mask makes this the final rune, which switches the
        // music action to 2 and sends it to every other player within 192 blocks of the altar.
        boolean finalRune = Integer.bitCount(altar.getRuneMask()) == 4;
        int musicAction = finalRune ? 2 : 1;
        ServerPlayNetworking.send(player,
                new OriginRitualMusicPayload(musicAction));
        if (finalRune) {
            Vec3 altarCenter = Vec3.atCenterOf(altar.getBlockPos());
            for (ServerPlayer audience : level.getPlayers(candidate ->
                    candidate != player && candidate.distanceToSqr(altarCenter) <= 192.0 * 192.0)) {
                ServerPlayNetworking.send(audience,
                        new OriginRitualMusicPayload(musicAction));
            }
        }
        level.playSound(null, blockPosition(), SoundEvents.END_PORTAL_SPAWN, SoundSource.NEUTRAL, 2.0F, 1.45F);
    }

    /**
     * Runs the charge while travelTicks is at most CHARGE_TICKS, then the flight; either phase can
     * hand over to abortTravel or completeTravelEmergency.
     */
    private void tickTravel() {
        if (!(level() instanceof ServerLevel level)) return;
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(travelerId);
        // A traveler who went offline ends the ride with no player to move.
        if (player == null) {
            completeTravelEmergency(level, null);
            return;
        }
        // travelStart is not saved, so it falls back to the current position when missing.
        if (travelStart == null) travelStart = position();
        if (travelTicks <= CHARGE_TICKS) {
            entityData.set(TRAVEL_STATE, 1);
            entityData.set(TRAVEL_TIME, travelTicks);
            double charge = travelTicks / (double) CHARGE_TICKS;
            // Sparks come more often as the charge fills: every 7th tick at first, every 4th at
            // tick 50 (7 - 3), every tick at 100; the count grows from 2 to 10.
            if (travelTicks % Math.max(1, 7 - (int) (charge * 6.0)) == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.35, getZ(),
                        2 + (int) (charge * 8.0), 0.35 + charge * 0.8, 0.12, 0.35 + charge * 0.8, 0.02 + charge * 0.05);
            }
            // The marker is written before mounting so an interruption after this point can be
            // recovered; a failed mount aborts and clears it again.
            if (travelTicks == CHARGE_TICKS) {
                player.setNoGravity(true);
                player.setDeltaMovement(Vec3.ZERO);
                markTravel(player, originX, originZ, getSlot());
                if (!player.startRiding(this, true, false)) {
                    abortTravel();
                    return;
                }
                // Tickets around the rune's chunk keep it loaded and simulated once the ride is
                // locked.
                activeTicketChunk = chunkPosition();
                level.getChunkSource().addTicketWithRadius(TicketType.PORTAL, activeTicketChunk, TICKET_RADIUS);
                level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SIMULATION, activeTicketChunk, TICKET_RADIUS);
                ServerPlayNetworking.send(player, new OriginTravelPayload(3605));
                level.playSound(null, blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3.value(), SoundSource.NEUTRAL, 1.8F, 1.15F);
            }
            travelTicks++;
            return;
        }

        // Flight phase: the time shown to clients restarts at 1 on the first flight tick.
        entityData.set(TRAVEL_STATE, 2);
        entityData.set(TRAVEL_TIME, travelTicks - CHARGE_TICKS);
        // The landing point is on the same bearing as the socket but at radius 24 instead of 29,
        // at Y 443.2.
        double angle = -Math.PI / 2.0 + (Math.PI * 2.0 * getSlot()) / 5.0;
        Vec3 destination = new Vec3(originX + Math.cos(angle) * 24.0 + 0.5, 443.2,
                originZ + Math.sin(angle) * 24.0 + 0.5);
        // Distance is at least 1 so the divisions below never divide by zero.
        double distance = Math.max(1.0, travelStart.distanceTo(destination));
        // Looks about 40 blocks of route ahead; for a 400-block flight that is 0.1 of progress
        // past the current point.
        double lookAheadProgress = Math.min(1.0, travelProgress + 40.0 / distance);
        Vec3 requiredPosition = flightPosition(travelStart, destination, lookAheadProgress, distance);
        boolean routeReady = prepareFlightChunks(level, requiredPosition);
        // Slow to a crawl while the chunks ahead of the flight are still loading.
        double cruiseSpeed = Mth.clamp(distance / FLIGHT_TICKS, 1.35, 3.5);
        // Speed eases toward its target instead of jumping: from 0 toward a cruise of 2.0, the
        // first tick gives 0.15. While chunks load, it sinks toward 0.025 with the faster factor
        // 0.115.
        double targetSpeed = routeReady ? cruiseSpeed : 0.025;
        double response = routeReady ? 0.075 : 0.115;
        travelSpeed = Mth.lerp(response, travelSpeed, targetSpeed);
        // Only consecutive waiting ticks count toward MAX_STALLED_TICKS; one ready tick resets
        // them.
        if (routeReady) stalledTicks = 0;
        else stalledTicks++;
        travelProgress = Math.min(1.0, travelProgress + travelSpeed / distance);
        float t = (float) travelProgress;
        // Smootherstep 6t^5 - 15t^4 + 10t^3 eases in and out; t = 0.25 gives 0.1035 and t = 0.5
        // gives 0.5.
        double smooth = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        // Arc height peaks mid-route at 46 plus 0.018 per block, capped at 40 extra; a 1000-block
        // flight peaks 64 blocks above the straight line.
        double lift = Math.sin(Math.PI * t) * (46.0 + Math.min(40.0, distance * 0.018));
        Vec3 pos = travelStart.scale(1.0 - smooth).add(destination.scale(smooth)).add(0.0, lift, 0.0);
        // Motion is set from the step taken so clients see the rune moving in flight.
        Vec3 previous = position(); setPos(pos.x, pos.y, pos.z); setDeltaMovement(pos.subtract(previous));
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        for (int i = 0; i < 8; i++) {
            double a = (Math.PI * 2.0 * i) / 8.0 + travelTicks * 0.28;
            double r = 1.0 + (i % 3) * 0.45;
            level.sendParticles(i % 2 == 0 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK,
                    getX() + Math.cos(a) * r, getY() + 0.35 + Math.sin(a * 0.7) * r * 0.3,
                    getZ() + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.02);
        }
        travelTicks++;
        journeyTicks++;
        // Either cap lands the player at once, before the arrival check.
        if (journeyTicks > MAX_JOURNEY_TICKS || stalledTicks > MAX_STALLED_TICKS) {
            completeTravelEmergency(level, player);
            return;
        }
        if (travelProgress >= 1.0) {
            // Arrived: set the player down and let the rune return to its socket.
            double socketX = originX + Math.cos(angle) * 29.0 + 0.5; double socketZ = originZ + Math.sin(angle) * 29.0 + 0.5;
            entityData.set(TRAVEL_STATE, 3); entityData.set(TRAVEL_TIME, 0); entityData.set(RETURNING, true);
            // The player is dismounted before the teleport, and gravity is restored only after, at
            // the landing point.
            player.stopRiding(); player.teleportTo(destination.x, destination.y, destination.z); player.setNoGravity(false);
            player.resetFallDistance();
            clearTravelMarker(player);
            setPos(socketX, 452.0, socketZ); setDeltaMovement(Vec3.ZERO); releaseChunkTickets(level);
            travelTicks = 0;
            ServerPlayNetworking.send(player, new OriginRitualMusicPayload(OriginRitualMusicPayload.END_RUNE_FLIGHT));
            ServerPlayNetworking.send(player, new OriginTravelPayload(0));
            // Uses travelerId as the key, so it must run before travelerId is cleared.
            ACTIVE_TRAVELS.remove(travelerId, this);
            travelerId = null;
        }
    }

    /**
     * Same easing and lift as the inline step in tickTravel; both must stay in step, or the chunk
     * loaded ahead would not lie on the path actually flown.
     */
    private static Vec3 flightPosition(Vec3 start, Vec3 destination, double progress, double distance) {
        double t = Mth.clamp(progress, 0.0, 1.0);
        double eased = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        double lift = Math.sin(Math.PI * t) * (46.0 + Math.min(40.0, distance * 0.018));
        return start.scale(1.0 - eased).add(destination.scale(eased)).add(0.0, lift, 0.0);
    }

    /**
     * Returns true only when the chunk under the look-ahead point is loaded. Tickets hand over:
     * the active chunk holds PORTAL and PLAYER_SIMULATION tickets, and a new chunk is loaded with
     * a PORTAL ticket. Once ready, the old tickets are dropped, PLAYER_SIMULATION is added there
     * and it becomes active. Only one pending chunk exists at a time.
     */
    private boolean prepareFlightChunks(ServerLevel level, Vec3 lookAhead) {
        // Block to chunk coordinates by floor and shift; x = -1.5 floors to -2, and -2 >> 4 is -1.
        ChunkPos requested = new ChunkPos(Mth.floor(lookAhead.x) >> 4, Mth.floor(lookAhead.z) >> 4);
        // Takes tickets on the current chunk if flight starts without any, for instance after
        // tickets were released.
        if (activeTicketChunk == null) {
            activeTicketChunk = chunkPosition();
            level.getChunkSource().addTicketWithRadius(TicketType.PORTAL, activeTicketChunk, TICKET_RADIUS);
            level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SIMULATION, activeTicketChunk, TICKET_RADIUS);
        }

        // While a load is pending, the route waits for it even if the look-ahead has moved on;
        // only a finished load without error, with the chunk present, is promoted.
        if (pendingTicketChunk != null) {
            boolean pendingReady = pendingChunkLoad != null
                    && pendingChunkLoad.isDone()
                    && !pendingChunkLoad.isCompletedExceptionally()
                    && level.getChunkSource().getChunkNow(pendingTicketChunk.x(), pendingTicketChunk.z()) != null;
            if (pendingReady) {
                level.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, activeTicketChunk, TICKET_RADIUS);
                level.getChunkSource().removeTicketWithRadius(TicketType.PLAYER_SIMULATION, activeTicketChunk, TICKET_RADIUS);
                level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SIMULATION, pendingTicketChunk, TICKET_RADIUS);
                activeTicketChunk = pendingTicketChunk;
                pendingTicketChunk = null;
                pendingChunkLoad = null;
                return true;
            }
            return false;
        }

        // Look-ahead still inside the active chunk: ready as soon as that chunk is present.
        if (requested.equals(activeTicketChunk)) {
            return level.getChunkSource().getChunkNow(requested.x(), requested.z()) != null;
        }

        // A failed ticket request clears the pending state and reports not ready, so the flight
        // crawls and retries next tick.
        if (!requested.equals(pendingTicketChunk)) {
            pendingTicketChunk = requested;
            try {
                pendingChunkLoad = level.getChunkSource()
                        .addTicketAndLoadWithRadius(TicketType.PORTAL, requested, TICKET_RADIUS);
            } catch (RuntimeException ticketFailure) {
                pendingChunkLoad = null;
                pendingTicketChunk = null;
                return false;
            }
        }
        boolean ready = pendingChunkLoad != null
                && pendingChunkLoad.isDone()
                && !pendingChunkLoad.isCompletedExceptionally()
                && level.getChunkSource().getChunkNow(requested.x(), requested.z()) != null;
        if (ready) {
            level.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, activeTicketChunk, TICKET_RADIUS);
            level.getChunkSource().removeTicketWithRadius(TicketType.PLAYER_SIMULATION, activeTicketChunk, TICKET_RADIUS);
            level.getChunkSource().addTicketWithRadius(TicketType.PLAYER_SIMULATION, pendingTicketChunk, TICKET_RADIUS);
            activeTicketChunk = pendingTicketChunk;
            pendingTicketChunk = null;
            pendingChunkLoad = null;
        }
        return ready;
    }

    /**
     * Drops tickets on both chunks and clears all chunk state, so the next flight starts from
     * fresh tickets.
     */
    private void releaseChunkTickets(ServerLevel level) {
        if (activeTicketChunk != null) {
            level.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, activeTicketChunk, TICKET_RADIUS);
            level.getChunkSource().removeTicketWithRadius(TicketType.PLAYER_SIMULATION, activeTicketChunk, TICKET_RADIUS);
        }
        if (pendingTicketChunk != null) {
            level.getChunkSource().removeTicketWithRadius(TicketType.PORTAL, pendingTicketChunk, TICKET_RADIUS);
            level.getChunkSource().removeTicketWithRadius(TicketType.PLAYER_SIMULATION, pendingTicketChunk, TICKET_RADIUS);
        }
        activeTicketChunk = null;
        pendingTicketChunk = null;
        pendingChunkLoad = null;
    }

    /**
     * Lands any given player at the slot's landing point and seats the rune as inserted, skipping
     * the glide and activation; the altar is told to recover the slot instead. Accepts a null
     * player, which happens when the traveler is offline.
     */
    private void completeTravelEmergency(ServerLevel level, ServerPlayer player) {
        // Land the player on the fixed spot in front of this rune's socket and
        // seat the rune as inserted.
        double angle = -Math.PI / 2.0 + (Math.PI * 2.0 * getSlot()) / 5.0;
        Vec3 safe = new Vec3(originX + Math.cos(angle) * 24.0 + 0.5, 443.2, originZ + Math.sin(angle) * 24.0 + 0.5);
        // Loads the landing chunk before the teleport.
        level.getChunk(BlockPos.containing(safe));
        entityData.set(TRAVEL_STATE, 4); entityData.set(TRAVEL_TIME, 0);
        entityData.set(RETURNING, false); entityData.set(INSERTED, true);
        if (player != null) {
            if (player.getVehicle() == this) player.stopRiding();
            player.teleportTo(safe.x, safe.y, safe.z); player.setNoGravity(false); player.resetFallDistance();
            clearTravelMarker(player);
        }
        BlockPos pedestal = socketPosition(); Vec3 settled = Vec3.atCenterOf(pedestal).add(0.0, 0.5, 0.0); setPos(settled.x, settled.y, settled.z);
        ensureInsertedSurface();
        OriginAltarBlockEntity altar = findOrLoadAltar(level);
        if (altar != null) {
            altar.recoverInsertedRune(getSlot());
        }
        releaseChunkTickets(level);
        if (player != null) {
            ServerPlayNetworking.send(player, new OriginTravelPayload(0));
        }
        // Removes by key and value before travelerId is cleared, since the key comes from it.
        ACTIVE_TRAVELS.remove(travelerId, this);
        travelerId = null;
        travelTicks = 0;
    }

    // Cancels the travel when the traveler cannot be mounted after the charge.
    private void abortTravel() {
        // State returns to 0, not 4, so the rune stays idle and detectTraveler can start a new
        // ride.
        if (level() instanceof ServerLevel serverLevel && travelerId != null) {
            ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(travelerId);
            if (player != null) {
                entityData.set(TRAVEL_STATE, 0);
                if (player.getVehicle() == this) player.stopRiding();
                player.setNoGravity(false);
                clearTravelMarker(player);
                ServerPlayNetworking.send(player, new OriginTravelPayload(0));
            }
            releaseChunkTickets(serverLevel);
        }
        ACTIVE_TRAVELS.remove(travelerId, this);
        travelerId = null;
        travelTicks = 0;
        entityData.set(TRAVEL_STATE, 0);
        entityData.set(TRAVEL_TIME, 0);
    }

    /**
     * Accepts only a server player and only one rider: anyone while charging, and in flight only
     * the traveler, so the remount in removePassenger and the tick handler succeed.
     */
    @Override protected boolean canAddPassenger(Entity passenger) {
        if (passenger instanceof ServerPlayer && getPassengers().isEmpty()) {
            // Any player may board during the charge; in flight only the traveler.
            if (getTravelState() == 1) return true;
            return getTravelState() == 2 && travelerId != null && travelerId.equals(passenger.getUUID());
        }
        return false;
    }

    @Override protected void addPassenger(Entity passenger) {
        // The rider is first added by the superclass and dismounted at once if the rune is
        // inserted or finished.
        super.addPassenger(passenger);
        // An inserted or finished rune carries no one.
        if (isInserted() || getTravelState() == 4) passenger.stopRiding();
    }

    @Override protected void removePassenger(Entity passenger) {
        boolean activeTraveler = travelerId != null && travelerId.equals(passenger.getUUID());
        // Same locked-ride test as the global tick handler, including the window just after
        // mounting at the end of the charge.
        boolean lockedRide = getTravelState() == 2
                || (getTravelState() == 1 && travelTicks > CHARGE_TICKS);
        if (activeTraveler && lockedRide && passenger.isAlive() && !passenger.isRemoved()) {
            // The living traveler is let off the list and seated again at once, so the locked ride
            // holds and the rider is never listed twice.
            super.removePassenger(passenger);
            // Forced remount; passengers that are dead or removed skip this and leave normally.
            passenger.startRiding(this, true, false);
            return;
        }
        super.removePassenger(passenger);
    }

    @Override protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Seats the rider 0.76 below the rune's position.
        if (this.hasPassenger(passenger)) moveFunction.accept(passenger, this.getX(), this.getY() - 0.76, this.getZ());
    }

    private void ejectEmbeddedPassengers() {
        // Iterates a copy because each release changes the passenger list.
        for (Entity passenger : List.copyOf(getPassengers())) {
            if (passenger instanceof ServerPlayer player) {
                releaseEmbeddedPassenger(player);
            } else {
                passenger.stopRiding();
            }
        }
    }

    /**
     * Stops riding, restores gravity, clears the marker and places the player at the rune at least
     * 1.1 blocks above it; a rune at Y 443 and a player at 440 gives 444.1.
     */
    private void releaseEmbeddedPassenger(ServerPlayer player) {
        if (player.getVehicle() == this) player.stopRiding();
        player.setNoGravity(false);
        player.resetFallDistance();
        clearTravelMarker(player);
        double safeY = Math.max(player.getY(), getY() + 1.1);
        player.teleportTo(getX(), safeY, getZ());
        ServerPlayNetworking.send(player, new OriginTravelPayload(0));
    }

    /**
     * Returns the socket block at radius 29 on the slot's bearing, and as a side effect removes
     * inactive pedestal blocks in the five blocks from the socket upward. It runs every tick while
     * inserted or returning.
     */
    private BlockPos socketPosition() {
        double angle = -Math.PI / 2.0 + (Math.PI * 2.0 * getSlot()) / 5.0;
        int x = originX + (int) Math.round(Math.cos(angle) * 29.0),
                z = originZ + (int) Math.round(Math.sin(angle) * 29.0);
        // Remove inactive pedestal blocks from the socket column.
        OriginAltarBlockEntity altar = findAltar();
        // The socket sits three blocks below the altar; an altar at Y 445 gives 442, the same
        // fallback used when no altar is found.
        int y = altar == null ? 442 : altar.getBlockPos().getY() - 3;
        for (int scanY = y; scanY <= y + 4; scanY++) {
            BlockPos old = new BlockPos(x, scanY, z);
            BlockState oldState = level().getBlockState(old);
            if (oldState.getBlock() instanceof OriginRunePedestalBlock
                    && !oldState.getValue(OriginRunePedestalBlock.ACTIVE)) {
                level().removeBlock(old, false);
            }
        }
        return new BlockPos(x, y, z);
    }

    /**
     * Restores the barrier if it is gone and snaps the rune back if it drifted more than about
     * 0.03 blocks from its seat.
     */
    private void ensureInsertedSurface() {
        BlockPos pedestal = socketPosition();
        BlockState state = level().getBlockState(pedestal);
        // Seal the socket with a barrier and keep the rune seated on top of it.
        if (!state.is(Blocks.BARRIER)) level().setBlock(pedestal, Blocks.BARRIER.defaultBlockState(), 3);
        Vec3 settled = Vec3.atCenterOf(pedestal).add(0.0, 0.5, 0.0);
        if (position().distanceToSqr(settled) > 0.001) setPos(settled.x, settled.y, settled.z);
    }

    private OriginAltarBlockEntity findAltar() {
           // Search the column above the origin for the altar.
           for (int y = 435; y <= 455; y++) {
               // Scans Y 435..455 upward in the origin column, so the lowest altar found wins;
               // null if none is loaded there.
               BlockPos pos = new BlockPos(originX, y, originZ);
                   if (level().getBlockEntity(pos) instanceof OriginAltarBlockEntity altar) {
                       return altar;
                   }
           }
           return null;
    }

    private OriginAltarBlockEntity findOrLoadAltar(ServerLevel level) {
           // Loads the altar chunk first so the scan can find an altar in an unloaded area.
           level.getChunk(new BlockPos(originX, 445, originZ));
           return findAltar();
    }

    // Keep the altar in sync with this inserted rune.
    private void ensureAltarRecovery() {
        // Re-applied each tick while inserted, so the altar keeps this slot recorded even if its
        // own state was lost.
        if (level() instanceof ServerLevel level) {
            OriginAltarBlockEntity altar = findOrLoadAltar(level);
            if (altar != null) altar.recoverInsertedRune(getSlot());
        }
    }

    /**
     * RGB triple per slot; slot 0 and any out-of-range value share the default colour.
     */
    public static int[] color(int slot) {
        return switch (slot) {
            case 1 -> new int[]{248, 252, 255}; case 2 -> new int[]{185, 235, 255};
            case 3 -> new int[]{226, 214, 255}; case 4 -> new int[]{207, 238, 255};
            default -> new int[]{220, 244, 255};
        };
    }

    /**
     * INSERTED and RETURNING are read first because the default TRAVEL_STATE is derived from them:
     * 4 if inserted, 3 if returning, else 0. travelStart and the chunk tickets are not restored.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) {
        setSlot(input.getIntOr("Slot", 0));
        entityData.set(RETURNING, input.getBooleanOr("Returning", false));
        entityData.set(INSERTED, input.getBooleanOr("Inserted", false));
        entityData.set(TRAVEL_STATE, input.getIntOr("TravelState", isInserted() ? 4 : isReturning() ? 3 : 0));
        entityData.set(TRAVEL_TIME, input.getIntOr("TravelTime", 0));
        originX = input.getIntOr("OriginX", 0); originZ = input.getIntOr("OriginZ", 0);
        travelTicks = input.getIntOr("TravelTicks", 0); hoverTicks = input.getIntOr("HoverTicks", 0);
        soundtrackTicks = input.getIntOr("SoundtrackTicks", 0);
        travelProgress = input.getDoubleOr("TravelProgress", 0.0);
        travelSpeed = input.getDoubleOr("TravelSpeed", 0.0);
        journeyTicks = input.getIntOr("JourneyTicks", 0);
        stalledTicks = input.getIntOr("StalledTicks", 0);
        String traveler = input.getStringOr("Traveler", "");
        // A malformed traveler value must not break loading the entity.
        try { travelerId = traveler.isEmpty() ? null : UUID.fromString(traveler); }
        catch (IllegalArgumentException ignored) { travelerId = null; }
        // A rune saved while charging or flying is treated as interrupted; its first server tick
        // performs the emergency landing.
        loadedInterruptedTravel = getTravelState() == 1 || getTravelState() == 2;
    }

    /**
     * Keys must match readAdditionalSaveData; a missing traveler is written as an empty string,
     * which the reader maps back to null.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Slot", getSlot()); output.putBoolean("Returning", isReturning());
        output.putBoolean("Inserted", isInserted()); output.putInt("TravelState", getTravelState());
        output.putInt("TravelTime", getTravelTime()); output.putInt("OriginX", originX); output.putInt("OriginZ", originZ);
        output.putInt("TravelTicks", travelTicks); output.putInt("HoverTicks", hoverTicks);
        output.putString("Traveler", travelerId == null ? "" : travelerId.toString());
        output.putInt("SoundtrackTicks", soundtrackTicks);
        output.putDouble("TravelProgress", travelProgress);
        output.putDouble("TravelSpeed", travelSpeed);
        output.putInt("JourneyTicks", journeyTicks);
        output.putInt("StalledTicks", stalledTicks);
    }

    /**
     * Always refuses damage, so the rune cannot be destroyed by attacks.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
}
