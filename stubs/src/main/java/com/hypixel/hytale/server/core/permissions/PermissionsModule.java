// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.permissions;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The permission nodes granted to each player. */
public class PermissionsModule {
    private static final PermissionsModule INSTANCE = new PermissionsModule();
    private final Map<UUID, Set<String>> granted = new ConcurrentHashMap<>();

    public static PermissionsModule get() {
        return INSTANCE;
    }

    public void addPermission(UUID player, String node) {
        granted.computeIfAbsent(player, p -> ConcurrentHashMap.newKeySet()).add(node);
    }

    public boolean hasPermission(UUID player, String node) {
        return granted.getOrDefault(player, Set.of()).contains(node);
    }
}
