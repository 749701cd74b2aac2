package com.vallatia.cobblepcenhanced;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 25: the open_remote_pc payload, sent by the key binding, and its refusals in order. */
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
}
