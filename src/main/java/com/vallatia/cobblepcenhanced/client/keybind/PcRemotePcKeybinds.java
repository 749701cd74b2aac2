/*
 * Registers a key binding and, at the end of each client tick, sends one open-remote-PC request to
 * the server for each press it reads. Nothing is sent unless a player and a connection are
 * present.
 */
package com.vallatia.cobblepcenhanced.client.keybind;

import com.vallatia.cobblepcenhanced.network.PcNetworking;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public final class PcRemotePcKeybinds {
    private static class_304 openRemotePcKey;

    private PcRemotePcKeybinds() {
    }

    public static void register() {
        openRemotePcKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cobblepcenhanced.open_remote_pc",
                class_3675.class_307.field_1668,
                -1,
                "key.categories.cobblepcenhanced"
        ));

        // Assigned just above, so openRemotePcKey is set before any tick can run this listener.
        // The loop sends one request each time method_1436 returns true.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openRemotePcKey.method_1436()) {
                requestRemotePcOpen(client);
            }
        });
    }

    private static void requestRemotePcOpen(class_310 client) {
        // Skips the send when there is no client, no field_1724 player or no method_1562
        // connection.
        if (client == null || client.field_1724 == null || client.method_1562() == null) {
            return;
        }

        ClientPlayNetworking.send(new PcNetworking.OpenRemotePcPayload());
    }
}
