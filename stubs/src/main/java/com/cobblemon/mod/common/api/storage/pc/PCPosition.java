// Stand-in for Cobblemon's PCPosition: a zero-based box and slot in a PC.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.StorePosition;

public final class PCPosition implements StorePosition {
    private final int box;
    private final int slot;

    public PCPosition(int box, int slot) {
        this.box = box;
        this.slot = slot;
    }

    public int getBox() {
        return box;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PCPosition position && position.box == box && position.slot == slot;
    }

    @Override
    public int hashCode() {
        return box * 31 + slot;
    }

    @Override
    public String toString() {
        return "PCPosition(box=" + box + ", slot=" + slot + ")";
    }
}
