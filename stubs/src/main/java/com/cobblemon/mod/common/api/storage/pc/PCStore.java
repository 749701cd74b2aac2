// Stand-in for Cobblemon's PCStore: a player's PC, a list of boxes; sendTo() and the inherited add() are mixin targets.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import host.game.Console;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.class_3222;

public class PCStore extends PokemonStore<PCPosition> {
    public static final int DEFAULT_BOXES = 30;

    private final UUID uuid;
    private final List<PCBox> boxes = new ArrayList<>();
    private boolean lockedSize;

    public PCStore(UUID uuid) {
        this.uuid = uuid;
        for (int i = 0; i < DEFAULT_BOXES; i++) {
            boxes.add(new PCBox(this));
        }
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    public List<PCBox> getBoxes() {
        return boxes;
    }

    public boolean getLockedSize() {
        return lockedSize;
    }

    /** The Pokémon at the position, or null when the slot is empty or outside the PC. */
    public Pokemon get(PCPosition position) {
        if (position.getBox() < 0 || position.getBox() >= boxes.size()) {
            return null;
        }
        return boxes.get(position.getBox()).get(position.getSlot());
    }

    @Override
    public void set(PCPosition position, Pokemon pokemon) {
        boxes.get(position.getBox()).set(position.getSlot(), pokemon);
    }

    public boolean remove(PCPosition position) {
        if (get(position) == null) {
            return false;
        }
        set(position, null);
        return true;
    }

    /** Takes this very Pokémon out of whatever slot holds it. */
    public boolean remove(Pokemon pokemon) {
        for (PCBox box : boxes) {
            Pokemon[] slots = box.getPokemon();
            for (int slot = 0; slot < slots.length; slot++) {
                if (slots[slot] == pokemon) {
                    slots[slot] = null;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public PCPosition getFirstAvailablePosition() {
        for (PCBox box : boxes) {
            PCPosition position = box.getFirstAvailablePosition();
            if (position != null) {
                return position;
            }
        }
        return null;
    }

    /**
     * Grows by appending empty boxes, or shrinks by dropping the last boxes and handing each
     * Pokémon they held to overflowHandler. Either way the size is locked as asked.
     */
    public void resize(int newSize, boolean lockNewSize, Function1<? super Pokemon, Unit> overflowHandler) {
        lockedSize = lockNewSize;
        while (boxes.size() < newSize) {
            boxes.add(new PCBox(this));
        }
        List<Pokemon> evicted = new ArrayList<>();
        while (boxes.size() > Math.max(newSize, 0)) {
            for (Pokemon pokemon : boxes.remove(boxes.size() - 1)) {
                evicted.add(pokemon);
            }
        }
        for (Pokemon pokemon : evicted) {
            overflowHandler.invoke(pokemon);
        }
    }

    /** Puts a Pokémon from a removed box into the first free slot left; it is lost when there is none. */
    public void relocateEvictedBoxPokemon(Pokemon pokemon) {
        PCPosition position = getFirstAvailablePosition();
        if (position != null) {
            set(position, pokemon);
        } else {
            Console.print("[host] no room left in the PC: " + pokemon.getSpecies().getName() + " was lost");
        }
    }

    /** Sends the player's client a copy of the boxes. */
    public void sendTo(class_3222 player) {
        CobblemonNetwork.sendPc(player, this);
    }
}
