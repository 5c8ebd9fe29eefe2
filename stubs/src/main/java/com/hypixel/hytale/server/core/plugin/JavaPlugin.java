// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.plugin;

/** Base of a plug-in: the host calls setup(), then start(), and shutdown() at the end. */
public abstract class JavaPlugin {
    private final EntityStoreRegistry entityStoreRegistry = new EntityStoreRegistry();
    private final CommandRegistry commandRegistry = new CommandRegistry();

    public JavaPlugin(JavaPluginInit init) {
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }

    public EntityStoreRegistry getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }
}
