// Stand-in for Cobblemon's Nature: an id and its translation key.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public final class Nature {
    private final class_2960 name;

    public Nature(class_2960 name) {
        this.name = name;
    }

    public class_2960 getName() {
        return name;
    }

    /** The translation key, e.g. cobblemon.nature.adamant. */
    public String getDisplayName() {
        return "cobblemon.nature." + name.method_12832();
    }
}
