package com.vallatia.cobblepcenhanced.mapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-player box layout stored as JSON by PcPlayerBoxConfigStore. After loading, any field may be
 * null until sanitize runs.
 */
public class PcPlayerBoxConfig {
    public String generatedFromTier = "";
    public int unlockedBoxesAtGeneration = 0;
    public int detectedTypeCount = 0;
    public int boxesPerType = 0;

    public String namingLanguage = "fr_fr";

    /**
     * Clé = identifiant de type.
     * Valeur = index PC des boîtes de ce type.
     */
    public Map<String, List<Integer>> boxMappings = new LinkedHashMap<>();

    public List<Integer> alphaBoxes = new ArrayList<>();
    public List<Integer> shinyBoxes = new ArrayList<>();
    public List<Integer> radiantBoxes = new ArrayList<>();

    public List<Integer> freeBoxes = new ArrayList<>();

    /**
     * Noms affichés des boîtes.
     *
     * Clé = index PC en string.
     * Valeur = nom de la boîte.
     */
    public Map<String, String> boxNames = new LinkedHashMap<>();

    /**
     * Only type mappings count, so a config holding just special or free boxes still reads as
     * empty.
     */
    public boolean isEmpty() {
        return boxMappings == null || boxMappings.isEmpty();
    }
}
