// Stand-in for Cobblemon's PlayerPartyStore: a player's 6-slot party; add() overflows into the PC (mixin target).
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class PlayerPartyStore extends PokemonStore<PartyPosition> {
    public static final int SLOTS = 6;

    private final UUID playerUUID;
    private final MinecraftServer server;
    private final Pokemon[] slots = new Pokemon[SLOTS];

    public PlayerPartyStore(UUID playerUUID, MinecraftServer server) {
        this.playerUUID = playerUUID;
        this.server = server;
    }

    @Override
    public UUID getUuid() {
        return playerUUID;
    }

    public Pokemon get(PartyPosition position) {
        return slots[position.getSlot()];
    }

    @Override
    public void set(PartyPosition position, Pokemon pokemon) {
        slots[position.getSlot()] = pokemon;
    }

    @Override
    public PartyPosition getFirstAvailablePosition() {
        for (int slot = 0; slot < SLOTS; slot++) {
            if (slots[slot] == null) {
                return new PartyPosition(slot);
            }
        }
        return null;
    }

    /**
     * Into the party if there is room; otherwise into the owner's PC, telling the owner where it
     * went, or that there was no room anywhere.
     */
    @Override
    public boolean add(Pokemon pokemon) {
        if (super.add(pokemon)) {
            return true;
        }
        class_3222 player = server.method_3760().method_14602(playerUUID);
        if (player == null) {
            return false;
        }
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
        if (pc.add(pokemon)) {
            player.method_43496(class_2561.method_43469("cobblemon.overflow_to_pc", pokemon.getDisplayName()));
            return true;
        }
        player.method_43496(class_2561.method_43469("cobblemon.overflow_no_space", pokemon.getDisplayName()));
        return false;
    }
}
