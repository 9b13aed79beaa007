/*
 * Totem-style item that recharges while a player carries it, storing its charge in the damage
 * value. inventoryTick adds one charge every 20 game ticks, only to the first non-full totem in
 * the inventory. The item has no use action of its own: isFullyCharged and drainCharge are public
 * so other code can test and empty it. The bar methods draw the charge as a red-to-green bar that
 * disappears once full.
 */
package com.garleria.item.tooltips;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class RechargeableTotemItem extends Item {
    /**
     * With max damage 21 a totem has 20 charges and fills in about 20 × 20 = 400 ticks while it is
     * the active stack.
     */
    private static final int CHARGE_INTERVAL_TICKS = 20;

    public RechargeableTotemItem(Item.Properties settings) {
        super(settings);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag type) {
        super.appendHoverText(stack, context, display, tooltip, type);
        tooltip.accept(Component.translatable("item.chroma.totototem_desc").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel world, Entity entity, EquipmentSlot slot) {
        if (!(entity instanceof Player player)) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        // Stacks with max damage 1 or less never charge; getMaxCharge gives them 1, and with
        // damage 0 they already read as full.
        if (stack.getMaxDamage() <= 1) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        if (isFullyCharged(stack)) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        // Only the first non-full damageable totem in slot order charges, so several totems fill
        // one after another.
        if (!isActiveChargingStack(player, stack)) {
            super.inventoryTick(stack, world, entity, slot);
            return;
        }

        if (world.getGameTime() % CHARGE_INTERVAL_TICKS == 0) {
            // Steps follow the world clock, so the first one can come 1 to 20 ticks after a totem
            // becomes active; setCharge clamps, so it never passes the maximum.
            setCharge(stack, getCharge(stack) + 1);
        }

        super.inventoryTick(stack, world, entity, slot);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Hide the Totem-like bar entirely once the totem is fully charged.
        return stack.getMaxDamage() > 1 && !isFullyCharged(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int max = getMaxCharge(stack);
        int charge = getCharge(stack);
        // Maps charge onto the 13-wide bar; max 20 and charge 7 give round(4.55) = 5.
        return Math.round(13.0f * ((float) charge / (float) max));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // p runs from 0 when empty to 1 when full; p = 0.5 gives r = 127, g = 127, b = 90, packed
        // as 0x7F7F5A.
        float p = (float) getCharge(stack) / (float) getMaxCharge(stack);
        int r = (int) (255 * (1.0f - p));
        int g = (int) (255 * p);
        int b = 90;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Compares by identity, so two identical totems in different slots are told apart; false when
     * no non-full damageable totem is found.
     */
    private static boolean isActiveChargingStack(Player player, ItemStack currentStack) {
        Inventory inv = player.getInventory();
        // First damageable totem stack that is not fully charged.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!(s.getItem() instanceof RechargeableTotemItem)) continue;
            if (s.getMaxDamage() <= 1) continue;
            if (!isFullyCharged(s)) {
                return s == currentStack;
            }
        }
        return false;
    }

    public static boolean isFullyCharged(ItemStack stack) {
        return getCharge(stack) >= getMaxCharge(stack);
    }

    /**
     * For max damage 2 or more the new damage equals getMaxCharge, so charge reads 0 (max damage
     * 21 gives damage 20); for max damage 1 or less it sets damage 0, which reads as full.
     */
    public static void drainCharge(ItemStack stack) {
        // Reset charge by raising damage to max damage - 1.
        stack.setDamageValue(Math.max(0, stack.getMaxDamage() - 1));
    }

    private static int getCharge(ItemStack stack) {
        int max = getMaxCharge(stack);
        // Damage above max counts as max, so charge stays at 0 or more; with max 20, damage 0
        // gives 20 and damage 25 gives 0.
        int damage = Math.min(stack.getDamageValue(), max);
        return Math.max(0, max - damage);
    }

    private static void setCharge(ItemStack stack, int charge) {
        int max = getMaxCharge(stack);
        // Requested charge is clamped to 0..max, so setCharge never writes damage below 0 or above
        // max.
        int clamped = Math.max(0, Math.min(charge, max));
        stack.setDamageValue(max - clamped);
    }

    private static int getMaxCharge(ItemStack stack) {
        // One below max damage and at least 1; max damage 21 gives 20.
        return Math.max(1, stack.getMaxDamage() - 1);
    }
}
