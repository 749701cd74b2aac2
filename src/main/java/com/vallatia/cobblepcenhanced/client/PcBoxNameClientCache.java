package com.vallatia.cobblepcenhanced.client;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PcBoxNameClientCache {

    private PcBoxNameClientCache() {
    }

    /**
     * The keys are 1-based box numbers. The map is not synchronized, so access goes through the
     * client thread.
     */
    private static final Map<Integer, String> BOX_NAMES = new LinkedHashMap<>();

    public static void replaceAll(Map<Integer, String> names) {
        // The map is cleared first so stale names never outlive a refresh, and null leaves the
        // cache empty.
        BOX_NAMES.clear();
        if (names != null) {
            BOX_NAMES.putAll(names);
        }
    }

    /**
     * @param oneBasedBoxNumber 1-based box number
     * @return custom name, or null if no custom name is known for this box
     */
    public static String getNameForBoxNumber(int oneBasedBoxNumber) {
        if (oneBasedBoxNumber <= 0) {
            return null;
        }
        return BOX_NAMES.get(oneBasedBoxNumber);
    }

    public static boolean hasNames() {
        return !BOX_NAMES.isEmpty();
    }

    public static void clear() {
        BOX_NAMES.clear();
    }
}
