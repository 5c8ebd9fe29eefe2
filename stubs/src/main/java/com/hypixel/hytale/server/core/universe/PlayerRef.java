// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

/** A connected player: who it is, its entity and its world. */
public class PlayerRef {
    private final UUID uuid;
    private final Ref<EntityStore> reference;
    private final World world;

    public PlayerRef(UUID uuid, Ref<EntityStore> reference, World world) {
        this.uuid = uuid;
        this.reference = reference;
        this.world = world;
    }

    public UUID getUuid() {
        return uuid;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public World getWorld() {
        return world;
    }
}
