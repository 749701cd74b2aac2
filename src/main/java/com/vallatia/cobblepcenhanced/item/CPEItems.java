/*
 * Creates the remote PC item and registers it under the "cobblepcenhanced" namespace while the
 * class is initialized. registerItems subscribes to Fabric's item group entries event so that same
 * instance is added to an item group.
 */
package com.vallatia.cobblepcenhanced.item;

import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class CPEItems {
    public static final class_1792 REMOTE_PC = register("remote_pc", new RemotePcItem(new class_1792.class_1793().method_7889(1)));

    private CPEItems() {
    }

    public static void registerItems() {
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060)
                .register(entries -> entries.method_45421(REMOTE_PC));
    }

    /**
     * The registry call returns the item it registered, so REMOTE_PC holds exactly the registered
     * instance.
     */
    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblepcenhanced", name), item);
    }
}
