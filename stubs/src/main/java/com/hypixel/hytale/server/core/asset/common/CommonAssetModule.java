// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.asset.common;

import com.hypixel.hytale.server.core.asset.common.asset.FileCommonAsset;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The assets that the server hands to its clients, by name. */
public class CommonAssetModule {
    private static final CommonAssetModule INSTANCE = new CommonAssetModule();
    private final Map<String, FileCommonAsset> assets = new ConcurrentHashMap<>();

    public static CommonAssetModule get() {
        return INSTANCE;
    }

    /** Keeps the asset, replacing one of the same name. */
    public void addCommonAsset(String pack, FileCommonAsset asset) {
        assets.put(asset.getName(), asset);
        System.out.println("[CommonAssetModule] " + pack + ": " + asset.getName() + " (" + asset.getBytes().length + " bytes)");
    }
}
