// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;

public class ItemUtils {
    /** Into the first free slot of hotbar, storage, backpack; dropped at the player (or at origin) when all are full. */
    public static void interactivelyPickupItem(Ref<EntityStore> ref, ItemStack stack, Vector3d origin, Store<EntityStore> store) {
        Inventory inv = store.getComponent(ref, Player.getComponentType()).getInventory();
        if (inv.getHotbar().addItemStack(stack) || inv.getStorage().addItemStack(stack) || inv.getBackpack().addItemStack(stack)) return;
        drop(store, stack, origin != null ? origin : store.getComponent(ref, TransformComponent.getComponentType()).getPosition());
    }

    /** An item entity at the entity's position. */
    public static void dropItem(Ref<EntityStore> ref, ItemStack stack, Store<EntityStore> store) {
        drop(store, stack, store.getComponent(ref, TransformComponent.getComponentType()).getPosition());
    }

    private static void drop(Store<EntityStore> store, ItemStack stack, Vector3d at) {
        Ref<EntityStore> item = store.addEntity();
        Vector3d position = new Vector3d(at);
        store.addComponent(item, ItemComponent.getComponentType(), new ItemComponent(stack));
        store.addComponent(item, TransformComponent.getComponentType(), new TransformComponent(position));
        store.getResource(EntityModule.get().getItemSpatialResourceType()).getSpatialStructure().add(item, position);
    }
}
