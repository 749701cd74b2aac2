// Stand-in for Minecraft's Registry (intermediary class_2378): entries by identifier.
package net.minecraft;

public interface class_2378<T> {
    /** register: adds the entry under the id and returns the very entry */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    /** get */
    T method_10223(class_2960 id);

    /** getId */
    class_2960 method_10221(T entry);

    /** Adds an entry; an id can be taken once (host side of register). */
    void add(class_2960 id, T entry);
}
