// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.universe;

/** All worlds and the players in them. */
public class Universe {
    private static final Universe INSTANCE = new Universe();

    public static Universe get() {
        return INSTANCE;
    }

    /** Sends the packet to every player; here that is logged. */
    public void broadcastPacketNoCache(Object packet) {
        System.out.println("[Universe] " + packet.getClass().getSimpleName() + " sent to all players");
    }
}
