// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.server.core.inventory.MaterialQuantity;

/** A recipe, known here by its outputs. */
public class CraftingRecipe {
    private final MaterialQuantity[] outputs;

    public CraftingRecipe(MaterialQuantity... outputs) {
        this.outputs = outputs;
    }

    public MaterialQuantity[] getOutputs() {
        return outputs;
    }
}
