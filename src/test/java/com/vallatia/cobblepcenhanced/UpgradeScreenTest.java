package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The upgrade screen (job 32; its state comes from job 28). */
class UpgradeScreenTest {
    private static final String BUTTON = "widget button \"Upgrade\" at 93,206 240x20";

    @TempDir
    Path dir;

    // Job 32: missing items show red counts and, over the disabled button, the missing-items tooltip; at the last tier
    // the screen says so and the button stays disabled with the max tooltip; the X closes the screen.
    @Test
    void upgradeScreenMissingItemsMaxTierAndClose() {
        TestHost host = new TestHost(dir);
        String missing = host.run("give minecraft:iron_block 3", "/cpe ui", "mouse 213 216", "screen");
        assertTrue(missing.contains("text 371,86 #FF7777 \"3/8\"") && missing.contains(BUTTON + " inactive"), missing);
        assertTrue(missing.contains("tooltip \"You don't have all the items.\" at 213,216"), missing);
        assertTrue(missing.indexOf("fill 0,0 to 427,240") == missing.lastIndexOf("fill 0,0 to 427,240"), missing);
        assertTrue(host.run("click Upgrade").contains("nothing happened"));

        String max = host.run("op 2", "/cpe admin set Player nether_star", "/cpe ui", "screen");
        assertTrue(max.contains("\"Tier: NETHER STAR\"") && max.contains("\"Boxes: 280 / 280\""), max);
        assertTrue(max.contains("text 227,40 #77FF77 \"Highest tier reached\"") && !max.contains("\"Cost\""), max);
        assertTrue(max.contains(BUTTON + " inactive tooltip=\"Your PC is at the highest tier.\""), max);
        assertTrue(host.run("click Close", "screen").contains("[client] no screen open"));
    }

    // The button rule: enabled only when there is a next tier and every cost line is met; a next tier without a cost
    // counts as met.
    @Test
    void upgradeButtonNeedsEveryCostLine() throws Exception {
        TestHost.write(dir, TestHost.CONFIG, """
                {"tiers": [
                  {"id": "classic", "unlockedBoxes": 46},
                  {"id": "iron", "unlockedBoxes": 82, "cost": [{"item": "minecraft:iron_block", "count": 2},
                                                               {"item": "minecraft:gold_ingot", "count": 2}]},
                  {"id": "gold", "unlockedBoxes": 136}]}""");
        TestHost host = new TestHost(dir);
        String one = host.run("give minecraft:iron_block 2", "give minecraft:gold_ingot 1", "/cpe ui", "screen");
        assertTrue(one.contains("\"2/2\"") && one.contains("\"1/2\"") && one.contains(BUTTON + " inactive"), one);
        String both = host.run("give minecraft:gold_ingot 1", "/cpe ui", "screen");
        assertTrue(both.contains(BUTTON + "\n"), both);
        String free = host.run("click Upgrade", "screen");
        assertTrue(free.contains("\"Next: GOLD\"") && free.contains(BUTTON + " focused\n"), free);
    }
}
