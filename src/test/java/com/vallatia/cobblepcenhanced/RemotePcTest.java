package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 25 and 53: the open_remote_pc payload, sent by the key binding, and the remote PC item. */
class RemotePcTest {
    private static final String KEY = "key key.cobblepcenhanced.open_remote_pc";

    @Test
    void remotePcKeyRefusals(@TempDir Path dir) throws Exception {
        TestHost host = new TestHost(dir);
        assertTrue(host.run(KEY).contains("[chat] Hold or wear a Remote PC to open your PC."));
        String out = host.run("hold cobblepcenhanced:remote_pc", KEY);
        assertTrue(out.contains("[chat] The remote PC needs the NETHER STAR tier."), out);

        host.editConfig(config -> config.getAsJsonObject("remotePc").addProperty("allowKeybind", false));
        out = host.run("op 2", "/cpe reload", KEY);
        assertTrue(out.contains("[chat] The remote PC key is disabled on this server."), out);

        host.editConfig(config -> config.getAsJsonObject("remotePc").addProperty("enabled", false));
        out = host.run("/cpe reload", KEY);
        assertTrue(out.contains("[chat] The remote PC is disabled on this server."), out);
    }

    // Job 25 with the remote PC worn in a Trinkets slot: at the required tier the key opens the PC, linked to the player.
    @Test
    void wornRemotePcKeyOpensTheLinkedPc(@TempDir Path dir) {
        TestHost host = new TestHost(dir);
        String out = host.run("op 2", "/cpe admin set Player nether_star", "wear cobblepcenhanced:remote_pc", KEY, "screen",
                "/cpe debug pcstores");
        assertTrue(out.contains("[screen] PCGUI \"PC\""), out);
        assertTrue(out.contains("[chat] [CPE DEBUG] known == linked: true"), out);
    }

    // Job 53: using the held remote PC opens the PC at the required tier; below it, or with item use off, it is refused.
    @Test
    void usingTheRemotePcOpensThePc(@TempDir Path dir) throws Exception {
        TestHost host = new TestHost(dir);
        String out = host.run("hold cobblepcenhanced:remote_pc", "use", "screen");
        assertTrue(out.contains("[chat] The remote PC needs the NETHER STAR tier.\n[client] no screen open"), out);
        out = host.run("op 2", "/cpe admin set Player nether_star", "use", "screen");
        assertTrue(out.contains("[screen] PCGUI \"PC\""), out);

        host.editConfig(config -> config.getAsJsonObject("remotePc").addProperty("allowItemUse", false));
        out = host.run("key escape", "/cpe reload", "use", "screen");
        assertTrue(out.contains("[chat] Using the remote PC item is disabled on this server.\n[client] no screen open"), out);
    }
}
