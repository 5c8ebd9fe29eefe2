// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

/** A system that the host calls for each event of its class on an entity. */
public abstract class EntityEventSystem<ECS, E> {
    private final Class<E> eventType;

    protected EntityEventSystem(Class<E> eventType) {
        this.eventType = eventType;
    }

    public Class<E> getEventType() {
        return eventType;
    }

    public abstract Query<ECS> getQuery();

    public abstract Set<Dependency<ECS>> getDependencies();

    public abstract void handle(int index, ArchetypeChunk<ECS> chunk, Store<ECS> store,
                                CommandBuffer<ECS> commandBuffer, E event);
}
