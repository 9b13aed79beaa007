/*
 * A wind charge that acts only once armed, meaning at least 2 ticks old and at least 2 blocks from
 * its owner. A charge with no owner passes the distance test. An armed hit on a living non-owner
 * sets that target's velocity directly and then pushes every living non-owner nearby. Any other
 * armed hit only pushes. Hits on the owner, or hits before arming, just puff and vanish. The heavy
 * flag scales push strength, radius, sound and particle density. Every entity pushed has its fall
 * distance reset to negative, so the launch itself causes no fall damage.
 */
package com.garleria.entities;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WIndChimeCharge extends WindCharge {

  private boolean heavyMode = false;

  /**
   * Returns this so the flag can be chained onto construction.
   */
  public WIndChimeCharge setHeavy(boolean heavy) {
    this.heavyMode = heavy;
    return this;
  }

  public boolean isHeavy() {
    return this.heavyMode;
  }

  public WIndChimeCharge(EntityType<? extends WindCharge> entityType, Level world) {
    super(entityType, world);
  }

  private static final int ARM_TICKS = 2;
  private static final double MIN_ARM_DIST = 2.0;

  /**
   * Squared so it can be compared with ownerDistanceSq without a square root.
   */
  private static final double MIN_ARM_DIST_SQ = MIN_ARM_DIST * MIN_ARM_DIST;

  private static final double DIRECT_PUSH_Y = 0.85;
  private static final double DIRECT_PUSH_XZ = 0.60;

  private static final double AOE_RADIUS_BASE = 1.75;
  private static final double AOE_PUSH_XZ_BASE = 0.28;
  private static final double AOE_PUSH_Y_BASE = 0.36;

  private boolean armedByTime() {
    return this.tickCount >= ARM_TICKS;
  }

  private double ownerDistanceSq() {
    final Entity owner = this.getOwner();
    // With no owner, the distance is the largest double, so only the time condition gates arming.
    if (owner == null) return Double.MAX_VALUE;
    final double dx = this.getX() - owner.getX();
    final double dy = this.getY() - owner.getY();
    final double dz = this.getZ() - owner.getZ();
    return dx * dx + dy * dy + dz * dz;
  }

  private boolean isArmed() {
    // Both gates must pass. A charge 3 ticks old but still 1.5 blocks from its owner stays
    // unarmed.
    return armedByTime() && ownerDistanceSq() >= MIN_ARM_DIST_SQ;
  }

  /**
   * Запрещаем попадания, пока заряд не «вылетел» относительно владельца.
   */
  @Override
  protected boolean canHitEntity(Entity entity) {
    // Своего владельца не бьём вообще
    if (entity == this.getOwner()) return false;
    // Пока не взведено — цели игнорируем
    if (!this.isArmed()) return false;
    // Дальше действуют стандартные правила
    return super.canHitEntity(entity);
  }

  @Override
  public void tick() {
    super.tick();

    // Server-only whoosh on ticks divisible by 6. The heavy sound is louder and lower in pitch.
    if (!this.level().isClientSide() && (this.tickCount % 6 == 0)) {
      final float vol = this.heavyMode ? 0.55f : 0.35f;
      final float pit = this.heavyMode ? 0.95f : 1.45f;
      this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
          SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, vol, pit);
    }

    // Called on both sides, but spawnTrail returns at once on the client.
    spawnTrail();
  }

  @Override
  protected void onHit(HitResult hitResult) {
    // On the client, the charge is only removed, with no effects or pushes.
    if (!(this.level() instanceof ServerLevel sw)) {
      this.discard();
      return;
    }

    // По владельцу — мягко исчезаем, без баффов
    if (hitResult instanceof EntityHitResult ehr && ehr.getEntity() == this.getOwner()) {
      // This case is checked before arming, so an owner hit is quiet even when the charge is
      // armed.
      spawnSoftImpact(sw);
      this.discard();
      return;
    }

    // Если не взведён — мягкая пыль + лёгкий звук + удаление (без AOE)
    if (!this.isArmed()) {
      spawnSoftImpact(sw);
      sw.playSound(null, this.getX(), this.getY(), this.getZ(),
          SoundEvents.WOOL_STEP, SoundSource.PLAYERS, 0.80f, 0.80f);
      this.discard();
      return;
    }

    // По живой сущности — прямой импульс + AOE
    if (hitResult instanceof EntityHitResult ehr) {
      final Entity target = ehr.getEntity();
      // A non-living entity hit skips this block and reaches the area-only path below.
      if (target instanceof LivingEntity living && living != this.getOwner()) {
        // The direct blow runs before pushAOE, and the target is usually inside the area box. Its
        // set velocity then gets the area push added on top.
        applyDirectBlow(living);
        spawnStrongImpact(sw);
        pushAOE(sw);
        sw.playSound(null, living.getX(), living.getY(), living.getZ(),
            SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, this.heavyMode ? 2.2f : 2.0f,
            this.heavyMode ? 0.90f : 1.00f);
        this.discard();
        return;
      }
    }

    // По «не живым» целям — только AOE
    spawnStrongImpact(sw);
    // Block hits and non-living entity hits get the same area push and explosion sound, centred on
    // the charge.
    pushAOE(sw);
    sw.playSound(null, this.getX(), this.getY(), this.getZ(),
        SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, this.heavyMode ? 2.2f : 2.0f,
        this.heavyMode ? 0.90f : 1.00f);
    this.discard();
  }

  private void applyDirectBlow(LivingEntity living) {
    // Only the horizontal direction from the charge to the target is used. The height difference
    // is ignored.
    Vec3 dir = new Vec3(living.getX() - this.getX(), 0.0D, living.getZ() - this.getZ());
    // A target within 0.001 blocks horizontally would give a zero vector that cannot be
    // normalised, so it is sent along +Z instead.
    if (dir.lengthSqr() < 1.0e-6) dir = new Vec3(0, 0, 1);
    dir = dir.normalize();

    // Heavy values: 0.60 × 1.15 = 0.69 horizontal and 0.85 × 1.10 = 0.935 upward.
    final double xz = this.heavyMode ? DIRECT_PUSH_XZ * 1.15 : DIRECT_PUSH_XZ; // сильнее для HEAVY
    final double y = this.heavyMode ? DIRECT_PUSH_Y * 1.10 : DIRECT_PUSH_Y; // сильнее для HEAVY

    Vec3 push = new Vec3(dir.x * xz, y, dir.z * xz);

    living.setOnGround(false);
    // This replaces the target's velocity rather than adding to it. needsSync marks it for sending
    // to clients.
    living.setDeltaMovement(push);
    living.needsSync = true;
    this.preventFallDamage(living);
  }

  private void pushAOE(ServerLevel sw) {
    // Heavy values: radius 1.75 × 1.35 = 2.3625, horizontal push 0.336 and upward push 0.414.
    final double radius = this.heavyMode ? AOE_RADIUS_BASE * 1.35 : AOE_RADIUS_BASE;
    final double pushXZ = this.heavyMode ? AOE_PUSH_XZ_BASE * 1.20 : AOE_PUSH_XZ_BASE;
    final double pushY = this.heavyMode ? AOE_PUSH_Y_BASE * 1.15 : AOE_PUSH_Y_BASE;

    // The box is square horizontally, so its corners reach radius × √2, about 2.47 for the normal
    // charge. Vertically it runs from 0.5 below to 1.5 above the charge.
    final AABB box = new AABB(
        this.getX() - radius, this.getY() - 0.5, this.getZ() - radius,
        this.getX() + radius, this.getY() + 1.5, this.getZ() + radius);

    final List<LivingEntity> list = sw.getEntitiesOfClass(
        LivingEntity.class, box, e -> e.isAlive() && e != this.getOwner());

    for (LivingEntity e : list) {
      final double dx = e.getX() - this.getX();
      final double dz = e.getZ() - this.getZ();
      // The square root is taken in float. Entities almost straight above or below the charge are
      // skipped entirely, with no upward push either.
      final double len = Mth.sqrt((float) (dx * dx + dz * dz));
      if (len < 1.0e-4) continue;

      final double nx = dx / len;
      final double nz = dz / len;

      Vec3 push = new Vec3(nx * pushXZ, pushY, nz * pushXZ);
      e.setOnGround(false);
      // Unlike the direct blow, push adds to the entity's existing velocity.
      e.push(push.x, push.y, push.z);
      e.needsSync = true;
      this.preventFallDamage(e);
    }
  }

  private void spawnTrail() {
    if (!(this.level() instanceof ServerLevel sw)) return;

    if (!this.heavyMode) {
      // ЛЁГКАЯ версия
      sw.sendParticles(
          ParticleTypes.SNOWFLAKE,
          true, true,
          this.getX(), this.getY(), this.getZ(),
          2, 0.04D, 0.04D, 0.04D, 0.0D);

      // The light charge adds a detection particle every third tick, and the heavy one adds two
      // omen particles every fourth tick.
      if (this.tickCount % 3 == 0) {
        sw.sendParticles(
            ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER,
            true, true,
            this.getX(), this.getY(), this.getZ(),
            1,
            0.0D, 0.0D, 0.0D, 0.0D);
      }
    } else {
      // ТЯЖЁЛАЯ версия (жирный вихрь)
      sw.sendParticles(
          ParticleTypes.SNOWFLAKE,
          true, true,
          this.getX(), this.getY(), this.getZ(),
          5, 0.08D, 0.08D, 0.08D, 0.0D);

      if (this.tickCount % 4 == 0) {
        sw.sendParticles(
            ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
            true, true,
            this.getX(), this.getY(), this.getZ(),
            2,
            0.05D, 0.05D, 0.05D, 0.0D);
      }
    }
  }

  private void spawnSoftImpact(ServerLevel sw) {
    for (int i = 0; i < 12; i++) {
      // Each puff gets a new random spread. The x and z spreads range from -0.3 to 0.3, and y from
      // -0.18 to 0.42, which favours upward.
      double dx = (this.random.nextDouble() - 0.5) * 0.6;
      double dy = (this.random.nextDouble() - 0.3) * 0.6;
      double dz = (this.random.nextDouble() - 0.5) * 0.6;
      sw.sendParticles(ParticleTypes.POOF, true, true,
          this.getX(), this.getY() + 0.2, this.getZ(),
          1, dx, dy, dz, 0.02);
    }
  }

  private void spawnStrongImpact(ServerLevel sw) {
    // Базовый «пыльный» удар
    if (!this.heavyMode) {
      for (int i = 0; i < 40; i++) {
        double dx = (this.random.nextDouble() - 0.5) * 1.2;
        // Vertical spread runs from -0.3 to 0.7, again favouring upward.
        double dy = (this.random.nextDouble() - 0.3);
        double dz = (this.random.nextDouble() - 0.5) * 1.2;
        sw.sendParticles(ParticleTypes.SNOWFLAKE, true, true,
            this.getX(), this.getY() + 0.5, this.getZ(),
            1, dx, dy, dz, 0.02);
      }
    } else {
      // === РАСШИРЕННЫЕ ЭФФЕКТЫ HEAVY ===
      for (int i = 0; i < 80; i++) {
        double dx = (this.random.nextDouble() - 0.5) * 1.6;
        double dy = (this.random.nextDouble() - 0.3) * 1.2;
        double dz = (this.random.nextDouble() - 0.5) * 1.6;
        sw.sendParticles(ParticleTypes.SNOWFLAKE, true, true,
            this.getX(), this.getY() + 0.6, this.getZ(),
            1, dx, dy, dz, 0.02);
      }
      // Ударная пыль
      sw.sendParticles(ParticleTypes.EXPLOSION, true, true,
          this.getX(), this.getY() + 0.1, this.getZ(),
          8, 0.2, 0.2, 0.2, 0.01);
    }
  }

  private void preventFallDamage(LivingEntity e) {
    // Fall distance has to grow by about 1000 before it turns positive again, so a launched entity
    // takes no fall damage from its next landings.
    e.fallDistance = -1000.0f;
  }

}
