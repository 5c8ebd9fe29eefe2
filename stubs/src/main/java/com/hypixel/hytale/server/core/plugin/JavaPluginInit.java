// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.plugin;

/** What the host hands a plug-in's constructor. */
public class JavaPluginInit {
}
