/*
 * An arrow that, on the server, kills outright any non-player living entity it hits and stops that
 * entity from dropping experience. The victim is tagged before it dies, and the kill is staged
 * with a burst of sounds and particles scaled to the victim's bounding box. Hits on players and
 * non-living entities go to the normal arrow handling. Both constructors set the position and
 * build the pickup stack from the given item. The constructor that takes a shooter also sets the
 * owner.
 */
package com.garleria.entities;

import com.garleria.Chroma;
import com.garleria.item.ModShinyItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class VoidArrow extends Arrow {
  public static final String VOID_KILL_TAG = "chroma_void_arrow_kill";

  public VoidArrow(EntityType<? extends Arrow> type, Level level) {
    super(type, level);
  }

  public VoidArrow(Level level, LivingEntity owner, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
    super(ModEntities.VOID_ARROW, level);
    this.setOwner(owner);
    // The arrow starts at the owner's eye height minus 0.1, directly above the owner's feet
    // position.
    this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
    this.configurePickupItem(pickupItemStack);
  }

  public VoidArrow(Level level, double x, double y, double z, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
    super(ModEntities.VOID_ARROW, level);
    this.setPos(x, y, z);
    this.configurePickupItem(pickupItemStack);
  }

  private void configurePickupItem(ItemStack sourceStack) {
    // Only one item is kept, whatever the source stack's count.
    ItemStack pickupStack = sourceStack.copyWithCount(1);
    // remove returns the removed component, or null when the copy had none. So intangible is
    // non-null only if the source stack was marked intangible.
    Unit intangible = pickupStack.remove(DataComponents.INTANGIBLE_PROJECTILE);
    this.setPickupItemStack(pickupStack);
    if (intangible != null) {
      // An intangible source limits pickup to creative mode. Otherwise the inherited pickup mode
      // stays.
      this.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
    }
  }

  @Override
  protected void onHitEntity(EntityHitResult result) {
    Entity entity = result.getEntity();
    // Only server-side hits on living non-players take the kill path. Everything else falls
    // through to super.onHitEntity.
    if (this.level() instanceof ServerLevel serverLevel && entity instanceof LivingEntity living && !(living instanceof Player)) {
      // The effect is centred at 55% of the victim's height. For a body 1.95 high, that is 1.0725
      // above its feet.
      spawnVoidKillEffect(serverLevel, living.position().add(0.0, living.getBbHeight() * 0.55, 0.0), living.getBbWidth(), living.getBbHeight());
      // The tag and the experience skip are set before kill, so both are in place when death is
      // processed.
      living.addTag(VOID_KILL_TAG);
      living.skipDropExperience();
      living.kill(serverLevel);
      // The arrow is discarded so it neither sticks in the victim nor stays behind as a pickup.
      this.discard();
      return;
    }
    super.onHitEntity(result);
  }

  @Override
  protected ItemStack getDefaultPickupItem() {
    return new ItemStack(ModShinyItems.VOID_ARROW);
  }

  private static void spawnVoidKillEffect(ServerLevel level, Vec3 center, float width, float height) {
    // There are floors for small bodies. A width of 0.6 gives 0.51, which is raised to 0.55, and a
    // height of 1.95 gives a ySpread of 0.6825.
    double radius = Math.max(0.55, width * 0.85);
    double ySpread = Math.max(0.45, height * 0.35);
    BlockPos soundPos = BlockPos.containing(center);
    // A null player argument sends each sound to every nearby listener, the shooter included.
    level.playSound(null, soundPos, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.PLAYERS, 1.25F, 0.72F);
    level.playSound(null, soundPos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.55F);
    level.playSound(null, soundPos, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.85F, 1.65F);
    level.playSound(null, soundPos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.2F, 2.0F);
    level.playSound(null, soundPos, SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.45F, 1.85F);
    level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0.45F, 0.95F, 1.0F), center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z, 1, 0.0, 0.0, 0.0, 0.0);
    level.sendParticles(Chroma.VOID, center.x, center.y, center.z, 90, radius, ySpread, radius, 0.12);
    level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y, center.z, 80, radius * 0.8, ySpread * 0.8, radius * 0.8, 0.18);
    level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 42, radius * 0.55, ySpread * 0.5, radius * 0.55, 0.08);
    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z, 32, radius * 0.7, ySpread * 0.55, radius * 0.7, 0.2);
    // This draws a flat ring of 40 points, 9 degrees apart, at 1.35 times the radius: 0.7425
    // blocks for the 0.55 minimum. An end rod particle goes on every even index, which makes 20.
    for (int i = 0; i < 40; i++) {
      double angle = Math.TAU * i / 40.0;
      double x = center.x + Math.cos(angle) * radius * 1.35;
      double z = center.z + Math.sin(angle) * radius * 1.35;
      level.sendParticles(Chroma.VOID, x, center.y, z, 1, 0.01, 0.01, 0.01, 0.0);
      if (i % 2 == 0) level.sendParticles(ParticleTypes.END_ROD, x, center.y + 0.04, z, 1, 0.01, 0.01, 0.01, 0.0);
    }
  }
}
