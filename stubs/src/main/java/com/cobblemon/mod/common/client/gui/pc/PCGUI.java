// Stand-in for Cobblemon's PCGUI: the PC screen, one box of the client's PC in a storage widget under the box's name.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.client.storage.ClientPC;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
    public static final int BASE_WIDTH = 366;
    public static final int BASE_HEIGHT = 210;
    private static final class_2960 BASE = class_2960.method_60655("cobblemon", "textures/gui/pc/pc_base.png");

    private final ClientPC pc;
    private StorageWidget storageWidget;

    public PCGUI(ClientPC pc) {
        super(class_2561.method_43471("cobblemon.ui.pc.title"));
        this.pc = pc;
    }

    public ClientPC getPc() {
        return pc;
    }

    /** Lays out the widgets; run again on every reopen, it keeps the box shown before. */
    @Override
    protected void method_25426() {
        int left = (field_22789 - BASE_WIDTH) / 2;
        int top = (field_22790 - BASE_HEIGHT) / 2;
        int box = storageWidget == null ? 0 : storageWidget.getBox();
        storageWidget = method_37063(new StorageWidget(left + 85, top + 35, pc, box));
        method_37063(new BoxNameWidget(left + 85, top + 8, StorageWidget.WIDTH, 12, storageWidget));
    }

    /** A new copy of the PC has arrived: show the current box again from it. */
    public void refresh() {
        if (storageWidget != null) {
            storageWidget.setBox(storageWidget.getBox());
        }
    }

    /** The panel, the current box's title in the side panel, then the widgets. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int left = (field_22789 - BASE_WIDTH) / 2;
        int top = (field_22790 - BASE_HEIGHT) / 2;
        context.method_25293(BASE, left, top, BASE_WIDTH, BASE_HEIGHT, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH, BASE_HEIGHT);
        class_2561 title = class_2561.method_43469("cobblemon.ui.pc.box.title", storageWidget.getBox() + 1);
        context.method_51439(field_22793, title, left + 10, top + 40, 0xFFFFFF, false);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: none, the PC's base texture is its background. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** mouseScrolled: declared here (as the screen's own handler); the widget under the mouse gets it. */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /** removed: declared here; called when the client closes or replaces the screen. */
    @Override
    public void method_25432() {
        super.method_25432();
    }
}
