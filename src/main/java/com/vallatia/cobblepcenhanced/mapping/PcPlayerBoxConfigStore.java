/*
 * Reads and writes one PcPlayerBoxConfig per player as pretty-printed UTF-8 JSON under the world
 * directory, creating folders as needed. Every config that is loaded or saved first passes through
 * sanitize, which replaces null collections and strings with defaults and clamps negative counters
 * to zero. Callers can therefore use its fields without null checks. I/O and parse failures are
 * printed to standard error rather than thrown.
 */
package com.vallatia.cobblepcenhanced.mapping;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_5218;

public final class PcPlayerBoxConfigStore {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private PcPlayerBoxConfigStore() {
    }

    /**
     * When the file is missing, a default config is written and returned. On an IOException or
     * malformed JSON the error is logged and a default config is returned without being saved.
     */
    public static PcPlayerBoxConfig loadOrCreate(class_3222 player) {
        // A config repaired by sanitize after loading is not written back, so the file keeps its
        // nulls until the next save.
        Path file = filePath(player);

        try {
            Files.createDirectories(file.getParent());

            if (!Files.exists(file)) {
                PcPlayerBoxConfig config = new PcPlayerBoxConfig();
                save(player, config);
                return config;
            }

            String json = Files.readString(file, StandardCharsets.UTF_8);
            // Gson returns null for an empty file, and a JSON null in a field overwrites the
            // constructor default; the null check and sanitize cover both cases.
            PcPlayerBoxConfig config = GSON.fromJson(json, PcPlayerBoxConfig.class);

            if (config == null) {
                config = new PcPlayerBoxConfig();
            }

            sanitize(config);
            return config;
        } catch (IOException | JsonParseException e) {
            System.err.println(
                    "[CobblePCEnhanced] Failed to load player box config for "
                            + player.method_5477().getString()
                            + ": "
                            + e.getMessage()
            );

            return new PcPlayerBoxConfig();
        }
    }

    public static void save(class_3222 player, PcPlayerBoxConfig config) {
        Path file = filePath(player);

        try {
            Files.createDirectories(file.getParent());
            // sanitize changes the caller's object before serializing it, so the caller ends up
            // holding the same defaults that are written.
            sanitize(config);

            Files.writeString(
                    file,
                    GSON.toJson(config),
                    StandardCharsets.UTF_8
            );
        } catch (IOException e) {
            System.err.println(
                    "[CobblePCEnhanced] Failed to save player box config for "
                            + player.method_5477().getString()
                            + ": "
                            + e.getMessage()
            );
        }
    }

    /**
     * Overwrites the stored file with defaults; an in-memory config the caller already holds is
     * left unchanged.
     */
    public static void reset(class_3222 player) {
        save(player, new PcPlayerBoxConfig());
    }

    /**
     * Only negative counters are changed. Large values and the contents of lists and maps, such as
     * duplicate box indices, pass through untouched.
     */
    private static void sanitize(PcPlayerBoxConfig config) {
        if (config.generatedFromTier == null) {
            config.generatedFromTier = "";
        }

        if (config.namingLanguage == null || config.namingLanguage.isBlank()) {
            config.namingLanguage = "fr_fr";
        }

        if (config.boxMappings == null) {
            config.boxMappings = new LinkedHashMap<>();
        }

        if (config.alphaBoxes == null) {
            config.alphaBoxes = new ArrayList<>();
        }

        if (config.shinyBoxes == null) {
            config.shinyBoxes = new ArrayList<>();
        }

        if (config.radiantBoxes == null) {
            config.radiantBoxes = new ArrayList<>();
        }

        if (config.freeBoxes == null) {
            config.freeBoxes = new ArrayList<>();
        }

        if (config.boxNames == null) {
            config.boxNames = new LinkedHashMap<>();
        }

        if (config.unlockedBoxesAtGeneration < 0) {
            config.unlockedBoxesAtGeneration = 0;
        }

        if (config.detectedTypeCount < 0) {
            config.detectedTypeCount = 0;
        }

        if (config.boxesPerType < 0) {
            config.boxesPerType = 0;
        }
    }

    /**
     * Resolves <world dir>/CobblePCEnhanced/player_config/<method_5845()>.json. The world dir is
     * method_27050(class_5218.field_24188) resolved against method_3831(), both taken from the
     * player's method_5682().
     */
    private static Path filePath(class_3222 player) {
        Path runDir = player.method_5682().method_3831();
        Path worldDir = runDir.resolve(player.method_5682().method_27050(class_5218.field_24188));

        return worldDir
                .resolve("CobblePCEnhanced")
                .resolve("player_config")
                .resolve(player.method_5845() + ".json");
    }
}
