/*
 * Sets up the mod at startup by logging the detected Cobblemon version and UI profile, then
 * registering network payloads, items and commands. Config loading and the server-side packet
 * receivers wait for the SERVER_STARTED event, which also stores the server reference. Other code
 * reads that shared static state through SERVER_CONFIG and server(). Until that event fires,
 * SERVER_CONFIG holds the defaults and server() returns null.
 */
package com.vallatia.cobblepcenhanced;

import com.google.gson.JsonParseException;
import com.vallatia.cobblepcenhanced.command.PcCommands;
import com.vallatia.cobblepcenhanced.compat.CobblemonCompat;
import com.vallatia.cobblepcenhanced.config.PcServerConfig;
import com.vallatia.cobblepcenhanced.item.CPEItems;
import com.vallatia.cobblepcenhanced.network.PcNetworking;
import com.vallatia.cobblepcenhanced.ui.UpgradeScreenHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CobblePCEnhancedMod implements ModInitializer {
    public static final String MOD_ID = "cobblepcenhanced";
    /** Dossier principal des données */
    public static final String DATA_DIR = "CobblePCEnhanced";
    /**
     * The logger is named after DATA_DIR rather than MOD_ID, so log lines show "CobblePCEnhanced".
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(DATA_DIR);

    /**
     * This registration runs during static class initialization, before onInitialize's body. The
     * client binds UpgradeScreen to this same type.
     */
    public static final class_3917<UpgradeScreenHandler> UPGRADE_SCREEN_HANDLER =
            class_2378.method_10230(
                    class_7923.field_41187,
                    class_2960.method_60655(MOD_ID, "upgrade"),
                    new class_3917<>(UpgradeScreenHandler::new, class_7701.field_40182)
            );

    /**
     * Public and mutable, and replaced as a whole on server start, so readers should fetch it
     * again rather than keep an old reference.
     */
    public static PcServerConfig SERVER_CONFIG = PcServerConfig.defaults();

    // Référence au serveur courant
    private static MinecraftServer SERVER;

    /**
     * The supported Cobblemon range is only reported here; nothing in this method refuses other
     * versions.
     */
    private static void logCobblemonCompatibility() {
        LOGGER.info(
                "Detected Cobblemon {}. CobblePCEnhanced targets Cobblemon >=1.6.1 <1.8.0. UI profile: {}.",
                CobblemonCompat.cobblemonVersionString(),
                CobblemonCompat.isCobblemon17OrNewer() ? "modern-1.7.x" : "legacy-1.6.x"
        );
    }

    @Override
    public void onInitialize() {
        logCobblemonCompatibility();

        // Payload types are registered at init, but their server receivers are registered only
        // once the server has started.
        PcNetworking.registerPayloads();

        CPEItems.registerItems();

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            SERVER = server;
            // A malformed file falls back to the defaults and is left as it is; a reload keeps the
            // old config instead.
            try {
                // Only JsonParseException is caught here; any other failure from loadOrCreate
                // propagates out of the start callback.
                SERVER_CONFIG = loadConfig(server);
            } catch (JsonParseException e) {
                LOGGER.error("Failed to load server config: " + e.getMessage());
                SERVER_CONFIG = PcServerConfig.defaults();
            }
            PcNetworking.registerServerReceivers();
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            PcCommands.register(dispatcher);
        });

    }


    /**
     * Exceptions are not handled in this wrapper, so each caller chooses what to do with a
     * malformed file.
     */
    public static PcServerConfig loadConfig(MinecraftServer server) {
        return PcServerConfig.loadOrCreate(server);
    }

    // Accesseur au serveur courant (non-null seulement si le serveur a démarré)
    public static MinecraftServer server() {
        return SERVER;
    }
}
