// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.component;

/** Token under which a store keeps one kind of component. */
public class ComponentType<ECS, T> {
}
