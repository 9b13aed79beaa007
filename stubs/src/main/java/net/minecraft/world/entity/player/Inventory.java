// Stand-in for the host: a player's item slots (hotbar, main, armor, offhand).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    // Slots 0-35 are the main inventory (0-8 the hotbar), 36-39 the armor (feet to head), 40 the offhand.
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD };

    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    // The slot that holds what the player wears or holds in the given equipment slot, or -1.
    public int slotFor(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            return selected;
        }
        if (slot == EquipmentSlot.OFFHAND) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < ARMOR.length; i++) {
            if (ARMOR[i] == slot) {
                return INVENTORY_SIZE + i;
            }
        }
        return -1;
    }

    public int getContainerSize() {
        return slots.length;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : slots) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) {
            slots[slot] = ItemStack.EMPTY;
        }
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) {
            slots[slot] = stack;
        }
    }

    // Index of the first empty main slot, or -1.
    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (slots[i].isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    // Tops up matching stacks first, then fills empty main slots; the given stack shrinks by what
    // went in. True when all of it went in.
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
            setItem(slot, stack.copyWithCount(stack.getCount()));
            stack.setCount(0);
            return true;
        }
        // Only main slots are searched, in index order; Minecraft first tries the selected hotbar
        // slot and then the offhand.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            ItemStack existing = slots[i];
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int room = existing.getMaxStackSize() - existing.getCount();
                int moved = Math.min(room, stack.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            // A full inventory gives false even for a creative player, whereas Minecraft empties
            // the stack and returns true for one.
            if (free < 0) {
                return false;
            }
            int moved = Math.min(stack.getMaxStackSize(), stack.getCount());
            slots[free] = stack.copyWithCount(moved);
            stack.shrink(moved);
        }
        return true;
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack existing : slots) {
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                return true;
            }
        }
        return false;
    }

}
