// Stand-in for Cobblemon's IVs: one value (0-31) per permanent stat.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;

public final class IVs {
    public static final int MAX_VALUE = 31;

    private final int[] values = new int[Stats.values().length];

    /** The IV of a Stats constant, or null for any other stat. */
    public Integer get(Stat stat) {
        return stat instanceof Stats stats ? values[stats.ordinal()] : null;
    }

    public void set(Stats stat, int value) {
        values[stat.ordinal()] = Math.max(0, Math.min(MAX_VALUE, value));
    }
}
