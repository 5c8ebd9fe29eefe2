// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component.query;

/** Which entities a system runs on. */
public interface Query<ECS> {
}
