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
    /**
     * A slot is a 25x25 square starting at the x, y passed to renderSlot.
     */
    private static final int SLOT_SIZE = 25;
    private static final int HIGHLIGHT_COLOR = 0xFFFFD54F;
    private static final int HIGHLIGHT_SHADOW_COLOR = 0xFF3A2600;

    /**
     * TAIL so the border is drawn over the slot's own rendering.
     */
    @Inject(
            method = "renderSlot",
            at = @At("TAIL"),
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon StorageSlot is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$highlightMatchingSearchResult(class_332 context, int x, int y, float delta, CallbackInfo ci) {
        // Cheap query check first, so the reflective lookup runs only while a search is active.
        if (!PcSearchOverlay.hasActiveQuery()) {
            return;
        }

        Object pokemon = getPokemonReflectively();
        if (pokemon == null) {
            return;
        }

        if (PcSearchOverlay.pokemonMatchesActiveQuery(pokemon)) {
            drawHighlightBorder(context, x, y, SLOT_SIZE, SLOT_SIZE);
        }
    }

    /**
     * Three rings: a dark 1 px ring outside the slot, then two gold rings inside it. For size 25
     * that is 27x27 at (x-1, y-1), 25x25 at (x, y) and 23x23 at (x+1, y+1).
     */
    private static void drawHighlightBorder(class_332 context, int x, int y, int width, int height) {
        drawRectBorder(context, x - 1, y - 1, width + 2, height + 2, HIGHLIGHT_SHADOW_COLOR);
        drawRectBorder(context, x, y, width, height, HIGHLIGHT_COLOR);
        drawRectBorder(context, x + 1, y + 1, width - 2, height - 2, HIGHLIGHT_COLOR);
    }

    /**
     * Four 1 px strips: top, bottom, left and right. Zero or negative sizes draw nothing.
     */
    private static void drawRectBorder(class_332 context, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }

        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * getMethod finds only public methods, inherited ones included. Any failure gives null, which
     * means no highlight.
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
