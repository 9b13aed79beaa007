package com.garleria.menu;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The hot candle's wax menu: one honeycomb slot in the middle of the dispenser background, above
 * the player's inventory and hotbar.
 */
public class HotCandleMenu extends AbstractContainerMenu {
    /**
     * Index of the wax slot in both the wax container and this menu, because it is the first slot
     * added.
     */
    private static final int WAX_SLOT = 0;
    /**
     * The wax slot comes first, then 27 inventory slots and 9 hotbar slots.
     */
    private static final int PLAYER_SLOTS_START = 1;
    /**
     * Exclusive end: 1 + 36 = 37, so the player range is menu slots 1 to 36. Adding or reordering
     * slots means changing these bounds too.
     */
    private static final int PLAYER_SLOTS_END = PLAYER_SLOTS_START + 36;

    private final Container wax;

    /**
     * Client side: the real wax lives on the server entity, so a blank one-slot container stands
     * in and is filled by the menu's slot sync.
     */
    public HotCandleMenu(int syncId, Inventory inventory) {
        this(syncId, inventory, new SimpleContainer(1));
    }

    public HotCandleMenu(int syncId, Inventory inventory, Container wax) {
        super(ModMenus.HOT_CANDLE, syncId);
        this.wax = wax;

        // 80,35 is the centre cell of the dispenser grid that HotCandleScreen leaves visible.
        this.addSlot(new Slot(wax, WAX_SLOT, 80, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only honeycomb powers the candle's regeneration, so nothing else may go in.
                return stack.is(Items.HONEYCOMB);
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 are the three main rows. For example, row 2, column 8
                // gives 8 + 18 + 9 = 35, and with cells 18 pixels apart it sits at 152,120.
                this.addSlot(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 84 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            // The hotbar is inventory indices 0 to 8. It is added last, so it becomes menu slots
            // 28 to 36, drawn at y 142 below the main rows.
            this.addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }

    /**
     * Shift-click moves wax out to the player, and honeycomb from the player into the wax slot;
     * any other item stays where it is.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index == WAX_SLOT) {
            // Passing true fills from the end of the range, so wax lands in the hotbar before the
            // main rows.
            if (!this.moveItemStackTo(stack, PLAYER_SLOTS_START, PLAYER_SLOTS_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!stack.is(Items.HONEYCOMB) || !this.moveItemStackTo(stack, WAX_SLOT, WAX_SLOT + 1, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack leaves the source slot set to EMPTY rather than holding a zero-count
        // stack.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The copy from before the move signals that something moved, while EMPTY means nothing
        // did.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the wax container accepts the player.
        return this.wax.stillValid(player);
    }
}
