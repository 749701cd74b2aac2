package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod adds to Cobblemon's PC screen (the remote PC key, job 41, is in RemotePcTest). */
class PcScreenTest {
    @TempDir
    Path dir;

    // Jobs 36 and 37: the navigator, rename and wallpaper tabs and the upgrade tab sit above the PC panel, with their
    // tooltips; the upgrade tab opens the upgrade screen.
    @Test
    void pcScreenTabsAndUpgradeTab() {
        TestHost host = new TestHost(dir);
        String pc = host.run("/pc", "mouse 121 11", "screen");
        assertTrue(pc.contains("BoxNavigatorTabWidget \"#\" at 110,2 22x19") && pc.contains("RenameCurrentBoxTabWidget \"✎\" at 136,2"), pc);
        assertTrue(pc.contains("WallpaperTabWidget \"▦\" at 273,2") && pc.contains("UpgradeTabWidget \"Upgrade PC\" at 247,2"), pc);
        assertTrue(pc.contains("tooltip \"Find a box\""), pc);
        assertTrue(host.run("mouse 147 11", "screen").contains("tooltip \"Rename this box\""));
        assertTrue(host.run("mouse 284 11", "screen").contains("tooltip \"Box wallpaper\""));
        String upgrade = host.run("click Upgrade PC", "screen");
        assertTrue(upgrade.contains("[screen] UpgradeScreen \"PC Upgrade\"") && upgrade.contains("\"Tier: CLASSIC\""), upgrade);
    }

    // Jobs 44 and 40: the wheel over the box changes the box (not elsewhere); reopening the PC goes back to that box.
    @Test
    void wheelChangesBoxAndReopeningReturnsToIt() {
        TestHost host = new TestHost(dir);
        String box3 = host.run("/pc", "mouse 200 120", "scroll -1", "scroll -1", "screen");
        assertTrue(box3.contains("BoxNameWidget \"Box 3\""), box3);
        assertTrue(host.run("scroll 1", "screen").contains("BoxNameWidget \"Box 2\""));
        String outside = host.run("mouse 60 120", "scroll -1", "screen");
        assertTrue(outside.contains("the scroll did nothing") && outside.contains("BoxNameWidget \"Box 2\""), outside);
        String reopened = host.run("key escape", "/pc", "screen");
        assertTrue(reopened.contains("BoxNameWidget \"Box 2\""), reopened);
    }

    // Job 43: the IVs of the Pokémon under the mouse, with their total, in a panel that stays inside the screen (left
    // of the mouse in the right half of the box); nothing over an empty slot.
    @Test
    void ivDisplayUnderTheMouse() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("catch pikachu");
        host.repeat("catch rattata", 4);
        // The host's catches are seeded: this Pikachu always has these IVs.
        String out = host.run("catch vulpix", "/pc", "mouse 130 70", "screen");
        assertTrue(out.contains("\"Pikachu IVs\"") && out.contains("\"HP 14  Atk 28  Def 17  SpA 18  SpD 0  Spe 6  Total 83\""), out);
        String right = host.run("mouse 265 70", "screen");
        Matcher panel = Pattern.compile("fill (-?\\d+),(-?\\d+) to (\\d+),(\\d+) #E0101018").matcher(right);
        assertTrue(right.contains("\"Vulpix IVs\"") && panel.find(), right);
        assertTrue(Integer.parseInt(panel.group(1)) >= 0 && Integer.parseInt(panel.group(2)) >= 0
                && Integer.parseInt(panel.group(3)) <= 427 && Integer.parseInt(panel.group(4)) <= 240, right);
        assertFalse(host.run("mouse 130 97", "screen").contains("IVs"));
    }

    // Jobs 39 and 26: the criterion and direction buttons cycle; Apply sorts the open box on the server and the PC
    // shows the new order, also after reopening.
    @Test
    void sortRowSortsTheOpenBox() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("catch pikachu level=10", "catch eevee level=30", "catch charmander level=20", "/pc");
        String row = host.run("click Sort: Name", "click Sort: Pok", "click 1→9", "screen");
        assertTrue(row.contains("button \"Sort: Level\"") && row.contains("button \"9→1\""), row);
        assertTrue(row.contains("\"Press Apply to sort this box.\""), row);
        String sorted = host.run("click Apply", "boxes", "screen");
        assertTrue(sorted.contains("[chat] Box sorted (3 Pokémon)."), sorted);
        assertTrue(sorted.contains("box 1 slot 1: eevee\n[host] box 1 slot 2: charmander\n[host] box 1 slot 3: pikachu"), sorted);
        assertTrue(showsEeveeCharmanderPikachu(sorted), sorted);
        String reopened = host.run("key escape", "/pc", "screen");
        assertTrue(showsEeveeCharmanderPikachu(reopened), reopened);
    }

    private static boolean showsEeveeCharmanderPikachu(String screen) {
        return screen.contains("text 123,69 #FFFFFF \"Eevee\"") && screen.contains("text 150,69 #FFFFFF \"Charmander\"")
                && screen.contains("text 177,69 #FFFFFF \"Pikachu\"");
    }
}
