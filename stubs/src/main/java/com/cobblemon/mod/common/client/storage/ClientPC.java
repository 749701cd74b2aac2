// Stand-in for Cobblemon's ClientPC: the client's copy of the player's PC, a list of boxes.
package com.cobblemon.mod.common.client.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public class ClientPC {
    private final List<ClientBox> boxes = new ArrayList<>();

    public List<ClientBox> getBoxes() {
        return boxes;
    }

    /** Takes a new copy from the server: boxes are added or dropped to match, each box's slots overwritten in place. */
    public void update(List<List<Pokemon>> copy) {
        while (boxes.size() < copy.size()) {
            boxes.add(new ClientBox());
        }
        while (boxes.size() > copy.size()) {
            boxes.remove(boxes.size() - 1);
        }
        for (int box = 0; box < copy.size(); box++) {
            List<Pokemon> slots = boxes.get(box).getSlots();
            for (int slot = 0; slot < slots.size(); slot++) {
                slots.set(slot, slot < copy.get(box).size() ? copy.get(box).get(slot) : null);
            }
        }
    }
}
