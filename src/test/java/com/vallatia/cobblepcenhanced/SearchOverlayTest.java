package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The search bar under the PC screen (job 38), the slots it marks (job 45) and its matching rules. */
class SearchOverlayTest {
    @TempDir
    Path dir;

    // Jobs 38 and 45. With the type mapping, box 10 (normal) holds Eevee, Rattata, Eevee and box 5 Pikachu.
    // Typing finds without moving; Enter jumps to the box, where the matches get a gold border and the others are
    // dimmed; Enter, Shift+Enter, > step; Escape clears; an unknown name shows no result.
    @Test
    void searchFindsJumpsAndMarksTheSlots() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("/cpe map auto equal", "catch eevee", "catch pikachu", "catch rattata", "catch eevee", "/pc", "click Search");
        String found = host.run("type evoli", "screen");
        assertTrue(found.contains("button \"1/2: Eevee (box 10, slot 1)\"") && found.contains("BoxNameWidget \"Acier 1\""), found);

        String box = host.run("key enter", "screen");
        assertTrue(box.contains("BoxNameWidget \"Normal 1\""), box);
        assertTrue(box.contains("border 122,61 to 147,86 #FFFFD54F") && box.contains("border 176,61 to 201,86 #FFFFD54F"), box);
        assertTrue(box.contains("fill 149,61 to 174,86 #A0000000") && !box.contains("border 149,61"), box);
        assertTrue(host.run("key enter", "screen").contains("\"2/2: Eevee (box 10, slot 3)\""));
        assertTrue(host.run("key shift+enter", "screen").contains("\"1/2: Eevee (box 10, slot 1)\""));

        String pikachu = host.run("key ctrl+a", "type pikachu", "click >", "screen");
        assertTrue(pikachu.contains("\"1/1: Pikachu (box 5, slot 1)\"") && pikachu.contains("BoxNameWidget \"Électrik 1\""), pikachu);
        assertTrue(pikachu.contains("border 122,61 to 147,86 #FFFFD54F"), pikachu);

        // The query outlives a re-init of the PC screen: the new field shows it.
        String reopened = host.run("click Find a box", "click Close", "screen");
        assertTrue(reopened.contains("text=\"pikachu\"") && reopened.contains("\"1/1: Pikachu (box 5, slot 1)\""), reopened);

        String cleared = host.run("click Search", "key escape", "screen");
        assertTrue(cleared.contains("text=\"\"") && cleared.contains("\"Type a name to search\"") && !cleared.contains("#FFFFD54F"), cleared);
        assertTrue(host.run("type zzz", "screen").contains("button \"No result\""));
    }

    // The matching rule: accents and case don't count; in the default (bilingual) language the French and the English
    // species names match, and so does a nickname.
    @Test
    void namesMatchInBothLanguagesWithoutAccents() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("catch charmander", "catch eevee nick=Plume", "/pc", "click Search");
        for (String query : new String[] {"salameche", "SALAMÈCHE", "charMANDER"}) {
            String out = host.run("key ctrl+a", "type " + query, "screen");
            assertTrue(out.contains("\"1/1: Charmander (box 1, slot 1)\""), query + "\n" + out);
        }
        for (String query : new String[] {"Évoli", "eevee", "plume"}) {
            String out = host.run("key ctrl+a", "type " + query, "screen");
            assertTrue(out.contains("\"1/1: Plume (box 1, slot 2)\""), query + "\n" + out);
        }
    }

    // The search language (job 31, set by /cpe search language) decides which names are searched: in English a French
    // name no longer matches; back in French it does.
    @Test
    void searchLanguageDecidesWhichNamesMatch() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("catch charmander", "/cpe search language en_us", "/pc", "click Search");
        assertTrue(host.run("type salameche", "screen").contains("button \"No result\""));
        assertTrue(host.run("key ctrl+a", "type charmander", "screen").contains("\"1/1: Charmander (box 1, slot 1)\""));
        String french = host.run("/cpe search language fr_fr", "key ctrl+a", "type salameche", "screen");
        assertTrue(french.contains("\"1/1: Charmander (box 1, slot 1)\""), french);
    }
}
