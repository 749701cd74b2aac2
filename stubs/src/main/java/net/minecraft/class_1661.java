// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): 36 main slots (0-8 hotbar), 4 armour, 1 off hand.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    /** Slot index of the off hand. */
    public static final int OFF_HAND = 40;
    private static final int MAIN_SIZE = 36;
    /** selectedSlot: the hotbar slot of the main hand */
    public int field_7545;
    private final class_1799[] stacks = new class_1799[41];

    public class_1661() {
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /** size */
    public int method_5439() {
        return stacks.length;
    }

    /** getStack: the live stack, never null */
    public class_1799 method_5438(int slot) {
        return stacks[slot];
    }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) {
        stacks[slot] = stack;
    }

    /** markDirty */
    public void method_5431() {
    }

    /** insertStack: fills stacks of the same item, then empty main slots; the stack keeps what didn't fit */
    public boolean method_7394(class_1799 stack) {
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
                class_1799 slot = stacks[i];
                if (pass == 0 ? slot.method_7960() || !slot.method_31574(stack.method_7909()) : !slot.method_7960()) {
                    continue;
                }
                if (slot.method_7960()) {
                    slot = new class_1799(stack.method_7909(), 0);
                    stacks[i] = slot;
                }
                int moved = Math.min(stack.method_7947(), stack.method_7914() - slot.method_7947());
                slot.method_7939(slot.method_7947() + moved);
                stack.method_7934(moved);
            }
        }
        return stack.method_7960();
    }
}
