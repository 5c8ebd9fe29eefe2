// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.inventory;

/** An amount of one item, as it lies in a slot or on the ground. */
public class ItemStack {
    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public ItemStack withQuantity(int quantity) {
        return new ItemStack(itemId, quantity);
    }

    @Override
    public String toString() {
        return itemId + " x" + quantity;
    }
}
