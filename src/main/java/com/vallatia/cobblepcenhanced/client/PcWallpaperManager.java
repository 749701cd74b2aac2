/*
 * Keeps one wallpaper choice per PC box on the client and saves it as box.N=id lines in a
 * properties file under the Fabric config directory. Choices are held as option ids in
 * BOX_SELECTIONS and turned back into WallpaperOption values on each read, so built-in options and
 * custom textures found in resource packs share one lookup. Every read or write of a selection
 * first calls ensureLoaded, and every write rewrites the whole file through save. An auto-type
 * choice is resolved at display time from the box's type or, failing that, its name; missing or
 * unknown ids fall back to DEFAULT.
 */
package com.vallatia.cobblepcenhanced.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

public final class PcWallpaperManager {

    /**
     * Used by setSelectionForAllBoxes, which gives boxes 1 through 280 one entry each, so a bulk
     * change saves up to 280 lines.
     */
    private static final int MAX_POSSIBLE_BOXES = 280;
    /**
     * customOptionId also requires each found path to start with this prefix plus a slash before
     * it derives an id.
     */
    private static final String CUSTOM_WALLPAPER_PATH = "textures/gui/pc/wallpapers/custom";

    /**
     * Entrée affichée dans le sélecteur de wallpapers.
     *
     * texture = null signifie :
     * - AUTO_TYPE : suit le type de la boîte.
     * - DEFAULT   : utilise le rendu Cobblemon PC vanilla.
     */
    public record WallpaperOption(
            String id,
            class_2960 texture,
            String translationKey,
            String fallbackName,
            boolean autoType,
            boolean defaultOption,
            boolean custom
    ) {
        public boolean isAutoType() {
            return this.autoType;
        }

        public boolean isDefault() {
            return this.defaultOption;
        }

        /**
         * True for every texture-backed option, built-in or custom; an option with both flags set
         * would count as neither.
         */
        public boolean isManualWallpaper() {
            return !this.autoType && !this.defaultOption;
        }
    }

    /**
     * AUTO_TYPE and DEFAULT carry a null texture; DEFAULT's null is what currentWallpaperTexture
     * returns when no wallpaper applies.
     */
    private static final WallpaperOption AUTO_TYPE = builtin(
            "auto_type",
            null,
            "cobblepcenhanced.wallpaper.option.auto_type",
            "Auto Type",
            true,
            false
    );

    private static final WallpaperOption DEFAULT = builtin(
            "default",
            null,
            "cobblepcenhanced.wallpaper.option.default",
            "Default",
            false,
            true
    );

    /**
     * L'ordre de cette liste est aussi l'ordre d'affichage dans la GUI.
     */
    private static final List<WallpaperOption> BUILTIN_OPTIONS = List.of(
            AUTO_TYPE,
            DEFAULT,

            builtin("normal",   "normal_wallpaper",   "cobblepcenhanced.wallpaper.option.normal", "Normal"),
            builtin("fire",     "fire_wallpaper",     "cobblepcenhanced.wallpaper.option.fire", "Fire"),
            builtin("water",    "water_wallpaper",    "cobblepcenhanced.wallpaper.option.water", "Water"),
            builtin("grass",    "grass_wallpaper",    "cobblepcenhanced.wallpaper.option.grass", "Grass"),
            builtin("electric", "electric_wallpaper", "cobblepcenhanced.wallpaper.option.electric", "Electric"),
            builtin("ice",      "ice_wallpaper",      "cobblepcenhanced.wallpaper.option.ice", "Ice"),
            builtin("fighting", "fighting_wallpaper", "cobblepcenhanced.wallpaper.option.fighting", "Fighting"),
            builtin("poison",   "poison_wallpaper",   "cobblepcenhanced.wallpaper.option.poison", "Poison"),
            builtin("ground",   "ground_wallpaper",   "cobblepcenhanced.wallpaper.option.ground", "Ground"),
            builtin("flying",   "flying_wallpaper",   "cobblepcenhanced.wallpaper.option.flying", "Flying"),
            builtin("psychic",  "psychic_wallpaper",  "cobblepcenhanced.wallpaper.option.psychic", "Psychic"),
            builtin("bug",      "bug_wallpaper",      "cobblepcenhanced.wallpaper.option.bug", "Bug"),
            builtin("rock",     "rock_wallpaper",     "cobblepcenhanced.wallpaper.option.rock", "Rock"),
            builtin("ghost",    "ghost_wallpaper",    "cobblepcenhanced.wallpaper.option.ghost", "Ghost"),
            builtin("dragon",   "dragon_wallpaper",   "cobblepcenhanced.wallpaper.option.dragon", "Dragon"),
            builtin("dark",     "dark_wallpaper",     "cobblepcenhanced.wallpaper.option.dark", "Dark"),
            builtin("steel",    "steel_wallpaper",    "cobblepcenhanced.wallpaper.option.steel", "Steel"),
            builtin("fairy",    "fairy_wallpaper",    "cobblepcenhanced.wallpaper.option.fairy", "Fairy"),

            builtin("free_pokeballs",        "free/free_pokeballs_wallpaper",        "cobblepcenhanced.wallpaper.option.free_pokeballs", "Poké Balls"),
            builtin("free_pc_tech",          "free/free_pc_tech_wallpaper",          "cobblepcenhanced.wallpaper.option.free_pc_tech", "PC Tech"),
            builtin("free_forest",           "free/free_forest_wallpaper",           "cobblepcenhanced.wallpaper.option.free_forest", "Forest"),
            builtin("free_night_stars",      "free/free_night_stars_wallpaper",      "cobblepcenhanced.wallpaper.option.free_night_stars", "Night Stars"),
            builtin("free_pokemon_center",   "free/free_pokemon_center_wallpaper",   "cobblepcenhanced.wallpaper.option.free_pokemon_center", "Pokémon Center"),
            builtin("free_laboratory",       "free/free_laboratory_wallpaper",       "cobblepcenhanced.wallpaper.option.free_laboratory", "Laboratory"),
            builtin("free_pastel_kawaii",    "free/free_pastel_kawaii_wallpaper",    "cobblepcenhanced.wallpaper.option.free_pastel_kawaii", "Pastel"),
            builtin("free_legendary_mystic", "free/free_legendary_mystic_wallpaper", "cobblepcenhanced.wallpaper.option.free_legendary_mystic", "Mystic"),
            builtin("free_shiny_sparkle",    "free/free_shiny_sparkle_wallpaper",    "cobblepcenhanced.wallpaper.option.free_shiny_sparkle", "Shiny"),
            builtin("free_fairy",            "free/free_fairy_wallpaper",            "cobblepcenhanced.wallpaper.option.free_fairy", "Fairy"),
            builtin("free_gengar",           "free/free_gengar_wallpaper",           "cobblepcenhanced.wallpaper.option.free_gengar", "Gengar"),
            builtin("free_umbreon",          "free/free_umbreon_wallpaper",          "cobblepcenhanced.wallpaper.option.free_umbreon", "Umbreon"),
            builtin("free_sylveon",          "free/free_sylveon_wallpaper",          "cobblepcenhanced.wallpaper.option.free_sylveon", "Sylveon"),
            builtin("free_eevee",            "free/free_eevee_wallpaper",            "cobblepcenhanced.wallpaper.option.free_eevee", "Eevee"),
            builtin("free_eeveelutions_moon","free/free_eeveelutions_moon_wallpaper","cobblepcenhanced.wallpaper.option.free_eeveelutions_moon", "Moon"),
            builtin("free_badges_silhouettes","free/free_badges_silhouettes_wallpaper","cobblepcenhanced.wallpaper.option.free_badges_silhouettes", "Badges"),
            builtin("free_elemental_crests", "free/free_elemental_crests_wallpaper", "cobblepcenhanced.wallpaper.option.free_elemental_crests", "Crests")
    );

    /**
     * Maps a one-based box number to the id string as written, not the resolved option; DEFAULT is
     * stored as the absence of a key. Ids read from the file keep their spelling, such as
     * Auto-Type, and optionFromId normalizes them on every read.
     */
    private static final Map<Integer, String> BOX_SELECTIONS = new HashMap<>();
    /**
     * Keyed by option id; insertion order follows BUILTIN_OPTIONS.
     */
    private static final Map<String, WallpaperOption> BUILTIN_BY_ID = new LinkedHashMap<>();
    /**
     * Rebuilt whole on each scan by reloadCustomWallpapers.
     */
    private static final Map<String, WallpaperOption> CUSTOM_BY_ID = new LinkedHashMap<>();
    /**
     * Key order is also the order in which inferTypeFromBoxName tries type names.
     */
    private static final Map<String, WallpaperOption> TYPE_TO_SELECTION = new LinkedHashMap<>();

    /**
     * Stays 1 until updateCurrentBoxFromStorageWidget reads a non-negative index.
     */
    private static int currentBoxOneBased = 1;
    /**
     * Set once in ensureLoaded and never reset in this class, so the file is read at most once per
     * session.
     */
    private static boolean loaded = false;
    /** Set when the file exists but could not be read; save then leaves it as it is. */
    private static boolean loadFailed = false;

    static {
        // A duplicate id would overwrite the earlier map entry here while BUILTIN_OPTIONS would
        // still list both.
        for (WallpaperOption option : BUILTIN_OPTIONS) {
            BUILTIN_BY_ID.put(option.id(), option);
        }

        // Only these 18 ids can result from auto-type; the free_ options, including free_fairy,
        // are never chosen by type.
        for (String typeId : new String[]{
                "normal", "fire", "water", "grass", "electric", "ice",
                "fighting", "poison", "ground", "flying", "psychic",
                "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
        }) {
            // The null check skips any type id that has no built-in entry.
            WallpaperOption option = BUILTIN_BY_ID.get(typeId);
            if (option != null) {
                TYPE_TO_SELECTION.put(typeId, option);
            }
        }
    }

    private PcWallpaperManager() {
    }

    private static WallpaperOption builtin(
            String id,
            String textureName,
            String translationKey,
            String fallbackName
    ) {
        return builtin(id, textureName, translationKey, fallbackName, false, false);
    }

    private static WallpaperOption builtin(
            String id,
            String textureName,
            String translationKey,
            String fallbackName,
            boolean autoType,
            boolean defaultOption
    ) {
        // A null textureName gives a null texture; otherwise fire_wallpaper becomes the path
        // textures/gui/pc/wallpapers/fire_wallpaper.png in the cobblepcenhanced namespace.
        class_2960 texture = textureName == null
                ? null
                : class_2960.method_60655(
                "cobblepcenhanced",
                "textures/gui/pc/wallpapers/" + textureName + ".png"
        );

        // The custom flag is false here; only reloadCustomWallpapers creates options with it set.
        return new WallpaperOption(id, texture, translationKey, fallbackName, autoType, defaultOption, false);
    }

    /**
     * Each call rescans resource packs, so the picker lists newly added custom textures after the
     * built-ins.
     */
    public static WallpaperOption[] pickerOptions() {
        return allOptions().toArray(WallpaperOption[]::new);
    }

    private static List<WallpaperOption> allOptions() {
        reloadCustomWallpapers();

        // Copying into an ArrayList is required because BUILTIN_OPTIONS comes from List.of and is
        // immutable, so addAll on it would throw.
        List<WallpaperOption> result = new ArrayList<>(BUILTIN_OPTIONS);
        result.addAll(CUSTOM_BY_ID.values());
        return result;
    }

    public static class_2960 textureFor(WallpaperOption selection) {
        return selection == null ? null : selection.texture();
    }

    /**
     * Returns null when the resolved option is DEFAULT.
     */
    public static class_2960 currentWallpaperTexture() {
        return resolvedSelectionForBox(currentBoxOneBased).texture();
    }

    public static int currentWallpaperSampleOffsetY() {
        return wallpaperSampleOffsetY(currentResolvedSelection());
    }

    public static int wallpaperSampleOffsetY(WallpaperOption selection) {
        // Aucun décalage vertical : les wallpapers sont échantillonnés depuis v=0.
        return 0;
    }

    /**
     * Sélection brute enregistrée pour la box courante.
     */
    public static WallpaperOption currentSelection() {
        return selectionForBox(currentBoxOneBased);
    }

    /**
     * Sélection réellement affichée pour la box courante.
     */
    public static WallpaperOption currentResolvedSelection() {
        return resolvedSelectionForBox(currentBoxOneBased);
    }

    public static void setCurrentSelection(WallpaperOption selection) {
        setSelectionForBox(currentBoxOneBased, selection);
    }

    public static int currentBoxOneBased() {
        return currentBoxOneBased;
    }

    public static WallpaperOption selectionForBox(int oneBasedBox) {
        ensureLoaded();
        // Box numbers below 1 are clamped to 1, so 0 and -5 both read box 1; a box with no entry
        // gives optionFromId(null), which is DEFAULT.
        return optionFromId(BOX_SELECTIONS.get(Math.max(1, oneBasedBox)));
    }

    public static WallpaperOption resolvedSelectionForBox(int oneBasedBox) {
        WallpaperOption raw = selectionForBox(oneBasedBox);
        // A box whose type is unknown or unmapped shows DEFAULT, so the resolved result is never
        // AUTO_TYPE.
        if (raw.isAutoType()) {
            WallpaperOption fromType = selectionForMappedType(oneBasedBox);
            return fromType != null ? fromType : DEFAULT;
        }
        return raw;
    }

    /**
     * Unlike resolvedSelectionForBox, this gives null rather than DEFAULT when no type maps to a
     * wallpaper.
     */
    public static class_2960 autoTypeTextureForBox(int oneBasedBox) {
        WallpaperOption selection = selectionForMappedType(oneBasedBox);
        return selection != null ? selection.texture() : null;
    }

    public static void setSelectionForBox(int oneBasedBox, WallpaperOption selection) {
        ensureLoaded();

        int safeBox = Math.max(1, oneBasedBox);
        // A null argument means AUTO_TYPE here, while a box with no entry reads back as DEFAULT.
        WallpaperOption safeSelection = selection == null ? AUTO_TYPE : selection;

        if (safeSelection.isDefault()) {
            BOX_SELECTIONS.remove(safeBox);
        } else {
            // Only the id is stored, so if a custom texture later disappears from the resource
            // packs, this box reads back as DEFAULT.
            BOX_SELECTIONS.put(safeBox, safeSelection.id());
        }

        // Each single change rewrites the whole file.
        save();
    }

    public static void setSelectionForAllBoxes(WallpaperOption selection) {
        ensureLoaded();

        WallpaperOption safeSelection = selection == null ? AUTO_TYPE : selection;
        // Clearing first also drops entries above MAX_POSSIBLE_BOXES; for DEFAULT the map stays
        // empty, which is how resetAllBoxes removes every choice.
        BOX_SELECTIONS.clear();

        if (!safeSelection.isDefault()) {
            for (int box = 1; box <= MAX_POSSIBLE_BOXES; box++) {
                BOX_SELECTIONS.put(box, safeSelection.id());
            }
        }

        save();
    }

    public static void resetAllBoxes() {
        setSelectionForAllBoxes(DEFAULT);
    }

    public static int maxPossibleBoxes() {
        return MAX_POSSIBLE_BOXES;
    }

    public static void updateCurrentBoxFromStorageWidget(Object storageWidget) {
        // A negative result means no index could be read, and the current box is kept; an index of
        // 0 becomes box 1.
        int zeroBased = readCurrentBoxIndex(storageWidget);
        if (zeroBased >= 0) {
            currentBoxOneBased = zeroBased + 1;
        }
    }

    private static WallpaperOption optionFromId(String id) {
        if (id == null || id.isBlank()) {
            return DEFAULT;
        }

        // Rescans first so that a custom id saved earlier can be matched; every lookup therefore
        // lists resources again.
        reloadCustomWallpapers();

        // For example, " Auto-Type " becomes auto_type and matches below.
        String normalized = id.trim().toLowerCase(Locale.ROOT).replace('-', '_');

        if ("auto".equals(normalized)
                || "auto_type".equals(normalized)
                || "type_auto".equals(normalized)) {
            return AUTO_TYPE;
        }

        if ("none".equals(normalized)
                || "vanilla".equals(normalized)
                || "cobblemon".equals(normalized)
                || "default".equals(normalized)) {
            return DEFAULT;
        }

        // Custom ids always start with custom, which no built-in id does, so checking custom first
        // cannot hide a built-in.
        WallpaperOption custom = CUSTOM_BY_ID.get(normalized);
        if (custom != null) {
            return custom;
        }

        // Any id not matched above, such as one from an older file, resolves to DEFAULT.
        return BUILTIN_BY_ID.getOrDefault(normalized, DEFAULT);
    }

    private static void reloadCustomWallpapers() {
        class_310 client = class_310.method_1551();
        // With no client or no method_1478 result yet, CUSTOM_BY_ID is left unchanged, and it is
        // empty until the first scan runs.
        if (client == null || client.method_1478() == null) {
            return;
        }

        // Results are collected here and copied into CUSTOM_BY_ID at the end; if the scan throws,
        // whatever was gathered before the failure still replaces the old entries.
        Map<String, WallpaperOption> found = new LinkedHashMap<>();

        try {
            Map<class_2960, class_3298> resources = client.method_1478().method_14488(
                    CUSTOM_WALLPAPER_PATH,
                    id -> id.method_12832().endsWith(".png")
            );

            // Sorting by the full texture string keeps the picker order stable between scans. Two
            // textures that map to one id keep the later one, since put overwrites:
            // custom/dust.png and custom/dust_wallpaper.png both give custom_dust.
            resources.keySet().stream()
                    .sorted(Comparator.comparing(class_2960::toString))
                    .forEach(texture -> {
                        String optionId = customOptionId(texture);
                        // Empty only when customOptionId rejects the path.
                        if (optionId.isBlank()) {
                            return;
                        }

                        String fallbackName = prettifyCustomName(optionId);
                        // Each custom option gets a translation key built from its id and a
                        // readable fallback name made from the same id.
                        found.put(optionId, new WallpaperOption(
                                optionId,
                                texture,
                                "cobblepcenhanced.wallpaper.custom." + optionId,
                                fallbackName,
                                false,
                                false,
                                true
                        ));
                    });
        } catch (Throwable t) {
            // Pas de crash si les ressources ne peuvent pas être listées.
            System.err.println("[CobblePCEnhanced] Failed to scan custom wallpaper resource pack folder: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }

        CUSTOM_BY_ID.clear();
        CUSTOM_BY_ID.putAll(found);
    }

    /**
     * Exemple :
     * cobblepcenhanced:textures/gui/pc/wallpapers/custom/dust_wallpaper.png
     * -> custom_dust
     *
     * Sous-dossier :
     * cobblepcenhanced:textures/gui/pc/wallpapers/custom/birthday/dust_wallpaper.png
     * -> custom_birthday_dust
     */
    private static String customOptionId(class_2960 texture) {
        // The prefix and .png checks repeat the scan filter, so a path outside the custom folder
        // gives an empty id, which the caller skips.
        String path = texture.method_12832();
        if (!path.startsWith(CUSTOM_WALLPAPER_PATH + "/") || !path.endsWith(".png")) {
            return "";
        }

        // Takes the part between the prefix slash and .png and turns any folder separators into
        // underscores, so birthday/dust_wallpaper becomes birthday_dust_wallpaper.
        String relative = path.substring((CUSTOM_WALLPAPER_PATH + "/").length(), path.length() - ".png".length())
                .replace('/', '_')
                .replace('\\', '_')
                .trim();

        // The suffix check is case-sensitive and runs before normalizeId, so only an exact
        // _wallpaper ending is removed.
        if (relative.endsWith("_wallpaper")) {
            relative = relative.substring(0, relative.length() - "_wallpaper".length());
        }

        return normalizeId("custom_" + relative);
    }

    /**
     * Accents are removed by NFD decomposition and stripping the marks; other characters become
     * underscores, runs collapse and edge underscores go, so __A--b__ becomes a_b.
     */
    private static String normalizeId(String value) {
        if (value == null) {
            return "";
        }

        String normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_')
                .replaceAll("[^a-z0-9_]", "_")
                .replaceAll("_+", "_")
                .replaceAll("^_+", "")
                .replaceAll("_+$", "");

        return normalized;
    }

    /**
     * Drops the custom_ prefix and capitalizes each word: custom_birthday_dust becomes Birthday
     * Dust. An id of just custom has no prefix to drop and becomes Custom.
     */
    private static String prettifyCustomName(String optionId) {
        String name = optionId;
        if (name.startsWith("custom_")) {
            name = name.substring("custom_".length());
        }

        name = name.replace('_', ' ').trim();
        if (name.isBlank()) {
            return "Custom";
        }

        String[] parts = name.split(" ");
        StringBuilder builder = new StringBuilder();

        for (String part : parts) {
            // Skips empty parts that consecutive spaces would produce.
            if (part.isBlank()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
        }

        return builder.isEmpty() ? "Custom" : builder.toString();
    }

    private static WallpaperOption selectionForMappedType(int oneBasedBox) {
        // The type cache takes priority; the box name is read only when the cache gives no type.
        String type = PcBoxTypeClientCache.getTypeForBoxNumber(oneBasedBox);
        if (type == null || type.isBlank()) {
            type = inferTypeFromBoxName(PcBoxNameClientCache.getNameForBoxNumber(oneBasedBox));
        }

        if (type == null || type.isBlank()) {
            return null;
        }

        // normalizeTypeId turns ns:Fire into fire; a type that is not one of the 18 keys gives
        // null.
        return TYPE_TO_SELECTION.get(normalizeTypeId(type));
    }

    private static int readCurrentBoxIndex(Object storageWidget) {
        if (storageWidget == null) {
            return -1;
        }

        // getBox() is tried first, then a field named box, each looked up through the class
        // hierarchy; a result that is not a Number counts as not found.
        Object value = invokeNoArg(storageWidget, "getBox");
        if (value instanceof Number boxNumber) {
            return boxNumber.intValue();
        }

        Object field = getField(storageWidget, "box");
        if (field instanceof Number fieldNumber) {
            return fieldNumber.intValue();
        }

        return -1;
    }

    /**
     * Walks from the runtime class up through its superclasses; any failure, including one thrown
     * by the invoked method itself, moves on to the superclass, and null comes back when no level
     * succeeds.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        Class<?> type = target.getClass();

        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Same walk as invokeNoArg, but reading a declared field instead of calling a method.
     */
    private static Object getField(Object target, String fieldName) {
        Class<?> type = target.getClass();

        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Set before reading so a missing or unreadable file is not retried. After an IOException
        // the map stays empty for the rest of the session, and changes are kept in memory only.
        loaded = true;
        // Clears any entries set before the first load.
        BOX_SELECTIONS.clear();

        Path path = configPath();
        // A missing file leaves loadFailed false, so the first save creates it.
        if (!Files.exists(path)) {
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
        } catch (IOException ignored) {
            loadFailed = true;
            return;
        }

        // Keys other than box.N are skipped, and so are keys whose N does not parse. The value is
        // stored as written: box.3=Fire is kept as Fire, while box.0 or box.2=vanilla is dropped
        // because vanilla reads as DEFAULT.
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith("box.")) {
                continue;
            }

            try {
                int box = Integer.parseInt(key.substring("box.".length()));
                String selectionId = properties.getProperty(key);
                WallpaperOption selection = optionFromId(selectionId);

                if (box > 0 && !selection.isDefault()) {
                    BOX_SELECTIONS.put(box, selectionId);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static void save() {
        Path path = configPath();

        // On an IOException, or after a failed load, the change stays in memory only, and the
        // file keeps its previous content.
        if (loadFailed) {
            return;
        }
        try {
            // Creates the CobblePCEnhanced folder the first time a choice is saved.
            Files.createDirectories(path.getParent());

            Properties properties = new Properties();
            // Each entry becomes box.N=id, the same format that ensureLoaded reads back.
            BOX_SELECTIONS.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> properties.setProperty("box." + entry.getKey(), entry.getValue()));

            // Files.newOutputStream truncates an existing file by default, so the stored entries
            // replace every earlier line.
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "CobblePCEnhanced PC box wallpapers. Missing boxes use Cobblemon Default.");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path configPath() {
        // Resolves to CobblePCEnhanced/wallpapers.properties inside the Fabric config directory.
        return FabricLoader.getInstance().getConfigDir()
                .resolve("CobblePCEnhanced")
                .resolve("wallpapers.properties");
    }

    private static String inferTypeFromBoxName(String boxName) {
        if (boxName == null || boxName.isBlank()) {
            return null;
        }

        String normalized = normalizeHumanText(boxName);

        // English type names match only as the first word or the whole name, so Fire Team gives
        // fire.
        for (String type : TYPE_TO_SELECTION.keySet()) {
            if (normalized.startsWith(type + " ") || normalized.equals(type)) {
                return type;
            }
        }

        // Aliases also match as a word in the middle. Insertion order decides between several: in
        // boite eau sol, sol is tried before eau and gives ground. A type word placed last after
        // other words has no trailing space and is not matched, so my fire gives null.
        for (Map.Entry<String, String> entry : typeAliases().entrySet()) {
            String alias = entry.getKey();
            if (normalized.startsWith(alias + " ")
                    || normalized.equals(alias)
                    || normalized.contains(" " + alias + " ")) {
                return entry.getValue();
            }
        }

        return null;
    }

    private static String normalizeTypeId(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('-', '_');

        // Strips a namespace: ns:Fire becomes fire. A colon at the very end is kept, so fire:
        // stays fire: and matches no type.
        int colon = normalized.indexOf(':');
        if (colon >= 0 && colon < normalized.length() - 1) {
            normalized = normalized.substring(colon + 1);
        }

        return normalized;
    }

    /**
     * Type-Électrik #2 becomes type electrik 2: marks are stripped, apostrophes, dashes and
     * underscores become spaces, other symbols become spaces, and runs of spaces collapse.
     */
    private static String normalizeHumanText(String value) {
        String normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replace('’', ' ')
                .replace('\'', ' ')
                .replace('-', ' ')
                .replace('_', ' ')
                .replaceAll("[^a-z0-9 ]", " ")
                .replaceAll("\\s+", " ")
                .trim();

        return normalized;
    }

    /**
     * Built fresh on each call, with French type names such as feu and eau next to the English
     * ones; all values are keys of TYPE_TO_SELECTION.
     */
    private static Map<String, String> typeAliases() {
        Map<String, String> aliases = new LinkedHashMap<>();

        aliases.put("insecte", "bug");
        aliases.put("bug", "bug");

        aliases.put("tenebres", "dark");
        aliases.put("dark", "dark");

        aliases.put("dragon", "dragon");

        aliases.put("electrik", "electric");
        aliases.put("electric", "electric");

        aliases.put("fee", "fairy");
        aliases.put("fairy", "fairy");

        aliases.put("combat", "fighting");
        aliases.put("fighting", "fighting");

        aliases.put("feu", "fire");
        aliases.put("fire", "fire");

        aliases.put("vol", "flying");
        aliases.put("flying", "flying");

        aliases.put("spectre", "ghost");
        aliases.put("ghost", "ghost");

        aliases.put("plante", "grass");
        aliases.put("grass", "grass");

        aliases.put("sol", "ground");
        aliases.put("ground", "ground");

        aliases.put("glace", "ice");
        aliases.put("ice", "ice");

        aliases.put("normal", "normal");

        aliases.put("poison", "poison");

        aliases.put("psy", "psychic");
        aliases.put("psychic", "psychic");

        aliases.put("roche", "rock");
        aliases.put("rock", "rock");

        aliases.put("acier", "steel");
        aliases.put("steel", "steel");

        aliases.put("eau", "water");
        aliases.put("water", "water");

        return aliases;
    }
}
