package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Startup, help, status, upgrade (command and screen) and the player-state file. Each test has its own host. */
class TierCommandsTest {
    @TempDir
    Path dir;

    // Jobs 51 and 1: the commands and the remote PC item are registered; help answers players and the console.
    @Test
    void startupRegistersCommandsAndItem() {
        TestHost host = new TestHost(dir);
        String help = host.run("/cpe help");
        assertTrue(help.contains("[chat] CobblePCEnhanced commands"), help);
        assertTrue(help.contains("- /cpe admin set <player> <tier> - Set a player's PC tier"), help);
        assertFalse(help.contains("moveone"), help);
        assertTrue(host.run("server /cpe help").contains("[console] - /cpe upgrade - Upgrade your PC to the next tier"));
        assertTrue(host.run("give cobblepcenhanced:remote_pc").contains("gave 1 Remote PC"));
    }

    // Job 2, and a player-only command run from the server console.
    @Test
    void statusShowsTierBoxesAndNextCost() throws Exception {
        TestHost host = new TestHost(dir);
        String status = host.run("give minecraft:iron_block 3", "/cpe status");
        assertTrue(status.contains("[chat] Tier: CLASSIC\n[chat] Boxes: 46 / 280\n[chat] Next tier: IRON"), status);
        assertTrue(status.contains("- 8 x Block of Iron (you have 3 / 8)"), status);
        assertTrue(host.read(TestHost.STATE).contains("\"tierId\": \"classic\""));
        assertTrue(host.run("server /cpe status").contains("[console] This command can only be run by a player."));
    }

    // Job 4.
    @Test
    void upgradeNeedsTheCostThenRaisesTierAndSaves() throws Exception {
        TestHost host = new TestHost(dir);
        assertTrue(host.run("/cpe upgrade").contains("[chat] You don't have the items"));
        assertTrue(host.run("give minecraft:iron_block 8", "/cpe upgrade").contains("[chat] PC upgraded to IRON!"));
        assertTrue(host.run("/cpe status").contains("Tier: IRON\n[chat] Boxes: 82 / 280"));
        String state = host.read(TestHost.STATE);
        assertTrue(state.contains("\"tierId\": \"iron\"") && state.contains("\"unlockedBoxes\": 82"), state);
    }

    // The cost rule: every item is checked before any is taken; exactly the cost is taken, across stacks.
    @Test
    void upgradeTakesExactlyTheCostFromSeveralStacks() throws Exception {
        TestHost.write(dir, TestHost.CONFIG, """
                {"tiers": [
                  {"id": "classic", "unlockedBoxes": 46},
                  {"id": "iron", "unlockedBoxes": 82, "cost": [{"item": "minecraft:iron_block", "count": 66},
                                                               {"item": "minecraft:gold_ingot", "count": 2}]},
                  {"id": "gold", "unlockedBoxes": 136, "cost": [{"item": "minecraft:iron_block", "count": 8}]}]}""");
        TestHost host = new TestHost(dir);
        String refused = host.run("give minecraft:iron_block 70", "give minecraft:gold_ingot 1", "/cpe upgrade", "/cpe status");
        assertTrue(refused.contains("You don't have the items"), refused);
        assertTrue(refused.contains("(you have 70 / 66)") && refused.contains("(you have 1 / 2)"), refused);
        String upgraded = host.run("give minecraft:gold_ingot 1", "/cpe upgrade", "/cpe status");
        assertTrue(upgraded.contains("Tier: IRON"), upgraded);
        assertTrue(upgraded.contains("- 8 x Block of Iron (you have 4 / 8)"), upgraded);
    }

    // Jobs 3, 23 and 22: the screen asks for the state, and its button sends the upgrade request.
    @Test
    void upgradeScreenShowsStateAndUpgrades() throws Exception {
        TestHost host = new TestHost(dir);
        String screen = host.run("give minecraft:iron_block 8", "/cpe ui", "screen");
        assertTrue(screen.contains("UpgradeScreen \"PC Upgrade\""), screen);
        assertTrue(screen.contains("\"Tier: CLASSIC\"") && screen.contains("\"Next: IRON\"") && screen.contains("\"8/8\""), screen);
        assertTrue(host.run("click Upgrade").contains("[chat] PC upgraded to IRON!"));
        assertTrue(host.run("screen").contains("\"Tier: IRON\""));
        assertTrue(host.read(TestHost.STATE).contains("\"tierId\": \"iron\""));
    }

    // The player-state file: legacy "star" migrated, unlocked raised to the tier's count (never lowered),
    // effective kept at or above unlocked.
    @Test
    void playerStateIsSanitized() throws Exception {
        TestHost.write(dir, TestHost.STATE, "{\"tierId\": \"star\", \"unlockedBoxes\": 10, \"effectiveBoxes\": 5}");
        TestHost host = new TestHost(dir);
        assertTrue(host.run("/cpe status").contains("Tier: NETHER STAR\n[chat] Boxes: 280 / 280"));
        host.run("/cpe search language en");
        String state = host.read(TestHost.STATE);
        assertTrue(state.contains("\"tierId\": \"nether_star\""), state);
        assertTrue(state.contains("\"unlockedBoxes\": 280") && state.contains("\"effectiveBoxes\": 280"), state);

        TestHost.write(dir, TestHost.STATE, "{\"tierId\": \"classic\", \"unlockedBoxes\": 100, \"effectiveBoxes\": 50}");
        host.run("/cpe search language fr");
        state = host.read(TestHost.STATE);
        assertTrue(state.contains("\"unlockedBoxes\": 100") && state.contains("\"effectiveBoxes\": 100"), state);

        // A truncated file gives the defaults.
        TestHost.write(dir, TestHost.STATE, "{\"tierId\": \"gold\", \"unlockedBoxes\": 13");
        assertTrue(host.run("/cpe status").contains("Tier: CLASSIC\n[chat] Boxes: 46 / 280"));
    }
}
