// Stand-in for Cobblemon's Stat interface: implemented by the Stats enum.
package com.cobblemon.mod.common.api.pokemon.stats;

public interface Stat {
}
