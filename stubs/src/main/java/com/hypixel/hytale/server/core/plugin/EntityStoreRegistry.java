// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

/** The entity systems that a plug-in registered. */
public class EntityStoreRegistry {
    final List<EntityEventSystem<EntityStore, ?>> systems = new ArrayList<>();

    public void registerSystem(EntityEventSystem<EntityStore, ?> system) {
        systems.add(system);
    }
}
