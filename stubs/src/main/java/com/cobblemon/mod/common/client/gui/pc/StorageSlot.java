// Stand-in for Cobblemon's StorageSlot: one 25 px slot of the storage widget and the Pokémon in it.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

public class StorageSlot extends class_339 {
    public static final int SIZE = 25;

    private final Pokemon pokemon;

    public StorageSlot(int x, int y, Pokemon pokemon) {
        super(x, y, SIZE, SIZE, class_2561.method_43473());
        this.pokemon = pokemon;
    }

    /** The Pokémon shown here, or null for an empty slot. */
    public Pokemon getPokemon() {
        return pokemon;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        renderSlot(context, method_46426(), method_46427(), delta);
    }

    /** An occupied slot gets an icon placeholder and the Pokémon's name; an empty one nothing. */
    public void renderSlot(class_332 context, int x, int y, float delta) {
        if (pokemon != null) {
            context.method_25294(x + 2, y + 2, x + SIZE - 2, y + SIZE - 2, 0x40FFFFFF);
            context.method_51439(class_310.method_1551().field_1772, pokemon.getDisplayName(), x + 1, y + 8, 0xFFFFFF, false);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
