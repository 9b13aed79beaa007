/*
 * Drives a thrown boomerang on the server along a scripted path instead of vanilla projectile
 * motion. The path is an outbound arc lasting OUTBOUND_TICKS ticks, then a return that sweeps to a
 * catch point in front of the owner and on to a point behind them. Each tick it computes the next
 * path point, nudges it toward a nearby living entity, and starts an early return from any block
 * in the way. It then eases its velocity toward that point and damages living entities in reach,
 * with a cooldown for each target. Inside the catch window an owner within AUTO_CATCH_RADIUS
 * catches it through BoomerangItem; if the return path runs out first, miss drops the thrown
 * stack, worn by MISS_HELD_ITEM_DAMAGE, as an item. configure must be called after construction to
 * set the owner, start, direction and stack.
 */
package com.garleria.entities;

import com.garleria.item.ModShinyItems;
import com.garleria.item.tooltips.BoomerangItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BoomerangEntity extends Snowball {
    /**
     * Distances are in blocks and durations in ticks; these are mutable statics shared by every
     * boomerang.
     */
    public static double OUTBOUND_DISTANCE = 13.0;
    public static int OUTBOUND_TICKS = 20;
    public static int RETURN_PATH_TICKS = 36;
    public static double ARC_HEIGHT = 0.35;
    public static double RETURN_ARC_HEIGHT = 0.25;
    public static double OUTBOUND_SIDE_SWING = 1.15;
    public static double RETURN_SIDE_SWING = 1.55;
    public static double CATCH_POINT_FORWARD_OFFSET = 0.35;
    public static double MOVEMENT_SMOOTHING = 0.42;
    /**
     * As fractions of the 36-tick return, the catch window runs from about tick 16 to tick 34
     * after the return starts (0.42 × 36 = 15.12, 0.96 × 36 = 34.56).
     */
    public static double CATCH_START_PROGRESS = 0.42;
    public static double CATCH_END_PROGRESS = 0.96;
    public static double AUTO_CATCH_RADIUS = 1.85;
    public static double HIT_RADIUS = 0.70;
    public static double TARGET_ASSIST_RANGE = 4.25;
    public static double TARGET_ASSIST_LOOKAHEAD = 2.35;
    public static double TARGET_ASSIST_MAX_OFFSET = 1.15;
    public static double TARGET_ASSIST_STRENGTH = 0.55;
    public static int SAME_TARGET_HIT_COOLDOWN_TICKS = 14;
    public static float DAMAGE = 5.0f;
    public static double KNOCKBACK = 0.25;
    public static double MISS_DROP_DISTANCE_BEHIND_PLAYER = 2.25;
    public static double MISS_DROP_Y_OFFSET = 0.7;
    public static int DROP_PICKUP_DELAY = 10;
    public static int MISS_HELD_ITEM_DAMAGE = 2;

    /**
     * Maps an entity id to the tickCount of its last hit; canDamageAgain reads it.
     */
    private final Map<Integer, Integer> lastHitTicks = new HashMap<>();
    private Vec3 startPos = Vec3.ZERO;
    private Vec3 throwDirection = new Vec3(0.0, 0.0, 1.0);
    private Vec3 sideDirection = new Vec3(1.0, 0.0, 0.0);
    /**
     * Set by beginReturn after a block hit; the return then runs from returnStartPos at
     * returnStartTick instead of from the outbound end point at OUTBOUND_TICKS.
     */
    private boolean returningEarly;
    private boolean dropAtReturnStartOnMiss;
    private int returnStartTick;
    private Vec3 returnStartPos = Vec3.ZERO;
    private ItemStack thrownStack = ItemStack.EMPTY;

    public BoomerangEntity(EntityType<? extends Snowball> type, Level world) {
        super(type, world);
        // Gravity and physics are off, so only the velocity set in tick moves the entity.
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public void configure(LivingEntity owner, Vec3 start, Vec3 direction, ItemStack sourceStack) {
        this.setOwner(owner);
        this.setPos(start.x, start.y, start.z);
        this.startPos = start;
        this.throwDirection = direction.normalize();
        // Rotates the throw direction a quarter turn in the horizontal plane, so (0, 0, 1) gives a
        // side direction of (-1, 0, 0).
        this.sideDirection = new Vec3(-this.throwDirection.z, 0.0, this.throwDirection.x).normalize();
        // Keeps a one-item copy that is independent of the caller's stack.
        this.thrownStack = sourceStack.copyWithCount(1);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public boolean canBeCaught() {
        if (!this.isReturning()) {
            return false;
        }
        double progress = this.getReturnProgress();
        return progress >= CATCH_START_PROGRESS && progress <= CATCH_END_PROGRESS;
    }

    public ItemStack getReturnStack() {
        // Falls back to a fresh boomerang when no stack was configured, and otherwise hands out a
        // copy, which miss then damages.
        return this.thrownStack.isEmpty() ? new ItemStack(ModShinyItems.BOOMERANG) : this.thrownStack.copy();
    }

    @Override
    public void tick() {
        super.tick();

        // Clients stop after the vanilla tick; path, damage and catching run only on the server.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity owner = this.getOwner();
        // Without a living server-player owner, the boomerang is removed and no item is dropped.
        if (!(owner instanceof ServerPlayer player) || !player.isAlive()) {
            this.discard();
            return;
        }

        // The first assisted target only serves to test for a block in the way. If that starts an
        // early return, the path is recomputed from the new return start; otherwise the second
        // computation gives the same point.
        Vec3 target = this.getPathPosition(player, this.tickCount + 1);
        target = this.applyTargetAssist(serverLevel, player, target);
        this.handleBlockBounce(serverLevel, player, target);
        target = this.getPathPosition(player, this.tickCount + 1);
        target = this.applyTargetAssist(serverLevel, player, target);
        // Velocity blends 42% of the offset to the target with 58% of the previous velocity. For
        // example, a previous velocity of (1, 0, 0) and an offset of (0, 0, 1) give (0.58, 0,
        // 0.42), so the motion lags slightly behind the exact path.
        Vec3 movement = target.subtract(this.position());
        Vec3 smoothed = this.getDeltaMovement()
            .scale(1.0 - MOVEMENT_SMOOTHING)
            .add(movement.scale(MOVEMENT_SMOOTHING));
        this.setDeltaMovement(smoothed);
        this.damageNearby(serverLevel, player);
        this.spawnTrail(serverLevel);

        if (this.canBeCaught() && this.distanceTo(player) <= AUTO_CATCH_RADIUS) {
            BoomerangItem.catchReturningBoomerang(serverLevel, player, this);
            return;
        }

        // Once RETURN_PATH_TICKS have passed in the return without a catch, the throw counts as a
        // miss.
        if (this.isReturning() && this.getReturnProgress() >= 1.0) {
            this.miss(serverLevel, player);
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Returning false keeps vanilla projectile collision from hitting entities, so contact
        // damage comes from damageNearby.
        return false;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!(this.level() instanceof ServerLevel serverLevel) || !(this.getOwner() instanceof ServerPlayer player)) {
            return;
        }
        this.damageEntity(serverLevel, player, hit.getEntity());
    }

    @Override
    protected void onHit(HitResult hit) {
        // Entity hits and block bounces are handled by the custom boomerang path.
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (!(this.level() instanceof ServerLevel serverLevel) || !(this.getOwner() instanceof ServerPlayer player)) {
            return;
        }
        this.beginReturn(serverLevel, player, hit.getLocation(), true);
    }

    @Override
    protected Item getDefaultItem() {
        return ModShinyItems.BOOMERANG;
    }

    /**
     * On the way out, progress is pathTick / 20. At tick 10 (progress 0.5) the point is 6.5 blocks
     * ahead, 1.15 to the side and 0.35 up; at tick 20 it is back on the line, 13 blocks out.
     */
    private Vec3 getPathPosition(ServerPlayer player, int pathTick) {
        if (!this.returningEarly && pathTick <= OUTBOUND_TICKS) {
            double progress = Math.min(1.0, (double) pathTick / Math.max(1, OUTBOUND_TICKS));
            return this.startPos
                .add(this.throwDirection.scale(OUTBOUND_DISTANCE * progress))
                .add(this.sideDirection.scale(Math.sin(progress * Math.PI) * OUTBOUND_SIDE_SWING))
                .add(0.0, Math.sin(progress * Math.PI) * ARC_HEIGHT, 0.0);
        }

        // The first 66% of the return goes from the far point to the catch point, at 62% of the
        // owner's height and 0.35 blocks forward, swinging to the opposite side and arcing up. For
        // example, progress 0.33 gives 0.5 on this leg: the midpoint, 1.55 blocks to the side and
        // 0.25 up. The last 34% runs straight to a point 2.25 blocks behind the owner. Both points
        // follow the owner's current position each tick.
        double progress = Math.min(1.0, this.getReturnProgress(pathTick));
        Vec3 farPoint = this.returningEarly
            ? this.returnStartPos
            : this.startPos.add(this.throwDirection.scale(OUTBOUND_DISTANCE));
        Vec3 catchPoint = player.position()
            .add(0.0, player.getBbHeight() * 0.62, 0.0)
            .add(this.throwDirection.scale(CATCH_POINT_FORWARD_OFFSET));
        Vec3 behindPoint = player.position()
            .subtract(this.throwDirection.scale(MISS_DROP_DISTANCE_BEHIND_PLAYER))
            .add(0.0, MISS_DROP_Y_OFFSET, 0.0);

        if (progress < 0.66) {
            double returnProgress = progress / 0.66;
            return lerp(farPoint, catchPoint, returnProgress)
                .add(this.sideDirection.scale(Math.sin(returnProgress * Math.PI) * -RETURN_SIDE_SWING))
                .add(0.0, Math.sin(returnProgress * Math.PI) * RETURN_ARC_HEIGHT, 0.0);
        }

        double passProgress = (progress - 0.66) / 0.34;
        return lerp(catchPoint, behindPoint, passProgress);
    }

    private void damageNearby(ServerLevel level, ServerPlayer player) {
        // Hits anything whose box meets the boomerang's box grown by 0.7 on each side.
        AABB box = this.getBoundingBox().inflate(HIT_RADIUS);
        for (LivingEntity living : level.getEntitiesOfClass(
            LivingEntity.class,
            box,
            entity -> entity.isAlive() && entity != player && this.canDamageAgain(entity)
        )) {
            this.damageEntity(level, player, living);
        }
    }

    private void damageEntity(ServerLevel level, ServerPlayer player, Entity entity) {
        // The checks repeat here because onHitEntity calls this directly, without damageNearby's
        // filter.
        if (!(entity instanceof LivingEntity living) || entity == player || !this.canDamageAgain(living)) {
            return;
        }

        DamageSource source = level.damageSources().playerAttack(player);
        living.hurtServer(level, source, DAMAGE);
        living.knockback(KNOCKBACK, this.getX() - living.getX(), this.getZ() - living.getZ(), source, 0.0f);
        // Records the hit tick so this target waits out the cooldown.
        this.lastHitTicks.put(living.getId(), this.tickCount);
    }

    private boolean canDamageAgain(Entity entity) {
        // The default lets a never-hit entity pass even at tick 0, since 0 - (-14) = 14. After a
        // hit at tick 30, the next hit is allowed from tick 44.
        int lastHitTick = this.lastHitTicks.getOrDefault(entity.getId(), -SAME_TARGET_HIT_COOLDOWN_TICKS);
        return this.tickCount - lastHitTick >= SAME_TARGET_HIT_COOLDOWN_TICKS;
    }

    private void miss(ServerLevel level, ServerPlayer player) {
        Vec3 dropPos = player.position()
            .subtract(this.throwDirection.scale(MISS_DROP_DISTANCE_BEHIND_PLAYER))
            .add(0.0, MISS_DROP_Y_OFFSET, 0.0);
        // After a block bounce the item drops where the return began, instead of behind the owner.
        if (this.dropAtReturnStartOnMiss) {
            dropPos = this.returnStartPos;
        }
        ItemStack dropStack = this.getReturnStack();
        // The new damage is capped at the maximum, so a stack at 99 of 100 becomes 100; it is only
        // written when the stack is damageable.
        int newDamage = Math.min(dropStack.getMaxDamage(), dropStack.getDamageValue() + MISS_HELD_ITEM_DAMAGE);
        if (dropStack.isDamageableItem()) {
            dropStack.setDamageValue(newDamage);
        }
        ItemEntity dropped = new ItemEntity(level, dropPos.x, dropPos.y, dropPos.z, dropStack);
        dropped.setPickUpDelay(DROP_PICKUP_DELAY);
        // Gives the drop a small toss back toward the owner and upward.
        dropped.setDeltaMovement(this.throwDirection.scale(-0.12).add(0.0, 0.18, 0.0));
        level.addFreshEntity(dropped);
        // Clears the owner's active-flight record before the entity is removed.
        BoomerangItem.clearActiveFlight(player.getUUID(), this.getId());
        level.playSound(null, dropPos.x, dropPos.y, dropPos.z, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.PLAYERS, 0.75f, 0.85f);
        this.discard();
    }

    private void spawnTrail(ServerLevel level) {
        // Sends one particle on every other tick.
        if (this.tickCount % 2 == 0) {
            level.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY(), this.getZ(), 1, 0.03, 0.03, 0.03, 0.01);
        }
    }

    private boolean isReturning() {
        return this.returningEarly || this.tickCount > OUTBOUND_TICKS;
    }

    private double getReturnProgress() {
        return this.getReturnProgress(this.tickCount);
    }

    /**
     * For a normal throw at tickCount 38, progress is (38 - 20) / 36 = 0.5; values are clamped to
     * 0..1.
     */
    private double getReturnProgress(int pathTick) {
        int startTick = this.returningEarly ? this.returnStartTick : OUTBOUND_TICKS;
        return Math.min(1.0, Math.max(0.0, (double) (pathTick - startTick) / Math.max(1, RETURN_PATH_TICKS)));
    }

    /**
     * Only the outbound flight checks for blocks; the return passes through them because noPhysics
     * is set.
     */
    private void handleBlockBounce(ServerLevel level, ServerPlayer player, Vec3 target) {
        if (this.isReturning()) {
            return;
        }
        BlockHitResult hit = level.clip(new ClipContext(
            this.position(),
            target,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        ));
        if (hit.getType() == HitResult.Type.BLOCK) {
            this.beginReturn(level, player, hit.getLocation(), true);
        }
    }

    private void beginReturn(ServerLevel level, ServerPlayer player, Vec3 from, boolean dropHereIfMissed) {
        // Only the first bounce counts, so a later hit cannot restart the return.
        if (this.returningEarly) {
            return;
        }
        this.returningEarly = true;
        this.dropAtReturnStartOnMiss = dropHereIfMissed;
        this.returnStartTick = this.tickCount;
        // Pulls the start point 0.25 blocks back along the throw direction and 0.12 up from the
        // hit point.
        this.returnStartPos = from.add(this.throwDirection.scale(-0.25)).add(0.0, 0.12, 0.0);
        this.setPos(this.returnStartPos.x, this.returnStartPos.y, this.returnStartPos.z);
        // Clearing velocity keeps outbound momentum out of the smoothing on the first return tick.
        this.setDeltaMovement(Vec3.ZERO);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WOOD_HIT, SoundSource.PLAYERS, 0.7f, 1.25f);
    }

    /**
     * Searches a cube 4.25 blocks in half-width centred 2.35 blocks ahead of the travel direction.
     * Candidates must lie 0 to 6.6 blocks forward along that line. The one with the lowest squared
     * sideways distance plus 0.08 × forward wins, and the planned point shifts toward its centre
     * by at most 1.15 × 0.55 ≈ 0.63 blocks.
     */
    private Vec3 applyTargetAssist(ServerLevel level, ServerPlayer player, Vec3 plannedTarget) {
        Vec3 currentPos = this.position();
        Vec3 travel = plannedTarget.subtract(currentPos);
        // With almost no travel there is no direction to search along.
        if (travel.lengthSqr() < 0.00001) {
            return plannedTarget;
        }

        Vec3 travelDir = travel.normalize();
        Vec3 searchCenter = currentPos.add(travelDir.scale(TARGET_ASSIST_LOOKAHEAD));
        AABB searchBox = new AABB(
            searchCenter.x - TARGET_ASSIST_RANGE,
            searchCenter.y - TARGET_ASSIST_RANGE,
            searchCenter.z - TARGET_ASSIST_RANGE,
            searchCenter.x + TARGET_ASSIST_RANGE,
            searchCenter.y + TARGET_ASSIST_RANGE,
            searchCenter.z + TARGET_ASSIST_RANGE
        );

        LivingEntity bestTarget = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(
            LivingEntity.class,
            searchBox,
            entity -> entity.isAlive() && entity != player && this.canDamageAgain(entity)
        )) {
            Vec3 toCandidate = candidate.position().add(0.0, candidate.getBbHeight() * 0.5, 0.0).subtract(currentPos);
            double forward = toCandidate.dot(travelDir);
            if (forward < 0.0 || forward > TARGET_ASSIST_LOOKAHEAD + TARGET_ASSIST_RANGE) {
                continue;
            }

            Vec3 closestOnLine = currentPos.add(travelDir.scale(forward));
            double lateralDistanceSqr = candidate.position().add(0.0, candidate.getBbHeight() * 0.5, 0.0).distanceToSqr(closestOnLine);
            // The forward term favours the nearer of two similar candidates: both 1 block off the
            // line, at 2 and at 5 blocks ahead, they score 1.16 and 1.40.
            double score = lateralDistanceSqr + forward * 0.08;
            if (score < bestScore) {
                bestScore = score;
                bestTarget = candidate;
            }
        }

        if (bestTarget == null) {
            return plannedTarget;
        }

        Vec3 targetCenter = bestTarget.position().add(0.0, bestTarget.getBbHeight() * 0.5, 0.0);
        Vec3 desiredOffset = targetCenter.subtract(plannedTarget);
        if (desiredOffset.lengthSqr() > TARGET_ASSIST_MAX_OFFSET * TARGET_ASSIST_MAX_OFFSET) {
            desiredOffset = desiredOffset.normalize().scale(TARGET_ASSIST_MAX_OFFSET);
        }
        return plannedTarget.add(desiredOffset.scale(TARGET_ASSIST_STRENGTH));
    }

    /**
     * Progress 0 gives from, 1 gives to, and 0.5 the midpoint.
     */
    private static Vec3 lerp(Vec3 from, Vec3 to, double progress) {
        return from.scale(1.0 - progress).add(to.scale(progress));
    }
}
