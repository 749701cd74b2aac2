// Stand-in for Cobblemon's FormData: a form of a species with its own types and abilities.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;

public final class FormData {
    private final String name;
    private final List<ElementalType> types;
    private final AbilityPool abilities;

    public FormData(String name, List<ElementalType> types, AbilityPool abilities) {
        this.name = name;
        this.types = types;
        this.abilities = abilities;
    }

    public String getName() {
        return name;
    }

    public List<ElementalType> getTypes() {
        return types;
    }

    public AbilityPool getAbilities() {
        return abilities;
    }
}
