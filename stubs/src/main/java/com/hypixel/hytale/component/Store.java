// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

/** Entities with their components, the store's resources and its external data. */
public class Store<ECS> {
    final Map<Ref<ECS>, Map<ComponentType<ECS, ?>, Object>> components = new HashMap<>();
    private final Map<ResourceType<ECS, ?>, Object> resources = new HashMap<>();
    private final ECS externalData;

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this);
        components.put(ref, new HashMap<>());
        return ref;
    }

    public <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        components.get(ref).put(type, component);
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Map<ComponentType<ECS, ?>, Object> of = components.get(ref);
        return of == null ? null : (T) of.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResource(ResourceType<ECS, T> type) {
        return (T) resources.computeIfAbsent(type, t -> type.factory.get());
    }
}
