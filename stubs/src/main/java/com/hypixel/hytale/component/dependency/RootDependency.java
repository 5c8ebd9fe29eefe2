// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component.dependency;

import java.util.Set;

/** Orders a system against the root of all systems. */
public class RootDependency<ECS> implements Dependency<ECS> {
    /** Runs the system after all others. */
    public static <ECS> Set<Dependency<ECS>> lastSet() {
        return Set.of(new RootDependency<>());
    }
}
