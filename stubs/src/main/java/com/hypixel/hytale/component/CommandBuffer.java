// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component;

/** Changes to a store that a system defers; the plug-in queues none. */
public class CommandBuffer<ECS> {
}
