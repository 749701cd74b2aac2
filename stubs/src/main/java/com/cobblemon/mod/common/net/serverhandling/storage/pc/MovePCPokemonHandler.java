// Stand-in for Cobblemon's MovePCPokemonHandler: moves a Pokémon to an empty slot of the player's linked PC.
package com.cobblemon.mod.common.net.serverhandling.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class MovePCPokemonHandler {
    public static final MovePCPokemonHandler INSTANCE = new MovePCPokemonHandler();

    private MovePCPokemonHandler() {
    }

    /** Does nothing without a link, when the Pokémon is not where the packet says, or when the target is taken or outside the PC. */
    public void handle(MovePCPokemonPacket packet, MinecraftServer server, class_3222 player) {
        PCStore pc = PCLinkManager.INSTANCE.getPC(player);
        if (pc == null) {
            return;
        }
        Pokemon pokemon = pc.get(packet.getOldPosition());
        if (pokemon == null || !pokemon.getUuid().equals(packet.getPokemonID())) {
            return;
        }
        PCPosition target = packet.getNewPosition();
        if (!inside(pc, target) || pc.get(target) != null) {
            return;
        }
        pc.remove(packet.getOldPosition());
        pc.set(target, pokemon);
    }

    private static boolean inside(PCStore pc, PCPosition position) {
        return position.getBox() >= 0 && position.getBox() < pc.getBoxes().size()
                && position.getSlot() >= 0 && position.getSlot() < pc.getBoxes().get(position.getBox()).getPokemon().length;
    }
}
