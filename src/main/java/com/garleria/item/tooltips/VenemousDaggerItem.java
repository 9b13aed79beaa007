/*
 * Charges a bow-style use and, on release after at least CHARGE_TICKS, fires three dagger
 * projectiles in a fan: one straight and two angled left and right. onUseTick signals the moment
 * the charge is ready with a sound and particles. releaseUsing re-checks cooldown and charge time
 * before spawning, then charges durability and adds a cooldown. All charge timing is derived from
 * getUseDuration minus the remaining ticks.
 */
package com.garleria.item.tooltips;

import com.garleria.entities.ModEntities;
import com.garleria.entities.VenemousDaggerEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class VenemousDaggerItem extends Item {
    public static final int MAX_USE_TICKS = 72000;
    public static final int CHARGE_TICKS = 20;
    public static final int COOLDOWN_TICKS = 30;
    public static final int DURABILITY_DAMAGE = 3;
    public static final double PROJECTILE_SPEED = 2.4;
    /**
     * Angle between the centre dagger and each side dagger.
     */
    public static final double SPREAD_RADIANS = Math.toRadians(7.0);

    public VenemousDaggerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // Starting the use lets the game call onUseTick and releaseUsing later, while use itself
        // fires nothing.
        player.startUsingItem(hand);
        if (!level.isClientSide()) {
            level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 0.5f, 1.6f);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Ticks since charging began; with MAX_USE_TICKS 72000 and 71980 remaining this is 20. The
        // equality test fires the ready cue only once per use.
        int usedTicks = getUseDuration(stack, user) - remainingUseTicks;
        if (usedTicks == CHARGE_TICKS) {
            serverLevel.playSound(null, user.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.8f);
            // Particles appear 0.6 blocks ahead of the eyes along the look direction.
            Vec3 pos = user.getEyePosition().add(user.getLookAngle().scale(0.6));
            serverLevel.sendParticles(new DustParticleOptions(0xA3D94D, 0.65f), pos.x, pos.y, pos.z, 6, 0.12, 0.12, 0.12, 0.0);
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity user, int remainingUseTicks) {
        // Client calls and non-player users return false without throwing.
        if (!(level instanceof ServerLevel serverLevel) || !(user instanceof Player player)) {
            return false;
        }

        if (player.getCooldowns().isOnCooldown(stack)) {
            return false;
        }

        int usedTicks = getUseDuration(stack, user) - remainingUseTicks;
        // Releasing before 20 ticks throws nothing and does not start a cooldown.
        if (usedTicks < CHARGE_TICKS) {
            return false;
        }

        Vec3 look = player.getViewVector(1.0f).normalize();
        // Horizontal unit vector perpendicular to the yaw, e.g. (-1, 0, 0) at yaw 0. It has no y
        // part, so it stays perpendicular to the look vector at any pitch.
        Vec3 right = new Vec3(-Math.cos(Math.toRadians(player.getYRot())), 0.0, -Math.sin(Math.toRadians(player.getYRot())));
        // Center dagger, then one to each side.
        for (int direction : new int[] {0, 1, -1}) {
            Vec3 dir = volleyDirection(look, right, direction);
            VenemousDaggerEntity dagger = new VenemousDaggerEntity(ModEntities.VENEMOUS_DAGGER, serverLevel);
            dagger.setOwner(player);
            dagger.setPos(player.getEyePosition());
            // Inaccuracy is zero, so the fan shape comes only from volleyDirection.
            dagger.shoot(dir.x, dir.y, dir.z, (float) PROJECTILE_SPEED, 0.0f);
            serverLevel.addFreshEntity(dagger);
        }

        serverLevel.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.9f, 1.6f);
        // The hand used for charging picks the slot that takes DURABILITY_DAMAGE.
        EquipmentSlot slot = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;
        stack.hurtAndBreak(DURABILITY_DAMAGE, player, slot);

        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        return true;
    }

    /**
     * side is 0 for the centre, and 1 or -1 to tilt toward the right vector or the opposite way.
     * The sum look·cos 7° + right·side·sin 7° (about 0.9925 and 0.1219) already has unit length
     * because the two vectors are perpendicular; normalize only absorbs rounding.
     */
    public static Vec3 volleyDirection(Vec3 look, Vec3 right, int side) {
        if (side == 0) {
            return look;
        }
        return look.scale(Math.cos(SPREAD_RADIANS))
                .add(right.scale(side * Math.sin(SPREAD_RADIANS)))
                .normalize();
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // The long duration keeps charging running until the player releases.
        return MAX_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.venemous_dagger_desc").withStyle(ChatFormatting.GRAY));
    }
}
