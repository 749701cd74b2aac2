/*
 * Tests for PcServerConfig, partly through loadOrCreate on a MinecraftServer rooted in the
 * temporary directory and partly through /cpe reload run by a TestHost. The read helper parses the
 * file on disk back into PcServerConfig with Gson, so the loaded object and the rewritten file can
 * be held to the same checks.
 */
package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.vallatia.cobblepcenhanced.config.PcServerConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server config: seeding, sanitizing on load (called directly) and /cpe reload (through the host). */
class ConfigTest {
    @TempDir
    Path dir;

    @Test
    void firstLoadSeedsTheBundledConfig() throws Exception {
        // With no file in the directory, loading seeds the bundled seven-tier config and writes it
        // out.
        PcServerConfig config = PcServerConfig.loadOrCreate(new MinecraftServer(dir));

        assertEquals(7, config.tiers.length);
        assertEquals("nether_star", config.tiers[6].id);
        PcServerConfig written = read(dir.resolve(TestHost.CONFIG));
        assertEquals(7, written.tiers.length);
        assertEquals("minecraft:iron_block", written.tiers[1].cost[0].item);
        assertEquals(8, written.tiers[1].cost[0].count);
    }

    @Test
    void editedFileIsSanitizedAndRewrittenOnLoad() throws Exception {
        // The file holds out-of-range totals (max 100, base 40) and older per-tier counts to be
        // corrected on load.
        TestHost.write(dir, TestHost.CONFIG, """
                {"maxBoxes": 100, "baseUnlocked": 40, "tiers": [
                  {"id": "classic", "unlockedBoxes": 30},
                  {"id": "Iron", "unlockedBoxes": 76},
                  {"id": "gold", "unlockedBoxes": 120},
                  {"id": "star", "unlockedBoxes": 274}]}""");

        PcServerConfig loaded = PcServerConfig.loadOrCreate(new MinecraftServer(dir));

        // Both the returned object and the rewritten file are checked, which proves that
        // sanitizing is written back to disk.
        for (PcServerConfig config : new PcServerConfig[] {loaded, read(dir.resolve(TestHost.CONFIG))}) {
            assertEquals(280, config.maxBoxes);
            assertEquals(46, config.baseUnlocked);
            // The stored counts 30 and 76 become 46 and 82, while 120 is kept as it is.
            assertEquals(46, config.tiers[0].unlockedBoxes);
            assertEquals(82, config.tiers[1].unlockedBoxes);
            // The display name is filled in as the upper-case form of the id "Iron".
            assertEquals("IRON", config.tiers[1].displayName);
            assertEquals(120, config.tiers[2].unlockedBoxes, "a count that is no legacy value stays");
            // The last tier is raised from 274 to the 280-box maximum and ends up with an empty
            // cost list.
            assertEquals(280, config.tiers[3].unlockedBoxes);
            assertEquals(0, config.tiers[3].cost.length);
        }

        // A file that is not valid JSON gives the defaults at start and is left as it is.
        TestHost.write(dir, TestHost.CONFIG, "{\"maxBoxes\": 300,,}");
        // With invalid JSON the host starts on the defaults (46 of 280), and the file is not
        // overwritten.
        assertTrue(new TestHost(dir).run("/cpe status").contains("Boxes: 46 / 280"));
        assertEquals("{\"maxBoxes\": 300,,}", Files.readString(dir.resolve(TestHost.CONFIG)));
    }

    // Jobs 52 and 5: the seeded file is re-read by /cpe reload, which needs op level 2.
    @Test
    void reloadRereadsTheEditedFile() throws Exception {
        TestHost host = new TestHost(dir);
        assertTrue(Files.exists(dir.resolve(TestHost.CONFIG)));
        // Only the file changes here; the running config keeps 280 until a reload.
        host.editConfig(config -> config.addProperty("maxBoxes", 300));

        // Without op level 2 the reload is refused, so the status still shows 280.
        assertFalse(host.run("/cpe reload").contains("reloaded"));
        assertTrue(host.run("/cpe status").contains("Boxes: 46 / 280"));
        String reloaded = host.run("op 2", "/cpe reload", "/cpe status");
        assertTrue(reloaded.contains("[CPE] Config reloaded: max 300 boxes, base 46 boxes, 7 tiers."), reloaded);
        assertTrue(reloaded.contains("Boxes: 46 / 300"), reloaded);
        // The console may also reload, through the admin subcommand.
        assertTrue(host.run("server /cpe admin reload").contains("[console] [CPE] Config reloaded"));

        // A truncated file makes the reload fail, and the previous 300-box config stays in effect.
        TestHost.write(dir, TestHost.CONFIG, "{\"maxBoxes\": 320, \"tiers\": [");
        String failed = host.run("/cpe reload", "/cpe status");
        assertTrue(failed.contains("The config could not be reloaded; the old one is kept.") && failed.contains("Boxes: 46 / 300"), failed);
    }

    private static PcServerConfig read(Path file) throws Exception {
        return new Gson().fromJson(Files.readString(file), PcServerConfig.class);
    }
}
