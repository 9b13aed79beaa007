/*
 * Throws a bottle entity along a precomputed arc when the item is used on the server, then charges
 * durability and starts a cooldown. calculateTrajectory turns the player's position and look into
 * a start point, a ground target and a "blocked" flag. The target distance grows as the player
 * looks higher, and the ground is found by a vertical ray. The arc is sampled with pointOnArc, and
 * each sampled segment is ray-cast so that a wall or ceiling cuts the flight short. The resulting
 * Trajectory record is handed to ThrowerBottleEntity.configure.
 */
package com.garleria.item.tooltips;

import com.garleria.ModSounds;
import com.garleria.entities.ModEntities;
import com.garleria.entities.ThrowerBottleEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowerItem extends Item {
    public static int MAX_USE_TICKS = 72000;
    /**
     * Horizontal distances from the player's feet, chosen by look pitch in calculateTrajectory.
     */
    public static double MIN_TARGET_DISTANCE = 5.5;
    public static double MAX_TARGET_DISTANCE = 22.0;

    /**
     * The ground search runs from this far above the rough target down to TARGET_Y_SCAN_DOWN below
     * it.
     */
    public static double TARGET_Y_SCAN_UP = 6.0;
    public static double TARGET_Y_SCAN_DOWN = 512.0;

    public static double START_FORWARD_OFFSET = 0.65;
    public static double START_Y_OFFSET = -0.18;
    public static double ARC_HEIGHT = 3.05;
    public static int FLIGHT_TICKS = 22;
    public static int PREVIEW_STEPS = 22;
    public static int PREVIEW_CIRCLE_POINTS = 28;
    public static double AREA_RADIUS = 2.4;
    public static int COOLDOWN_TICKS = 50;
    public static int DURABILITY_DAMAGE = 1;

    public ThrowerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level world, Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        // A stack on cooldown fails before anything is thrown, on both client and server.
        if (user.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // Only the server spawns the bottle; the client just reports CONSUME.
        if (!world.isClientSide() && world instanceof ServerLevel serverWorld) {
            throwBottle(serverWorld, user, stack, hand);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        return false;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    public static Trajectory calculateTrajectory(Level world, Player player) {
        return calculateTrajectory(world, player, player.position(), player.getEyePosition(1.0f), player.getViewVector(1.0f));
    }

    public static Trajectory calculateTrajectory(Level world, Player player, float tickDelta) {
        // Same calculation with position, eye and look interpolated by tickDelta instead of the
        // current tick's values.
        return calculateTrajectory(world, player, player.getPosition(tickDelta), player.getEyePosition(tickDelta), player.getViewVector(tickDelta));
    }

    private static Trajectory calculateTrajectory(Level world, Player player, Vec3 playerPos, Vec3 eyePos, Vec3 look) {
        Vec3 horizontalLook = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves no usable horizontal direction, so +Z is used
        // to avoid normalizing a near-zero vector.
        if (horizontalLook.lengthSqr() < 0.00001) {
            horizontalLook = new Vec3(0.0, 0.0, 1.0);
        }
        horizontalLook = horizontalLook.normalize();
        // look.y from -0.55 to 0.55 maps to 0..1 and is clamped outside. For example, level aim
        // (y=0) gives 0.5 and a distance of 13.75, while looking fully down gives 5.5.
        double pitch01 = Mth.clamp((look.y + 0.55) / 1.1, 0.0, 1.0);
        double targetDistance = Mth.lerp(pitch01, MIN_TARGET_DISTANCE, MAX_TARGET_DISTANCE);
        Vec3 start = eyePos.add(horizontalLook.scale(START_FORWARD_OFFSET)).add(0.0, START_Y_OFFSET, 0.0);
        Vec3 roughTarget = playerPos.add(horizontalLook.scale(targetDistance));
        // First collider block surface on a vertical line through the rough target. Fluids are
        // ignored, so a bottle over water lands on the bed beneath.
        BlockHitResult groundHit = world.clip(new ClipContext(
                roughTarget.add(0.0, TARGET_Y_SCAN_UP, 0.0),
                roughTarget.add(0.0, -TARGET_Y_SCAN_DOWN, 0.0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        // With no block found in the scan range, the bottle aims at the rough target in mid-air.
        Vec3 target = groundHit.getType() == HitResult.Type.BLOCK ? groundHit.getLocation() : roughTarget;

        Vec3 previous = start;
        // Starting at i=1 makes the first segment run from the start to the 1/22 point. The first
        // blocked segment wins, and its hit point becomes the impact.
        for (int i = 1; i <= PREVIEW_STEPS; i++) {
            Vec3 next = pointOnArc(start, target, (double)i / (double)PREVIEW_STEPS);
            BlockHitResult hit = world.clip(new ClipContext(previous, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (hit.getType() == HitResult.Type.BLOCK) {
                return new Trajectory(start, hit.getLocation(), true);
            }
            previous = next;
        }
        return new Trajectory(start, target, false);
    }

    private static void throwBottle(ServerLevel world, Player player, ItemStack stack, InteractionHand hand) {
        Trajectory trajectory = calculateTrajectory(world, player);
        ThrowerBottleEntity bottle = new ThrowerBottleEntity(ModEntities.THROWER_BOTTLE, world);
        // Server-side positions are used here, so the flight matches the non-interpolated overload
        // of calculateTrajectory.
        bottle.configure(player, trajectory.start(), trajectory.impact(), trajectory.blocked());

        world.addFreshEntity(bottle);
        world.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.ITEM_POISONOUS_BOTTLE_THROW, SoundSource.PLAYERS, 0.85f, 1.05f);

        // The durability damage goes to the slot matching the hand the item was used from.
        EquipmentSlot slot = (hand == InteractionHand.MAIN_HAND) 
            ? EquipmentSlot.MAINHAND 
            : EquipmentSlot.OFFHAND;

        stack.hurtAndBreak(DURABILITY_DAMAGE, player, slot);

        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.thrower_desc").withStyle(ChatFormatting.GRAY));
    }

    /**
     * The height offset sin(progress·π)·ARC_HEIGHT is zero at progress 0 and 1, so the ends are
     * exactly start and impact. At 0.5 it adds the full 3.05 above the straight line.
     */
    public static Vec3 pointOnArc(Vec3 start, Vec3 impact, double progress) {
        Vec3 base = start.lerp(impact, progress);
        return base.add(0.0, Math.sin(progress * Math.PI) * ARC_HEIGHT, 0.0);
    }

    public record Trajectory(Vec3 start, Vec3 impact, boolean blocked) {
    }
}
