package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /cpe map and /cpe search language. One host for the tests that leave the mapping empty. */
class MappingAndSearchCommandsTest {
    @TempDir
    static Path shared;
    static TestHost host;

    @BeforeAll
    static void start() {
        host = new TestHost(shared);
    }

    // Jobs 6, 7 and 9 with no mapping.
    @Test
    void mapCommandsWithoutMapping() {
        String out = host.run("/cpe map info", "/cpe map status", "/cpe map rename klingon", "/cpe map rename en_us");
        assertTrue(out.contains("[chat] You have no type mapping. Use /cpe map auto equal.\n"
                + "[chat] You have no type mapping. Use /cpe map auto equal."), out);
        assertTrue(out.contains("Unsupported language: klingon"), out);
        assertTrue(out.contains("You have no type mapping to rename."), out);
    }

    // Job 10: a mapping made by auto equal is removed.
    @Test
    void mapResetRemovesTheMapping(@TempDir Path dir) throws Exception {
        TestHost own = new TestHost(dir);
        assertTrue(own.run("/cpe map auto equal", "/cpe map info").contains("[chat] Type mapping"));
        assertTrue(own.run("/cpe map reset").contains("[chat] Your type mapping was removed."));
        assertTrue(own.run("/cpe map info").contains("You have no type mapping."));
        assertTrue(own.read("world/CobblePCEnhanced/player_config/00000000-0000-0000-0000-0000000000a1.json")
                .contains("\"boxMappings\": {}"));
        // A truncated file gives the defaults.
        TestHost.write(dir, TestHost.BOX_CONFIG, "{\"boxMappings\": {\"fire\": [1,");
        assertTrue(own.run("/cpe map info").contains("You have no type mapping."));
    }

    // Jobs 12 and 13: a mode and an alias saved; an unknown mode refused and not saved.
    @Test
    void searchLanguageStatusAndSet() throws Exception {
        String out = host.run("/cpe search language fr", "/cpe search language xx", "/cpe search language status");
        assertTrue(out.contains("[chat] Search language set to French."), out);
        assertTrue(out.contains("[chat] Unsupported search language: xx"), out);
        assertTrue(out.contains("[chat] Search language: French\n"), out);
        assertTrue(host.read(TestHost.STATE).contains("\"searchLanguage\": \"fr_fr\""));
        out = host.run("/cpe search language bi", "/cpe search language status");
        assertTrue(out.contains("[chat] Search language: French and English"), out);
    }
}
