// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component;

import java.util.function.Supplier;

/** Token under which a store keeps one resource, made on first use. */
public class ResourceType<ECS, T> {
    final Supplier<T> factory;

    public ResourceType(Supplier<T> factory) {
        this.factory = factory;
    }
}
