/*
 * Opens the upgrade screen for a player by handing method_17355 a class_747 whose factory builds
 * an UpgradeScreenHandler from the sync id and inventory, titled by a translation key.
 */
package com.vallatia.cobblepcenhanced.ui;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class PcUi {
    private PcUi() {}

    // Server-side: open GUI for player.
    public static void openUpgradeUi(class_3222 player) {
        player.method_17355(new class_747(
                (syncId, inv, p) -> new UpgradeScreenHandler(syncId, inv),
                class_2561.method_43471("cobblepcenhanced.ui.title")
        ));
    }
}
