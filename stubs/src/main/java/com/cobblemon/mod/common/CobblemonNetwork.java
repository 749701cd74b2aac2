// Stand-in for Cobblemon's network object: the server-to-client PC packets, registered and sent.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SendPCPacket;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

public final class CobblemonNetwork {
    private CobblemonNetwork() {
    }

    public static void register() {
        PayloadTypeRegistry.playS2C().register(SendPCPacket.ID, SendPCPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenPCPacket.ID, OpenPCPacket.CODEC);
    }

    /** Sends the player's client a copy of the PC's boxes. */
    public static void sendPc(class_3222 player, PCStore pc) {
        ServerPlayNetworking.send(player, SendPCPacket.of(pc));
    }

    /** Tells the player's client to open the PC screen on the PC last sent by sendPc. */
    public static void openPc(class_3222 player) {
        ServerPlayNetworking.send(player, new OpenPCPacket());
    }
}
