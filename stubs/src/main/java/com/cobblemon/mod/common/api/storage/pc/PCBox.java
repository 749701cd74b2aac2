// Stand-in for Cobblemon's PCBox: one box of 30 slots in a PC.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PCBox implements Iterable<Pokemon> {
    public static final int POKEMON_PER_BOX = 30;

    private final PCStore pc;
    private final Pokemon[] pokemon = new Pokemon[POKEMON_PER_BOX];

    public PCBox(PCStore pc) {
        this.pc = pc;
    }

    public Pokemon[] getPokemon() {
        return pokemon;
    }

    public Pokemon get(int slot) {
        return slot >= 0 && slot < pokemon.length ? pokemon[slot] : null;
    }

    public void set(int slot, Pokemon value) {
        pokemon[slot] = value;
    }

    /** Occupied slots, zero-based slot to Pokémon, in slot order. */
    public Map<Integer, Pokemon> getNonEmptySlots() {
        Map<Integer, Pokemon> slots = new TreeMap<>();
        for (int slot = 0; slot < pokemon.length; slot++) {
            if (pokemon[slot] != null) {
                slots.put(slot, pokemon[slot]);
            }
        }
        return slots;
    }

    /** The first empty slot of this box, or null when the box is full. */
    public PCPosition getFirstAvailablePosition() {
        int box = pc.getBoxes().indexOf(this);
        for (int slot = 0; slot < pokemon.length; slot++) {
            if (pokemon[slot] == null) {
                return new PCPosition(box, slot);
            }
        }
        return null;
    }

    /** The Pokémon in this box, empty slots skipped. */
    @Override
    public Iterator<Pokemon> iterator() {
        List<Pokemon> present = new ArrayList<>(getNonEmptySlots().values());
        return present.iterator();
    }
}
