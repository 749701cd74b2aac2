/*
 * A handler with no slots, backing UpgradeScreen: it registers under
 * CobblePCEnhancedMod.UPGRADE_SCREEN_HANDLER, method_7597 returns true for every player, and
 * method_7601 returns class_1799.field_8037 for any slot.
 */
package com.vallatia.cobblepcenhanced.ui;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;

public class UpgradeScreenHandler extends class_1703 {

    public UpgradeScreenHandler(int syncId, class_1661 playerInventory) {
        super(CobblePCEnhancedMod.UPGRADE_SCREEN_HANDLER, syncId);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return true;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }
}
