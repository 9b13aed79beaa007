/*
 * Lets a player lift a block from up to 128 blocks away by holding use, carry it as a floating
 * block display in front of their view, and then set it down, drop it or throw it. onUseTick does
 * the server-side work each tick. On the first tick with a valid target it removes the block and
 * spawns the display. On later ticks it eases the display toward a point on the look ray and
 * tracks a smoothed velocity. The static HELD map, keyed by player UUID, is the state shared by
 * onUseTick, releaseUsing and the left-click callbacks. If a release cannot place or spawn the
 * block, the block is put back at its origin when that spot is free.
 */
package com.garleria.item.tooltips;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class MagnetItem extends Item {
    /**
     * Use duration in ticks. remainingUseTicks counts down from this value, and onUseTick
     * subtracts it back out to get the ticks used so far.
     */
    private static final int MAX_USE_TICKS = 72000;

    /**
     * Reach of the pickup raycast in blocks.
     */
    private static final double RANGE = 128.0;

    /**
     * At pickup, the hold distance is clamped into the range from MIN_HOLD_DIST to MAX_HOLD_DIST
     * and then kept fixed while carrying.
     */
    private static final double MIN_HOLD_DIST = 2.0;
    private static final double MAX_HOLD_DIST = 64.0;
    /**
     * When the look ray hits a solid collider, the target point is pulled back this far along the
     * look direction so the display sits in front of the surface.
     */
    private static final double CLIP_BACKOFF = 0.55;

    /**
     * FOLLOW_STEP_CAP is the most the display moves in one tick. FOLLOW_ALPHA_K is the rate k in
     * alpha = 1 - exp(-k * distance error).
     */
    private static final double FOLLOW_STEP_CAP = 14.0;
    private static final double FOLLOW_ALPHA_K = 0.55;

    /**
     * RELEASE_CAP limits the tracked carry velocity. RELEASE_SMOOTH is the lerp factor toward each
     * tick's movement. RELEASE_PLAYER_VEL_ADD is the share of the player's own motion added on
     * release.
     */
    private static final double RELEASE_CAP = 0.85;
    private static final double RELEASE_SMOOTH = 0.40;
    private static final double RELEASE_PLAYER_VEL_ADD = 0.15;

    /**
     * A throw adds THROW_BOOST along the view direction and then limits the total to THROW_CAP
     * before adding player motion.
     */
    private static final double THROW_BOOST = 2.6;
    private static final double THROW_CAP = 2.2;

    /**
     * Cooldown set after every release. It is also the interval: each 10 ticks of use costs 1
     * durability.
     */
    private static final int COOLDOWN_TICKS = 10;

    /**
     * Carry particles are sent on every second player tick.
     */
    private static final int PARTICLE_INTERVAL = 2;

    // set this true to allow picking up blocks that have block entities (chests, shulkers, etc.)
    private static final boolean ALLOW_BLOCK_ENTITIES = false;

    /**
     * One player's carried block. It holds the display entity id (looked up again each tick), the
     * lifted state, the fixed hold distance, the origin used for restoring, the display's last
     * position and the smoothed per-tick velocity. The record is immutable, so each tick puts a
     * new instance into HELD.
     */
    private record Held(
            int displayId,
            BlockState state,
            double holdDist,
            BlockPos originPos,
            Vec3 lastPos,
            Vec3 releaseVel
    ) {}

    /**
     * Only written on the server, because every method that touches it returns early on the
     * client.
     */
    private static final Map<UUID, Held> HELD = new HashMap<>();

    static {
        // Registered once when the class is initialised. Left-clicking either a block or an entity
        // routes to the throw, which returns PASS whenever there is nothing to throw.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) ->
                tryThrowByLeftClick(player, world)
        );

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                tryThrowByLeftClick(player, world)
        );
    }

    public MagnetItem(Properties settings) {
        super(settings);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);

        tooltip.accept(
                Component.translatable("item.chroma.magnet_module_desc")
                        .withStyle(ChatFormatting.GRAY)
        );
    }

    /**
     * Refused while the magnet is on cooldown. Otherwise it starts continuous use so onUseTick
     * runs every tick. The sound is played from the server with a null player so every nearby
     * client hears it.
     */
    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;

        player.startUsingItem(hand);

        if (!world.isClientSide()) {
            world.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.PLAYERS,
                    0.65f,
                    1.35f
            );
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    /**
     * Runs when the use button is let go, and is also called directly from onUseTick when the
     * magnet breaks. With no held block it only sets the cooldown. Sneaking sets the block down at
     * the nearest grid cell; otherwise the block is dropped as a falling block carrying its
     * smoothed velocity. Every path returns false.
     */
    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (world.isClientSide()) return false;
        if (!(world instanceof ServerLevel sw)) return false;
        if (!(user instanceof Player player)) return false;

        Held held = HELD.remove(player.getUUID());
        if (held == null) {
            setCooldownOnMagnet(player);
            return false;
        }

        // The display can be gone, for example killed or unloaded, in which case the block goes
        // back to its origin.
        Entity disp = sw.getEntity(held.displayId);
        if (disp == null || !disp.isAlive()) {
            safeRestoreOrigin(sw, held);
            setCooldownOnMagnet(player);
            return false;
        }

        Vec3 pos = disp.position();
        // The display is discarded before the block is placed, so the two never exist at once.
        disp.discard();

        if (player.isShiftKeyDown()) {
            boolean placed = placeStateNear(sw, held.state, snapToGrid(pos));
            if (!placed) safeRestoreOrigin(sw, held);

            sw.playSound(null, player.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.6f, 1.3f);
            setCooldownOnMagnet(player);
            return false;
        } else {
            // Example: releaseVel (0.3, 0, 0.4) has length 0.5, which is under 0.85, so it is
            // kept. Player motion (0.2, 0, 0) times 0.15 adds 0.03, giving (0.33, 0, 0.4).
            Vec3 vel = clampVel(held.releaseVel, RELEASE_CAP)
                    .add(player.getDeltaMovement().scale(RELEASE_PLAYER_VEL_ADD));

            // A near-zero velocity gets a small downward push so the falling block starts with
            // some movement.
            if (vel.lengthSqr() < 1.0e-6) vel = vel.add(0.0, -0.03, 0.0);

            if (!spawnFallingFromStateAt(sw, held.state, pos, vel)) safeRestoreOrigin(sw, held);

            sw.playSound(null, player.blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.85f, 1.15f);
            setCooldownOnMagnet(player);
            return false;
        }
    }

    /**
     * Each tick on the server, this charges durability, then either picks up a block or moves the
     * carried one. Sneaking while carrying places the block at once and ends use.
     */
    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        if (world.isClientSide()) return;
        if (!(world instanceof ServerLevel sw)) return;
        if (!(user instanceof Player player)) return;

        if (player.getCooldowns().isOnCooldown(stack)) return;

        // Example: remainingUseTicks 71990 gives usedTicks 10, and 10 % 10 == 0, so 1 durability
        // is charged. Tick 0 is skipped by the usedTicks > 0 check.
        int usedTicks = MAX_USE_TICKS - remainingUseTicks;
        if (usedTicks > 0 && (usedTicks % COOLDOWN_TICKS) == 0) {
            InteractionHand activeHand = player.getUsedItemHand();
            EquipmentSlot slot = (activeHand == InteractionHand.MAIN_HAND) ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;

            // The item is read before hurtAndBreak, because the stack becomes empty when it
            // breaks.
            Item brokenItem = stack.getItem();

            stack.hurtAndBreak(1, player, slot);

            if (stack.isEmpty()) {
                player.onEquippedItemBroken(brokenItem, slot);
                // Drops any held block through the normal release path before forcing use to end.
                releaseUsing(stack, sw, player, remainingUseTicks);
                player.releaseUsingItem();
                return;
            }
        }

        UUID pid = player.getUUID();
        Held held = HELD.get(pid);

        // Pickup branch. Nothing changes unless every check passes.
        if (held == null) {
            BlockHitResult bhr = raycastBlock(sw, player, RANGE);
            if (bhr.getType() != HitResult.Type.BLOCK) return;

            BlockPos pos = bhr.getBlockPos();
            // The player must be allowed to build and to interact at the target position.
            if (!player.mayBuild() || !sw.mayInteract(player, pos)) return;
            BlockState state = sw.getBlockState(pos);
            if (state.isAir()) return;

            // safety
            if (state.getBlock() == Blocks.BEDROCK) return;
            if (state.getBlock() == Blocks.END_PORTAL) return;
            if (state.getBlock() == Blocks.NETHER_PORTAL) return;

            // disallow unbreakable
            float hardness = state.getDestroySpeed(sw, pos);
            // A negative destroy speed marks an unbreakable block.
            if (hardness < 0) return;

            if (!ALLOW_BLOCK_ENTITIES && state.hasBlockEntity()) return;

            // Hold distance is measured from the eye to the hit point. Example: a hit 1.2 away
            // becomes 2.0, and a hit 90 away becomes 64.
            double dist = clamp(player.getEyePosition().distanceTo(bhr.getLocation()), MIN_HOLD_DIST, MAX_HOLD_DIST);
            Vec3 desired = computeDesired(sw, player, dist);

            // Flag 3 notifies neighbours and sends the change to clients. If the display cannot be
            // created, the original state is written back.
            sw.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);

            Entity disp = spawnBlockDisplay(sw, state, desired);
            if (disp == null) {
                sw.setBlock(pos, state, 3);
                return;
            }

            // lastPos starts at the spawn point and releaseVel at zero, so the first carry tick
            // measures movement from here.
            HELD.put(pid, new Held(disp.getId(), state, dist, pos, desired, Vec3.ZERO));

            sw.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.55f, 1.7f);
            sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, desired.x, desired.y + 0.5, desired.z, 18, 0.35, 0.35, 0.35, 0.02);
            return;
        }

        Entity disp = sw.getEntity(held.displayId);
        if (disp == null || !disp.isAlive()) {
            HELD.remove(pid);
            safeRestoreOrigin(sw, held);
            return;
        }

        if (player.isShiftKeyDown()) {
            HELD.remove(pid);

            Vec3 p = disp.position();
            disp.discard();

            boolean placed = placeStateNear(sw, held.state, snapToGrid(p));
            if (!placed) safeRestoreOrigin(sw, held);

            sw.playSound(null, player.blockPosition(), SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.6f, 1.3f);
            setCooldownOnMagnet(player);
            player.releaseUsingItem();
            return;
        }

        // Follow step: this moves a fraction of the remaining distance toward the current target
        // each tick.
        Vec3 desired = computeDesired(sw, player, held.holdDist);

        Vec3 cur = disp.position();
        Vec3 delta = desired.subtract(cur);
        double distErr = delta.length();

        Vec3 next;
        if (distErr < 1.0e-6) {
            next = cur;
        } else {
            // Example: an error of 1 gives alpha 0.42 and a move of 0.42. An error of 10 gives
            // about 9.96. An error of 30 gives about 30, which is capped to 14. An error of 0.2
            // gives alpha 0.10, raised to 0.18, for a move of 0.036.
            double alpha = 1.0 - Math.exp(-FOLLOW_ALPHA_K * distErr);
            alpha = clamp(alpha, 0.18, 1.0);

            double move = distErr * alpha;
            move = Math.min(move, FOLLOW_STEP_CAP);
            // The move never exceeds the remaining error, so the display does not overshoot the
            // target.
            move = Math.min(move, distErr);

            Vec3 step = delta.scale(1.0 / distErr).scale(move);
            next = cur.add(step);
        }

        // Position is set directly and velocity is cleared. The display has no gravity, so only
        // this call moves it.
        disp.snapTo(next.x, next.y, next.z, disp.getYRot(), disp.getXRot());
        disp.setDeltaMovement(Vec3.ZERO);

        // Velocity is eased 40% toward this tick's actual movement and then capped. Example:
        // releaseVel 0 and a movement of (1, 0, 0) give (0.4, 0, 0).
        Vec3 instMove = next.subtract(held.lastPos);
        Vec3 relVel = held.releaseVel.lerp(instMove, RELEASE_SMOOTH);
        relVel = clampVel(relVel, RELEASE_CAP);

        HELD.put(pid, new Held(held.displayId, held.state, held.holdDist, held.originPos, next, relVel));

        if (player.tickCount % PARTICLE_INTERVAL == 0) {
            sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, next.x, next.y + 0.5, next.z, 1, 0.1, 0.1, 0.1, 0.01);
        }
    }

    /**
     * Acts only on the server, while the item is in use, with a magnet in either hand and an entry
     * in HELD. Otherwise it returns PASS. On a throw it ends use and sets the cooldown.
     */
    private static InteractionResult tryThrowByLeftClick(Player player, Level world) {
        if (world.isClientSide()) return InteractionResult.PASS;
        if (!(world instanceof ServerLevel sw)) return InteractionResult.PASS;
        if (!player.isUsingItem()) return InteractionResult.PASS;
        if (!isHoldingMagnet(player)) return InteractionResult.PASS;

        Held held = HELD.remove(player.getUUID());
        if (held == null) return InteractionResult.PASS;

        Entity disp = sw.getEntity(held.displayId);
        if (disp == null || !disp.isAlive()) {
            safeRestoreOrigin(sw, held);
            setCooldownOnMagnet(player);
            player.releaseUsingItem();
            return InteractionResult.SUCCESS;
        }

        Vec3 releasePos = disp.position();
        disp.discard();

        // Example: releaseVel (0.5, 0, 0) plus view (0, 0, 1) times 2.6 gives (0.5, 0, 2.6), with
        // length about 2.65. That is scaled to 2.2, then player motion times 0.15 and 0.1 of
        // upward lift are added.
        Vec3 dir = player.getViewVector(1.0f).normalize();
        Vec3 vel = clampVel(held.releaseVel, RELEASE_CAP)
                .add(dir.scale(THROW_BOOST));
        vel = clampVel(vel, THROW_CAP)
                .add(player.getDeltaMovement().scale(RELEASE_PLAYER_VEL_ADD))
                .add(0, 0.1, 0);

        if (!spawnFallingFromStateAt(sw, held.state, releasePos, vel)) safeRestoreOrigin(sw, held);

        sw.playSound(null, player.blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS, 0.9f, 1.15f);
        sw.sendParticles(ParticleTypes.CRIT, releasePos.x, releasePos.y + 0.5, releasePos.z, 10, 0.25, 0.25, 0.25, 0.02);

        setCooldownOnMagnet(player);
        player.releaseUsingItem();
        return InteractionResult.SUCCESS;
    }

    /**
     * The target is the point holdDist along the look direction from the eye. If a solid collider
     * lies in between, the target is the hit point pulled back 0.55 toward the player. Example: a
     * wall 3 away with holdDist 5 gives a target 2.45 away.
     */
    private static Vec3 computeDesired(ServerLevel sw, Player player, double holdDist) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f).normalize();

        Vec3 desired = eye.add(look.scale(holdDist));

        BlockHitResult clip = sw.clip(new ClipContext(
                eye,
                desired,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));

        if (clip.getType() == HitResult.Type.BLOCK) {
            desired = clip.getLocation().subtract(look.scale(CLIP_BACKOFF));
        }
        return desired;
    }

    /**
     * Fluids are ignored. When no block lies within range, the result type is not BLOCK, and the
     * caller stops there.
     */
    private static BlockHitResult raycastBlock(ServerLevel world, Player player, double range) {
        Vec3 start = player.getEyePosition(1.0f);
        Vec3 end = start.add(player.getViewVector(1.0f).normalize().scale(range));
        return world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    /**
     * Returns null if the entity cannot be created. The display floats without gravity, and its
     * interpolation settings are set before it is added to the world.
     */
    private static Entity spawnBlockDisplay(ServerLevel sw, BlockState state, Vec3 pos) {
        Display.BlockDisplay e = EntityType.BLOCK_DISPLAY.create(sw, EntitySpawnReason.TRIGGERED);
        if (e == null) return null;

        e.snapTo(pos.x, pos.y, pos.z, 0.0f, 0.0f);
        e.setNoGravity(true);
        e.setBlockState(state);
        e.setTransformationInterpolationDuration(2);
        e.setPosRotInterpolationDuration(0);

        sw.addFreshEntity(e);
        return e;
    }

    /**
     * Finds a free cell near pos, writes the state there and creates a falling block from it. The
     * entity is then moved to the exact floating-point position and given the velocity. If fall
     * returns null, the previous state of the cell is written back and false is returned.
     */
    private static boolean spawnFallingFromStateAt(ServerLevel sw, BlockState state, Vec3 pos, Vec3 vel) {
        BlockPos spawnPos = findSpawnPosNear(sw, BlockPos.containing(pos.x, pos.y, pos.z));
        if (spawnPos == null) return false;

        BlockState prev = sw.getBlockState(spawnPos);
        if (!prev.isAir() && !prev.canBeReplaced()) return false;

        sw.setBlock(spawnPos, state, 3);

        FallingBlockEntity fb = FallingBlockEntity.fall(sw, spawnPos, state);
        if (fb == null) {
            sw.setBlock(spawnPos, prev, 3);
            return false;
        }

        fb.snapTo(pos.x, pos.y, pos.z, fb.getYRot(), fb.getXRot());
        fb.setNoGravity(false);
        fb.setDeltaMovement(vel);

        return true;
    }

    /**
     * Returns false when no free cell is found within the search; otherwise returns the result of
     * setBlock.
     */
    private static boolean placeStateNear(ServerLevel world, BlockState state, BlockPos start) {
        BlockPos p = findFreePlacePos(world, start);
        if (p == null) return false;
        return world.setBlock(p, state, 3);
    }

    /**
     * The anchor wins if it is air or replaceable. Otherwise cubes of radius 1 and then 2 are
     * scanned, ordered by y, then x, then z, and the first free cell is returned. It returns null
     * if none is free.
     */
    private static BlockPos findFreePlacePos(ServerLevel world, BlockPos anchor) {
        BlockState s0 = world.getBlockState(anchor);
        if (s0.isAir() || s0.canBeReplaced()) return anchor;

        for (int r = 1; r <= 2; r++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos p = anchor.offset(dx, dy, dz);
                        BlockState s = world.getBlockState(p);
                        if (s.isAir() || s.canBeReplaced()) return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each axis is rounded to the nearest integer. Example: 3.4 becomes 3, 3.5 becomes 4, and -0.6
     * becomes floor(-0.1), which is -1.
     */
    private static BlockPos snapToGrid(Vec3 p) {
        int x = (int) Math.floor(p.x + 0.5);
        int y = (int) Math.floor(p.y + 0.5);
        int z = (int) Math.floor(p.z + 0.5);
        return new BlockPos(x, y, z);
    }

    /**
     * Checks the base and up to 6 cells above it. Then, for each horizontal neighbour in turn, a
     * free neighbour is returned directly, while a solid one has up to 4 cells above it checked.
     */
    private static BlockPos findSpawnPosNear(ServerLevel world, BlockPos base) {
        for (int dy = 0; dy <= 6; dy++) {
            BlockPos p = base.above(dy);
            BlockState s = world.getBlockState(p);
            if (s.isAir() || s.canBeReplaced()) return p;
        }

        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos p = base.relative(d);
            BlockState s = world.getBlockState(p);
            if (!s.isAir() && !s.canBeReplaced()) {
                for (int dy = 1; dy <= 4; dy++) {
                    BlockPos up = p.above(dy);
                    BlockState su = world.getBlockState(up);
                    if (su.isAir() || su.canBeReplaced()) return up;
                }
            } else {
                return p;
            }
        }
        return null;
    }

    /**
     * Writes the block back only if the origin is air or replaceable. If something solid now fills
     * the origin, nothing is placed. Any exception thrown is swallowed.
     */
    private static void safeRestoreOrigin(ServerLevel sw, Held held) {
        try {
            BlockState cur = sw.getBlockState(held.originPos);
            if (cur.isAir() || cur.canBeReplaced()) {
                sw.setBlock(held.originPos, held.state, 3);
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }

    /**
     * Either hand counts, not only the hand currently in use.
     */
    private static boolean isHoldingMagnet(Player player) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        return (main.getItem() instanceof MagnetItem) || (off.getItem() instanceof MagnetItem);
    }

    /**
     * The main hand takes priority when both hands hold a magnet.
     */
    private static void setCooldownOnMagnet(Player player) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();

        if (main.getItem() instanceof MagnetItem) {
            player.getCooldowns().addCooldown(main, COOLDOWN_TICKS);
        } else if (off.getItem() instanceof MagnetItem) {
            player.getCooldowns().addCooldown(off, COOLDOWN_TICKS);
        }
    }

    /**
     * Returns v unchanged when within max; otherwise returns v scaled to length max. Example: (3,
     * 4, 0) with max 0.85 has length 5 and becomes (0.51, 0.68, 0).
     */
    private static Vec3 clampVel(Vec3 v, double max) {
        double len2 = v.lengthSqr();
        if (len2 <= max * max) return v;
        if (len2 < 1.0e-9) return Vec3.ZERO;
        return v.normalize().scale(max);
    }

    /**
     * Limits v to the range from min to max.
     */
    private static double clamp(double v, double min, double max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
