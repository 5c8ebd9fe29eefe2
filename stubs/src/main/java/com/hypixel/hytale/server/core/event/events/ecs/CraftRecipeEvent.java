// Stand-in for the Hytale server API, written from what the plug-in calls.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;

/** Events of an entity crafting a recipe. */
public class CraftRecipeEvent {
    /** Fired after the recipe's outputs were handed out. */
    public static class Post {
        private final CraftingRecipe craftedRecipe;

        public Post(CraftingRecipe craftedRecipe) {
            this.craftedRecipe = craftedRecipe;
        }

        public CraftingRecipe getCraftedRecipe() {
            return craftedRecipe;
        }
    }
}
