package com.garleria.item.tooltips;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Item that fires an arrow, which HomingController then steers toward a nearby target.
 */
public class HomingArrowItem extends Item {

    private static final int COOLDOWN_TICKS = 15;
    private static final float LAUNCH_SPEED = 1.9F;
    private static final float INACCURACY = 0.0F;

    public HomingArrowItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // Spawning, sound, durability and cooldown happen only on the server; the client just
        // reports success.
        if (!world.isClientSide()) {
            Arrow arrow = new Arrow((EntityType<? extends Arrow>) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("arrow")),
                    world);
            arrow.setOwner(user);
            Vec3 look = user.getViewVector(1.0F);
            // Spawns slightly ahead of and just below the eyes so the arrow does not start inside
            // the shooter.
            arrow.snapTo(
                    user.getX() + look.x * 0.6,
                    user.getEyeY() - 0.1 + look.y * 0.4,
                    user.getZ() + look.z * 0.6,
                    user.getYRot(),
                    user.getXRot()
            );
            // Zero inaccuracy with speed 1.9 gives a straight launch along the view.
            arrow.shootFromRotation(user, user.getXRot(), user.getYRot(), 0.0F, LAUNCH_SPEED, INACCURACY);
            world.addFreshEntity(arrow);

            world.playSound(null, user.blockPosition(), SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0F, 1.0F);

            // The view at launch is stored so the first target is chosen from what the player
            // aimed at.
            HomingController.track(arrow, look);

            // Consume durability unless in creative
            if (!user.getAbilities().instabuild) {
                stack.hurtAndBreak(1, user, hand);
            }
            // The cooldown is applied even in creative; only durability is skipped there.
            user.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    /**
     * Holds the steering state of each homing arrow and updates it once per server tick.
     */
    public static final class HomingController {
        private HomingController() {}

        // All tuning kept private inside the controller
        private static final class Data {
            LivingEntity target;
            Vec3 shooterLookOnFire; // for first-lock FOV scoring
            int retargetTimer;      // light rescan control
        }

        /**
         * Weak keys let arrows that are no longer referenced drop out without explicit removal.
         */
        private static final Map<Arrow, Data> TRACKED = new WeakHashMap<>();

        // Targeting / lock-on
        private static final double SEEK_RADIUS = 64.0;     // blocks
        // Speeds (blocks/tick)
        private static final double MAX_SPEED_AIR = 2.5;
        private static final double MIN_SPEED_AIR = 1.8;
        private static final double MAX_SPEED_WATER = 3.0;
        private static final double MIN_SPEED_WATER = 2.2;

        // Acceleration to ramp speed up (per tick)
        private static final double ACCEL_PER_TICK = 0.08;

        // Turn rate (radians per tick) ~ how tight the spiral is
        private static final double MAX_TURN_RAD = Math.toRadians(12.0); // per tick

        // Velocity blend: 0 = instant snap, 1 = turn-limited steering only
        private static final double BLEND = 0.5;

        // Re-target cadence (ticks)
        private static final int RETARGET_EVERY = 2; // rescan only if no target or it died

        // Lead factor for the fallback intercept time if intercept math fails
        private static final double DEFAULT_LEAD_FAC = 0.8;

        // Allow a wide, immediate launch “cone”
        private static final double FOV_DEG = 80.0, FOV_COS = Math.cos(Math.toRadians(40.0));

        /**
         * Picks a target at once so the arrow can steer on its first tick.
         */
        public static void track(Arrow arrow, Vec3 shooterLookOnFire) {
            Data data = new Data();
            data.shooterLookOnFire = safeNorm(shooterLookOnFire, new Vec3(0,0,1));
            data.retargetTimer = 0;
            if (arrow.level() instanceof ServerLevel serverLevel) {
                data.target = pickTarget(serverLevel, arrow, data.shooterLookOnFire);
            }
            TRACKED.put(arrow, data);
        }

        public static void registerTickHandler() {
            // Must be registered once at startup, or tracked arrows never steer.
            ServerTickEvents.END_SERVER_TICK.register(server -> {
                for (ServerLevel level : server.getAllLevels()) {
                    List<Arrow> remove = new ArrayList<>();

                    // TRACKED is only read during the loop; removals are gathered and applied
                    // afterwards to avoid a ConcurrentModificationException.
                    for (Map.Entry<Arrow, Data> entry : TRACKED.entrySet()) {
                        Arrow arrow = entry.getKey();
                        Data data = entry.getValue();

                        // Cull dead/not-in-world
                        if (arrow == null || !arrow.isAlive()) {
                            remove.add(arrow);
                            continue;
                        }
                        // Arrows in other levels are handled when that level is iterated
                        if (arrow.level() != level) {
                            continue;
                        }

                        // Revalidate target
                        if (data.target == null || !data.target.isAlive() ||
                                data.target.distanceToSqr(arrow) > (SEEK_RADIUS * SEEK_RADIUS)) {
                            data.target = null;
                        }

                        // Periodic light rescan only if needed (no target)
                        if (data.retargetTimer <= 0 && data.target == null) {
                            data.target = pickTarget(level, arrow, data.shooterLookOnFire);
                            data.retargetTimer = RETARGET_EVERY;
                        } else {
                            data.retargetTimer--;
                        }

                        if (data.target == null) {
                            // lose lock -> let it fly straight with gravity
                            arrow.setNoGravity(false);
                            continue;
                        }

                        // ---------- Core steering ----------
                        Vec3 posA = arrow.position();
                        Vec3 posT = data.target.getEyePosition(); // aim at eye/center-ish
                        Vec3 velT = data.target.getDeltaMovement();

                        // Current projectile speed & direction
                        Vec3 curVel = arrow.getDeltaMovement();
                        double curSpeed = Math.sqrt(curVel.lengthSqr());
                        // Checks the same condition twice; water only raises the speed limits.
                        boolean inWater = arrow.isInWater() || arrow.isInWater();
                        double maxSpeed = inWater ? MAX_SPEED_WATER : MAX_SPEED_AIR;
                        double minSpeed = inWater ? MIN_SPEED_WATER : MIN_SPEED_AIR;

                        // Intercept time using relative position/velocity and a fixed projectile speed estimate
                        Vec3 relPos = posT.subtract(posA);
                        Vec3 relVel = velT; // projectile speed solved from |rel + relVel*t| = s*t
                        // Never below the minimum speed, so a slow arrow still gets a usable
                        // intercept estimate.
                        double s = Math.max(curSpeed, minSpeed); // best guess at shot speed during solve
                        double t = computeInterceptTime(relPos, relVel, s);
                        // Negative means no positive solution; lead on the target's motion uses
                        // 0.8 of the flight time at top speed.
                        if (t < 0) {
                            // Fallback: simple chase with small lead
                            double dist = Math.sqrt(relPos.lengthSqr());
                            t = (dist / Math.max(maxSpeed, 1e-3)) * DEFAULT_LEAD_FAC;
                        }

                        Vec3 aimPos = posT.add(velT.scale(t));
                        Vec3 toAim = aimPos.subtract(posA);

                        // Skips steering if the aim point is within 1e-5 blocks, where normalizing
                        // would be unstable.
                        if (toAim.lengthSqr() < 1e-10) {
                            // basically on top of target
                            continue;
                        }

                        // Clamp turning (yaw/pitch translate to steering by rotating current velocity direction)
                        Vec3 desiredDir = toAim.normalize();
                        Vec3 curDir = (curSpeed < 1e-8) ? desiredDir : curVel.normalize();

                        // Rotate curDir toward desiredDir by limited angle
                        Vec3 turned = rotateTowards(curDir, desiredDir, MAX_TURN_RAD);

                        // Blend between current and ideal (controls “spiral tightness”)
                        Vec3 newDir = turned.scale(BLEND).add(desiredDir.scale(1.0 - BLEND));
                        newDir = safeNorm(newDir, desiredDir);

                        // Speed ramp-up → keep direction, set magnitude
                        double nextSpeed = clamp(curSpeed + ACCEL_PER_TICK, minSpeed, maxSpeed);
                        Vec3 newVel = newDir.scale(nextSpeed);

                        // Apply physics-consistent control
                        arrow.setNoGravity(true);
                        arrow.setDeltaMovement(newVel);

                        // Keep entity facing its motion (optional cosmetic sync)
                        float yaw = (float) (Mth.atan2(newVel.x, newVel.z) * (180.0 / Math.PI));
                        float pitch = (float) (-Mth.atan2(newVel.y, Math.sqrt(newVel.x * newVel.x + newVel.z * newVel.z)) * (180.0 / Math.PI));
                        arrow.setYRot(yaw);
                        arrow.setXRot(pitch);
                    }

                    remove.forEach(TRACKED::remove);
                }
            });
        }

        // Prefer mobs in front of the shooter.
        private static LivingEntity pickTarget(ServerLevel world, Arrow arrow, Vec3 shooterLookOnFire) {
            Entity owner = arrow.getOwner();

            // Excludes the shooter and its allies; with an owner, non-monsters must also be
            // attackable.
            Predicate<Entity> ok = e -> e instanceof LivingEntity le &&
                    le.isAlive() &&
                    !le.isSpectator() &&
                    le != owner &&
                    !(owner instanceof LivingEntity ol && ol.isAlliedTo(le)) &&
                    (le instanceof Monster || owner == null || le.isAttackable());

            // First-pass: restrict to a forward cone from shooter -> favors what’s in front at launch
            Vec3 shooterPos = (owner instanceof LivingEntity ol)
                    ? new Vec3(ol.getX(), ol.getEyeY(), ol.getZ())
                    : arrow.position();
            Vec3 arrowDirInit = safeNorm(arrow.getDeltaMovement(), shooterLookOnFire);

            // Searches a box, so corners reach past 64 blocks; the tick check then drops those
            // targets.
            AABB box = arrow.getBoundingBox().inflate(SEEK_RADIUS);
            List<Entity> list = world.getEntities(owner, box, ok);
            if (list.isEmpty()) return null;

            LivingEntity best = null;
            double bestScore = Double.POSITIVE_INFINITY;

            for (Entity e : list) {
                LivingEntity le = (LivingEntity) e;

                // Cone test relative to the shooter's look direction at launch.
                Vec3 fromShooter = le.getEyePosition().subtract(shooterPos).normalize();
                double dotShooter = shooterLookOnFire.dot(fromShooter);
                // FOV_COS is cos 40°, about 0.766; FOV_DEG is not used.
                if (dotShooter < FOV_COS) continue;

                // Score: closer is better, and targets behind the arrow's flight direction get a penalty
                double score = Math.sqrt(le.distanceToSqr(arrow));
                Vec3 fromArrow = le.getEyePosition().subtract(arrow.position()).normalize();
                double dotArrow = arrowDirInit.dot(fromArrow);
                // The +1000 penalty puts anything behind the flight direction after every target
                // in front.
                if (dotArrow < 0) score += 1000.0; // heavy penalty if behind us

                if (best == null || score < bestScore) {
                    best = le;
                    bestScore = score;
                } else if (Math.abs(score - bestScore) < 0.01) {
                    // tie-breaker to prefer hostile mobs typical target types
                    if (le instanceof Monster) {
                        best = le;
                        bestScore = score;
                    }
                }
            }

            return best;
        }

        // -------- math helpers --------

        // Solve for smallest positive t s.t. |relPos + relVel * t| = s * t
        private static double computeInterceptTime(Vec3 relPos, Vec3 relVel, double s) {
            double a = relVel.lengthSqr() - s * s;
            double b = 2.0 * relPos.dot(relVel);
            double c = relPos.lengthSqr();

            double disc = b * b - 4.0 * a * c;
            if (disc < 0) return -1.0;

            // Handle near-zero a
            if (Math.abs(a) < 1e-9) {
                // With a near zero the equation is linear: t = -c/b; b of 0 is replaced to avoid
                // dividing by zero.
                double t = -c / (b == 0 ? -1e-9 : b);
                return (t > 0) ? t : -1.0;
            }

            double sqrt = Math.sqrt(disc);
            double t1 = (-b - sqrt) / (2.0 * a);
            double t2 = (-b + sqrt) / (2.0 * a);
            double t = Math.min(t1, t2);
            // The smaller root is non-positive when the target is behind in time, so the larger
            // root is tried.
            if (t <= 0) t = Math.max(t1, t2);
            return (t > 0) ? t : -1.0;
        }

        // Rotate vector 'from' toward 'to' by at most 'maxAngleRad'
        private static Vec3 rotateTowards(Vec3 from, Vec3 to, double maxAngleRad) {
            Vec3 a = safeNorm(from, to);
            Vec3 b = safeNorm(to, a);
            double dot = clamp(a.dot(b), -1.0, 1.0);
            double angle = Math.acos(dot);
            // Within the limit, the arrow snaps to the exact target direction.
            if (angle <= maxAngleRad) return b;

            // interpolate
            double t = maxAngleRad / angle;
            Vec3 out = a.scale(1.0 - t).add(b.scale(t));
            return safeNorm(out, b);
        }

        /**
         * Returns the normalized fallback for vectors of length below 1e-6, avoiding division by
         * zero.
         */
        private static Vec3 safeNorm(Vec3 v, Vec3 fallback) {
            double l2 = v.lengthSqr();
            if (l2 < 1e-12) return fallback.normalize();
            return v.scale(1.0 / Math.sqrt(l2));
        }

        private static double clamp(double x, double lo, double hi) {
            return x < lo ? lo : (x > hi ? hi : x);
        }
    }
}
