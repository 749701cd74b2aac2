// Stand-in for Cobblemon's ClientBox: the client's copy of one PC box.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.List;

public class ClientBox {
    private final List<Pokemon> slots = Arrays.asList(new Pokemon[PCBox.POKEMON_PER_BOX]);

    /** The slots, live and writable but of fixed length; null = empty. */
    public List<Pokemon> getSlots() {
        return slots;
    }
}
