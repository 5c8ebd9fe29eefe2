/*
 * Unpacks skull models and textures listed in a bundled manifest into the plugin data directory
 * and registers each as a common asset. It also derives a helm model from each skull model by
 * wrapping the skull's root node under a "Head" node with a per-mob scale and absolute Y/Z. setup
 * reads the manifest into skullEntries, registers the skull and texture pairs, builds helms from
 * loadOverrides with DEFAULTS as fallback, and fills the two random pools ALL_MOBS and HELM_MOBS.
 * MysteryCraftSystem watches for the two mystery item IDs and, after a short delay on the world
 * thread, swaps one mystery item in the crafter's inventory or on nearby ground for a random skull
 * or helm variant. The reload subcommand re-runs helm generation through the static instance and
 * asks clients to rebuild common assets; it depends on skullEntries and dataDir being filled by
 * setup.
 */
package de.fenmenex.heads;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.protocol.packets.setup.RequestCommonAssetsRebuild;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.common.CommonAssetModule;
import com.hypixel.hytale.server.core.asset.common.asset.FileCommonAsset;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;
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
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public class FenmenexHeads extends JavaPlugin {
    /**
     * Pack name under which every common asset here is registered: skull models, skull textures,
     * helm models and helm textures alike.
     */
    private static final String PACK_NAME = "FenmenexHeads";

    /**
     * Set by the constructor so the static nested ReloadCommand can reach the plugin; it holds the
     * most recently constructed instance.
     */
    static FenmenexHeads instance;
    /**
     * Both paths stay null until setup assigns them, and generateAllHelms and loadOverrides
     * resolve files against them.
     */
    Path dataDir;
    Path overridesFile;

    /**
     * One array per manifest line with at least six pipe-separated fields. Indexes 0 to 2 are the
     * skull's resource name, canonical asset path and data-dir file name, and indexes 3 to 5 are
     * the same for its texture. Extra fields are kept but never read.
     */
    final List<String[]> skullEntries = new ArrayList<>();

    /**
     * Publishes this object to instance on construction, which happens before setup has filled any
     * data.
     */
    public FenmenexHeads(@Nonnull JavaPluginInit init) {
        super(init);
        instance = this;
    }

    /** Position/scale override per mob. y/z are absolute SkullCore.position. */
    public static class HelmOverride {
        /**
         * Boxed so that null can mean "not given"; transformToHelm then falls back to 0 for y and
         * z and to 1.0 for scale.
         */
        public Double y, z, scale;
        /**
         * An all-null override, used when a mob has neither a config entry nor a default, which
         * yields an unscaled core at y 0 and z 0.
         */
        public HelmOverride() {}
        public HelmOverride(double y, double z, double scale) {
            this.y = y; this.z = z; this.scale = scale;
        }
    }

    /** Defaults — y/z are ABSOLUTE required Y/Z for SkullCore.position (even if original was non-zero). */
    private static final Map<String, HelmOverride> DEFAULTS = new HashMap<>();
    static {
        // Consulted only when helm_overrides.json has no entry for the mob. A config entry
        // replaces the default as a whole, so an entry that gives only scale leaves y and z at 0
        // instead of the default values. For example, Bunny's default is y -13, z -15, scale 2.0,
        // but the sample config written on first run gives y -11, so the generated Bunny helm uses
        // -11. Entries only take effect for mobs whose skull model appears in the manifest.
        DEFAULTS.put("Antelope", new HelmOverride(-5, 0, 1.5));
        DEFAULTS.put("Archaeopteryx", new HelmOverride(-5, -3, 2.5));
        DEFAULTS.put("Armadillo", new HelmOverride(5, -15, 1.5));
        DEFAULTS.put("Bat", new HelmOverride(-10, 0, 1.7));
        DEFAULTS.put("Bear_Grizzly", new HelmOverride(-3, -14, 1.0));
        DEFAULTS.put("Bear_Polar", new HelmOverride(-5, -14, 1.0));
        DEFAULTS.put("Bison", new HelmOverride(-5, -10, 1.25));
        DEFAULTS.put("Bison_Calf", new HelmOverride(-3, -1, 1.6));
        DEFAULTS.put("Boar", new HelmOverride(3, -5, 1.2));
        DEFAULTS.put("Boar_Piglet", new HelmOverride(-3, -9, 1.75));
        DEFAULTS.put("Bramblekin", new HelmOverride(-14, -3, 1.5));
        DEFAULTS.put("Bunny", new HelmOverride(-13, -15, 2.0));
        DEFAULTS.put("Cactee", new HelmOverride(-9, 0, 1.2));
        DEFAULTS.put("Calf", new HelmOverride(-7, -5, 1.5));
        DEFAULTS.put("Camel", new HelmOverride(-1, -7, 1.2));
        DEFAULTS.put("Camel_Calf", new HelmOverride(-3, 0, 1.5));
        DEFAULTS.put("Cat", new HelmOverride(-8, -7, 1.5));
        DEFAULTS.put("Catfish", new HelmOverride(0, 0, 2.3));
        DEFAULTS.put("Chick", new HelmOverride(-12, 0, 2.1));
        DEFAULTS.put("Chick_Desert", new HelmOverride(-12, 0, 2.5));
        DEFAULTS.put("Chicken", new HelmOverride(-10, 0, 2.3));
        DEFAULTS.put("Chicken_Desert", new HelmOverride(-13, 0, 2.35));
        DEFAULTS.put("Chicken_Undead", new HelmOverride(-10, 0, 2.3));
        DEFAULTS.put("Corgi", new HelmOverride(-14, -10, 1.75));
        DEFAULTS.put("Cow", new HelmOverride(-10, -10, 1.3));
        DEFAULTS.put("Cow_Undead", new HelmOverride(-10, -10, 1.3));
        DEFAULTS.put("Crab", new HelmOverride(-11, 0, 1.0));
        DEFAULTS.put("Crawler_Void", new HelmOverride(-7, -15, 1.3));
        DEFAULTS.put("Crocodile", new HelmOverride(5, -10, 1.0));
        DEFAULTS.put("Crow", new HelmOverride(-20, 0, 2.5));
        DEFAULTS.put("Deer", new HelmOverride(-5, 0, 1.5));
        DEFAULTS.put("Dog", new HelmOverride(-12, -3, 1.3));
        DEFAULTS.put("Dragon_Fire", new HelmOverride(0, 0, 0.65));
        DEFAULTS.put("Duck", new HelmOverride(-8, -1, 2.0));
        DEFAULTS.put("Eel", new HelmOverride(0, -18, 2.0));
        DEFAULTS.put("Emberwulf", new HelmOverride(20, 0, 1.6));
        DEFAULTS.put("Fen_Stalker", new HelmOverride(-7, -10, 1.25));
        DEFAULTS.put("Feran", new HelmOverride(-20, -3, 1.25));
        DEFAULTS.put("Feran_Cub", new HelmOverride(-17, -1, 1.3));
        DEFAULTS.put("Flamingo", new HelmOverride(-11, -3, 1.8));
        DEFAULTS.put("Fox", new HelmOverride(-12, -4, 1.4));
        DEFAULTS.put("Frog", new HelmOverride(6, -13, 2.0));
        DEFAULTS.put("Frostgill", new HelmOverride(6, -15, 2.7));
        DEFAULTS.put("Gecko", new HelmOverride(-7, -2, 3.2));
        DEFAULTS.put("Ghoul", new HelmOverride(-9, -11, 1.25));
        DEFAULTS.put("Goat", new HelmOverride(-10, 0, 2.0));
        DEFAULTS.put("Goat_Kid", new HelmOverride(-14, -2, 2.0));
        DEFAULTS.put("Goblin", new HelmOverride(-7, -9, 1.5));
        DEFAULTS.put("Goblin_Duke", new HelmOverride(-3, -10, 1.5));
        DEFAULTS.put("Goblin_Ogre", new HelmOverride(20, -13, 1.0));
        DEFAULTS.put("Golem_Guardian", new HelmOverride(0, -18, 1.2));
        DEFAULTS.put("Grooble", new HelmOverride(8, -14, 1.0));
        DEFAULTS.put("Hawk", new HelmOverride(-5, 0, 2.5));
        DEFAULTS.put("Hedera", new HelmOverride(-19, -2, 1.25));
        DEFAULTS.put("Horse", new HelmOverride(-15, 0, 1.5));
        DEFAULTS.put("Horse_Foal", new HelmOverride(-11, 0, 2.0));
        DEFAULTS.put("Horse_Skeleton", new HelmOverride(-9, 0, 1.5));
        DEFAULTS.put("Hound_Bleached", new HelmOverride(0, -5, 1.5));
        DEFAULTS.put("Hyena", new HelmOverride(4, -13, 1.25));
        DEFAULTS.put("Jellyfish", new HelmOverride(9, 0, 1.0));
        DEFAULTS.put("Jellyfish_Man_Of_War", new HelmOverride(6, 0, 1.0));
        DEFAULTS.put("Kitten", new HelmOverride(-11, -14, 1.8));
        DEFAULTS.put("Klops", new HelmOverride(-10, -7, 1.3));
        DEFAULTS.put("Kweebec_Sapling", new HelmOverride(-15, -3, 1.5));
        DEFAULTS.put("Kweebec_Seedling", new HelmOverride(3, 0, 1.5));
        DEFAULTS.put("Kweebec_Sproutling", new HelmOverride(-15, -4, 1.5));
        DEFAULTS.put("Lamb", new HelmOverride(-5, -10, 1.6));
        DEFAULTS.put("Lizard_Sand", new HelmOverride(3, -5, 2.0));
        DEFAULTS.put("Mannequin", new HelmOverride(-23, -5, 1.2));
        DEFAULTS.put("Meerkat", new HelmOverride(-12, 0, 3.0));
        DEFAULTS.put("Molerat", new HelmOverride(-9, -9, 1.2));
        DEFAULTS.put("Mosshorn", new HelmOverride(10, -13, 0.8));
        DEFAULTS.put("Mouflon", new HelmOverride(-7, 0, 1.3));
        DEFAULTS.put("Mouflon_Lamb", new HelmOverride(-10, 0, 1.5));
        DEFAULTS.put("Mushee", new HelmOverride(-15, 0, 2.1));
        DEFAULTS.put("Necromancer_Void", new HelmOverride(-15, 0, 1.5));
        DEFAULTS.put("Owl", new HelmOverride(-8, 0, 1.5));
        DEFAULTS.put("Parrot", new HelmOverride(-12, -2, 1.5));
        DEFAULTS.put("Penguin", new HelmOverride(-14, -2, 1.5));
        DEFAULTS.put("Pig", new HelmOverride(0, -5, 1.5));
        DEFAULTS.put("Pig_Undead", new HelmOverride(0, -5, 1.5));
        DEFAULTS.put("Pigeon", new HelmOverride(-9, -2, 3.0));
        DEFAULTS.put("Piglet", new HelmOverride(-1, -7, 2.0));
        DEFAULTS.put("Pike", new HelmOverride(2, -7, 2.0));
        DEFAULTS.put("Player_Outlander", new HelmOverride(-23, -2, 1.3));
        DEFAULTS.put("Pterodactyl", new HelmOverride(-7, 10, 2.2));
        DEFAULTS.put("Rabbit", new HelmOverride(-8, -15, 1.75));
        DEFAULTS.put("Ram", new HelmOverride(-6, 0, 1.3));
        DEFAULTS.put("Ram_Lamb", new HelmOverride(-5, -9, 1.5));
        DEFAULTS.put("Raptor_Cave", new HelmOverride(0, -25, 1.4));
        DEFAULTS.put("Rat", new HelmOverride(-6, -7, 2.0));
        DEFAULTS.put("Raven", new HelmOverride(0, -9, 1.65));
        DEFAULTS.put("Rex_Cave", new HelmOverride(-10, 0, 1.0));
        DEFAULTS.put("Saurian", new HelmOverride(5, -15, 1.25));
        DEFAULTS.put("Scarak_Broodmother", new HelmOverride(9, 3, 0.75));
        DEFAULTS.put("Scarak_Defender", new HelmOverride(23, -5, 0.7));
        DEFAULTS.put("Scarak_Fighter", new HelmOverride(20, -12, 1.5));
        DEFAULTS.put("Scarak_Louse", new HelmOverride(-6, -5, 1.65));
        DEFAULTS.put("Scarak_Seeker", new HelmOverride(22, -15, 1.5));
        DEFAULTS.put("Scorpion", new HelmOverride(3, -15, 1.5));
        DEFAULTS.put("Shadow_Knight", new HelmOverride(-30, 0, 1.25));
        DEFAULTS.put("Shark_Hammerhead", new HelmOverride(2, -10, 1.0));
        DEFAULTS.put("Sheep", new HelmOverride(-3, -3, 1.5));
        DEFAULTS.put("Skeleton", new HelmOverride(-11, -4, 1.3));
        DEFAULTS.put("Skeleton_Giant", new HelmOverride(-11, -4, 1.3));
        DEFAULTS.put("Skrill", new HelmOverride(-12, 0, 2.0));
        DEFAULTS.put("Skrill_Chick", new HelmOverride(-12, 0, 2.5));
        DEFAULTS.put("Slothian", new HelmOverride(-17, -2, 1.25));
        DEFAULTS.put("Slothian_Elder", new HelmOverride(-18, -2, 1.3));
        DEFAULTS.put("Slothian_Kid", new HelmOverride(-15, -2, 1.4));
        DEFAULTS.put("Slug_Magma", new HelmOverride(17, -20, 1.0));
        DEFAULTS.put("Snail", new HelmOverride(-15, 15, 2.0));
        DEFAULTS.put("Snapdragon", new HelmOverride(2, -7, 1.0));
        DEFAULTS.put("Snapjaw", new HelmOverride(8, -9, 0.7));
        DEFAULTS.put("Spark_Living", new HelmOverride(5, 0, 2.0));
        DEFAULTS.put("Sparrow", new HelmOverride(-12, 0, 2.2));
        DEFAULTS.put("Void_Spawn", new HelmOverride(0, -12, 1.25));
        DEFAULTS.put("Void_Spectre", new HelmOverride(-6, -7, 1.25));
        DEFAULTS.put("Spider", new HelmOverride(5, -8, 1.5));
        DEFAULTS.put("Spider_Cave", new HelmOverride(26, -13, 2.1));
        DEFAULTS.put("Spirit_Ember", new HelmOverride(0, 0, 1.15));
        DEFAULTS.put("Spirit_Frost", new HelmOverride(0, 0, 1.25));
        DEFAULTS.put("Spirit_Root", new HelmOverride(0, 0, 1.25));
        DEFAULTS.put("Squirrel", new HelmOverride(-7, -5, 3.2));
        DEFAULTS.put("Tiger_Sabertooth", new HelmOverride(0, -9, 1.0));
        DEFAULTS.put("Toad_Rhino", new HelmOverride(27, -21, 0.9));
        DEFAULTS.put("Tortoise", new HelmOverride(-2, -15, 1.3));
        DEFAULTS.put("Trillodon", new HelmOverride(-3, -5, 0.9));
        DEFAULTS.put("Trork", new HelmOverride(-13, -12, 1.35));
        DEFAULTS.put("Turkey_Chick", new HelmOverride(-10, -3, 2.7));
        DEFAULTS.put("Vulture", new HelmOverride(-13, -1, 2.0));
        DEFAULTS.put("Warthog", new HelmOverride(-9, -7, 1.25));
        DEFAULTS.put("Warthog_Piglet", new HelmOverride(-6, -10, 1.6));
        DEFAULTS.put("Werewolf", new HelmOverride(-7, -10, 1.0));
        DEFAULTS.put("Wraith", new HelmOverride(-10, 0, 1.15));
        DEFAULTS.put("Yeti", new HelmOverride(-14, -6, 1.2));
        DEFAULTS.put("Zombie", new HelmOverride(-13, -13, 1.5));
        DEFAULTS.put("Zombie_Aberrant", new HelmOverride(-13, -13, 1.5));
        DEFAULTS.put("Zombie_Aberrant_Small", new HelmOverride(-13, -13, 1.5));
    }

    /** Mobs whose decomposed model fails to render in-game. Don't generate helmets for these. */
    private static final Set<String> BROKEN_MOBS = new HashSet<>(Arrays.asList(
        "Golem_Crystal", "Larva", "Moose", "Outlander_Brute",
        "Piranha", "Piranha_Black", "Skeleton_Head",
        "Snake", "Tetrabird", "Tuluk", "Turkey",
        "Whale_Humpback", "Wolf", "Zombie_Aberrant_Big"
    ));

    /**
     * Shared by both swap paths; each draw picks a uniform index into whichever pool was chosen.
     */
    private static final Random RNG = new Random();
    /** All decomposed mobs from the skull manifest; pool for the Mystery Skull. */
    private static final List<String> ALL_MOBS = new ArrayList<>();
    /** Same minus BROKEN_MOBS; pool for the Mystery Helm. */
    private static final List<String> HELM_MOBS = new ArrayList<>();
    /**
     * Compared against recipe outputs, inventory slots and dropped stacks. A rolled variant ID is
     * a prefix plus a mob name, e.g. FenmenexSkull_Bunny or FenmenexHelm_Bunny.
     */
    private static final String MYSTERY_SKULL_ID = "FenmenexMysterySkull";
    private static final String MYSTERY_HELM_ID = "FenmenexMysteryHelm";

    @Override
    protected void setup() {
        // Everything runs inside one try. Any thrown exception, or a missing manifest (which
        // returns at once), skips the rest of setup: then no helms are built, the pools stay as
        // they were, and neither the craft system nor the command is registered.
        try {
            // A relative path, so the data directory is resolved against the server's working
            // directory.
            this.dataDir = Path.of("plugins/FenmenexHeads");
            Files.createDirectories(this.dataDir);
            this.overridesFile = this.dataDir.resolve("helm_overrides.json");

            // Read skulls-manifest.txt from resources. Format: skull_res|skull_asset|skull_file|tex_res|tex_asset|tex_file
            try (InputStream manifestStream = this.getClass().getClassLoader().getResourceAsStream("skulls-manifest.txt")) {
                if (manifestStream == null) return;
                BufferedReader br = new BufferedReader(new InputStreamReader(manifestStream, StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    // split takes a regex, so the pipe must be escaped; a bare pipe would match
                    // the empty string and split between every character.
                    String[] parts = line.split("\\|");
                    // Lines with fewer than six fields are dropped silently, so they yield no
                    // assets, no helm and no pool entry.
                    if (parts.length < 6) continue;
                    this.skullEntries.add(parts);
                }
            }

            // A pair counts as ok only when both the skull and its texture were written and
            // registered. A failed pair still stays in skullEntries, so it still enters the mob
            // pools; its helm is skipped later only if its files cannot be read from dataDir.
            int okPairs = 0, failPairs = 0;
            for (String[] entry : this.skullEntries) {
                // Each resource is copied into dataDir under the manifest's file name, and
                // generateAllHelms later reads those copies back from disk.
                boolean skullOk = registerAsset(entry[0], entry[1], this.dataDir.resolve(entry[2]));
                boolean texOk = registerAsset(entry[3], entry[4], this.dataDir.resolve(entry[5]));
                if (skullOk && texOk) okPairs++; else failPairs++;
            }
            // Helms are built only after the skull files exist on disk, because transformToHelm
            // works on JSON read from those files.
            Map<String, HelmOverride> cfgOv = loadOverrides();
            generateAllHelms(cfgOv);

            // Build mob lists from skull manifest
            ALL_MOBS.clear();
            // Clearing first keeps the static pools from holding entries twice if setup runs again
            // in the same JVM, since the lists outlive any one plugin object.
            HELM_MOBS.clear();
            for (String[] entry : this.skullEntries) {
                // The mob name comes from the skull file name, e.g. BunnySkull.blockymodel gives
                // Bunny. The skull pool keeps BROKEN_MOBS while the helm pool drops them, matching
                // the mobs generateAllHelms skips, so a helm roll never names a helm that was not
                // generated.
                String mob = mobIdFromSkullModel(entry[2]);
                if (mob == null) continue;
                ALL_MOBS.add(mob);
                if (!BROKEN_MOBS.contains(mob)) HELM_MOBS.add(mob);
            }

            // Registered last, so the craft system and the command only exist once the pools are
            // filled and the helms are written.
            this.getEntityStoreRegistry().registerSystem(new MysteryCraftSystem());
            this.getCommandRegistry().registerCommand(new FenmenexHeadsCommand());
        } catch (Exception ignored) {}
    }

    /** After setup completes — ask all clients to rebuild common assets. */
    @Override
    protected void start() {
        // Runs after setup. If broadcasting the rebuild request throws, the exception is swallowed
        // and startup goes on.
        try { Universe.get().broadcastPacketNoCache(new RequestCommonAssetsRebuild()); } catch (Exception ignored) {}
    }

    /**
     * Nothing is released here; files written to dataDir stay on disk.
     */
    @Override
    protected void shutdown() {}

    /** Re-read overrides + regenerate helm models in place. */
    int reloadHelms() {
        // Reads the override file fresh, so edits take effect without a restart. Helm files are
        // overwritten in place, and the returned count is the number of mobs whose helm and
        // texture were both re-registered.
        int regenerated = generateAllHelms(loadOverrides());
        // The rebuild request is sent even when no helm was regenerated.
        try { Universe.get().broadcastPacketNoCache(new RequestCommonAssetsRebuild()); } catch (Exception ignored) {}
        return regenerated;
    }

    /**
     * Generate and register a Helm model + texture alias for each decomposed mob.
     * Helm = renamed head bone, scaled, Y/Z set per overrides, X handled by Armor.position.
     */
    int generateAllHelms(Map<String, HelmOverride> cfgOv) {
        // count grows only after both the model and the texture are registered. Broken mobs,
        // unmatched file names and mobs whose files fail to read, parse or copy are all excluded.
        int count = 0;
        for (String[] entry : this.skullEntries) {
            String skullFile = entry[2];
            String texFile = entry[5];
            String mob = mobIdFromSkullModel(skullFile);
            if (mob == null) continue;
            if (BROKEN_MOBS.contains(mob)) continue; // model fails to render — skip helmet

            // Config override first, then built-in DEFAULTS, then no override
            HelmOverride cfg = cfgOv.get(mob);
            if (cfg == null) cfg = DEFAULTS.get(mob);
            // An empty override gives scale 1.0 and y, z of 0 in transformToHelm.
            if (cfg == null) cfg = new HelmOverride();

            Path skullPath = this.dataDir.resolve(skullFile);
            // ID-first naming: file/asset = <Mob>.blockymodel, texture = <Mob>_Texture.png
            Path helmPath = this.dataDir.resolve(mob + ".blockymodel");
            Path srcTexPath = this.dataDir.resolve(texFile);
            // The texture is copied under the mob's own name next to the helm model, separate from
            // the skull's texture file named in the manifest.
            Path destTexPath = this.dataDir.resolve(mob + "_Texture.png");

            // Each mob has its own try, so one mob that fails is skipped and the loop continues
            // with the next.
            try {
                String skullJson = Files.readString(skullPath);
                String helmJson = transformToHelm(skullJson, cfg);
                // Written to disk first, because the asset is registered from that file's path and
                // from the bytes read back from it.
                Files.writeString(helmPath, helmJson);
                // REPLACE_EXISTING lets reload overwrite the copy left by an earlier run; without
                // it a second run would throw here and skip the mob.
                Files.copy(srcTexPath, destTexPath, StandardCopyOption.REPLACE_EXISTING);

                // Re-register as common assets under ID-first canonical paths
                byte[] helmBytes = Files.readAllBytes(helmPath);
                // For mob "Bunny" this gives Items/Armors/Fenmenex/Bunny.blockymodel, and the
                // texture becomes Items/Armors/Fenmenex/Bunny_Texture.png.
                String helmCanonical = "Items/Armors/Fenmenex/" + mob + ".blockymodel";
                CommonAssetModule.get().addCommonAsset(PACK_NAME, new FileCommonAsset(helmPath, helmCanonical, helmBytes));

                // The texture bytes are read from the copied file, so the registered asset matches
                // what is on disk.
                byte[] texBytes = Files.readAllBytes(destTexPath);
                String texCanonical = "Items/Armors/Fenmenex/" + mob + "_Texture.png";
                CommonAssetModule.get().addCommonAsset(PACK_NAME, new FileCommonAsset(destTexPath, texCanonical, texBytes));
                count++;
            } catch (Exception ignored) {}
        }
        return count;
    }

    /**
     * Copies a classpath resource to filePath, replacing any existing file, and registers it under
     * assetCanonical. Returns false when the resource is absent or when reading, writing or
     * registering throws.
     */
    private boolean registerAsset(String resourceName, String assetCanonical, Path filePath) {
        try (InputStream resStream = this.getClass().getClassLoader().getResourceAsStream(resourceName)) {
            if (resStream == null) return false;
            // The resource is read into memory once, and the same bytes are both written to disk
            // and passed to the asset.
            byte[] bytes = resStream.readAllBytes();
            Files.write(filePath, bytes);
            CommonAssetModule.get().addCommonAsset(PACK_NAME, new FileCommonAsset(filePath, assetCanonical, bytes));
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** "BunnySkull.blockymodel" -> "Bunny". Returns null for unmatched names. */
    private static String mobIdFromSkullModel(String skullFile) {
        if (skullFile == null) return null;
        int idx = skullFile.indexOf("Skull.blockymodel");
        // idx <= 0 also rejects a bare "Skull.blockymodel", which would otherwise give an empty
        // mob name.
        if (idx <= 0) return null;
        // Only the text before the first match is kept, e.g. Bear_GrizzlySkull.blockymodel gives
        // Bear_Grizzly.
        return skullFile.substring(0, idx);
    }

    /** Load per-mob overrides from helm_overrides.json. Entries prefixed with `_` are ignored as comments. */
    private Map<String, HelmOverride> loadOverrides() {
        // Returns an empty map if the file cannot be created, read or parsed, and generateAllHelms
        // then uses DEFAULTS for every mob.
        Map<String, HelmOverride> out = new HashMap<>();
        try {
            // Bootstrap a sample config on first run so admins know where to tune.
            if (!Files.exists(this.overridesFile)) {
                // The sample is written only when the file is absent, so deleting the file brings
                // the sample back on the next load.
                Files.writeString(this.overridesFile,
                    "{\n" +
                    "  \"_comment\": \"Per-mob helm position/scale overrides. y, z are absolute SkullCore.position. scale is multiplier (1.0 = original).\",\n" +
                    "  \"Bunny\": { \"y\": -11.0, \"z\": -15.0, \"scale\": 2.0 }\n" +
                    "}\n");
            }
            String json = Files.readString(this.overridesFile, StandardCharsets.UTF_8);
            // getAsJsonObject throws if the top level is not an object; that falls into the outer
            // catch and yields an empty map.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                // Keys starting with "_" are skipped, and so are values that are not objects. A
                // field that is absent or not a primitive stays null and later falls back to 0 or
                // 1.0. An entry with a non-numeric value is skipped with a warning.
                if (e.getKey().startsWith("_")) continue;
                JsonElement el = e.getValue();
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                HelmOverride ov = new HelmOverride();
                try {
                    // If a later field throws, the fields already read for this entry are dropped
                    // with it, and the mob falls back to DEFAULTS.
                    if (o.has("y") && o.get("y").isJsonPrimitive()) ov.y = o.get("y").getAsDouble();
                    if (o.has("z") && o.get("z").isJsonPrimitive()) ov.z = o.get("z").getAsDouble();
                    if (o.has("scale") && o.get("scale").isJsonPrimitive()) ov.scale = o.get("scale").getAsDouble();
                } catch (NumberFormatException ex) {
                    System.out.println("[FenmenexHeads] WARNING: override for " + e.getKey() + " skipped: " + ex.getMessage());
                    continue;
                }
                // The key must match, case included, the mob name taken from the skull file name,
                // or the entry is never looked up.
                out.put(e.getKey(), ov);
            }
        } catch (Exception ex) {
            System.out.println("[FenmenexHeads] WARNING: " + this.overridesFile + " not read: " + ex);
        }
        return out;
    }

    /**
     * Transform a Skull blockymodel JSON into a Helm blockymodel JSON.
     * - Wraps original root in a wrapper node named "Head".
     * - Renames original root to "SkullCore", applies scale, sets absolute Y/Z from override.
     * - X stays 0 (handled by Armor.position.x at runtime).
     */
    private static String transformToHelm(String skullJson, HelmOverride cfg) {
        // Missing fields default to scale 1.0 and y, z of 0, so an empty override leaves sizes
        // unchanged and places SkullCore at the origin.
        double scale = cfg.scale != null ? cfg.scale : 1.0;
        double y = cfg.y != null ? cfg.y : 0.0;
        double z = cfg.z != null ? cfg.z : 0.0;

        JsonObject skull = JsonParser.parseString(skullJson).getAsJsonObject();
        JsonArray skullNodes = skull.getAsJsonArray("nodes");
        // A model with no nodes is returned unchanged, so its helm file is a plain copy of the
        // skull model.
        if (skullNodes == null || skullNodes.size() == 0) return skullJson;

        // Only the first top-level node is kept; any further top-level nodes of the skull model
        // are left out of the helm.
        JsonObject skullRoot = skullNodes.get(0).getAsJsonObject();
        // Changes are made on a deep copy, so the parsed skull tree itself is not altered.
        JsonObject core = skullRoot.deepCopy();
        core.addProperty("name", "SkullCore");
        // Scaling walks the whole subtree, multiplying positions, shape offsets and shape
        // stretches. The root's own scaled position is then overwritten below. For example, at
        // scale 2.0 a child at y 4 moves to y 8, while SkullCore sits exactly at the override's y.
        scaleNode(core, scale);

        // Set absolute Y/Z on SkullCore.position (X stays 0; Armor handles X)
        JsonObject corePos = core.getAsJsonObject("position");
        if (corePos == null) { corePos = new JsonObject(); core.add("position", corePos); }
        // X is forced to 0 even when the skull root had an X offset.
        corePos.addProperty("x", 0.0);
        corePos.addProperty("y", y);
        corePos.addProperty("z", z);

        // Wrapper "Head" node
        JsonObject head = new JsonObject();
        // The wrapper sits at the origin with an identity orientation (w 1, x, y, z 0), so all
        // placement comes from SkullCore's position.
        head.addProperty("id", "0");
        head.addProperty("name", "Head");
        JsonObject headPos = new JsonObject();
        headPos.addProperty("x", 0.0); headPos.addProperty("y", 0.0); headPos.addProperty("z", 0.0);
        head.add("position", headPos);
        JsonObject ori = new JsonObject();
        ori.addProperty("w", 1.0); ori.addProperty("x", 0.0); ori.addProperty("y", 0.0); ori.addProperty("z", 0.0);
        head.add("orientation", ori);
        // Empty piece shape
        JsonObject shape = new JsonObject();
        JsonObject shapeOffset = new JsonObject();
        shapeOffset.addProperty("x", 0.0); shapeOffset.addProperty("y", 0.0); shapeOffset.addProperty("z", 0.0);
        shape.add("offset", shapeOffset);
        JsonObject stretch = new JsonObject();
        stretch.addProperty("x", 1.0); stretch.addProperty("y", 1.0); stretch.addProperty("z", 1.0);
        shape.add("stretch", stretch);
        shape.add("textureLayout", new JsonObject());
        // A shape of type none with zero offset and unit stretch gives the wrapper no geometry of
        // its own.
        shape.addProperty("type", "none");
        JsonObject shapeSettings = new JsonObject();
        shapeSettings.addProperty("isPiece", true);
        shape.add("settings", shapeSettings);
        shape.addProperty("unwrapMode", "custom");
        shape.addProperty("visible", true);
        shape.addProperty("doubleSided", false);
        shape.addProperty("shadingMode", "standard");
        head.add("shape", shape);

        JsonArray children = new JsonArray();
        children.add(core);
        head.add("children", children);

        JsonObject out = new JsonObject();
        // The output keeps only lod and nodes; any other top-level fields of the skull model are
        // not carried over.
        out.addProperty("lod", "auto");
        JsonArray nodes = new JsonArray();
        nodes.add(head);
        out.add("nodes", nodes);

        return new GsonBuilder().setPrettyPrinting().create().toJson(out);
    }

    /** Apply scale to a node's position + shape.offset + shape.stretch, recurse into children. */
    private static void scaleNode(JsonObject node, double s) {
        // The check only skips the multiplications at scale 1.0; children are still visited below.
        if (s != 1.0) {
            scaleVec3(node.getAsJsonObject("position"), s);
            JsonObject shape = node.getAsJsonObject("shape");
            if (shape != null) {
                // Only the offset and stretch of a shape are scaled; other shape fields stay as
                // they were.
                scaleVec3(shape.getAsJsonObject("offset"), s);
                scaleVec3(shape.getAsJsonObject("stretch"), s);
            }
        }
        JsonArray children = node.getAsJsonArray("children");
        if (children != null) {
            for (JsonElement c : children) if (c.isJsonObject()) scaleNode(c.getAsJsonObject(), s);
        }
    }

    private static void scaleVec3(JsonObject v, double s) {
        // Missing vectors are ignored, and missing or non-primitive components are skipped. For
        // example, {x: 2, y: -1} at scale 1.5 becomes {x: 3.0, y: -1.5}.
        if (v == null) return;
        for (String k : new String[]{"x", "y", "z"}) {
            if (v.has(k) && v.get(k).isJsonPrimitive()) {
                v.addProperty(k, v.get(k).getAsDouble() * s);
            }
        }
    }

    static boolean isOp(PlayerRef ref) {
        // A player counts as OP when they hold the wildcard permission node; any exception during
        // the lookup counts as not OP.
        try { return PermissionsModule.get().hasPermission(ref.getUuid(), "*"); }
        catch (Exception e) { return false; }
    }

    /** When a player crafts a Mystery Skull or Mystery Helm — replace it with a random real variant.
        handle() only captures references; the inventory swap is deferred until after the craft
        and runs on the world thread via world.execute. */
    public static class MysteryCraftSystem extends EntityEventSystem<EntityStore, CraftRecipeEvent.Post> {
        /**
         * Subscribes only to CraftRecipeEvent.Post, the post-craft event.
         */
        public MysteryCraftSystem() { super(CraftRecipeEvent.Post.class); }

        /**
         * An empty archetype puts no component requirement on the entity, so handle checks for a
         * Player component itself.
         */
        @Nullable @Override public Query<EntityStore> getQuery() { return Archetype.empty(); }
        @Nonnull @Override public Set<Dependency<EntityStore>> getDependencies() { return RootDependency.lastSet(); }

        @Override
        public void handle(int idx, @Nonnull ArchetypeChunk<EntityStore> chunk,
                           @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                           @Nonnull CraftRecipeEvent.Post event) {
            // Recipe outputs are scanned for either mystery ID and the first match wins; crafts
            // with neither ID return at once.
            CraftingRecipe recipe = event.getCraftedRecipe();
            if (recipe == null) return;
            MaterialQuantity[] outs = recipe.getOutputs();
            if (outs == null) return;

            // Detect which mystery (if any) was crafted
            String mysteryId = null;
            for (MaterialQuantity mq : outs) {
                if (mq == null) continue;
                String id = mq.getItemId();
                if (MYSTERY_SKULL_ID.equals(id) || MYSTERY_HELM_ID.equals(id)) { mysteryId = id; break; }
            }
            if (mysteryId == null) return;

            // Only crafts made by an entity with a Player component are handled.
            Player player = chunk.getComponent(idx, Player.getComponentType());
            if (player == null) return;

            // Pick the pool and variant prefix based on which mystery was crafted
            List<String> pool = MYSTERY_SKULL_ID.equals(mysteryId) ? ALL_MOBS : HELM_MOBS;
            if (pool.isEmpty()) return;
            String variantPrefix = MYSTERY_SKULL_ID.equals(mysteryId) ? "FenmenexSkull_" : "FenmenexHelm_";

            // Resolve target world, schedule inventory mutation there (world thread)
            World world = store.getExternalData().getWorld();
            // The swap runs later, so it works from a Ref and the Player object rather than from
            // the chunk and index.
            final Ref<EntityStore> playerRef = chunk.getReferenceTo(idx);

            // Starting at 6 gives at most six tries; scheduleSwap treats the value 6 as the first
            // try.
            if (world == null) return;
            // Schedule with a small delay so the craft transaction completes first;
            // retry a few times if the mystery item isn't found yet.
            scheduleSwap(world, player, playerRef, mysteryId, variantPrefix, pool, 6);
        }

        /**
         * Each attempt waits on the shared scheduler and then moves onto the world thread to
         * change the inventory. The delay is 50 ms when attemptsLeft is 6 and 150 ms otherwise, so
         * six tries span about 50 + 5 × 150 = 800 ms. If started at any other count, every try,
         * the first included, waits 150 ms.
         */
        private static void scheduleSwap(World world, Player player, Ref<EntityStore> entityRef,
                                         String mysteryId, String variantPrefix,
                                         List<String> pool, int attemptsLeft) {
            HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
                world.execute(() -> {
                    boolean removed = false;
                    try {
                        Store<EntityStore> entityStore = world.getEntityStore().getStore();
                        Inventory inv = player.getInventory();
                        // The hotbar, then storage, then backpack are searched, and one mystery
                        // item is removed from the first matching slot; short-circuiting means at
                        // most one container is changed.
                        if (inv != null && (removeFirstStack(inv.getHotbar(), mysteryId, 1)
                                || removeFirstStack(inv.getStorage(), mysteryId, 1)
                                || removeFirstStack(inv.getBackpack(), mysteryId, 1))) {
                            String nid = variantPrefix + pool.get(RNG.nextInt(pool.size()));
                            // The random variant is handed over through interactivelyPickupItem
                            // rather than being placed into the freed slot.
                            ItemUtils.interactivelyPickupItem(entityRef, new ItemStack(nid, 1), null, entityStore);
                            removed = true;
                        }
                        // Fallback: mystery may have been dropped on the ground right after craft
                        if (!removed) {
                            removed = swapGroundMystery(entityStore, entityRef, mysteryId, variantPrefix, pool);
                        }
                    } catch (Throwable t) {
                        System.out.println("[FenmenexHeads] WARNING: mystery swap failed: " + t);
                    }
                    // Retries recurse through scheduleSwap with one fewer attempt; once
                    // attemptsLeft is 1, a failed try logs a warning and stops.
                    if (!removed && attemptsLeft > 1) {
                        scheduleSwap(world, player, entityRef, mysteryId, variantPrefix, pool, attemptsLeft - 1);
                    } else if (!removed) {
                        System.out.println("[FenmenexHeads] WARNING: " + mysteryId + " not found for the head swap (inventory + ground)");
                    }
                });
            }, attemptsLeft == 6 ? 50 : 150, TimeUnit.MILLISECONDS);
        }

        /**
         * Fallback path: scan the player's nearby world for a dropped Mystery item (within 4 blocks)
         * and replace it on its ItemComponent.
         */
        private static boolean swapGroundMystery(Store<EntityStore> entityStore, Ref<EntityStore> entityRef,
                                                 String mysteryId, String variantPrefix,
                                                 List<String> pool) {
            // The crafter's position is needed for the search; without a transform there is
            // nothing to search around.
            TransformComponent tc = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
            if (tc == null) return false;
            SpatialResource<Ref<EntityStore>, EntityStore> spatial = entityStore.getResource(EntityModule.get().getItemSpatialResourceType());
            if (spatial == null) return false;
            Vector3d pos = tc.getPosition();
            // The search is an axis-aligned box with a half-width of 4 around the player, so its
            // corners reach sqrt(48), about 6.93 blocks, away diagonally.
            double r = 4.0;
            List<Ref<EntityStore>> found = new ArrayList<>();
            spatial.getSpatialStructure().collectBox(
                new Vector3d(pos.x - r, pos.y - r, pos.z - r),
                new Vector3d(pos.x + r, pos.y + r, pos.z + r),
                found);
            // Only the first matching dropped stack, in the order collectBox filled found, is
            // changed.
            for (Ref<EntityStore> itemRef : found) {
                if (itemRef == null || !itemRef.isValid()) continue;
                ItemComponent ic = entityStore.getComponent(itemRef, ItemComponent.getComponentType());
                if (ic == null) continue;
                ItemStack stack = ic.getItemStack();
                if (stack == null || !mysteryId.equals(stack.getItemId())) continue;
                String nid = variantPrefix + pool.get(RNG.nextInt(pool.size()));
                int qty = stack.getQuantity();
                // A single-item stack is turned into the variant in place. A larger stack loses
                // one item and the variant is dropped separately near the player; e.g. a stack of
                // 3 becomes 2 mysteries plus one dropped variant.
                if (qty <= 1) {
                    ic.setItemStack(new ItemStack(nid, 1));
                } else {
                    ic.setItemStack(stack.withQuantity(qty - 1));
                    // Drop the variant near the player
                    ItemUtils.dropItem(entityRef, new ItemStack(nid, 1), entityStore);
                }
                return true;
            }
            return false;
        }

        /**
         * Walks the slots in ascending index and calls removeItemStackFromSlot on the first one
         * whose item ID matches, returning true right after that call; it returns false for a null
         * container or when no slot matches.
         */
        private static boolean removeFirstStack(ItemContainer container, String itemId, int qty) {
            if (container == null) return false;
            short cap = container.getCapacity();
            for (short s = 0; s < cap; s++) {
                ItemStack st = container.getItemStack(s);
                if (st != null && itemId.equals(st.getItemId())) {
                    container.removeItemStackFromSlot(s, qty);
                    return true;
                }
            }
            return false;
        }
    }

    /** /glymeraheads — prints help; subcommand reload is OP only. */
    public static class FenmenexHeadsCommand extends CommandBase {
        /**
         * The root command is declared with requireNoPermission and carries reload as its only
         * subcommand; the OP check lives in ReloadCommand instead.
         */
        public FenmenexHeadsCommand() {
            super("glymeraheads", "FenmenexHeads commands");
            this.requireNoPermission();
            this.addSubCommand(new ReloadCommand());
        }

        @Override
        protected void executeSync(@Nonnull CommandContext ctx) {
            ctx.sendMessage(Message.raw("--- FenmenexHeads ---"));
            ctx.sendMessage(Message.raw("/glymeraheads reload - Re-read helm_overrides.json + regenerate helm models (OP)"));
        }
    }

    public static class ReloadCommand extends AbstractPlayerCommand {
        public ReloadCommand() {
            super("reload", "Reload helm overrides + regenerate (OP)");
            // Also declared with requireNoPermission, so the only gate is the isOp check inside
            // execute.
            this.requireNoPermission();
        }
        @Override
        protected void execute(@Nonnull CommandContext ctx, @Nonnull Store<EntityStore> store,
                               @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef player, @Nonnull World world) {
            // Players who are not OP get a refusal and nothing is regenerated.
            if (!isOp(player)) { ctx.sendMessage(Message.raw("[FenmenexHeads] OP only.")); return; }
            // Uses the static instance set in the plugin constructor and regenerates the helm of
            // every mob, not only those of the calling player.
            int n = instance.reloadHelms();
            ctx.sendMessage(Message.raw("[FenmenexHeads] Reloaded. Regenerated " + n + " helms. Re-equip to see changes."));
        }
    }
}
