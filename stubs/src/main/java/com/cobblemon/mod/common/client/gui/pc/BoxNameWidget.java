// Stand-in for Cobblemon's BoxNameWidget: the name of the box the storage widget shows, centred above it.
package com.cobblemon.mod.common.client.gui.pc;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5250;
import net.minecraft.class_6382;

public class BoxNameWidget extends class_339 {
    private final StorageWidget storageWidget;

    public BoxNameWidget(int x, int y, int width, int height, StorageWidget storageWidget) {
        super(x, y, width, height, class_2561.method_43473());
        this.storageWidget = storageWidget;
        method_25355(defaultBoxLabel());
    }

    /** "Box N" for the current box, N one-based. */
    public class_5250 defaultBoxLabel() {
        return class_2561.method_43469("cobblemon.ui.pc.box.title", storageWidget.getBox() + 1);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_25355(defaultBoxLabel());
        class_327 font = class_310.method_1551().field_1772;
        int width = font.method_27525(getMessage());
        context.method_51439(font, getMessage(), method_46426() + (getWidth() - width) / 2, method_46427() + 2, 0xFFFFFF, false);
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
