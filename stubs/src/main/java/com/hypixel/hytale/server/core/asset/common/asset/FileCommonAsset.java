// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.asset.common.asset;

import java.nio.file.Path;

/** An asset that clients fetch under its name, read from a file. */
public class FileCommonAsset {
    private final Path path;
    private final String name;
    private final byte[] bytes;

    public FileCommonAsset(Path path, String name, byte[] bytes) {
        this.path = path;
        this.name = name;
        this.bytes = bytes;
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
