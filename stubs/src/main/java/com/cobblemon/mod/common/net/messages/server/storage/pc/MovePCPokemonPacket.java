// Stand-in for Cobblemon's MovePCPokemonPacket: the client asks to move one Pokémon to an empty PC slot.
package com.cobblemon.mod.common.net.messages.server.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;

import java.util.UUID;

public final class MovePCPokemonPacket {
    private final UUID pokemonID;
    private final PCPosition oldPosition;
    private final PCPosition newPosition;

    public MovePCPokemonPacket(UUID pokemonID, PCPosition oldPosition, PCPosition newPosition) {
        this.pokemonID = pokemonID;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public UUID getPokemonID() {
        return pokemonID;
    }

    public PCPosition getOldPosition() {
        return oldPosition;
    }

    public PCPosition getNewPosition() {
        return newPosition;
    }
}
