// Stand-in for Cobblemon's ElementalTypes registry: the 18 types by id.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();

    private final Map<String, ElementalType> types = new LinkedHashMap<>();

    private ElementalTypes() {
        for (String name : new String[] {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            types.put(name, new ElementalType(name));
        }
    }

    /** The type with this id, or IllegalArgumentException when there is none. */
    public ElementalType getOrException(String name) {
        ElementalType type = types.get(name.toLowerCase(Locale.ROOT));
        if (type == null) {
            throw new IllegalArgumentException("Unknown type: " + name);
        }
        return type;
    }
}
