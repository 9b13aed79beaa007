package com.garleria.item.tooltips;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class WoodlandCarverV2 extends Item {
    private static final int RADIUS = 8;
    private static final int CHARGE_TIME_TICKS = 60; // 3 seconds
    private static final float LOG_DROP_CHANCE = 0.30f;
    private static final int COOLDOWN_TICKS = 20;

    private static final Random RAND = new Random();
    // Remaining use ticks at which the 'ready' burst is shown
    private static final int READY_STAGE_REMAINING = (int) Math.ceil(CHARGE_TIME_TICKS * 0.30);

    public WoodlandCarverV2(Properties settings) {
        super(settings);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.woodland_carver_desc").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // If we're on cooldown, do not start charging.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }

        // Start charging on press (tools):
        player.startUsingItem(hand);

        // Small start-charge cue
        if (!world.isClientSide()) {
            world.playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.6f, 1.3f);
        }

        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return CHARGE_TIME_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity user, int remainingUseTicks) {
        // If released early (before full charge), do not trigger. Only trigger when fully charged.
        if (!world.isClientSide()) {
            // Treat one or fewer remaining ticks as fully charged.
            if (remainingUseTicks <= 1 && world instanceof ServerLevel sw) {
                // Do not start harvest if the player is already cooling down (double-check).
                boolean onCd = false;
                if (user instanceof Player p) onCd = p.getCooldowns().isOnCooldown(stack);
                if (!onCd) {
                    triggerHarvest(sw, user.blockPosition(), user, stack);
                    // set cooldown after performing
                    if (user instanceof Player p2) p2.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
                }
            } else {
                // early release - small fizzle sound
                world.playSound(null, user.blockPosition(), SoundEvents.BAMBOO_WOOD_BUTTON_CLICK_OFF, SoundSource.PLAYERS, 0.3f, 1.6f);
            }
        }
        return false;
    }

    @Override
    public void onUseTick(Level world, LivingEntity user, ItemStack stack, int remainingUseTicks) {
        // Server-side only: send particles visible to nearby clients.
        // Compute how many ticks have elapsed since the charge started. 'remainingUseTicks' counts down.
        int remaining = remainingUseTicks;
        int elapsed = CHARGE_TIME_TICKS - remaining; // ticks since charge began
        if (world.isClientSide()) return;

        if (world instanceof ServerLevel sw) {
            // Orbit angle from the entity's tick counter plus the elapsed charge ticks.
            double r = 0.8; // orbit radius around the player
            // tickCount and elapsed both rise by 1 each tick, so the angle advances 0.70 rad per
            // tick.
            double angle = (user.tickCount + elapsed) * 0.35;
            double ox = Math.cos(angle) * r;
            double oz = Math.sin(angle) * r;
            double y = user.getY() + 1.0 + Math.sin(angle * 0.5) * 0.2; // small vertical wave parameterized by same timer

            // Small orbiting particle trail
            sw.sendParticles(ParticleTypes.HAPPY_VILLAGER, user.getX() + ox, y, user.getZ() + oz, 2, 0.08, 0.08, 0.08, 0.0);

            // When close to finishing, send a 'ready' burst of particles plus a charge sound
            if (remaining == READY_STAGE_REMAINING) {
                sw.sendParticles(ParticleTypes.END_ROD, user.getX(), user.getY() + 1.0, user.getZ(), 24, 0.6, 0.6, 0.6, 0.02);
                world.playSound(null, user.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS, 0.7f, 1.2f);
            }

            // When fully charged, trigger the harvest and stop using the item so we don't repeatedly runtick.
            if (remaining <= 1) {
                // Ensure we don't start a second harvest if the player is on cooldown
                boolean onCd = false;
                if (user instanceof Player p) onCd = p.getCooldowns().isOnCooldown(stack);
                if (!onCd) {
                    triggerHarvest(sw, user.blockPosition(), user, stack);
                    if (user instanceof Player p2) p2.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
                }
                // End the use so the item pose snaps back.
                user.releaseUsingItem();
            }
        }
    }

    // Helpers to resolve the slot/hand the item currently is in. Falls back to MAINHAND semantics when unknown.
    private EquipmentSlot resolveHeldSlot(LivingEntity user, ItemStack stack) {
        if (user instanceof Player p) {
            if (p.getMainHandItem() == stack) return EquipmentSlot.MAINHAND;
            if (p.getOffhandItem() == stack) return EquipmentSlot.OFFHAND;
        }
        // Default to mainhand
        return EquipmentSlot.MAINHAND;
    }


    /**
     * Clears every log and leaf inside a sphere of radius 8 around the user's block (dx²+dy²+dz² ≤
     * 64). Blocks holding fluid are skipped, so waterlogged leaves stay.
     */
    private void triggerHarvest(ServerLevel world, BlockPos center, LivingEntity user, ItemStack stack) {
        // Flash at the center plus an evoker 'cast spell' sound
        world.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 1.0f, 1.0f, 1.0f), center.getX() + 0.5, center.getY() + 1, center.getZ() + 0.5, 1, 0, 0, 0, 0);
        world.playSound(null, center, SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.4f, 1.0f);

        int r = RADIUS;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx*dx + dy*dy + dz*dz > r*r) continue;
                    m.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);

                    BlockState state = world.getBlockState(m);
                    if (state.isAir() || !state.getFluidState().isEmpty()) continue;

                    boolean isLog = state.is(BlockTags.LOGS);
                    boolean isLeaves = state.is(BlockTags.LEAVES);

                    if (!isLog && !isLeaves) continue;

                    // Preserve the block type so we can drop log items properly.
                    Block block = state.getBlock();

                    // Per-block break sound and a few particles.
                    world.playSound(null, m, SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 0.6f, 1f + RAND.nextFloat() * 0.2f);
                    world.sendParticles(ParticleTypes.POOF, m.getX() + 0.5, m.getY() + 0.5, m.getZ() + 0.5, 6, 0.25, 0.25, 0.25, 0.02);

                    // Remove the block for all cases.
                    world.setBlock(m, Blocks.AIR.defaultBlockState(), 3);

                    // If it was a log, optionally drop a log item; damage the tool for each drop and stop if broken.
                    boolean didDrop = false;
                    if (isLog && RAND.nextFloat() < LOG_DROP_CHANCE) {
                        ItemStack drop = new ItemStack(block.asItem());
                        if (!drop.isEmpty() && drop.getItem() != Items.AIR) {
                            world.addFreshEntity(new ItemEntity(world, m.getX() + 0.5, m.getY() + 0.5, m.getZ() + 0.5, drop));
                            didDrop = true;
                        }
                    }

                    // Durability drops only on a successful log drop, 1 per drop. Harvesting stops
                    // mid-sphere the moment the tool breaks, and the closing sound is skipped.
                    if (didDrop) {
                        EquipmentSlot slotUsed = resolveHeldSlot(user, stack);
                        stack.hurtAndBreak(1, user, slotUsed);
                        if (stack.isEmpty()) return; // stop if the tool broke
                    }

                    if (stack.isEmpty()) return;
                }
            }
        }

        world.playSound(null, center, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 1.2f);
    }
}
