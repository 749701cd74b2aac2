/*
 * Creates the server config file from the bundled cobblepcenhanced/server.json resource, writes it
 * back pretty-printed and returns the parsed object, or returns null when any step fails.
 */
package com.vallatia.cobblepcenhanced.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Semeia o server.json a partir do recurso do mod apenas quando o arquivo não existe.
 */
public class PcConfigResourceSeeder {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static PcServerConfig seedFromResource(Path targetFile) {
        try (InputStream in = PcConfigResourceSeeder.class.getClassLoader().getResourceAsStream("cobblepcenhanced/server.json")) {
            if (in == null) return null;
            byte[] bytes = in.readAllBytes();
            String json = new String(bytes, StandardCharsets.UTF_8);
            PcServerConfig cfg = GSON.fromJson(json, PcServerConfig.class);
            // Gson returns null for empty input, so an empty resource leaves no file written.
            if (cfg == null) return null;
            Files.writeString(targetFile, GSON.toJson(cfg), StandardCharsets.UTF_8);
            return cfg;
        } catch (Exception ignored) {
            // Any exception, whether from reading, parsing or writing, ends here, and the null
            // result makes the caller fall back.
            return null;
        }
    }
}
