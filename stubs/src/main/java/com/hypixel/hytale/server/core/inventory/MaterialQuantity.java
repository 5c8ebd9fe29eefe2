// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.inventory;

/** An amount of one item, as a recipe names it. */
public class MaterialQuantity {
    private final String itemId;
    private final int quantity;

    public MaterialQuantity(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }
}
