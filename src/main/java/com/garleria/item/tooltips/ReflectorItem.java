/*
 * A guard-and-counter item: using it starts an indefinite bow-style hold, and `tryCounter` turns a
 * hit taken during that hold into a counter-attack. `use` starts the hold. `isGuarding` checks
 * that the hold is on this item and not cooling down. `tryCounter` requires that check, finds a
 * living attacker within reach and in front of the player, and strikes back. Only after the strike
 * lands does it cost durability, start the cooldown and end the hold, so a failed counter keeps
 * the guard up.
 */
package com.garleria.item.tooltips;

import com.garleria.item.ModShinyItems;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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

public class ReflectorItem extends Item {

    /**
     * At 20 ticks per second this is 72,000 ticks, or one hour, so the hold effectively lasts
     * until released or ended by `tryCounter`.
     */
    public static final int MAX_USE_TICKS = 20 * 60 * 60;
    /**
     * 240 ticks, or 12 seconds, applied per stack after a successful counter.
     */
    public static final int COOLDOWN_TICKS = 20 * 12;
    public static final int DURABILITY_DAMAGE = 5;
    public static final float COUNTER_MULTIPLIER = 3.0f;

    private static final double MAX_COUNTER_DISTANCE = 8.5;
    /**
     * Minimum dot product between the look direction and the direction to the attacker; 0.58 is
     * the cosine of roughly 54.5 degrees, so the attacker must be inside a cone about that wide on
     * each side of the view line.
     */
    private static final double FACING_DOT = 0.58;

    public ReflectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Refusing here means a player cannot start a new hold while the item cools down after a
        // counter.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        player.startUsingItem(hand);

        // The sound plays only on the server, with no excluded player, so every nearby client,
        // including the user, hears it once.
        if (!world.isClientSide()) {
            world.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.ARMOR_EQUIP_NETHERITE.value(),
                    SoundSource.PLAYERS,
                    0.55f,
                    1.45f
            );
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, net.minecraft.world.entity.LivingEntity user) {
        return MAX_USE_TICKS;
    }

    @Override
    public net.minecraft.world.item.ItemUseAnimation getUseAnimation(ItemStack stack) {
        return net.minecraft.world.item.ItemUseAnimation.BOW;
    }

    /**
     * Checks the stack actually being used rather than the hand contents, so holding the item
     * without using it does not count as guarding.
     */
    public static boolean isGuarding(Player player) {
        ItemStack stack = player.getUseItem();

        return player.isUsingItem()
                && stack.is(ModShinyItems.REFLECTOR)
                && !player.getCooldowns().isOnCooldown(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(
                Component.translatable("item.chroma.reflector_desc")
                        .withStyle(ChatFormatting.GRAY)
        );
    }

    public static boolean tryCounter(ServerPlayer player, ServerLevel level, DamageSource source, float incomingDamage) {
        ItemStack stack = player.getUseItem();

        if (!isGuarding(player)) {
            return false;
        }

        // Returns null when neither the source's owner nor its direct entity is living, which ends
        // the counter here.
        LivingEntity attacker = resolveAttacker(source);
        if (attacker == null || !attacker.isAlive() || attacker == player) {
            return false;
        }

        if (!isFacing(player, attacker)) {
            return false;
        }

        // Triples the incoming damage with a floor of 1, e.g. 4 becomes 12, while 0.2 becomes 0.6
        // and is raised to 1.
        float counterDamage = Math.max(1.0f, incomingDamage * COUNTER_MULTIPLIER);
        boolean hit = attacker.hurtServer(
                level,
                level.damageSources().playerAttack(player),
                counterDamage
        );

        // If the attacker did not take the hit, nothing is spent: no durability, no cooldown, and
        // the guard stays up.
        if (!hit) {
            return false;
        }

        // `hurtAndBreak` needs the slot of the hand holding the stack so the breakage is tied to
        // the right hand.
        EquipmentSlot slot = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND
                : EquipmentSlot.OFFHAND;

        stack.hurtAndBreak(DURABILITY_DAMAGE, player, slot);
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        // Ends the hold; because the cooldown is already set, `use` refuses to restart it for the
        // next 12 seconds.
        player.stopUsingItem();

        level.playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.PLAYER_ATTACK_CRIT,
                SoundSource.PLAYERS,
                1.05f,
                0.72f
        );

        level.playSound(
                null,
                player.getX(),
                player.getY(0.58),
                player.getZ(),
                SoundEvents.SHIELD_BREAK.value(),
                SoundSource.PLAYERS,
                0.72f,
                1.85f
        );

        level.playSound(
                null,
                player.getX(),
                player.getY(0.58),
                player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS,
                0.65f,
                1.90f
        );

        level.playSound(
                null,
                attacker.getX(),
                attacker.getY(),
                attacker.getZ(),
                SoundEvents.TRIDENT_HIT,
                SoundSource.PLAYERS,
                0.85f,
                1.65f
        );

        level.sendParticles(
                ParticleTypes.CRIT,
                attacker.getX(),
                attacker.getY(0.55),
                attacker.getZ(),
                24,
                0.35,
                0.35,
                0.35,
                0.10
        );

        return true;
    }

    /**
     * Prefers the entity credited with the damage (for a projectile, its shooter) over the entity
     * that directly delivered it.
     */
    private static LivingEntity resolveAttacker(DamageSource source) {
        Entity entity = source.getEntity();
        if (entity instanceof LivingEntity living) {
            return living;
        }

        Entity direct = source.getDirectEntity();
        if (direct instanceof LivingEntity directLiving) {
            return directLiving;
        }

        return null;
    }

    private static boolean isFacing(ServerPlayer player, LivingEntity attacker) {
        Vec3 toAttacker = attacker.getEyePosition().subtract(player.getEyePosition());

        // Compares squared lengths to avoid a square root: 8.5 squared is 72.25, so an attacker
        // whose eyes are farther than 8.5 blocks from the player's eyes is out of reach.
        if (toAttacker.lengthSqr() > MAX_COUNTER_DISTANCE * MAX_COUNTER_DISTANCE) {
            return false;
        }

        // Rejects a near-zero offset, which could not be normalized into a meaningful direction.
        if (toAttacker.lengthSqr() < 1.0E-5) {
            return false;
        }

        Vec3 lookAngle = player.getLookAngle().normalize();
        Vec3 attackerDirection = toAttacker.normalize();

        return lookAngle.dot(attackerDirection) >= FACING_DOT;
    }

}
