/*
 * Turns language codes, type ids and overflow reasons into French or English box labels, and fills
 * a PcPlayerBoxConfig's boxNames from its box lists. Every public entry point runs its language
 * argument through normalizeLanguage. applyNames and temporaryBoxDisplayName fall back to fr_fr
 * when that gives an empty string. Type labels come from two fixed maps keyed by normalized type
 * id, with prettifyFallback for ids neither map holds. Alpha, shiny, radiant and overflow-group
 * labels are built by PcSpecialBoxService.
 */
package com.vallatia.cobblepcenhanced.mapping;

import java.text.Normalizer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PcBoxNameService {
    public static final String FR_FR = "fr_fr";
    public static final String EN_US = "en_us";

    private PcBoxNameService() {
    }

    /**
     * Both maps hold the same 22 lowercase keys, in the form normalizeTypeId returns, so a lookup
     * succeeds in both languages or in neither.
     */
    private static final Map<String, String> FR_TYPE_NAMES = new LinkedHashMap<>();
    private static final Map<String, String> EN_TYPE_NAMES = new LinkedHashMap<>();

    static {
        FR_TYPE_NAMES.put("bug", "Insecte");
        FR_TYPE_NAMES.put("dark", "Ténèbres");
        FR_TYPE_NAMES.put("dragon", "Dragon");
        FR_TYPE_NAMES.put("electric", "Électrik");
        FR_TYPE_NAMES.put("fairy", "Fée");
        FR_TYPE_NAMES.put("fighting", "Combat");
        FR_TYPE_NAMES.put("fire", "Feu");
        FR_TYPE_NAMES.put("flying", "Vol");
        FR_TYPE_NAMES.put("ghost", "Spectre");
        FR_TYPE_NAMES.put("grass", "Plante");
        FR_TYPE_NAMES.put("ground", "Sol");
        FR_TYPE_NAMES.put("ice", "Glace");
        FR_TYPE_NAMES.put("normal", "Normal");
        FR_TYPE_NAMES.put("poison", "Poison");
        FR_TYPE_NAMES.put("psychic", "Psy");
        FR_TYPE_NAMES.put("rock", "Roche");
        FR_TYPE_NAMES.put("steel", "Acier");
        FR_TYPE_NAMES.put("water", "Eau");
        FR_TYPE_NAMES.put("unknown", "Inconnu");
        FR_TYPE_NAMES.put("alpha", "Alpha");
        FR_TYPE_NAMES.put("shiny", "Shiny");
        FR_TYPE_NAMES.put("radiant", "Radiant");

        EN_TYPE_NAMES.put("bug", "Bug");
        EN_TYPE_NAMES.put("dark", "Dark");
        EN_TYPE_NAMES.put("dragon", "Dragon");
        EN_TYPE_NAMES.put("electric", "Electric");
        EN_TYPE_NAMES.put("fairy", "Fairy");
        EN_TYPE_NAMES.put("fighting", "Fighting");
        EN_TYPE_NAMES.put("fire", "Fire");
        EN_TYPE_NAMES.put("flying", "Flying");
        EN_TYPE_NAMES.put("ghost", "Ghost");
        EN_TYPE_NAMES.put("grass", "Grass");
        EN_TYPE_NAMES.put("ground", "Ground");
        EN_TYPE_NAMES.put("ice", "Ice");
        EN_TYPE_NAMES.put("normal", "Normal");
        EN_TYPE_NAMES.put("poison", "Poison");
        EN_TYPE_NAMES.put("psychic", "Psychic");
        EN_TYPE_NAMES.put("rock", "Rock");
        EN_TYPE_NAMES.put("steel", "Steel");
        EN_TYPE_NAMES.put("water", "Water");
        EN_TYPE_NAMES.put("unknown", "Unknown");
        EN_TYPE_NAMES.put("alpha", "Alpha");
        EN_TYPE_NAMES.put("shiny", "Shiny");
        EN_TYPE_NAMES.put("radiant", "Radiant");
    }

    /**
     * Null or blank input counts as supported, because normalizeLanguage maps it to fr_fr; only a
     * non-blank string outside the alias lists gives false.
     */
    public static boolean isSupportedLanguage(String input) {
        return !normalizeLanguage(input).isBlank();
    }

    /**
     * Returns fr_fr, en_us or an empty string for unrecognised input, never null. Hyphens become
     * underscores, so " EN-GB " trims and lowercases to "en_gb" and maps to en_us.
     */
    public static String normalizeLanguage(String input) {
        if (input == null || input.isBlank()) {
            return FR_FR;
        }

        String normalized = input.trim().toLowerCase(Locale.ROOT).replace('-', '_');

        return switch (normalized) {
            case "fr", "fr_fr", "français", "francais", "french" -> FR_FR;
            case "en", "en_us", "en_gb", "english", "anglais" -> EN_US;
            default -> "";
        };
    }

    /**
     * Anything that does not resolve to en_us, unknown strings included, gets the French label
     * from the helpers below.
     */
    public static boolean isEnglish(String language) {
        return EN_US.equals(normalizeLanguage(language));
    }

    /**
     * The id is normalized first, so "cobblemon:Fire" and " FIRE " both hit key "fire", and an
     * unrecognised language picks the French map. For an id in neither map, say "ice_beam", the
     * result is "Ice beam". getOrDefault builds that fallback on every call, even on a hit.
     */
    public static String typeName(String typeId, String language) {
        String normalizedType = normalizeTypeId(typeId);
        String lang = normalizeLanguage(language);

        Map<String, String> names = EN_US.equals(lang)
                ? EN_TYPE_NAMES
                : FR_TYPE_NAMES;

        return names.getOrDefault(normalizedType, prettifyFallback(normalizedType));
    }

    public static String freeName(String language) {
        return isEnglish(language) ? "Free" : "Libre";
    }

    public static String toEmptyName(String language) {
        return isEnglish(language) ? "To Empty" : "À vider";
    }

    public static String temporaryName(String language) {
        return isEnglish(language) ? "Temporary" : "Temporaire";
    }

    public static String overflowName(String language) {
        return isEnglish(language) ? "Overflow" : "Surplus";
    }

    /**
     * Only a reason of at least three colon-separated parts whose first part is "overflow", in any
     * case, gets a detailed name, and parts after the third are ignored. For "overflow:fire:2" in
     * English the result is "Overflow ", then groupDisplayName("fire", "en_us"), then " 2". A
     * null, blank or other reason gives the plain temporary label.
     */
    public static String temporaryBoxDisplayName(String reason, String language) {
        String lang = normalizeLanguage(language);
        if (lang.isBlank()) {
            lang = FR_FR;
        }

        if (reason == null || reason.isBlank()) {
            return temporaryName(lang);
        }

        String[] parts = reason.split(":");

        if (parts.length >= 3 && "overflow".equalsIgnoreCase(parts[0])) {
            String groupId = parts[1];
            String index = parts[2];

            return overflowName(lang)
                    + " "
                    + PcSpecialBoxService.groupDisplayName(groupId, lang)
                    + " "
                    + index;
        }

        return temporaryName(lang);
    }

    /**
     * Replaces boxNames with a new map, so names for boxes no longer in any list are dropped, and
     * stores the resolved language in namingLanguage. Each list is numbered from 1 in list order:
     * boxMappings "fire" -> [3, 7] in English gives "3" -> "Fire 1" and "7" -> "Fire 2".
     */
    public static void applyNames(PcPlayerBoxConfig config, String language) {
        if (config == null) {
            return;
        }

        String lang = normalizeLanguage(language);
        if (lang.isBlank()) {
            lang = FR_FR;
        }

        config.namingLanguage = lang;
        config.boxNames = new LinkedHashMap<>();

        if (config.boxMappings != null) {
            for (Map.Entry<String, List<Integer>> entry : config.boxMappings.entrySet()) {
                String typeId = entry.getKey();
                List<Integer> boxes = entry.getValue();

                if (boxes == null || boxes.isEmpty()) {
                    continue;
                }

                String displayType = typeName(typeId, lang);

                for (int i = 0; i < boxes.size(); i++) {
                    int box = boxes.get(i);
                    String name = displayType + " " + (i + 1);

                    config.boxNames.put(
                            String.valueOf(box),
                            name
                    );
                }
            }
        }

        // Later puts replace earlier ones. If one box index is in several lists, the name from the
        // last pass wins, in the order type, alpha, shiny, radiant, free.
        if (config.alphaBoxes != null && !config.alphaBoxes.isEmpty()) {
            for (int i = 0; i < config.alphaBoxes.size(); i++) {
                int box = config.alphaBoxes.get(i);
                String name = PcSpecialBoxService.alphaBoxDisplayName(i + 1, lang);

                config.boxNames.put(
                        String.valueOf(box),
                        name
                );
            }
        }

        if (config.shinyBoxes != null && !config.shinyBoxes.isEmpty()) {
            for (int i = 0; i < config.shinyBoxes.size(); i++) {
                int box = config.shinyBoxes.get(i);
                String name = PcSpecialBoxService.shinyBoxDisplayName(i + 1, lang);

                config.boxNames.put(
                        String.valueOf(box),
                        name
                );
            }
        }

        if (config.radiantBoxes != null && !config.radiantBoxes.isEmpty()) {
            for (int i = 0; i < config.radiantBoxes.size(); i++) {
                int box = config.radiantBoxes.get(i);
                String name = PcSpecialBoxService.radiantBoxDisplayName(i + 1, lang);

                config.boxNames.put(
                        String.valueOf(box),
                        name
                );
            }
        }

        if (config.freeBoxes != null && !config.freeBoxes.isEmpty()) {
            String free = freeName(lang);

            for (int i = 0; i < config.freeBoxes.size(); i++) {
                int box = config.freeBoxes.get(i);
                String name = free + " " + (i + 1);

                config.boxNames.put(
                        String.valueOf(box),
                        name
                );
            }
        }
    }

    /**
     * Lowercases the id and keeps only the text after the first colon when something follows it,
     * so "fire:" stays whole. It then strips accents through NFD decomposition and turns spaces
     * and hyphens into underscores. Example: "Pokemon:Électrik Type" becomes "electrik_type". Null
     * or blank input becomes "unknown".
     */
    private static String normalizeTypeId(String typeId) {
        if (typeId == null || typeId.isBlank()) {
            return "unknown";
        }

        String value = typeId.trim().toLowerCase(Locale.ROOT);

        int colon = value.indexOf(':');
        if (colon >= 0 && colon < value.length() - 1) {
            value = value.substring(colon + 1);
        }

        value = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replace("é", "e")
                .replace("è", "e")
                .replace("ê", "e")
                .replace(" ", "_")
                .replace("-", "_")
                .trim();

        return value.isBlank() ? "unknown" : value;
    }

    /**
     * Turns underscores into spaces and uppercases only the first character, so "ice_beam" becomes
     * "Ice beam". The blank cases return English "Unknown" whatever the language.
     */
    private static String prettifyFallback(String typeId) {
        if (typeId == null || typeId.isBlank()) {
            return "Unknown";
        }

        String value = typeId.replace('_', ' ').trim();

        if (value.isBlank()) {
            return "Unknown";
        }

        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
    }
}
