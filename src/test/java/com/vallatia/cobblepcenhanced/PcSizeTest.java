package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The size of Cobblemon's PC (set when it is sent) and the box names the PC screen saves. */
class PcSizeTest {
    @TempDir
    Path dir;

    // Jobs 48 and 15 with the shrink rule: opening the PC sizes it to the tier (a new player's 30 boxes become 46); a
    // smaller tier while Pokémon sit above it leaves a pending shrink (no overflow sort meanwhile), which the next
    // opening finishes once they are moved away.
    @Test
    void pcFollowsTheTierAndShrinksOnlyWhenEmptyAbove() throws Exception {
        TestHost host = new TestHost(dir);
        host.fillParty();
        String sized = host.run("catch charmander", "boxes", "/pc", "boxes");
        assertTrue(sized.contains("PC of Player: 30 boxes") && sized.contains("PC of Player: 46 boxes"), sized);
        sized = host.run("op 2", "/cpe admin set Player gold", "/pc", "boxes");
        assertTrue(sized.contains("PC of Player: 136 boxes"), sized);

        String pending = host.run("/cpe debug moveone 1 1 100 5", "/cpe map auto equal", "/cpe admin set Player classic",
                "/cpe status", "/cpe sort overflow now");
        assertTrue(pending.contains("[chat] The PC can't shrink yet: 136 boxes now, target 46; "
                + "1 boxes above the target hold 1 Pokémon. Move them out to finish."), pending);
        assertTrue(pending.contains("[chat] Boxes: 46 / 280\n[chat] Pending shrink: 136 boxes now, 46 once emptied"), pending);
        assertTrue(pending.contains("[chat] A PC shrink is pending; finish it before an overflow sort."), pending);
        assertTrue(host.read(TestHost.STATE).contains("\"pendingShrink\": true"));
        // A tier above the target but below the boxes still in use keeps the shrink pending.
        String iron = host.run("/cpe admin set Player iron", "/pc", "boxes", "/cpe admin set Player classic");
        assertTrue(iron.contains("[host] box 100 slot 5: charmander"), iron);

        String done = host.run("/cpe debug moveone 100 5 2 1", "/pc", "/cpe status", "boxes");
        assertTrue(done.contains("[chat] The PC shrink is done: 46 boxes."), done);
        assertFalse(done.contains("Pending shrink"), done);
        assertTrue(done.contains("PC of Player: 46 boxes\n[host] box 2 slot 1: charmander"), done);
        assertTrue(host.read(TestHost.STATE).contains("\"pendingShrink\": false"));
    }

    // Job 27: with a mapping, a blank name gives the box back its type name; a name sent for a box the PC no longer
    // has (the rename screen was open while an admin shrank the PC) is ignored.
    @Test
    void boxNameResetsToTypeNameAndIgnoresBoxesPastThePc() throws Exception {
        TestHost host = new TestHost(dir);
        host.run("/cpe map auto equal", "/pc", "click Rename this box", "key ctrl+a", "type Mine", "key enter");
        assertTrue(host.read(TestHost.BOX_CONFIG).contains("\"1\": \"Mine\""));
        assertTrue(host.run("click Rename this box", "click Reset", "screen").contains("BoxNameWidget \"Acier 1\""));
        assertTrue(host.read(TestHost.BOX_CONFIG).contains("\"1\": \"Acier 1\""));

        host.run("server /cpe admin set Player gold", "/pc", "click Find a box", "type 100", "key enter",
                "click Rename this box", "server /cpe admin set Player classic", "key ctrl+a", "type Far", "click Save");
        assertFalse(host.read(TestHost.BOX_CONFIG).contains("Far"));
    }
}
