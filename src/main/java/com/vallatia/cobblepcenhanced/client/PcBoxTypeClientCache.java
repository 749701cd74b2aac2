/*
 * Keeps a static map from one-based PC box number to a normalized type id, rebuilt wholesale by
 * replaceAll and read one box at a time, so each sync replaces every earlier entry.
 */
package com.vallatia.cobblepcenhanced.client;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class PcBoxTypeClientCache {
    private PcBoxTypeClientCache() {
    }

    private static final Map<Integer, String> BOX_TYPES = new LinkedHashMap<>();

    public static void replaceAll(Map<Integer, String> types) {
        // Clearing comes before the null check, so a null map still leaves the cache empty.
        BOX_TYPES.clear();
        if (types == null) {
            return;
        }

        for (Map.Entry<Integer, String> entry : types.entrySet()) {
            // A null key becomes -1, which the box > 0 check then drops.
            int box = entry.getKey() == null ? -1 : entry.getKey();
            String type = normalizeTypeId(entry.getValue());
            if (box > 0 && type != null) {
                BOX_TYPES.put(box, type);
            }
        }
    }

    public static String getTypeForBoxNumber(int oneBasedBoxNumber) {
        if (oneBasedBoxNumber <= 0) {
            return null;
        }
        return BOX_TYPES.get(oneBasedBoxNumber);
    }

    public static boolean hasTypes() {
        return !BOX_TYPES.isEmpty();
    }

    public static void clear() {
        BOX_TYPES.clear();
    }

    private static String normalizeTypeId(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        // For example " ns:Water-Type " becomes "water_type". A colon that ends the string is
        // kept, so "abc:" stays "abc:".
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        int colon = normalized.indexOf(':');
        if (colon >= 0 && colon < normalized.length() - 1) {
            normalized = normalized.substring(colon + 1);
        }
        return normalized.isBlank() ? null : normalized;
    }
}
