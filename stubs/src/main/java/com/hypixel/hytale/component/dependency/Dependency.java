// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component.dependency;

/** Where a system stands in the order of systems. */
public interface Dependency<ECS> {
}
