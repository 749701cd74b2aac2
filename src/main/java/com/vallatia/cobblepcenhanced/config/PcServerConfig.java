/*
 * Holds the server-side box-count, tier, remote PC and message settings as a Gson-mapped object
 * and manages its file at config/CobblePCEnhanced/server.json under the path from method_3831.
 * loadOrCreate picks its source in order: the existing file, then the bundled resource through the
 * seeder, then built-in defaults. Each loaded or seeded object passes through sanitize, which
 * fills null or blank values, clamps counts against maxBoxes and migrates known old box counts
 * before the object is returned.
 */
package com.vallatia.cobblepcenhanced.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vallatia.cobblepcenhanced.tier.PcCostItem;
import com.vallatia.cobblepcenhanced.tier.PcTier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class PcServerConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Total absoluto de caixas.
     */
    public int maxBoxes = 280;

    /**
     * Quantidade base de caixas liberadas.
     */
    public int baseUnlocked = 46;

    /**
     * Tiers configurados; por padrao, 7 sets.
     */
    public PcTier[] tiers = new PcTier[0];

    /**
     * Boxes alpha extras; habilitadas por padrao.
     */
    public AlphaBoxes alphaBoxes = new AlphaBoxes();

    /**
     * Boxes shiny extras; habilitadas por padrao.
     */
    public ShinyBoxes shinyBoxes = new ShinyBoxes();

    /**
     * Boxes radiant extras; habilitadas por padrao.
     */
    public RadiantBoxes radiantBoxes = new RadiantBoxes();

    /**
     * Boxes comuns finais sem tier.
     */
    public FreeBoxes freeBoxes = new FreeBoxes();

    /**
     * Configuracao do PC remoto modular.
     */
    public RemotePc remotePc = new RemotePc();

    /**
     * Each key falls back to its built-in value in sanitize when it is null or blank.
     */
    public Messages messages = new Messages();

    /**
     * The counts for these three box kinds are clamped to 0..maxBoxes in sanitize, and a null or
     * blank nameFormat is reset to its default with the {index} placeholder.
     */
    public static class AlphaBoxes { public boolean enabled = true; public int count = 4; public String nameFormat = "Alpha {index}"; }
    public static class ShinyBoxes   { public boolean enabled = true; public int count = 4; public String nameFormat = "Shiny {index}"; }
    public static class RadiantBoxes { public boolean enabled = true; public int count = 4; public String nameFormat = "Radiant {index}"; }
    public static class FreeBoxes    { public int fixedCount = 16; }
    /**
     * sanitize trims and lowercases requiredTier, so " Nether_Star " is stored as "nether_star",
     * and a blank value becomes "nether_star".
     */
    public static class RemotePc {
        public boolean enabled = true;

        /**
         * Id do tier necessario para o PC remoto.
         */
        public String requiredTier = "nether_star";

        public boolean allowItemUse = true;
        public boolean allowKeybind = true;
        public boolean allowTrinket = true;
        public boolean showBlockedMessage = true;
    }
    public static class Messages { public String statusHeaderKey = "cobblepcenhanced.status.title"; public String fullStopKey = "cobblepcenhanced.full_stop"; public String maxKey = "cobblepcenhanced.status.max"; }

    /**
     * The field initializers already hold these scalar values. What defaults adds is the seven
     * built-in tiers, because the tiers initializer is an empty array. Each call builds fresh
     * nested objects, so one result can be mutated without affecting another.
     */
    public static PcServerConfig defaults() {
        PcServerConfig cfg = new PcServerConfig();
        cfg.maxBoxes = 280; cfg.baseUnlocked = 46; cfg.alphaBoxes = new AlphaBoxes(); cfg.shinyBoxes = new ShinyBoxes(); cfg.radiantBoxes = new RadiantBoxes(); cfg.freeBoxes = new FreeBoxes(); cfg.remotePc = new RemotePc();
        cfg.tiers = new PcTier[] { PcTier.classic(), PcTier.iron(), PcTier.gold(), PcTier.emerald(), PcTier.diamond(), PcTier.netherite(), PcTier.star() };
        cfg.messages = new Messages();
        return cfg;
    }

    public static PcServerConfig loadOrCreate(MinecraftServer server) {
        Path runDir = server.method_3831();
        Path configDir = runDir.resolve("config").resolve("CobblePCEnhanced");
        Path configFile = configDir.resolve("server.json");
        try {
            Files.createDirectories(configDir);
            if (!Files.exists(configFile)) {
                // The seeder writes the resource to disk before sanitize runs here, so the file
                // keeps the resource values as parsed until the next load rewrites it sanitized.
                PcServerConfig seeded = PcConfigResourceSeeder.seedFromResource(configFile);
                if (seeded != null) { seeded.sanitize(); return seeded; }
                // Reached when the resource is missing or unusable. The defaults are written so
                // that the next start reads a file.
                PcServerConfig def = defaults(); Files.writeString(configFile, GSON.toJson(def), StandardCharsets.UTF_8); return def;
            }
            String json = Files.readString(configFile, StandardCharsets.UTF_8);
            // An empty file parses to null and returns defaults without rewriting. Otherwise the
            // sanitized object is written back, which persists the migrations and clamps.
            PcServerConfig cfg = GSON.fromJson(json, PcServerConfig.class); if (cfg == null) return defaults(); cfg.sanitize(); Files.writeString(configFile, GSON.toJson(cfg), StandardCharsets.UTF_8); return cfg;
        } catch (IOException e) {
            // Only IOException is caught; it is logged to standard error and defaults are
            // returned.
            System.err.println("[CobblePCEnhanced] Failed to load server config: " + e.getMessage()); return defaults();
        }
    }

    /**
     * Mutates this object in place so that later code sees non-null nested objects and counts
     * within range.
     */
    private void sanitize() {
        // Together with the next check, any maxBoxes below 280 becomes 280, while a value of 300
        // is kept.
        if (maxBoxes < 20) maxBoxes = 20;
        if (maxBoxes < 280) maxBoxes = 280;
        // The old base counts 30, 40 and 42 migrate to 46 before clamping; any other value is
        // kept.
        if (baseUnlocked == 30 || baseUnlocked == 40 || baseUnlocked == 42) baseUnlocked = 46;
        if (baseUnlocked < 1) baseUnlocked = 1;
        // baseUnlocked ends in 1..maxBoxes, so with maxBoxes at 280 a value of 500 becomes 280.
        if (baseUnlocked > maxBoxes) baseUnlocked = maxBoxes;
        // A null or empty tiers array is replaced by the seven default tiers.
        if (tiers == null || tiers.length == 0) tiers = defaults().tiers;
        // Null tier entries are skipped. Migration runs before the 1..maxBoxes clamp, so a classic
        // tier stored with 40 becomes 46 and stays there. A blank id becomes "unknown", and a
        // blank displayName becomes the uppercased id, so "iron" shows as "IRON". A null cost
        // becomes an empty array, and each cost entry gets a non-null item and a count of at least
        // 0.
        for (PcTier t : tiers) { if (t == null) continue; if (t.id == null || t.id.isBlank()) t.id = "unknown"; if (t.displayName == null || t.displayName.isBlank()) t.displayName = t.id.toUpperCase(); migrateTierBoxCount(t); if (t.unlockedBoxes < 1) t.unlockedBoxes = 1; if (t.unlockedBoxes > maxBoxes) t.unlockedBoxes = maxBoxes; if (t.cost == null) t.cost = new PcCostItem[0]; for (PcCostItem c : t.cost) { if (c == null) continue; if (c.item == null) c.item = ""; if (c.count < 0) c.count = 0; } }
        if (alphaBoxes == null) alphaBoxes = new AlphaBoxes(); if (alphaBoxes.count < 0) alphaBoxes.count = 0; if (alphaBoxes.count > maxBoxes) alphaBoxes.count = maxBoxes; if (alphaBoxes.nameFormat == null || alphaBoxes.nameFormat.isBlank()) alphaBoxes.nameFormat = "Alpha {index}";
        if (shinyBoxes == null) shinyBoxes = new ShinyBoxes(); if (shinyBoxes.count < 0) shinyBoxes.count = 0; if (shinyBoxes.count > maxBoxes) shinyBoxes.count = maxBoxes; if (shinyBoxes.nameFormat == null || shinyBoxes.nameFormat.isBlank()) shinyBoxes.nameFormat = "Shiny {index}";
        if (radiantBoxes == null) radiantBoxes = new RadiantBoxes(); if (radiantBoxes.count < 0) radiantBoxes.count = 0; if (radiantBoxes.count > maxBoxes) radiantBoxes.count = maxBoxes; if (radiantBoxes.nameFormat == null || radiantBoxes.nameFormat.isBlank()) radiantBoxes.nameFormat = "Radiant {index}";
        if (freeBoxes == null) freeBoxes = new FreeBoxes(); if (freeBoxes.fixedCount < 0) freeBoxes.fixedCount = 0; if (freeBoxes.fixedCount > maxBoxes) freeBoxes.fixedCount = maxBoxes;
        if (remotePc == null) remotePc = new RemotePc();
        if (remotePc.requiredTier == null || remotePc.requiredTier.isBlank()) remotePc.requiredTier = "nether_star";
        remotePc.requiredTier = remotePc.requiredTier.trim().toLowerCase();
        if (messages == null) messages = new Messages(); if (messages.statusHeaderKey == null || messages.statusHeaderKey.isBlank()) messages.statusHeaderKey = "cobblepcenhanced.status.title"; if (messages.fullStopKey == null || messages.fullStopKey.isBlank()) messages.fullStopKey = "cobblepcenhanced.full_stop"; if (messages.maxKey == null || messages.maxKey.isBlank()) messages.maxKey = "cobblepcenhanced.status.max";
    }

    /**
     * Compares the trimmed, lowercased tier id and rewrites unlockedBoxes only when it equals one
     * of the three old values for that id; star and nether_star share the mapping to 280.
     */
    private void migrateTierBoxCount(PcTier tier) {
        if (tier == null || tier.id == null) return;
        String id = tier.id.trim().toLowerCase();
        // Migra apenas valores antigos conhecidos de cada tier; outros valores são mantidos.
        if ("classic".equals(id) && (tier.unlockedBoxes == 30 || tier.unlockedBoxes == 40 || tier.unlockedBoxes == 42)) tier.unlockedBoxes = 46;
        if ("iron".equals(id) && (tier.unlockedBoxes == 70 || tier.unlockedBoxes == 76 || tier.unlockedBoxes == 78)) tier.unlockedBoxes = 82;
        if ("gold".equals(id) && (tier.unlockedBoxes == 110 || tier.unlockedBoxes == 130 || tier.unlockedBoxes == 132)) tier.unlockedBoxes = 136;
        if ("emerald".equals(id) && (tier.unlockedBoxes == 150 || tier.unlockedBoxes == 166 || tier.unlockedBoxes == 168)) tier.unlockedBoxes = 172;
        if ("diamond".equals(id) && (tier.unlockedBoxes == 190 || tier.unlockedBoxes == 202 || tier.unlockedBoxes == 204)) tier.unlockedBoxes = 208;
        if ("netherite".equals(id) && (tier.unlockedBoxes == 230 || tier.unlockedBoxes == 238 || tier.unlockedBoxes == 240)) tier.unlockedBoxes = 244;
        if (("star".equals(id) || "nether_star".equals(id)) && (tier.unlockedBoxes == 256 || tier.unlockedBoxes == 274 || tier.unlockedBoxes == 276)) tier.unlockedBoxes = 280;
    }
}
