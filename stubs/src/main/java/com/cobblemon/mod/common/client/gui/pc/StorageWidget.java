// Stand-in for Cobblemon's StorageWidget: shows one box of the client's PC as a 6 x 5 grid of slots.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.gui.GuiUtilsKt;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4587;
import net.minecraft.class_6382;

public class StorageWidget extends class_339 {
    public static final int WIDTH = 174;
    public static final int HEIGHT = 155;
    private static final class_2960 BACKGROUND = class_2960.method_60655("cobblemon", "textures/gui/pc/pc_box_background.png");
    private static final class_2960 FRAME = class_2960.method_60655("cobblemon", "textures/gui/pc/pc_box_frame.png");
    /** blitk$default mask: u, v, texture size, z, colour, blend and scale take their defaults. */
    private static final int DEFAULTS = 0x1FFC0;

    private final ClientPC pc;
    private final List<StorageSlot> slots = new ArrayList<>();
    private int box;

    public StorageWidget(int x, int y, ClientPC pc, int box) {
        super(x, y, WIDTH, HEIGHT, class_2561.method_43473());
        this.pc = pc;
        setBox(box);
    }

    public int getBox() {
        return box;
    }

    /** Shows a box; a number past either end wraps around. */
    public void setBox(int box) {
        int count = pc.getBoxes().size();
        this.box = count == 0 ? 0 : Math.floorMod(box, count);
        setupStorageSlots();
    }

    public boolean isActive() {
        return field_22763 && field_22764;
    }

    /** Rebuilds the slots from the current box's slot list: slot (c, r) at x + 7 + 27c, y + 11 + 27r. */
    public void setupStorageSlots() {
        slots.clear();
        if (box < pc.getBoxes().size()) {
            List<Pokemon> pokemon = pc.getBoxes().get(box).getSlots();
            for (int i = 0; i < pokemon.size(); i++) {
                slots.add(new StorageSlot(method_46426() + 7 + 27 * (i % 6), method_46427() + 11 + 27 * (i / 6), pokemon.get(i)));
            }
        }
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_4587 matrices = context.method_51448();
        int x = method_46426();
        int y = method_46427();
        GuiUtilsKt.blitk$default(matrices, BACKGROUND, x - 17, y - 17, 208, 189,
                null, null, null, null, null, null, null, null, null, false, 0.0F, DEFAULTS, null);
        GuiUtilsKt.blitk$default(matrices, FRAME, x + 7, y + 11, 160, 133,
                null, null, null, null, null, null, null, null, null, false, 0.0F, DEFAULTS, null);
        for (StorageSlot slot : slots) {
            slot.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
