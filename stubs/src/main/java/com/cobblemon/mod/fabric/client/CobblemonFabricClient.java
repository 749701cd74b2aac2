// Stand-in for Cobblemon's Fabric client entrypoint: sets up the client side.
package com.cobblemon.mod.fabric.client;

import com.cobblemon.mod.common.client.CobblemonClient;

import net.fabricmc.api.ClientModInitializer;

public final class CobblemonFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        CobblemonClient.INSTANCE.initialize();
    }
}
