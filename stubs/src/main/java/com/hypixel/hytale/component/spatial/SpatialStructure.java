// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component.spatial;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3d;

/** Values by position, searched by box. */
public class SpatialStructure<T> {
    private final Map<T, Vector3d> positions = new HashMap<>();

    public void add(T value, Vector3d position) {
        positions.put(value, position);
    }

    /** Adds to results each value whose position lies within min and max. */
    public void collectBox(Vector3d min, Vector3d max, List<T> results) {
        positions.forEach((value, p) -> {
            if (p.x >= min.x && p.y >= min.y && p.z >= min.z && p.x <= max.x && p.y <= max.y && p.z <= max.z) {
                results.add(value);
            }
        });
    }
}
