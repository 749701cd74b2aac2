/*
 * Checks the admin tier commands by feeding command strings to a TestHost and searching the
 * captured chat and console transcript and the saved state file. Each test builds a new host in
 * its own temporary directory, so tiers and the opened PC never carry over between tests. Within
 * one test, commands run in order, and state persists from one run call to the next.
 */
package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /cpe admin set, reset and resetme. Each test has its own host. */
class AdminCommandsTest {
    @TempDir
    Path dir;

    // Job 15: refused below op 2; unknown tier and player refused; the target found by name.
    @Test
    void adminSetChangesTheTargetsTier() throws Exception {
        TestHost host = new TestHost(dir);
        // Before any op level is granted the set is refused, so no "is now tier" line appears.
        assertFalse(host.run("/cpe admin set Player gold").contains("is now tier"));
        // "op 2" comes first so both refusals are for the bad tier and the unknown player, not for
        // permission, and status still shows CLASSIC.
        String out = host.run("op 2", "/cpe admin set Player mythril", "/cpe admin set Nobody gold", "/cpe status");
        assertTrue(out.contains("[chat] Unknown tier: mythril"), out);
        assertTrue(out.contains("Tier: CLASSIC"), out);
        out = host.run("/cpe admin set Player gold", "/cpe status");
        // Gold unlocks 136 boxes out of the 280 maximum, as the status line confirms.
        assertTrue(out.contains("[chat] Player is now tier GOLD (136 boxes)."), out);
        assertTrue(out.contains("Tier: GOLD\n[chat] Boxes: 136 / 280"), out);
        // The new tier is stored in the state file by its lowercase id.
        assertTrue(host.read(TestHost.STATE).contains("\"tierId\": \"gold\""));
    }

    // Jobs 16 and 17 (the console may set, but resetme is for players only); shrinking needs a known PC.
    @Test
    void adminResetAndResetMeReturnToTheBaseTier() {
        TestHost host = new TestHost(dir);
        // The "server" prefix runs the command as the console, which needs no op level. The reset
        // is refused because the PC was never opened, so the status still shows 280 boxes.
        String out = host.run("server /cpe admin set Player Star", "op 2", "/cpe admin reset Player", "/cpe status");
        assertTrue(out.contains("[console] Player is now tier NETHER STAR (280 boxes)."), out);
        assertTrue(out.contains("[chat] Open the PC once before shrinking it."), out);
        assertTrue(out.contains("Boxes: 280 / 280"), out);
        // Once /pc has opened the PC, the same reset shrinks it to the 46-box base.
        out = host.run("/pc", "/cpe admin reset Player", "/cpe status");
        assertTrue(out.contains("[chat] Player's PC was reset to 46 boxes."), out);
        assertTrue(out.contains("Tier: CLASSIC\n[chat] Boxes: 46 / 280"), out);
        out = host.run("/cpe admin set Player gold", "/cpe admin resetme", "/cpe status", "server /cpe admin resetme");
        assertTrue(out.contains("[chat] Your PC was reset to 46 boxes."), out);
        assertTrue(out.contains("Tier: CLASSIC"), out);
        assertTrue(out.contains("[console] This command can only be run by a player."), out);
    }
}
