// Stand-in for Cobblemon's network object: what the server tells a client about its PC.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import net.minecraft.class_3222;

public final class CobblemonNetwork {
    private CobblemonNetwork() {
    }

    /**
     * Sends the player's client a copy of the PC's boxes.
     * TODO(client PC): register an S2C payload with PayloadTypeRegistry.playS2C() that carries, per box,
     * the 30 slots (null = empty), and send it here with ServerPlayNetworking.send(player, payload);
     * its client receiver refills the client's PC. Until the client side exists this sends nothing.
     */
    public static void sendPc(class_3222 player, PCStore pc) {
    }

    /**
     * Tells the player's client to open the PC screen on the PC last sent by sendPc.
     * TODO(client PC): an S2C payload whose client receiver opens PCGUI.
     */
    public static void openPc(class_3222 player, PCStore pc) {
    }
}
