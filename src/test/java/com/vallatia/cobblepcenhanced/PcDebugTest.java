package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /cpe debug commands (op level 2). */
class PcDebugTest {
    @TempDir
    Path dir;

    // Jobs 20 and 18: the types of Cobblemon's species (the console may ask); the PC stores the mod sees, before and
    // after the PC is opened.
    @Test
    void debugTypesAndPcStores() {
        TestHost host = new TestHost(dir);
        String types = host.run("server /cpe debug types");
        assertTrue(types.contains("[console] 18 types found in 38 species\n[console] Types: bug, dark, dragon, electric, "
                + "fairy, fighting, fire, flying, ghost, grass, ground, ice, normal, poison, psychic, rock, steel, water"), types);
        assertTrue(types.contains("[console] - fire: 3 species, 4 forms\n"), types);

        String before = host.run("op 2", "/cpe debug pcstores");
        assertTrue(before.contains("[chat] [CPE DEBUG] knownStore: null\n"), before);
        assertTrue(before.contains("[chat] [CPE DEBUG] PCLinkManager.getPC(player): null\n"), before);
        String after = host.run("/pc", "/cpe debug pcstores");
        assertTrue(after.contains("[chat] [CPE DEBUG] known == storage: true\n[chat] [CPE DEBUG] known == linked: true\n"
                + "[chat] [CPE DEBUG] storage == linked: true"), after);
        assertTrue(after.contains("[chat] [CPE DEBUG] preferred boxCount: 46"), after);
    }

    // Jobs 19 and 21: moveone moves a Pokémon to an empty slot through Cobblemon's handler, but not from an empty slot
    // nor onto another Pokémon; abilities lists each Pokémon's ability and whether it is hidden, in one box or all.
    @Test
    void debugMoveOneAndAbilities() {
        TestHost host = new TestHost(dir);
        host.fillParty();
        host.run("catch charmander", "catch gastly", "op 2");
        assertTrue(host.run("/cpe debug abilities").contains("[chat] Open your PC once first."));

        String moved = host.run("/pc", "/cpe debug moveone 1 1 3 2", "/cpe debug moveone 1 3 2 1",
                "/cpe debug moveone 1 2 3 2", "boxes");
        assertTrue(moved.contains("[chat] [CPE DEBUG] moveone official handler: Charmander/"), moved);
        assertTrue(moved.contains("[chat] [CPE DEBUG] moveone failed: source slot is empty: box 1, slot 3"), moved);
        assertTrue(moved.contains("[chat] [CPE DEBUG] moveone failed: target slot is not empty: box 3, slot 2."), moved);
        assertTrue(moved.contains("[host] box 1 slot 2: gastly\n[host] box 3 slot 2: charmander\n[host] total: 2"), moved);

        String abilities = host.run("/cpe debug abilities", "/cpe debug abilities 3", "/cpe debug abilities 9");
        assertTrue(abilities.contains("[chat] Abilities in every box:\n[chat] Box 1 slot 2: Gastly - Levitate (hidden: no)\n"
                + "[chat] Box 3 slot 2: Charmander - Solar Power (hidden: yes)\n[chat] Abilities in box 3:\n"
                + "[chat] Box 3 slot 2: Charmander - Solar Power (hidden: yes)\n"), abilities);
        assertTrue(abilities.contains("[chat] Abilities in box 9:\n[chat] No Pokémon found."), abilities);
    }
}
