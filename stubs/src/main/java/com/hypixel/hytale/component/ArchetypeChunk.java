// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component;

import java.util.List;

/** A run of entities of one store, addressed by index. */
public class ArchetypeChunk<ECS> {
    private final Store<ECS> store;
    private final List<Ref<ECS>> refs;

    public ArchetypeChunk(Store<ECS> store, List<Ref<ECS>> refs) {
        this.store = store;
        this.refs = refs;
    }

    public <T> T getComponent(int index, ComponentType<ECS, T> type) {
        return store.getComponent(refs.get(index), type);
    }

    public Ref<ECS> getReferenceTo(int index) {
        return refs.get(index);
    }
}
