// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** The component that makes an entity a player. */
public class Player {
    private static final ComponentType<EntityStore, Player> TYPE = new ComponentType<>();
    private final Inventory inventory = new Inventory();

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
