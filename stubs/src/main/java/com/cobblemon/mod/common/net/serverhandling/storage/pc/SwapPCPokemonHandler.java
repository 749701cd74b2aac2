// Stand-in for Cobblemon's SwapPCPokemonHandler: swaps two Pokémon of the player's linked PC.
package com.cobblemon.mod.common.net.serverhandling.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SwapPCPokemonHandler {
    public static final SwapPCPokemonHandler INSTANCE = new SwapPCPokemonHandler();

    private SwapPCPokemonHandler() {
    }

    /** Does nothing without a link or when either Pokémon is not where the packet says. */
    public void handle(SwapPCPokemonPacket packet, MinecraftServer server, class_3222 player) {
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        if (pc == null) {
            return;
        }
        Pokemon first = pc.get(packet.getPosition1());
        Pokemon second = pc.get(packet.getPosition2());
        if (first == null || second == null
                || !first.getUuid().equals(packet.getPokemon1ID())
                || !second.getUuid().equals(packet.getPokemon2ID())) {
            return;
        }
        pc.set(packet.getPosition1(), second);
        pc.set(packet.getPosition2(), first);
    }
}
