/*
 * Builds and maintains a per-player layout that splits the player's usable PC boxes evenly across
 * the element types found by PcTypeScanner. The type runs come first, followed by alpha, shiny,
 * radiant and free blocks, and the result is saved through PcPlayerBoxConfigStore. Other methods
 * rename boxes for a language and format the mapping for display. Type order everywhere is the
 * localized display-name order from typeDisplayNameComparator.
 */
package com.vallatia.cobblepcenhanced.mapping;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;
import com.vallatia.cobblepcenhanced.state.PcPlayerStateStore;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_3222;

public final class PcBoxMappingService {
    private PcBoxMappingService() {
    }

    /**
     * On failure, ok is false, error holds the message and config is a new empty config that was
     * not saved. On success, config is the saved layout and error is blank.
     */
    public record AutoEqualResult(boolean ok, String error, PcPlayerBoxConfig config) {
    }

    public static AutoEqualResult generateAutoEqual(class_3222 player) {
        return generateAutoEqual(player, true);
    }

    /**
     * Regenerates only when a non-empty config already exists; otherwise it returns false without
     * scanning.
     */
    public static boolean regenerateAutoEqualIfConfigured(class_3222 player) {
        PcPlayerBoxConfig existing = PcPlayerBoxConfigStore.loadOrCreate(player);
        if (existing.isEmpty()) {
            return false;
        }

        AutoEqualResult result = generateAutoEqual(player, true);
        return result.ok();
    }

    /**
     * Steps run in this order: scan, clamp the box count, pick the language, sort the types, size
     * each block, number the boxes, name them and save. A failure before saving leaves the stored
     * config untouched.
     */
    private static AutoEqualResult generateAutoEqual(class_3222 player, boolean preserveLanguage) {
        PcTypeScanner.ScanResult scan = PcTypeScanner.scan();
        if (!scan.ok) {
            return new AutoEqualResult(false, scan.error, new PcPlayerBoxConfig());
        }

        if (scan.types.isEmpty()) {
            return new AutoEqualResult(false, "No types detected.", new PcPlayerBoxConfig());
        }

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        // Clamped to at most maxBoxes and never below 1: 40 unlocked with maxBoxes 30 gives 30,
        // and 0 unlocked gives 1.
        int unlockedBoxes = Math.max(
                1,
                Math.min(
                        state.unlockedBoxes,
                        CobblePCEnhancedMod.SERVER_CONFIG.maxBoxes
                )
        );

        String language = "fr_fr";
        if (preserveLanguage) {
            PcPlayerBoxConfig previous = PcPlayerBoxConfigStore.loadOrCreate(player);
            language = previous.namingLanguage;
            // A saved language that is not supported falls back to "fr_fr".
            if (!PcBoxNameService.isSupportedLanguage(language)) {
                language = "fr_fr";
            }
        }

        // The lambda needs an effectively final copy, because language may have been reassigned
        // above.
        String finalLanguage = language;
        List<String> typeIds = scan.types.stream()
                .map(type -> type.id())
                .sorted(typeDisplayNameComparator(finalLanguage))
                .toList();

        int typeCount = typeIds.size();
        int alphaBoxCount = PcSpecialBoxService.alphaBoxCountForLayout(unlockedBoxes, typeCount);
        int shinyBoxCount = PcSpecialBoxService.shinyBoxCountForLayout(unlockedBoxes, typeCount, alphaBoxCount);
        int radiantBoxCount = PcSpecialBoxService.radiantBoxCountForLayout(unlockedBoxes, typeCount, alphaBoxCount, shinyBoxCount);
        int freeBoxCount = PcSpecialBoxService.freeBoxCountForLayout(unlockedBoxes, typeCount, alphaBoxCount, shinyBoxCount, radiantBoxCount);
        // Integer division leaves any remainder unmapped. For example, with 30 boxes and 18 types,
        // suppose the special counts are 2, 1 and 1 with no free boxes. Then 26 boxes are left for
        // types and each type gets 1. Types take boxes 1–18, alpha takes 19–20, shiny 21 and
        // radiant 22, and boxes 23–30 stay unassigned.
        int boxesForTypes = unlockedBoxes - alphaBoxCount - shinyBoxCount - radiantBoxCount - freeBoxCount;
        int boxesPerType = boxesForTypes / typeCount;

        // typeCount is at least 1 thanks to the empty check above, so the division cannot fail.
        // Zero here means there are fewer spare boxes than types.
        if (boxesPerType <= 0) {
            return new AutoEqualResult(false, "Not enough boxes for detected types.", new PcPlayerBoxConfig());
        }

        PcPlayerBoxConfig config = new PcPlayerBoxConfig();
        config.generatedFromTier = state.tierId;
        config.unlockedBoxesAtGeneration = unlockedBoxes;
        config.detectedTypeCount = typeCount;
        config.boxesPerType = boxesPerType;
        config.namingLanguage = language;
        config.boxMappings = new LinkedHashMap<>();
        config.alphaBoxes = new ArrayList<>();
        config.shinyBoxes = new ArrayList<>();
        config.radiantBoxes = new ArrayList<>();
        config.freeBoxes = new ArrayList<>();
        config.boxNames = new LinkedHashMap<>();

        // Box numbers are 1-based and contiguous. The types, in sorted order, get consecutive
        // runs, and then alpha, shiny, radiant and free boxes follow.
        int currentBox = 1;

        for (String typeId : typeIds) {
            List<Integer> boxes = new ArrayList<>();
            for (int i = 0; i < boxesPerType; i++) {
                boxes.add(currentBox);
                currentBox++;
            }

            config.boxMappings.put(typeId, boxes);
        }

        for (int i = 0; i < alphaBoxCount; i++) {
            config.alphaBoxes.add(currentBox);
            currentBox++;
        }

        for (int i = 0; i < shinyBoxCount; i++) {
            config.shinyBoxes.add(currentBox);
            currentBox++;
        }

        for (int i = 0; i < radiantBoxCount; i++) {
            config.radiantBoxes.add(currentBox);
            currentBox++;
        }

        for (int i = 0; i < freeBoxCount; i++) {
            config.freeBoxes.add(currentBox);
            currentBox++;
        }

        // Names are applied before saving so the stored config already carries them.
        PcBoxNameService.applyNames(config, language);

        PcPlayerBoxConfigStore.save(player, config);

        return new AutoEqualResult(true, "", config);
    }

    /**
     * Changes only the box names, not the mappings. A blank normalized language returns false and
     * saves nothing.
     */
    public static boolean renameBoxes(class_3222 player, String language) {
        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        if (config.isEmpty()) {
            return false;
        }

        String lang = PcBoxNameService.normalizeLanguage(language);
        if (lang.isBlank()) {
            return false;
        }

        PcBoxNameService.applyNames(config, lang);
        PcPlayerBoxConfigStore.save(player, config);
        return true;
    }

    /**
     * Sorts a copy of the entries; the config's own map keeps its insertion order.
     */
    public static List<Map.Entry<String, List<Integer>>> sortedMappingEntries(PcPlayerBoxConfig config) {
        if (config == null || config.boxMappings == null || config.boxMappings.isEmpty()) {
            return List.of();
        }

        List<Map.Entry<String, List<Integer>>> entries = new ArrayList<>(config.boxMappings.entrySet());
        entries.sort((a, b) -> typeDisplayNameComparator(config.namingLanguage).compare(a.getKey(), b.getKey()));
        return entries;
    }

    /**
     * Lists alpha, shiny and radiant first, then the types in display-name order; free boxes are
     * not shown. An example is "alpha=19-20, shiny=21, fire=1, water=2".
     */
    public static String formatCompactStatus(PcPlayerBoxConfig config) {
        if (config == null || config.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        if (PcSpecialBoxService.hasAlphaBoxes(config)) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append("alpha").append("=").append(formatBoxRange(config.alphaBoxes));
        }

        if (PcSpecialBoxService.hasShinyBoxes(config)) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append("shiny").append("=").append(formatBoxRange(config.shinyBoxes));
        }

        if (PcSpecialBoxService.hasRadiantBoxes(config)) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append("radiant").append("=").append(formatBoxRange(config.radiantBoxes));
        }

        for (Map.Entry<String, List<Integer>> entry : sortedMappingEntries(config)) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append("=").append(formatBoxRange(entry.getValue()));
        }

        return sb.toString();
    }

    /**
     * [5, 6, 7] gives "5-7", [5, 7] gives "[5, 7]", [5] gives "5", and null or empty gives "[]".
     * Only an ascending step of 1 counts as consecutive, so [7, 6] falls back to list form.
     */
    public static String formatBoxRange(List<Integer> boxes) {
        if (boxes == null || boxes.isEmpty()) {
            return "[]";
        }

        if (boxes.size() == 1) {
            return String.valueOf(boxes.get(0));
        }

        int first = boxes.get(0);
        int last = boxes.get(boxes.size() - 1);
        boolean consecutive = true;

        for (int i = 1; i < boxes.size(); i++) {
            if (boxes.get(i) != boxes.get(i - 1) + 1) {
                consecutive = false;
                break;
            }
        }

        if (consecutive) {
            return first + "-" + last;
        }

        return boxes.toString();
    }

    /**
     * "en_us" selects English collation, and every other language uses French. PRIMARY strength
     * ignores case and accent differences, so names that tie are ordered by their raw ids,
     * compared case-insensitively.
     */
    private static Comparator<String> typeDisplayNameComparator(String language) {
        String normalizedLanguage = PcBoxNameService.normalizeLanguage(language);
        Locale locale = "en_us".equals(normalizedLanguage)
                ? Locale.ENGLISH
                : Locale.FRENCH;

        Collator collator = Collator.getInstance(locale);
        collator.setStrength(Collator.PRIMARY);

        return (a, b) -> {
            String nameA = PcBoxNameService.typeName(a, normalizedLanguage);
            String nameB = PcBoxNameService.typeName(b, normalizedLanguage);
            int result = collator.compare(nameA, nameB);
            if (result != 0) {
                return result;
            }

            return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        };
    }
}
