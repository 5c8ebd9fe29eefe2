/*
 * Runs the plug-in end to end inside ExampleServer and checks what it prints and what it writes
 * under plugins/FenmenexHeads. Each test builds a new server; its constructor loads the plug-in
 * named in manifest.json and calls setup() and start(). The tests then feed console lines through
 * run() and search the captured System.out text. The skullCore and assertAt helpers read a
 * generated helm model and check the position and scale of its SkullCore node. Output capture is
 * installed before each test body, so the setup log of the server constructor is captured as well.
 */
package de.fenmenex.heads;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.server.core.plugin.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the plug-in in the example server, as its start command does. */
class FenmenexHeadsTest {
    /**
     * The path is relative to the working directory, and its files stay on disk between tests, so
     * tests that depend on the default overrides delete the file first.
     */
    private static final Path DATA = Path.of("plugins/FenmenexHeads");
    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach
    void capture() {
        console = System.out;
        // Autoflush is on, so every println reaches the buffer at once and can be searched right
        // after a call returns.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void release() {
        // Restores the real console so that output from later tests or threads does not pile into
        // this buffer.
        System.setOut(console);
    }

    /** What the server prints while it runs the lines. */
    private String run(ExampleServer server, String... lines) {
        // Drops the setup log and earlier lines, so the result holds only what these lines print.
        out.reset();
        for (String line : lines) server.run(line);
        // ExampleServer.run joins the task on the world thread, so everything a line prints while
        // it runs is already in the buffer here.
        return out.toString();
    }

    /** Lists the items until the wanted text shows, for two seconds at most. */
    private String awaitItems(ExampleServer server, String wanted) throws InterruptedException {
        String items = "";
        // Tries at most 40 times with 50 ms between tries, about 2 seconds. It returns the last
        // listing even when the text never shows, so the failing assertion can print that listing.
        for (int i = 0; i < 40 && !items.contains(wanted); i++) {
            Thread.sleep(50);
            items = run(server, "inv");
        }
        return items;
    }

    private static JsonObject skullCore(String mob) throws IOException {
        // Takes the first child of the first node of <mob>.blockymodel. A missing file or a
        // different shape fails the test with an exception rather than an assertion.
        JsonObject helm = JsonParser.parseString(Files.readString(DATA.resolve(mob + ".blockymodel"))).getAsJsonObject();
        JsonObject head = helm.getAsJsonArray("nodes").get(0).getAsJsonObject();
        return head.getAsJsonArray("children").get(0).getAsJsonObject();
    }

    private static void assertAt(JsonObject core, double y, double z, double scale) {
        assertEquals("SkullCore", core.get("name").getAsString());
        JsonObject position = core.getAsJsonObject("position");
        // Position values are compared exactly, while the scale allows a 1e-9 tolerance. Only the
        // x component of the stretch is checked.
        assertEquals(0.0, position.get("x").getAsDouble());
        assertEquals(y, position.get("y").getAsDouble());
        assertEquals(z, position.get("z").getAsDouble());
        assertEquals(scale, core.getAsJsonObject("shape").getAsJsonObject("stretch").get("x").getAsDouble(), 1e-9);
    }

    @Test
    void setupRegistersSkullsAndHelms() throws Exception {
        // Removing the file makes setup write its sample overrides again.
        Files.deleteIfExists(DATA.resolve("helm_overrides.json"));
        new ExampleServer();
        // The buffer is not reset here, so it holds the whole log of the constructor.
        String log = out.toString();
        for (String mob : new String[]{"Bunny", "Cow", "Wolf"}) {
            assertTrue(log.contains("FenmenexHeads: Items/Skulls/Fenmenex/" + mob + "Skull.blockymodel"), mob);
            assertTrue(log.contains("FenmenexHeads: Items/Skulls/Fenmenex/" + mob + "Skull_Texture.png"), mob);
        }
        for (String mob : new String[]{"Bunny", "Cow"}) {
            assertTrue(log.contains("FenmenexHeads: Items/Armors/Fenmenex/" + mob + ".blockymodel"), mob);
            assertTrue(log.contains("FenmenexHeads: Items/Armors/Fenmenex/" + mob + "_Texture.png"), mob);
            assertTrue(Files.exists(DATA.resolve(mob + "_Texture.png")), mob);
        }
        // Wolf gets skull assets but no helm, neither in the log nor on disk.
        assertFalse(log.contains("Armors/Fenmenex/Wolf"));
        assertFalse(Files.exists(DATA.resolve("Wolf.blockymodel")));
        assertTrue(log.contains("RequestCommonAssetsRebuild sent"));
        // Cow has no sample entry, so it keeps its defaults: y -10, z -10, scale 1.3.
        assertAt(skullCore("Cow"), -10, -10, 1.3);
        // The sample written on the first run moves Bunny from its default y -13 to -11.
        assertTrue(Files.readString(DATA.resolve("helm_overrides.json")).contains("\"Bunny\""));
        assertAt(skullCore("Bunny"), -11, -15, 2);
    }

    @Test
    void commandPrintsHelp() throws Exception {
        String said = run(new ExampleServer(), "/glymeraheads");
        assertTrue(said.contains("--- FenmenexHeads ---"));
        assertTrue(said.contains("/glymeraheads reload - Re-read helm_overrides.json + regenerate helm models (OP)"));
    }

    @Test
    void reloadIsForOpsAndFollowsEditedOverrides() throws Exception {
        Files.deleteIfExists(DATA.resolve("helm_overrides.json"));
        ExampleServer server = new ExampleServer();
        // The file is written after setup, so it takes effect only on reload.
        Files.writeString(DATA.resolve("helm_overrides.json"),
            "{\"_comment\": \"tuned\", \"Bunny\": 5, \"Wolf\": {\"scale\": \"big\"}, \"Cow\": {\"y\": 1, \"z\": 2, \"scale\": 3}}");

        // The player has no "*" permission yet.
        String refused = run(server, "/glymeraheads reload");
        assertTrue(refused.contains("[FenmenexHeads] OP only."));
        assertFalse(refused.contains("Armors"));
        assertAt(skullCore("Cow"), -10, -10, 1.3);

        // "op" grants "*" to the player. The reload then regenerates two helms, Bunny and Cow,
        // because Wolf has none.
        String reloaded = run(server, "op", "/glymeraheads reload");
        assertTrue(reloaded.contains("[FenmenexHeads] Reloaded. Regenerated 2 helms. Re-equip to see changes."));
        // A bad value skips its own entry with a warning, and the entries after it still apply.
        assertTrue(reloaded.contains("[FenmenexHeads] WARNING: override for Wolf skipped"));
        assertAt(skullCore("Cow"), 1, 2, 3);
        // An entry that is no object is skipped, so Bunny falls back to its default.
        assertAt(skullCore("Bunny"), -13, -15, 2);
    }

    @Test
    void craftedMysterySkullIsSwappedAndOtherCraftsAreLeftAlone() throws Exception {
        ExampleServer server = new ExampleServer();
        // Stone takes hotbar[0] first, so the mystery skull lands in hotbar[1]. This lets the test
        // check that Stone stays untouched.
        server.run("craft Stone");
        server.run("craft FenmenexMysterySkull");
        // The swap shows up only after the craft call returns, so the test polls.
        String items = awaitItems(server, "FenmenexSkull_");
        // (?s) lets .* span line breaks in the multi-line listing.
        assertTrue(items.matches("(?s).*hotbar\\[1]: FenmenexSkull_(Bunny|Cow|Wolf) x1.*"), items);
        assertTrue(items.contains("hotbar[0]: Stone x1"), items);
        assertFalse(items.contains("Mystery"), items);
    }

    @Test
    void mysteryHelmOnTheGroundIsRewrittenInPlace() throws Exception {
        ExampleServer server = new ExampleServer();
        // The 45 gives fill all 9 + 27 + 9 slots of hotbar, storage and backpack. The crafted helm
        // therefore drops to the ground at the player's position.
        for (int i = 0; i < 45; i++) server.run("give Dirt");
        server.run("craft FenmenexMysteryHelm");
        String items = awaitItems(server, "ground: FenmenexHelm_");
        // Only Bunny and Cow have helms, so only they can appear.
        assertTrue(items.matches("(?s).*ground: FenmenexHelm_(Bunny|Cow) x1.*"), items);
        assertFalse(items.contains("Mystery"), items);
    }
}
