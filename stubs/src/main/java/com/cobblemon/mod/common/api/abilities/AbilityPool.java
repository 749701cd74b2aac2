// Stand-in for Cobblemon's AbilityPool: the abilities a species or form can have, hidden ones included.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.pokemon.abilities.CommonAbility;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AbilityPool implements Iterable<PotentialAbility> {
    private final List<PotentialAbility> entries = new ArrayList<>();

    /** From ids as in the species data: "overgrow" is common, "h:chlorophyll" is hidden. */
    public AbilityPool(List<String> ids) {
        for (String id : ids) {
            if (id.startsWith("h:")) {
                entries.add(new HiddenAbility(new AbilityTemplate(id.substring(2))));
            } else {
                entries.add(new CommonAbility(new AbilityTemplate(id)));
            }
        }
    }

    @Override
    public Iterator<PotentialAbility> iterator() {
        return entries.iterator();
    }
}
