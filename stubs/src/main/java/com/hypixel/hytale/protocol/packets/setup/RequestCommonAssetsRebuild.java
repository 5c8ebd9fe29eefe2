// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.protocol.packets.setup;

/** Packet that asks a client to rebuild its common assets. */
public class RequestCommonAssetsRebuild {
}
