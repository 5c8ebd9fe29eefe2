// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component;

/** Reference to one entity of a store. */
public class Ref<ECS> {
    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public boolean isValid() {
        return store.components.containsKey(this);
    }
}
