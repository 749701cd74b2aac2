// Stand-in for Cobblemon's PartyPosition: a zero-based party slot.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.StorePosition;

public final class PartyPosition implements StorePosition {
    private final int slot;

    public PartyPosition(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
