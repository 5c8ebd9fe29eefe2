// Short example server, the host's part for the plug-in and no more; it stands in for the Hytale server itself.
// It sits in the plug-in package to call the protected setup(), start() and shutdown().
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.entity.ItemUtils;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.CraftRecipeEvent;
import com.hypixel.hytale.server.core.inventory.Inventory;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.joml.Vector3d;

/**
 * Loads the plug-in that manifest.json names, makes one world with one player in it, then reads
 * console lines: /command [args], op, give itemId [qty], craft itemId [qty], inv, stop.
 */
public class ExampleServer {
    private final World world = new World();
    private final Store<EntityStore> store = world.getEntityStore().getStore();
    private final Ref<EntityStore> entity = store.addEntity();
    private final PlayerRef player = new PlayerRef(UUID.randomUUID(), entity, world);
    private final JavaPlugin plugin;

    public ExampleServer() throws Exception {
        store.addComponent(entity, Player.getComponentType(), new Player());
        store.addComponent(entity, TransformComponent.getComponentType(), new TransformComponent(new Vector3d()));
        JsonObject manifest;
        try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("manifest.json")) {
            manifest = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        System.out.println("[Server] loading " + manifest.get("Name").getAsString() + " " + manifest.get("Version").getAsString());
        plugin = (JavaPlugin) Class.forName(manifest.get("Main").getAsString())
            .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit());
        plugin.setup();
        plugin.start();
    }

    /** Runs one console line on the world thread and waits for it. */
    public void run(String line) {
        CompletableFuture.runAsync(() -> handle(line.trim().split("\\s+")), world::execute).join();
    }

    private void handle(String[] words) {
        int qty = words.length > 2 ? Integer.parseInt(words[2]) : 1;
        switch (words[0]) {
            case "op" -> PermissionsModule.get().addPermission(player.getUuid(), "*");
            case "give" -> ItemUtils.interactivelyPickupItem(entity, new ItemStack(words[1], qty), null, store);
            case "craft" -> craft(new CraftingRecipe(new MaterialQuantity(words[1], qty)));
            case "inv" -> listItems();
            default -> {
                AbstractCommand command = words[0].startsWith("/")
                    ? plugin.getCommandRegistry().commands.get(words[0].substring(1)) : null;
                if (command == null) System.out.println("[Server] unknown line: " + String.join(" ", words));
                else command.dispatch(new CommandContext(player), words, 1);
            }
        }
    }

    /** The player crafts the recipe: its outputs are picked up, then CraftRecipeEvent.Post goes through the systems. */
    private void craft(CraftingRecipe recipe) {
        for (MaterialQuantity out : recipe.getOutputs()) {
            ItemUtils.interactivelyPickupItem(entity, new ItemStack(out.getItemId(), out.getQuantity()), null, store);
        }
        CraftRecipeEvent.Post event = new CraftRecipeEvent.Post(recipe);
        for (EntityEventSystem<EntityStore, ?> system : plugin.getEntityStoreRegistry().systems) fire(system, event);
    }

    private <E> void fire(EntityEventSystem<EntityStore, E> system, Object event) {
        if (system.getEventType().isInstance(event)) {
            system.handle(0, new ArchetypeChunk<>(store, List.of(entity)), store, new CommandBuffer<>(),
                system.getEventType().cast(event));
        }
    }

    /** Prints the filled slots, then the items lying within 8 blocks of the player. */
    private void listItems() {
        Inventory inv = store.getComponent(entity, Player.getComponentType()).getInventory();
        listSlots("hotbar", inv.getHotbar());
        listSlots("storage", inv.getStorage());
        listSlots("backpack", inv.getBackpack());
        Vector3d at = store.getComponent(entity, TransformComponent.getComponentType()).getPosition();
        List<Ref<EntityStore>> near = new ArrayList<>();
        store.getResource(EntityModule.get().getItemSpatialResourceType()).getSpatialStructure()
            .collectBox(new Vector3d(at).sub(8, 8, 8), new Vector3d(at).add(8, 8, 8), near);
        for (Ref<EntityStore> item : near) {
            System.out.println("[Server] ground: " + store.getComponent(item, ItemComponent.getComponentType()).getItemStack());
        }
    }

    private static void listSlots(String name, ItemContainer container) {
        for (short s = 0; s < container.getCapacity(); s++) {
            if (container.getItemStack(s) != null) System.out.println("[Server] " + name + "[" + s + "]: " + container.getItemStack(s));
        }
    }

    /** Calls shutdown(), then lets the swaps already scheduled finish. */
    public void stop() throws InterruptedException {
        plugin.shutdown();
        HytaleServer.SCHEDULED_EXECUTOR.shutdown();
        HytaleServer.SCHEDULED_EXECUTOR.awaitTermination(5, TimeUnit.SECONDS);
        CompletableFuture.runAsync(() -> { }, world::execute).join();
        System.out.println("[Server] stopped");
    }

    public static void main(String[] args) throws Exception {
        ExampleServer server = new ExampleServer();
        System.out.println("[Server] ready: /command [args], op, give itemId [qty], craft itemId [qty], inv, stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                server.run(line);
            } catch (RuntimeException e) {
                System.out.println("[Server] " + line.trim() + ": " + e.getCause());
            }
        }
        server.stop();
    }
}
