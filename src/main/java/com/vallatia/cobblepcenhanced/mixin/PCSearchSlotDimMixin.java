/*
 * Dims StorageSlot cells that the active PC search rules out. After the slot's own render, it
 * returns at once unless a query is active. It then fetches the slot's Pokémon through a public
 * getPokemon call. If the search overlay says to dim that Pokémon, it covers the 25x25 cell with
 * translucent black. Empty slots and failed lookups get no shade.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.client.PcSearchOverlay;

import java.lang.reflect.Method;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.StorageSlot", remap = false)
public abstract class PCSearchSlotDimMixin {
    private static final int SLOT_SIZE = 25;
    /**
     * ARGB black with alpha 0xA0, so the slot art still shows faintly through.
     */
    private static final int DIM_COLOR = 0xA0000000;

    /**
     * TAIL so the shade is drawn over the slot's own rendering.
     */
    @Inject(
            method = "renderSlot",
            at = @At("TAIL"),
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon StorageSlot is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$dimNonMatchingSearchResult(class_332 context, int x, int y, float delta, CallbackInfo ci) {
        // Checked first so the reflective lookup runs only while a search is active.
        if (!PcSearchOverlay.hasActiveQuery()) {
            return;
        }

        Object pokemon = getPokemonReflectively();
        if (pokemon == null) {
            return;
        }

        if (PcSearchOverlay.shouldDimPokemon(pokemon)) {
            // Arguments are corner pairs, so x + SLOT_SIZE is the exclusive right edge of the
            // 25-pixel cell.
            context.method_25294(x, y, x + SLOT_SIZE, y + SLOT_SIZE, DIM_COLOR);
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included. Any failure gives null, which
     * means no shade.
     */
    private Object getPokemonReflectively() {
        try {
            Method method = this.getClass().getMethod("getPokemon");
            return method.invoke(this);
        } catch (Throwable ignored) {
            return null;
        }
    }
}
