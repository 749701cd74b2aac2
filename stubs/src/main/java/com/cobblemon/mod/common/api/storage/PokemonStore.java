// Stand-in for Cobblemon's PokemonStore: the base of the party and PC stores; add() is a mixin target.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

public abstract class PokemonStore<T extends StorePosition> {
    public abstract UUID getUuid();

    public abstract T getFirstAvailablePosition();

    public abstract void set(T position, Pokemon pokemon);

    /** Puts the Pokémon in the first free position; false when there is none. */
    public boolean add(Pokemon pokemon) {
        T position = getFirstAvailablePosition();
        if (position == null) {
            return false;
        }
        set(position, pokemon);
        return true;
    }
}
