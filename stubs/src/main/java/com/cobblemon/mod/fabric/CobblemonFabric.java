// Stand-in for Cobblemon's Fabric entrypoint: registers the PC packets and /pc, and installs the host's Cobblemon console lines.
package com.cobblemon.mod.fabric;

import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.command.PCCommand;
import host.game.CobblemonHost;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public final class CobblemonFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        CobblemonNetwork.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> PCCommand.register(dispatcher));
        CobblemonHost.install();
    }
}
