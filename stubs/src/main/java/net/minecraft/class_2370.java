// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370); with a default id it answers unknown ids with the default entry.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * With a default id, unknown ids give the default entry and unregistered entries give the default
 * id, as in the game's defaulted registry; its plain SimpleRegistry gives null for both.
 */
public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> entries = new LinkedHashMap<>();
    private final class_2960 defaultId;

    public class_2370(class_2960 defaultId) {
        this.defaultId = defaultId;
    }

    @Override
    public T method_10223(class_2960 id) {
        T entry = entries.get(id);
        return entry != null || defaultId == null ? entry : entries.get(defaultId);
    }

    @Override
    public class_2960 method_10221(T entry) {
        for (Map.Entry<class_2960, T> e : entries.entrySet()) {
            if (e.getValue() == entry) {
                return e.getKey();
            }
        }
        return defaultId;
    }

    @Override
    public void add(class_2960 id, T entry) {
        if (entries.putIfAbsent(id, entry) != null) {
            throw new IllegalStateException("Duplicate registration: " + id);
        }
    }
}
