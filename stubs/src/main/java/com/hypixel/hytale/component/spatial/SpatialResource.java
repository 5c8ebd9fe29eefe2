// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component.spatial;

/** A store resource that keeps entities by position. */
public class SpatialResource<T, ECS> {
    private final SpatialStructure<T> spatialStructure = new SpatialStructure<>();

    public SpatialStructure<T> getSpatialStructure() {
        return spatialStructure;
    }
}
