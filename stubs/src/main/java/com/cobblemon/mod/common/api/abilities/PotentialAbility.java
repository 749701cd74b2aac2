// Stand-in for Cobblemon's PotentialAbility: one entry of a species' ability pool.
package com.cobblemon.mod.common.api.abilities;

public interface PotentialAbility {
    AbilityTemplate getTemplate();
}
