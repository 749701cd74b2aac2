// Stand-in for Cobblemon's client object: the client's copy of the PC, kept from the server's packets.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket;
import com.cobblemon.mod.common.net.messages.client.storage.pc.SendPCPacket;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    private final ClientPC pc = new ClientPC();

    private CobblemonClient() {
    }

    public ClientPC getPc() {
        return pc;
    }

    /** A new copy refills the client PC and an open PC screen; the open packet opens the screen. */
    public void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(SendPCPacket.ID, (packet, context) -> {
            pc.update(packet.boxes());
            if (context.client().field_1755 instanceof PCGUI gui) {
                gui.refresh();
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(OpenPCPacket.ID, (packet, context) -> context.client().method_1507(new PCGUI(pc)));
    }
}
