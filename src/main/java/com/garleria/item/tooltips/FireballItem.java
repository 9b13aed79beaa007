/*
 * A hold-to-charge fire item: while held it acts as a spherical shield that turns incoming
 * projectiles around, and releasing after a short charge launches a fireball entity. use starts
 * the hold, and onUseTick runs reflectProjectiles each server tick plus a crackle sound.
 * releaseUsing either rejects a too-short tap or fires, wears the stack and sets a cooldown that
 * use and onUseTick both check. A static set of projectile UUIDs, shared by every holder, keeps
 * one projectile from being reflected twice. isShielding and domeCenter are public helpers for
 * testing an active shield and locating its centre.
 */
package com.garleria.item.tooltips;

import com.garleria.entities.FireballProjectileEntity;
import com.garleria.entities.ModEntities;
import com.garleria.item.ModShinyItems;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FireballItem extends Item {

    public static final int MAX_USE_TICKS = 72000;
    /**
     * Below 8 ticks of charge a release only sets an 8-tick cooldown; a real shot costs 3
     * durability and 34 ticks of cooldown.
     */
    public static final int MIN_RELEASE_TICKS = 8;
    public static final int COOLDOWN_TICKS = 34;
    public static final int DURABILITY_DAMAGE = 3;

    /**
     * Shield sphere radius in blocks around domeCenter; reflected projectiles leave at
     * REFLECT_SPEED or more and fireballs at PROJECTILE_SPEED, both in blocks per tick.
     */
    public static final double DOME_RADIUS = 3.35;
    public static final double REFLECT_SPEED = 2.35;
    public static final double PROJECTILE_SPEED = 1.85;

    /**
     * UUIDs of projectiles already reflected; an entry leaves once its entity can no longer be
     * found in the level.
     */
    private static final Set<UUID> REFLECTED_PROJECTILES = new HashSet<>();

    public FireballItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;

        player.startUsingItem(hand);
        if (!world.isClientSide()) {
            world.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.85F, 0.82F);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (!(user instanceof Player player) || !(world instanceof ServerLevel serverLevel)) return false;

        // Ticks held, from the fixed use duration: releasing with 71990 remaining means 10 ticks
        // held, enough to fire.
        int usedTicks = getUseDuration(stack, user) - remainingUseTicks;
        if (usedTicks < MIN_RELEASE_TICKS) {
            player.getCooldowns().addCooldown(stack, MIN_RELEASE_TICKS);
            return false;
        }

        Vec3 look = player.getViewVector(1.0F).normalize();
        // The fireball spawns 0.85 blocks ahead of the eyes, and its velocity is the unit look
        // vector times 1.85.
        Vec3 start = player.getEyePosition().add(look.scale(0.85));

        FireballProjectileEntity fireball = new FireballProjectileEntity(ModEntities.FIREBALL_PROJECTILE, serverLevel);
        fireball.configure(player, start, look.scale(PROJECTILE_SPEED));
        serverLevel.addFreshEntity(fireball);

        serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.15F, 0.68F);

        // Durability damage goes to whichever hand is using the item.
        EquipmentSlot slot = player.getUsedItemHand() == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(DURABILITY_DAMAGE, player, slot);
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        return false;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        if (!(world instanceof ServerLevel serverLevel) || !(user instanceof Player player)) return;
        // During the cooldown the shield does nothing either.
        if (player.getCooldowns().isOnCooldown(stack)) return;

        // Reflection runs on every tick of the hold, including the charge before a fireball could
        // be fired.
        reflectProjectiles(serverLevel, player);

        int usedTicks = getUseDuration(stack, user) - remainingUseTicks;
        // Ambient crackle on every 16th tick held.
        if (usedTicks % 16 == 0) {
            serverLevel.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.25F, 1.45F);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.fireball_desc").withStyle(ChatFormatting.GRAY));
    }

    public static boolean isShielding(Player player) {
        return player.isUsingItem() && player.getUseItem().is(ModShinyItems.FIREBALL);
    }

    private static void reflectProjectiles(ServerLevel level, Player player) {
        Vec3 center = domeCenter(player);
        // A cube around the centre for the entity query; the predicate trims it to the sphere,
        // keeping live projectiles within 3.35 blocks (squared 11.2225) not owned by this player.
        AABB area = new AABB(
                center.x - DOME_RADIUS, center.y - DOME_RADIUS, center.z - DOME_RADIUS,
                center.x + DOME_RADIUS, center.y + DOME_RADIUS, center.z + DOME_RADIUS
        );

        for (Projectile projectile : level.getEntitiesOfClass(Projectile.class, area,
                candidate -> candidate.isAlive() && candidate.getOwner() != player && candidate.distanceToSqr(center) <= DOME_RADIUS * DOME_RADIUS)) {
            UUID id = projectile.getUUID();
            // add returns false for a UUID already present, so each projectile is turned only once
            // while it exists.
            if (!REFLECTED_PROJECTILES.add(id)) continue;

            // Aim back at a living sender, otherwise continue outward away from the dome
            Entity sender = projectile.getOwner();
            // A living sender is aimed at its eyes plus three ticks of its current motion, leading
            // a moving shooter; otherwise the point is 2·pos − centre, which makes the direction
            // below point radially outward.
            Vec3 target = sender instanceof LivingEntity livingSender && livingSender.isAlive()
                    ? livingSender.getEyePosition().add(livingSender.getDeltaMovement().scale(3.0))
                    : projectile.position().subtract(center).add(projectile.position());

            Vec3 direction = target.subtract(center);
            // A projectile sitting on the centre would give a near-zero vector, so the player's
            // look direction is used instead.
            if (direction.lengthSqr() < 1.0E-5) direction = player.getLookAngle();
            direction = direction.normalize();

            // Never slower than 2.35 and otherwise 35% faster than before: 3.0 becomes 4.05, 1.0
            // becomes 2.35.
            double speed = Math.max(REFLECT_SPEED, projectile.getDeltaMovement().length() * 1.35);
            // Placed 3.8 blocks from the centre along the new direction, just outside the 3.35
            // sphere.
            Vec3 reflectedPosition = center.add(direction.scale(DOME_RADIUS + 0.45));

            // Making the player the owner also excludes the projectile from this player's later
            // scans.
            projectile.setOwner(player);
            projectile.setPos(reflectedPosition.x, reflectedPosition.y, reflectedPosition.z);
            projectile.setDeltaMovement(direction.scale(speed));
            // Flags the entity so its changed motion is sent to clients.
            projectile.hurtMarked = true;

            if (sender instanceof LivingEntity livingSender && livingSender.isAlive()) {
                level.sendParticles(ParticleTypes.FLAME, livingSender.getX(), livingSender.getY(0.55), livingSender.getZ(), 8, 0.20, 0.28, 0.20, 0.02);
            } else {
                level.sendParticles(ParticleTypes.FLAME, reflectedPosition.x, reflectedPosition.y, reflectedPosition.z, 8, 0.20, 0.20, 0.20, 0.02);
            }

            // Uses the projectile's new position, since setPos has already moved it.
            level.sendParticles(ParticleTypes.FLAME, projectile.getX(), projectile.getY(), projectile.getZ(), 18, 0.18, 0.18, 0.18, 0.05);
            level.playSound(null, projectile.getX(), projectile.getY(), projectile.getZ(),
                    SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.9F, 0.65F);
        }

        // Prunes UUIDs whose entity is gone from this level; this runs only while someone is
        // holding the item.
        REFLECTED_PROJECTILES.removeIf(uuid -> level.getEntity(uuid) == null);
    }

    public static Vec3 domeCenter(Player player) {
        // The centre sits at 52% of the bounding-box height, about 0.94 blocks above the feet for
        // a player 1.8 blocks tall.
        return player.position().add(0.0, player.getBbHeight() * 0.52, 0.0);
    }
}
