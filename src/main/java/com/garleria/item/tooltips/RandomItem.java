/*
 * Lucky pouch whose damage value doubles as a charge meter. While a player carries it, it gains
 * one charge every 20 game ticks, and using it when full hands out a random vanilla item and
 * empties it. inventoryTick charges only the first non-full pouch in the player's inventory, so
 * several pouches fill one after another. use checks the charge, asks createReward for a stack
 * drawn from two pools built once from the item registry, gives or drops it, then resets the
 * charge. getCharge, setCharge and getMaxCharge hold the damage-to-charge mapping shared by the
 * bar methods and both entry points.
 */
package com.garleria.item.tooltips;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class RandomItem extends Item {
    /**
     * Game ticks per charge step; a pouch with max damage 11 has 10 charges and so fills in about
     * 10 × 20 = 200 ticks while it is the active stack.
     */
    private static final int CHARGE_INTERVAL_TICKS = 20;
    // Short per-use cooldown after a successful roll.
    private static final int USE_COOLDOWN_TICKS = 6;

    /**
     * Reward candidates shared by every pouch; filled once by ensurePoolsBuilt and only read
     * afterwards.
     */
    private static final List<Item> BLOCK_POOL = new ArrayList<>();
    private static final List<Item> UTILITY_POOL = new ArrayList<>();
    /**
     * Set only after both pools are filled, so later rewards skip the registry scan.
     */
    private static boolean poolsBuilt = false;

    public RandomItem(Item.Properties settings) {
        super(settings);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.lucky_pouch_desc").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Pouches without durability (e.g. stackable ones) never work.
        if (stack.getMaxDamage() <= 1) {
            return InteractionResult.FAIL;
        }

        // No charge or reward changes happen on the client; the returned result only reflects
        // whether the pouch is full.
        if (world.isClientSide()) {
            // Animate only when ready.
            return isFullyCharged(stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }

        // Rewards, sounds and particles need a ServerLevel, so any other server-side level fails
        // here.
        if (!(world instanceof ServerLevel serverWorld)) {
            return InteractionResult.FAIL;
        }

        if (!isFullyCharged(stack)) {
            // Didn't charge fully -> no reward.
            serverWorld.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.25f, 0.55f);
            return InteractionResult.FAIL;
        }

        // An empty draw fails before resetCharge, so the pouch stays full and can simply be used
        // again.
        ItemStack reward = createReward(serverWorld, this);
        if (reward.isEmpty()) {
            return InteractionResult.FAIL;
        }

        // The copy goes to the inventory, and if add reports it could not be taken, that same copy
        // is dropped at the player.
        ItemStack toGive = reward.copy();
        if (!player.getInventory().add(toGive)) {
            player.drop(toGive, false);
        }

        serverWorld.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 1.05f);
        serverWorld.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.35, 0.35, 0.35, 0.02);

        // Empty it after each successful roll.
        resetCharge(stack);
        // The cooldown starts only after a successful roll, so failed uses never block the next
        // attempt.
        player.getCooldowns().addCooldown(stack, USE_COOLDOWN_TICKS);

        return InteractionResult.CONSUME;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel world, Entity entity, EquipmentSlot slot) {
        if (!(entity instanceof Player player)) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        // Only damageable Lucky Pouch stacks can charge.
        if (stack.getMaxDamage() <= 1) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        // Already charged -> does not drain and does not charge further.
        if (isFullyCharged(stack)) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        // Enforce that only ONE Lucky Pouch stack is "online" / charging at a time.
        // The active stack is the first Lucky Pouch (damageable) stack in the player's inventory
        // that is NOT already fully charged.
        if (!isActiveChargingStack(player, stack)) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        // Steps follow the world clock, not the moment charging began, so the first step can come
        // anywhere from 1 to 20 ticks after a pouch becomes active.
        if (world.getGameTime() % CHARGE_INTERVAL_TICKS == 0) {
            int oldCharge = getCharge(stack);
            setCharge(stack, oldCharge + 1);

            // Full stacks returned earlier, so oldCharge is below the maximum here and the ready
            // effect plays once, on the step that reaches it.
            if (!wasFullyCharged(oldCharge, stack) && isFullyCharged(stack)) {
                playReadyEffect(world, player);
            }
        }

        super.inventoryTick(stack, world, entity, slot);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Hide the Totem-like bar entirely once the pouch is fully charged.
        return stack.getMaxDamage() > 1 && !isFullyCharged(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int max = getMaxCharge(stack);
        int charge = getCharge(stack);
        // Maps charge onto the 13-wide bar; max 10 and charge 3 give round(3.9) = 4.
        return Math.round(13.0f * ((float) charge / (float) max));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // p runs from 0 when empty to 1 when full; red fades as green grows, so p = 0.5 gives r =
        // 127, g = 127, b = 90, packed as 0x7F7F5A.
        float p = (float) getCharge(stack) / (float) getMaxCharge(stack);
        int r = (int) (255 * (1.0f - p));
        int g = (int) (255 * p);
        int b = 90;
        return (r << 16) | (g << 8) | b;
    }

    private static void playReadyEffect(ServerLevel world, Player player) {
        world.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.25, 0.35, 0.25, 0.01);
        world.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 14, 0.25, 0.25, 0.25, 0.02);
        world.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.75f, 1.35f);
    }

    /**
     * Returns ItemStack.EMPTY when both pools are empty or the draw lands on the pouch item
     * itself; otherwise a stack of the drawn item sized by determineAmount.
     */
    private static ItemStack createReward(ServerLevel world, Item selfItem) {
        ensurePoolsBuilt();
        RandomSource random = world.getRandom();

        Item item;
        if (!BLOCK_POOL.isEmpty() && !UTILITY_POOL.isEmpty()) {
            // Bias towards building blocks/decorations, but allow utility rolls.
            item = random.nextFloat() < 0.7f ? pickRandom(BLOCK_POOL, random) : pickRandom(UTILITY_POOL, random);
        } else if (!BLOCK_POOL.isEmpty()) {
            item = pickRandom(BLOCK_POOL, random);
        } else if (!UTILITY_POOL.isEmpty()) {
            item = pickRandom(UTILITY_POOL, random);
        } else {
            return ItemStack.EMPTY;
        }

        if (item == null || item == selfItem) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(item, determineAmount(item, random));
    }

    /**
     * Damageable items give 1. Block items stacking to 16 or more give 1 to 4, other block items
     * 1. Non-block items stacking to 16 or more give 1 to 3, the rest 1. isBlockCandidate admits
     * only blocks stacking to 16 or more, so block rewards are always 1 to 4.
     */
    private static int determineAmount(Item item, RandomSource random) {
        ItemStack probe = item.getDefaultInstance();
        int maxStack = probe.getMaxStackSize();
        if (probe.isDamageableItem()) {
            return 1;
        }

        if (item instanceof BlockItem) {
            if (maxStack >= 64) return 1 + random.nextInt(4); // 1..4
            if (maxStack >= 16) return 1 + random.nextInt(4); // 1..4
            return 1;
        }

        if (maxStack >= 16) {
            return 1 + random.nextInt(Math.min(3, maxStack)); // 1..3
        }
        return 1;
    }

    private static Item pickRandom(List<Item> pool, RandomSource random) {
        // Null for an empty pool; createReward checks emptiness first but also treats a null pick
        // as no reward.
        if (pool.isEmpty()) return null;
        return pool.get(random.nextInt(pool.size()));
    }

    /**
     * The lock plus the second poolsBuilt check keeps two threads from scanning the registry and
     * filling the lists at the same time.
     */
    private static void ensurePoolsBuilt() {
        if (poolsBuilt) return;

        synchronized (RandomItem.class) {
            if (poolsBuilt) return;
            BLOCK_POOL.clear();
            UTILITY_POOL.clear();

            // Each item passing isBaseCandidate lands in at most one pool, block pool first; a
            // block item rejected by isBlockCandidate is also rejected by isUtilityCandidate and
            // lands in neither.
            for (Item item : BuiltInRegistries.ITEM) {
                if (!isBaseCandidate(item)) continue;
                ItemStack stack = item.getDefaultInstance();
                if (isBlockCandidate(item, stack)) {
                    BLOCK_POOL.add(item);
                } else if (isUtilityCandidate(item, stack)) {
                    UTILITY_POOL.add(item);
                }
            }

            poolsBuilt = true;
        }
    }

    /**
     * Filter run before the pool-specific checks; an item failing it can never be a reward.
     */
    private static boolean isBaseCandidate(Item item) {
        if (item == null) return false;
        ItemStack probe = item.getDefaultInstance();
        if (probe.isEmpty()) return false;

        // Limit to vanilla items.
        Identifier key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null || !"minecraft".equals(key.getNamespace())) return false;

        // Exclude spawn eggs, buckets and potions.
        if (item instanceof SpawnEggItem) return false;
        if (item instanceof BucketItem) return false;
        if (item instanceof PotionItem) return false;

        // Exclude rare and epic items.
        return probe.getRarity() != Rarity.RARE && probe.getRarity() != Rarity.EPIC;
    }

    private static boolean isBlockCandidate(Item item, ItemStack stack) {
        if (!(item instanceof BlockItem bi)) return false;
        if (stack.isDamageableItem()) return false;

        // Only blocks that stack to at least 16.
        if (stack.getMaxStackSize() < 16) return false;

        // Skip blocks that carry a block entity.
        if (bi.getBlock().defaultBlockState().hasBlockEntity()) return false;

        return true;
    }

    /**
     * For example, a non-block item with max stack 64 is rejected and one with 16 accepted; a
     * damageable one with max damage 250 is accepted and one with 1561 rejected.
     */
    private static boolean isUtilityCandidate(Item item, ItemStack stack) {
        // Non-block items: low-durability tools or items stacking to at most 16.
        if (item instanceof BlockItem) return false;
        if (stack.isDamageableItem()) {
            // Only very small tools.
            return stack.getMaxDamage() <= 256;
        }
        return stack.getMaxStackSize() <= 16;
    }

    private static boolean isFullyCharged(ItemStack stack) {
        return getCharge(stack) >= getMaxCharge(stack);
    }

    /**
     * Compares a charge read before setCharge with the current maximum, to spot the step that
     * crosses into full.
     */
    private static boolean wasFullyCharged(int charge, ItemStack stack) {
        return charge >= getMaxCharge(stack);
    }

    /**
     * With max damage 11 this sets damage 10, which getCharge reads as 10 - 10 = 0.
     */
    private static void resetCharge(ItemStack stack) {
        // "Empty" the pouch (damage == max charge, so charge is zero)
        stack.setDamageValue(getMaxCharge(stack));
    }

    // Charge represented as: damage == max - charge (so damage bar becomes a charge bar)
    private static int getCharge(ItemStack stack) {
        int max = getMaxCharge(stack);
        // Damage above max counts as max, so charge stays at 0 or more; with max 10, damage 0
        // gives 10 and damage 11 gives 0.
        int damage = Math.min(stack.getDamageValue(), max);
        return Math.max(0, max - damage);
    }

    private static void setCharge(ItemStack stack, int charge) {
        int max = getMaxCharge(stack);
        // Requested charge is clamped to 0..max, so adding 1 on a full stack leaves damage at 0.
        int clamped = Math.max(0, Math.min(charge, max));
        stack.setDamageValue(max - clamped);
    }

    /**
     * Compares by identity, so two identical pouches in different slots are told apart; only the
     * first non-full damageable pouch in slot order gets true, and false comes back when none is
     * found.
     */
    private static boolean isActiveChargingStack(Player player, ItemStack currentStack) {
        Inventory inv = player.getInventory();
        // First damageable pouch stack that is not fully charged.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!(s.getItem() instanceof RandomItem)) continue;
            if (s.getMaxDamage() <= 1) continue;
            if (!isFullyCharged(s)) {
                return s == currentStack;
            }
        }
        return false;
    }

    private static int getMaxCharge(ItemStack stack) {
        // One below max damage and at least 1; max damage 11 gives 10, while a non-damageable
        // stack gets 1 with damage 0 and reads as full.
        return Math.max(1, stack.getMaxDamage() - 1);
    }
}
