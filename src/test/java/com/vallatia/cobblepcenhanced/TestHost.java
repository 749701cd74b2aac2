package com.vallatia.cobblepcenhanced;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/** A stand-in host started on a test's run folder; runs console lines and reads or edits its files. */
final class TestHost {
    static final String CONFIG = "config/CobblePCEnhanced/server.json";
    static final String STATE = "world/CobblePCEnhanced/player_state/00000000-0000-0000-0000-0000000000a1.json";
    static final String BOX_CONFIG = "world/CobblePCEnhanced/player_config/00000000-0000-0000-0000-0000000000a1.json";

    private final Path dir;
    private final Host host;

    TestHost(Path dir) {
        this.dir = dir;
        this.host = Host.start(dir);
    }

    /** Runs the lines in order; returns everything they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.run(line)).append('\n');
        }
        return out.toString();
    }

    String read(String file) throws IOException {
        return Files.readString(dir.resolve(file));
    }

    static void write(Path dir, String file, String text) throws IOException {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), text);
    }

    /** Edits server.json as JSON (the host reads it again on /cpe reload). */
    void editConfig(Consumer<JsonObject> edit) throws IOException {
        JsonObject config = JsonParser.parseString(read(CONFIG)).getAsJsonObject();
        edit.accept(config);
        write(dir, CONFIG, new GsonBuilder().setPrettyPrinting().create().toJson(config));
    }

    /** Catches six Rattata, so the party is full and the next catches go to the PC. */
    void fillParty() {
        for (int i = 0; i < 6; i++) {
            run("catch rattata");
        }
    }

    /** Runs the same line n times; returns what the last run printed. */
    String repeat(String line, int n) {
        String out = "";
        for (int i = 0; i < n; i++) {
            out = run(line);
        }
        return out;
    }
}
