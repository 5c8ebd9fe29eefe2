// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

/** A fixed number of slots, each empty or holding one stack. */
public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(int capacity) {
        this.slots = new ItemStack[capacity];
    }

    public short getCapacity() {
        return (short) slots.length;
    }

    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    /** Puts the stack into the first empty slot; false when there is none. */
    public boolean addItemStack(ItemStack stack) {
        for (int s = 0; s < slots.length; s++) {
            if (slots[s] == null) {
                slots[s] = stack;
                return true;
            }
        }
        return false;
    }

    /** Takes quantity from the slot's stack; the slot empties when none is left. */
    public void removeItemStackFromSlot(short slot, int quantity) {
        ItemStack stack = slots[slot];
        if (stack == null) return;
        int left = stack.getQuantity() - quantity;
        slots[slot] = left > 0 ? stack.withQuantity(left) : null;
    }
}
