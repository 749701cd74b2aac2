package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The box navigator (job 33), the rename screen (job 34) and the custom box titles (job 42). */
class NavigatorAndRenameTest {
    @TempDir
    Path dir;

    // Job 33: from the PC's navigator tab, a type finds its box and Go jumps there; no match, or an empty field, shows
    // no result; Close returns to the box that was open; Rename opens the rename screen for the found box.
    @Test
    void navigatorFindsAndGoesToABox() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("/cpe map auto equal", "catch pikachu", "/pc");
        String found = host.run("click Find a box", "type electric", "screen");
        assertTrue(found.contains("PcBoxNavigatorScreen \"Find a box\"") && found.contains("\"1/1: Électrik 1 (box 5)\""), found);
        assertTrue(found.indexOf("fill 0,0 to 427,240") == found.lastIndexOf("fill 0,0 to 427,240"), found);
        String pc = host.run("click Go", "screen");
        assertTrue(pc.contains("PCGUI") && pc.contains("BoxNameWidget \"Électrik 1\"") && pc.contains("\"Pikachu\""), pc);

        assertTrue(host.run("click Find a box", "type zzz", "screen").contains("button \"No box found\""));
        String empty = host.run("key ctrl+a", "key backspace", "click Go", "screen");
        assertTrue(empty.contains("PcBoxNavigatorScreen") && empty.contains("button \"No box found\""), empty);
        assertTrue(host.run("click Close", "screen").contains("BoxNameWidget \"Électrik 1\""));

        String rename = host.run("click Find a box", "type plante", "click Rename", "screen");
        assertTrue(rename.contains("PcBoxRenameScreen \"Rename box\"") && rename.contains("\"Box 11\""), rename);
        assertTrue(rename.contains("text=\"Plante 1\""), rename);
    }

    // Jobs 34 and 42: the rename tab edits the open box's name. Save sends it (saved in the player config) and the PC
    // shows it as the box title; Cancel changes nothing; Reset brings back the default title.
    @Test
    void renameSavesCancelsAndResets() throws Exception {
        TestHost host = new TestHost(dir);
        String screen = host.run("/pc", "click Rename this box", "screen");
        assertTrue(screen.contains("PcBoxRenameScreen") && screen.contains("text=\"Box 1\" focused"), screen);
        assertTrue(screen.indexOf("fill 0,0 to 427,240") == screen.lastIndexOf("fill 0,0 to 427,240"), screen);
        String saved = host.run("key ctrl+a", "type Starters", "click Save", "screen");
        assertTrue(saved.contains("BoxNameWidget \"Starters\"") && saved.contains("text 40,55 #FFFFFF \"Starters\""), saved);
        assertTrue(host.read(TestHost.BOX_CONFIG).contains("\"1\": \"Starters\""));

        String cancelled = host.run("click Rename this box", "type XYZ", "click Cancel", "screen");
        assertTrue(cancelled.contains("BoxNameWidget \"Starters\""), cancelled);
        String reset = host.run("click Rename this box", "click Reset", "screen");
        assertTrue(reset.contains("BoxNameWidget \"Box 1\""), reset);
        assertTrue(!host.read(TestHost.BOX_CONFIG).contains("Starters"));
    }

    // The navigator's matching: by number ("#7", "boîte 7" also match boxes whose text holds a 7), by type in French or
    // English, by a custom name typed without its accent; < and > step through the matches, Enter goes.
    @Test
    void navigatorMatchesNumberTypeAndName() {
        TestHost host = new TestHost(dir);
        host.run("/cpe map auto equal", "/pc", "click Find a box");
        String[][] cases = {
            {"#7", "1/4: Feu 1 (box 7)"}, {"boîte 7", "1/4: Feu 1 (box 7)"}, {"FIRE", "1/1: Feu 1 (box 7)"},
            {"feu", "1/1: Feu 1 (box 7)"}, {"libre", "1/16: Libre 1 (box 31)"},
        };
        for (String[] c : cases) {
            String out = host.run("key ctrl+a", "type " + c[0], "screen");
            assertTrue(out.contains("button \"" + c[1] + "\""), c[0] + "\n" + out);
        }
        assertTrue(host.run("click >", "screen").contains("\"2/16: Libre 2 (box 32)\""));
        assertTrue(host.run("click <", "screen").contains("\"1/16: Libre 1 (box 31)\""));

        host.run("click Rename", "key ctrl+a", "type Légendes", "key enter");
        String named = host.run("click Box number", "type legendes", "screen");
        assertTrue(named.contains("\"1/1: Légendes (box 31)\""), named);
        assertTrue(host.run("key enter", "screen").contains("BoxNameWidget \"Légendes\""));
    }
}
