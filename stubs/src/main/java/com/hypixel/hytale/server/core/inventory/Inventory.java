// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.inventory.container.ItemContainer;

/** A player's hotbar, storage and backpack. */
public class Inventory {
    private final ItemContainer hotbar = new ItemContainer(9);
    private final ItemContainer storage = new ItemContainer(27);
    private final ItemContainer backpack = new ItemContainer(9);

    public ItemContainer getHotbar() {
        return hotbar;
    }

    public ItemContainer getStorage() {
        return storage;
    }

    public ItemContainer getBackpack() {
        return backpack;
    }
}
