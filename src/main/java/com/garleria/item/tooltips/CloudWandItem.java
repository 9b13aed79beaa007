/*
 * Implements a held-use wand that lays a line of cloud step entities in front of the player while
 * the use button is held. use records a per-player CastState in a static map on the server, and
 * onUseTick places a step every few ticks until twelve are down. Releasing, switching away and
 * reaching the limit all end in finishCast, which removes the state, charges durability if any
 * step was placed and starts the cooldown. Sneaking builds a staircase that rises or falls with
 * the player's pitch instead of a nearly flat path.
 */
package com.garleria.item.tooltips;

import com.garleria.entities.CloudStepEntity;
import com.garleria.entities.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CloudWandItem extends Item {
    /**
     * The use length is far longer than any cast, so a cast ends through the step limit or a
     * release rather than the use timer running out.
     */
    public static final int MAX_USE_TICKS = 72_000;
    /**
     * The first step goes down on the first server use tick and then one every 4 ticks, so twelve
     * steps take 44 ticks after the first.
     */
    public static final int STEP_INTERVAL_TICKS = 4;
    public static final int MAX_STEPS_PER_CAST = 12;
    public static final int COOLDOWN_TICKS = 36;
    public static final int DURABILITY_DAMAGE = 2;
    /**
     * Horizontal gap between step centers; the first step sits 1.35 blocks ahead, so step 3 is at
     * 1.35 + 3 × 1.42 = 5.61.
     */
    public static final double STEP_SPACING = 1.42D;
    public static final double STAIR_RISE = 0.43D;
    public static final double STRAIGHT_RISE = 0.018D;
    public static final double STRAIGHT_SIDE_SWAY = 0.12D;

    /**
     * Server-side cast state keyed by player UUID and shared by every wand; a new use replaces any
     * existing entry for that player.
     */
    private static final Map<UUID, CastState> ACTIVE_CASTS = new HashMap<>();

    public CloudWandItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // A wand still on cooldown refuses to start, on both sides.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // The use starts on both sides, but only the server records the cast, because only the
        // server places steps.
        player.startUsingItem(hand);
        if (!world.isClientSide()) {
            ACTIVE_CASTS.put(player.getUUID(), new CastState(hand));
            world.playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS,
                    0.75F,
                    1.55F
            );
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        // Steps are placed only on the server and only for players, since the cast map is keyed by
        // player UUID.
        if (!(world instanceof ServerLevel serverLevel) || !(user instanceof Player player)) {
            return;
        }

        if (player.getCooldowns().isOnCooldown(stack)) {
            return;
        }

        CastState cast = ACTIVE_CASTS.get(player.getUUID());
        // No entry means the cast was never recorded or has already ended.
        if (cast == null || cast.finishing) {
            return;
        }

        // Elapsed use ticks, counted up from the remaining-tick value the game passes in.
        int usedTicks = this.getUseDuration(stack, user) - remainingUseTicks;
        if (cast.placedSteps >= MAX_STEPS_PER_CAST) {
            finishCast(player, stack, true);
            return;
        }

        // nextStepUseTick starts at 0, so the first step is placed on the first tick; each
        // placement sets it STEP_INTERVAL_TICKS past the current tick.
        if (usedTicks >= cast.nextStepUseTick) {
            // Sneak state is read for each step, so toggling sneak mid-cast switches between
            // staircase and straight steps.
            placeCloudStep(serverLevel, player, cast.placedSteps, player.isShiftKeyDown());
            cast.placedSteps++;
            cast.nextStepUseTick = usedTicks + STEP_INTERVAL_TICKS;

            // stopUsing is true here because the player is still holding the button, and the use
            // has to be ended for them.
            if (cast.placedSteps >= MAX_STEPS_PER_CAST) {
                finishCast(player, stack, true);
            }
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        if (world.isClientSide() || !(user instanceof Player player)) {
            return false;
        }

        // Releasing ends the cast without calling stopUsingItem, as the release already ends the
        // use.
        finishCast(player, stack, false);
        return false;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {
        if (!(entity instanceof Player player)) {
            return;
        }

        CastState cast = ACTIVE_CASTS.get(player.getUUID());
        // Only the stack in the slot of the hand that started the cast is checked, so other wands
        // in the inventory leave the cast alone.
        if (cast == null || cast.finishing || slot != cast.equipmentSlot()) {
            return;
        }

        // If the player stopped using or is now using a different stack object, the cast ends here
        // so the cooldown and durability cost still apply.
        if (!player.isUsingItem() || player.getUseItem() != stack) {
            finishCast(player, stack, false);
        }
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return MAX_USE_TICKS;
    }

    /**
     * Shows the bow draw pose while the wand is held.
     */
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> tooltip,
            TooltipFlag type
    ) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.cloud_wand_desc").withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.chroma.cloud_wand_mode").withStyle(ChatFormatting.AQUA));
    }

    /**
     * Places step number index (0-based) relative to the player's current position and facing. If
     * a live step is already near that spot, it refreshes that step instead of spawning another.
     */
    private static void placeCloudStep(ServerLevel level, Player player, int index, boolean staircase) {
        Vec3 forward = horizontalForward(player);
        // right is forward turned a quarter turn about the vertical axis and is used only for the
        // sideways sway.
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);
        double yaw = Math.toDegrees(Math.atan2(forward.x, forward.z));
        double distance = 1.35D + (index * STEP_SPACING);
        // Staircase steps climb or drop 0.43 per step depending on pitch; straight steps rise
        // 0.018, so step 11 sits 0.198 above the first.
        double risePerStep = staircase ? stairRise(player) : STRAIGHT_RISE;
        double topY = player.getY() - 0.05D + (index * risePerStep);
        // Straight paths zigzag: even indices shift 0.12 to one side and odd ones 0.12 to the
        // other, while staircases stay centered.
        double sideOffset = staircase ? 0.0D : ((index & 1) == 0 ? -STRAIGHT_SIDE_SWAY : STRAIGHT_SIDE_SWAY);
        Vec3 center = player.position()
                .add(forward.scale(distance))
                .add(right.scale(sideOffset));
        // The entity is placed 0.52 below topY.
        Vec3 spawn = new Vec3(center.x, topY - 0.52F, center.z);

        // Search box reaching 0.65 horizontally and 0.45 vertically from the spawn point; the
        // filter then keeps only living steps with squared distance under 0.85, about 0.92 blocks.
        AABB duplicateArea = new AABB(
                spawn.x - 0.65D,
                spawn.y - 0.45D,
                spawn.z - 0.65D,
                spawn.x + 0.65D,
                spawn.y + 0.45D,
                spawn.z + 0.65D
        );

        boolean refreshed = false;
        // Every matching step has its life refreshed and its rotation turned to the current yaw.
        // If any step matched, no new step is spawned and no sound plays.
        for (CloudStepEntity existing : level.getEntitiesOfClass(
                CloudStepEntity.class,
                duplicateArea,
                candidate -> candidate.isAlive() && candidate.distanceToSqr(spawn) < 0.85D
        )) {
            existing.refreshLife();
            existing.setYRot((float) yaw);
            refreshed = true;
        }

        if (refreshed) {
            return;
        }

        CloudStepEntity cloud = new CloudStepEntity(ModEntities.CLOUD_STEP, level);
        cloud.setPos(spawn.x, spawn.y, spawn.z);
        cloud.setYRot((float) yaw);
        level.addFreshEntity(cloud);
        // The first step plays an amethyst sound and later ones play wool, with pitch rising 0.025
        // per step to reach 1.625 at index 11.
        level.playSound(
                null,
                spawn.x,
                spawn.y,
                spawn.z,
                index == 0 ? SoundEvents.AMETHYST_CLUSTER_PLACE : SoundEvents.WOOL_PLACE,
                SoundSource.PLAYERS,
                0.42F,
                1.35F + index * 0.025F
        );
    }

    /**
     * Flattens the look vector onto the horizontal plane. When the player looks almost straight up
     * or down, that vector is near zero length, so the entity yaw supplies the direction before
     * normalizing.
     */
    private static Vec3 horizontalForward(Player player) {
        Vec3 look = player.getViewVector(1.0F);
        Vec3 forward = new Vec3(look.x, 0.0D, look.z);
        if (forward.lengthSqr() < 1.0E-5D) {
            float yaw = player.getYRot() * Mth.DEG_TO_RAD;
            forward = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        }
        return forward.normalize();
    }

    /**
     * Looking down past a y of -0.08 builds a descending staircase; anything else, including a
     * level gaze, builds upward.
     */
    private static double stairRise(Player player) {
        Vec3 look = player.getViewVector(1.0F);
        return look.y < -0.08D ? -STAIR_RISE : STAIR_RISE;
    }

    /**
     * Removing the entry first makes later calls for the same player return early, so durability
     * and cooldown are applied once per cast. Does nothing on the client.
     */
    private static void finishCast(Player player, ItemStack stack, boolean stopUsing) {
        if (player.level().isClientSide()) {
            return;
        }

        CastState cast = ACTIVE_CASTS.remove(player.getUUID());
        if (cast == null || cast.finishing) {
            return;
        }

        cast.finishing = true;
        EquipmentSlot slot = cast.equipmentSlot();
        // Durability drops by 2 only if at least one step was placed; the 36-tick cooldown applies
        // either way.
        if (cast.placedSteps > 0) {
            stack.hurtAndBreak(DURABILITY_DAMAGE, player, slot);
        }
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);

        if (stopUsing) {
            player.stopUsingItem();
        }
    }

    /**
     * Per-cast progress: the hand that started it, steps placed, the use tick due for the next
     * step and whether finishing has begun.
     */
    private static final class CastState {
        private final InteractionHand hand;
        private int placedSteps;
        private int nextStepUseTick;
        private boolean finishing;

        private CastState(InteractionHand hand) {
            this.hand = hand;
        }

        /**
         * Maps the starting hand to its equipment slot for durability damage and for the
         * inventoryTick slot check.
         */
        private EquipmentSlot equipmentSlot() {
            return this.hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
        }
    }
}
