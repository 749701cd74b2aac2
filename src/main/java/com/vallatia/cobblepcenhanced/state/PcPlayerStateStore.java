/*
 * Loads, repairs and writes each player's PcPlayerState as pretty-printed JSON, one file per
 * player inside the world folder. Every load and save passes through sanitize, which fills blank
 * or invalid fields, raises box counts to the player's configured tier and keeps effectiveBoxes at
 * least unlockedBoxes. A missing file is created with defaults on first load. A read or parse
 * failure returns defaults without writing them, so the old file stays until the next save. Save
 * and load errors are only logged to stderr.
 */
package com.vallatia.cobblepcenhanced.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.tier.PcTier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import net.minecraft.class_3222;
import net.minecraft.class_5218;

public final class PcPlayerStateStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private PcPlayerStateStore() {
    }

    public static PcPlayerState loadOrCreate(class_3222 player) {
        Path file = filePath(player);

        try {
            Files.createDirectories(file.getParent());

            if (!Files.exists(file)) {
                PcPlayerState state = new PcPlayerState();
                sanitize(state);
                save(player, state);
                return state;
            }

            String json = Files.readString(file, StandardCharsets.UTF_8);
            PcPlayerState state = GSON.fromJson(json, PcPlayerState.class);

            // Gson returns null for an empty file, so that case also starts from defaults.
            if (state == null) {
                state = new PcPlayerState();
            }

            // Repairs to a loaded state stay in memory and reach disk only on the next save.
            sanitize(state);
            return state;
        } catch (IOException | JsonParseException e) {
            System.err.println("[CobblePCEnhanced] Failed to load player state: " + e.getMessage());
            PcPlayerState fallback = new PcPlayerState();
            sanitize(fallback);
            return fallback;
        }
    }

    public static void save(class_3222 player, PcPlayerState state) {
        Path file = filePath(player);

        try {
            Files.createDirectories(file.getParent());
            // sanitize changes the caller's object, so the caller sees the repaired values after
            // saving.
            sanitize(state);
            Files.writeString(file, GSON.toJson(state), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[CobblePCEnhanced] Failed to save player state: " + e.getMessage());
        }
    }

    public static void reset(class_3222 player) {
        // Only the file is reset; a PcPlayerState the caller already holds keeps its old values.
        save(player, new PcPlayerState());
    }

    private static void sanitize(PcPlayerState state) {
        if (state.tierId == null || state.tierId.isBlank()) {
            state.tierId = "classic";
        }

        state.searchLanguage = sanitizeSearchLanguage(state.searchLanguage);

        // Zero or negative counts fall back to the classic default of 46 before tier migration
        // runs.
        if (state.unlockedBoxes <= 0) {
            state.unlockedBoxes = 46;
        }

        migrateUnlockedBoxesFromConfiguredTier(state);

        // Filled after migration so that it picks up any unlockedBoxes value the migration raised.
        if (state.effectiveBoxes <= 0) {
            state.effectiveBoxes = state.unlockedBoxes;
        }

        if (state.pendingShrinkTargetBoxes < 0) {
            state.pendingShrinkTargetBoxes = 0;
        }

        if (state.pendingShrinkOriginalBoxes < 0) {
            state.pendingShrinkOriginalBoxes = 0;
        }

        if (state.temporaryBoxes == null) {
            state.temporaryBoxes = new LinkedHashMap<>();
        }

        // The final clamps keep unlockedBoxes at least 1 and effectiveBoxes never below it, e.g.
        // unlocked 82 with effective 60 becomes 82 and 82.
        state.unlockedBoxes = Math.max(1, state.unlockedBoxes);
        state.effectiveBoxes = Math.max(state.unlockedBoxes, state.effectiveBoxes);
    }


    /**
     * Raises unlockedBoxes to the configured size of the player's tier and never lowers it. It
     * stops at the first tier whose id matches case-insensitively or through the star alias, and
     * an unknown tierId leaves the counts unchanged.
     */
    private static void migrateUnlockedBoxesFromConfiguredTier(PcPlayerState state) {
        // Skipped while a shrink is pending, so the counts set for that shrink are not raised
        // here.
        if (state == null || state.pendingShrink) {
            return;
        }

        if (CobblePCEnhancedMod.SERVER_CONFIG == null || CobblePCEnhancedMod.SERVER_CONFIG.tiers == null) {
            return;
        }

        for (PcTier tier : CobblePCEnhancedMod.SERVER_CONFIG.tiers) {
            if (tier == null || tier.id == null || tier.id.isBlank()) {
                continue;
            }

            boolean sameTier = tier.id.equalsIgnoreCase(state.tierId)
                    || ("star".equalsIgnoreCase(state.tierId) && "nether_star".equalsIgnoreCase(tier.id));

            if (!sameTier) {
                continue;
            }

            if ("star".equalsIgnoreCase(state.tierId) && "nether_star".equalsIgnoreCase(tier.id)) {
                // Migrate the legacy "star" id to the current Nether Star tier id.
                state.tierId = "nether_star";
            }

            // Tier size is capped by maxBoxes and floored at 1: a tier of 82 with maxBoxes 60
            // gives 60, and a state at 46 becomes 60 unlocked and at least 60 effective.
            int configuredBoxes = Math.max(1, Math.min(tier.unlockedBoxes, CobblePCEnhancedMod.SERVER_CONFIG.maxBoxes));
            if (state.unlockedBoxes < configuredBoxes) {
                state.unlockedBoxes = configuredBoxes;
                state.effectiveBoxes = Math.max(state.effectiveBoxes, configuredBoxes);
            }
            return;
        }
    }

    /**
     * Maps French, English and bilingual aliases to fr_fr, en_us or bilingual; anything else, null
     * and blank included, becomes bilingual.
     */
    private static String sanitizeSearchLanguage(String value) {
        if (value == null || value.isBlank()) {
            return "bilingual";
        }

        // Trimming, lowercasing and turning hyphens into underscores lets an input like " EN-GB "
        // match the en_gb case.
        String normalized = value.trim().toLowerCase().replace('-', '_');
        return switch (normalized) {
            case "fr", "fr_fr", "french", "francais", "français" -> "fr_fr";
            case "en", "en_us", "en_gb", "english", "anglais" -> "en_us";
            case "bi", "bilingual", "bilingue", "both", "fr_en", "en_fr" -> "bilingual";
            default -> "bilingual";
        };
    }

    private static Path filePath(class_3222 player) {
        Path runDir = player.method_5682().method_3831();
        Path worldDir = runDir.resolve(player.method_5682().method_27050(class_5218.field_24188));
        return worldDir
                .resolve("CobblePCEnhanced")
                .resolve("player_state")
                .resolve(player.method_5845() + ".json");
    }
}
