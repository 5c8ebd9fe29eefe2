// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A world, whose entities are touched on its own thread. */
public class World {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "world");
        t.setDaemon(true);
        return t;
    });
    private final EntityStore entityStore = new EntityStore(this);

    public void execute(Runnable task) {
        thread.execute(task);
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }
}
