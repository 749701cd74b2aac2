package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The type mapping (/cpe map), sorting the stored Pokémon (/cpe sort), temporary boxes and sorting on catch. */
class PcSortingTest {
    @TempDir
    Path dir;

    // Jobs 8, 6, 7 and 9: auto equal maps the 18 types over the boxes and names them; info and status describe the
    // mapping; rename switches the box names between English and French.
    @Test
    void autoEqualMapsTypesAndNamesBoxes() throws Exception {
        TestHost host = new TestHost(dir);
        String out = host.run("/cpe map auto equal", "/cpe map info", "/cpe map status");
        assertTrue(out.contains("[chat] Mapped 18 types over 46 boxes: 1 per type; alpha 4, shiny 4, radiant 4, free 16."), out);
        assertTrue(out.contains("[chat] Made at tier classic with 46 boxes\n"
                + "[chat] 18 types x 1 boxes; alpha 4, shiny 4, radiant 4, free 16\n[chat] Box names: fr_fr"), out);
        assertTrue(out.contains("[chat] Alpha: boxes 19-22\n[chat] Shiny: boxes 23-26\n[chat] Radiant: boxes 27-30\n"
                + "[chat] Free: boxes 31-46\n[chat] Acier (steel): boxes 1\n[chat] Combat (fighting): boxes 2\n"), out);
        assertTrue(out.contains("[chat] Feu (fire): boxes 7\n"), out);
        assertTrue(host.read(TestHost.BOX_CONFIG).contains("\"7\": \"Feu 1\""));

        out = host.run("/cpe map rename en_us", "/cpe map status");
        assertTrue(out.contains("[chat] Boxes renamed (en_us).") && out.contains("names in en_us"), out);
        assertTrue(out.contains("[chat] Fire (fire): boxes 7\n"), out);
        assertTrue(host.read(TestHost.BOX_CONFIG).contains("\"7\": \"Fire 1\""));
        assertTrue(host.run("/cpe map rename fr_fr").contains("[chat] Boxes renamed (fr_fr)."));
        assertTrue(host.read(TestHost.BOX_CONFIG).contains("\"7\": \"Feu 1\""));
    }

    // Job 11 (preview and now): Pokémon caught before the mapping stay put until sort now moves each one to its
    // type's box, or the shiny one to the shiny boxes. Sorting needs a mapping.
    @Test
    void sortMovesStoredPokemonToTheirBoxes() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("catch charmander", "catch squirtle", "catch eevee shiny", "/pc");
        assertTrue(host.run("/cpe sort now").contains("[chat] You have no type mapping. Use /cpe map auto equal."));
        String preview = host.run("/cpe map auto equal", "/cpe sort preview", "boxes");
        assertTrue(preview.contains("[chat] Preview: 3 Pokémon, 3 can be placed.\n[chat] - Shiny: 1 Pokémon / 120 slots\n"
                + "[chat] - Eau: 1 Pokémon / 30 slots\n[chat] - Feu: 1 Pokémon / 30 slots"), preview);
        assertTrue(preview.contains("box 1 slot 1: charmander\n[host] box 1 slot 2: squirtle\n[host] box 1 slot 3: eevee"), preview);
        String sorted = host.run("/cpe sort now", "boxes");
        assertTrue(sorted.contains("[chat] Sorted: 3 Pokémon, 3 placed."), sorted);
        assertTrue(sorted.contains("box 4 slot 1: squirtle\n[host] box 7 slot 1: charmander\n"
                + "[host] box 23 slot 1: eevee [shiny]\n[host] total: 3"), sorted);
    }

    // Jobs 11 (overflow) and 14: when a type has more Pokémon than its boxes hold, sort now refuses; the overflow sort
    // opens a temporary box after the last one for the rest, which temp status lists until it is emptied; a second
    // overflow sort puts what is left in it back and closes it.
    @Test
    void overflowSortOpensTemporaryBoxes() {
        TestHost host = new TestHost(dir);
        assertTrue(host.run("/cpe temp status").contains("[chat] Open your PC once to see its temporary boxes."));
        host.fillParty();
        host.repeat("catch charmander", 32);
        host.run("/pc", "/cpe map auto equal");
        String refused = host.run("/cpe sort now");
        assertTrue(refused.contains("[chat] Not enough space: 32 Pokémon, 30 can be placed, 2 blocked."), refused);
        String preview = host.run("/cpe sort overflow preview");
        assertTrue(preview.contains("[chat] Preview: 32 Pokémon, 32 can be placed, 1 temporary boxes needed.\n"
                + "[chat] - Feu: 32 Pokémon / 60 slots"), preview);

        String sorted = host.run("/cpe sort overflow now", "boxes", "/cpe temp status");
        assertTrue(sorted.contains("[chat] Sorted: 32 Pokémon, 32 placed, 1 temporary boxes opened."), sorted);
        assertTrue(sorted.contains("[host] PC of Player: 47 boxes\n[host] box 7 slot 1: charmander"), sorted);
        assertTrue(sorted.contains("box 7 slot 30: charmander\n[host] box 47 slot 1: charmander\n"
                + "[host] box 47 slot 2: charmander\n[host] total: 32"), sorted);
        assertTrue(sorted.contains("[chat] Temporary boxes: 1, holding 2 Pokémon; 0 empty; 47 boxes in all\n"
                + "[chat] Move the Pokémon out of the temporary boxes.\n[chat] - Box 47: Surplus Feu 1 (2 Pokémon)"), sorted);

        String emptied = host.run("op 2", "/cpe debug moveone 47 1 31 1", "/cpe debug moveone 47 2 31 2", "/cpe temp status");
        assertTrue(emptied.contains("[chat] Temporary boxes: 1, holding 0 Pokémon; 1 empty; 47 boxes in all\n"
                + "[chat] The temporary boxes are empty.\n[chat] - Box 47: Surplus Feu 1 (0 Pokémon)"), emptied);

        // With one Pokémon back in the temporary box and room in the Fire box, sorting again moves it there and the
        // temporary box closes.
        String again = host.run("/cpe debug moveone 31 1 47 1", "/cpe debug moveone 7 1 31 1",
                "/cpe sort overflow now", "boxes", "/cpe temp status");
        assertTrue(again.contains("[chat] Sorted: 30 Pokémon, 30 placed, 0 temporary boxes opened."), again);
        assertTrue(again.contains("[host] PC of Player: 46 boxes\n[host] box 7 slot 1: charmander"), again);
        assertTrue(again.contains("box 7 slot 30: charmander\n[host] box 31 slot 1: charmander\n"
                + "[host] box 31 slot 2: charmander\n[host] total: 32"), again);
        assertTrue(again.contains("[chat] You have no temporary boxes."), again);
    }

    // The special boxes: an alpha or shiny Pokémon caught after the mapping goes to the first alpha or shiny box
    // (alpha first when it is both), not to its type's box.
    @Test
    void alphaAndShinyCatchesGoToTheirSpecialBoxes() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        String out = host.run("/cpe map auto equal", "catch charmander alpha", "catch charmander shiny",
                "catch squirtle alpha shiny", "catch charmander", "boxes");
        assertTrue(out.contains("[host] box 7 slot 1: charmander\n[host] box 19 slot 1: charmander [alpha]\n"
                + "[host] box 19 slot 2: squirtle [alpha, shiny]\n[host] box 23 slot 1: charmander [shiny]\n"), out);
    }

    // Jobs 49 and 50: with a mapping, a Pokémon caught into a full party lands in its type's box; once those boxes are
    // full the player is told, and Cobblemon's own "PC full" line is not shown. Cobblemon's other lines still are, and
    // its "PC full" line too when the mod said nothing (the whole PC full, without a mapping).
    @Test
    void catchWithMappingGoesToTheTypeBox() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        String first = host.run("/cpe map auto equal", "catch charmander");
        assertTrue(first.contains("[chat] Your party is full, so Charmander was sent to your PC.\n"), first);
        assertTrue(first.contains("-> PC box 7 slot 1"), first);
        host.repeat("catch charmander", 29);
        String full = host.run("catch charmander");
        assertTrue(full.contains("[chat] The Feu boxes are full.\n") && full.contains("-> not stored"), full);
        assertFalse(full.contains("could not be stored"), full);
        assertTrue(host.run("catch squirtle").contains("[chat] Your party is full, so Squirtle was sent to your PC."));

        host.run("/cpe map reset");
        host.repeat("catch squirtle", 30 * 30 - 31);
        String pcFull = host.run("catch squirtle");
        assertTrue(pcFull.contains("[chat] Your party and your PC are full: Squirtle could not be stored."), pcFull);
    }
}
