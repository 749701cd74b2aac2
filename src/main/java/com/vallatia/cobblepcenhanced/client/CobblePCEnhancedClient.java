/*
 * Sets up the client side by binding UpgradeScreen to the shared screen handler type and
 * registering receivers for four server payloads. It also installs the PC button, search overlay,
 * wallpaper tab overlay and remote-PC keybinds. Every receiver queues its work with
 * ctx.client().execute, so the caches and the UI snapshot are updated only from that queued task.
 * The latest upgrade state lives in LAST_UI_STATE, and an open UpgradeScreen is notified when a
 * new state arrives. The static send helpers build client-to-server payloads, defaulting or
 * clamping their arguments first.
 */
package com.vallatia.cobblepcenhanced.client;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.client.keybind.PcRemotePcKeybinds;
import com.vallatia.cobblepcenhanced.network.PcNetworking;
import com.vallatia.cobblepcenhanced.ui.UpgradeScreen;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3929;

public class CobblePCEnhancedClient implements ClientModInitializer {
    /**
     * Volatile so that a snapshot written by the queued task is visible to any thread reading it.
     * It stays empty until the first UiStatePayload arrives.
     */
    public static volatile UiStateSnapshot LAST_UI_STATE = UiStateSnapshot.empty();

    @Override
    public void onInitializeClient() {
        class_3929.method_17542(CobblePCEnhancedMod.UPGRADE_SCREEN_HANDLER, UpgradeScreen::new);

        ClientPlayNetworking.registerGlobalReceiver(PcNetworking.UiStatePayload.ID, (payload, ctx) -> {
            ctx.client().execute(() -> {
                // The snapshot is stored before notifying the screen, so onServerStateUpdated can
                // already read the new value.
                LAST_UI_STATE = UiStateSnapshot.fromPayload(payload);

                var current = class_310.method_1551().field_1755;
                if (current instanceof UpgradeScreen upgradeScreen) {
                    upgradeScreen.onServerStateUpdated();
                }
            });
        });

        // replaceAll clears the cache before copying, so a payload holding only {1:"Starters"}
        // after {1:"A",2:"B"} leaves box 2 unnamed.
        ClientPlayNetworking.registerGlobalReceiver(PcNetworking.BoxNamesPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> PcBoxNameClientCache.replaceAll(payload.names())));

        ClientPlayNetworking.registerGlobalReceiver(PcNetworking.BoxTypesPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> PcBoxTypeClientCache.replaceAll(payload.types())));

        ClientPlayNetworking.registerGlobalReceiver(
                PcNetworking.SearchLanguagePayload.ID,
                (payload, ctx) -> ctx.client().execute(() -> PcSearchOverlay.setSearchLanguage(payload.language()))
        );

        PcCobblemonPcScreenButton.register();
        PcSearchOverlay.register();
        PcWallpaperTabOverlay.register();
        PcRemotePcKeybinds.register();
    }

    /**
     * The request carries no data; any resulting state is handled by the UiStatePayload receiver
     * above.
     */
    public static void requestUiState() {
        ClientPlayNetworking.send(new PcNetworking.RequestUiStatePayload());
    }

    public static void sendUpgradeRequest() { ClientPlayNetworking.send(new PcNetworking.UpgradeRequestPayload()); }

    public static void sendSortCurrentBoxRequest(String criterion, boolean ascending, int boxIndex) {
        // Arguments are normalized before sending: for example, (null, true, -3) is sent as
        // ("NAME", true, 0).
        ClientPlayNetworking.send(new PcNetworking.SortCurrentBoxPayload(
                criterion == null ? "NAME" : criterion,
                ascending,
                Math.max(0, boxIndex)
        ));
    }

    /** Envoie le nom personnalisé de la boîte {@code boxNumber} (numérotée à partir de 1). */
    public static void sendSetBoxCustomNameRequest(int boxNumber, String customName) {
        // A box number of 0 is sent as 1, and a null name is sent as "".
        ClientPlayNetworking.send(new PcNetworking.SetBoxCustomNamePayload(
                Math.max(1, boxNumber),
                customName != null ? customName : ""
        ));
    }

    /**
     * Mirrors UiStatePayload field for field, so the client UI can keep the last state
     * independently of the payload object.
     */
    public record UiStateSnapshot(
            String currentDisplayName,
            int unlockedBoxes,
            int maxBoxes,
            boolean hasNext,
            String nextDisplayName,
            List<PcNetworking.CostLine> nextCost
    ) {
        public static UiStateSnapshot empty() {
            // Zero box counts, no next upgrade and no cost lines stand for "no state received
            // yet".
            return new UiStateSnapshot("", 0, 0, false, "", List.of());
        }

        /**
         * Each field, including the nextCost list, is passed through unchanged.
         */
        public static UiStateSnapshot fromPayload(PcNetworking.UiStatePayload payload) {
            return new UiStateSnapshot(
                    payload.currentDisplayName(),
                    payload.unlockedBoxes(),
                    payload.maxBoxes(),
                    payload.hasNext(),
                    payload.nextDisplayName(),
                    payload.nextCost()
            );
        }
    }
}
