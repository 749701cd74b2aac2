package com.vallatia.cobblepcenhanced.client;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;

/**
 * Shows the IVs of the Pokémon under the mouse on Cobblemon's PC screen.
 */
public final class PcIvDisplayOverlay {
    // Slot grid inside the storage widget: 6 columns x 5 rows of 25 px slots on a 27 px pitch,
    // starting at widget x + 7, widget y + 11.
    private static final int GRID_OFFSET_X = 7;
    private static final int GRID_OFFSET_Y = 11;
    private static final int SLOT_PITCH = 27;
    private static final int SLOT_SIZE = 25;
    private static final int COLUMNS = 6;
    private static final int ROWS = 5;

    private static final String[] STATS = {"hp", "attack", "defence", "special_attack", "special_defence", "speed"};

    private PcIvDisplayOverlay() {
    }

    /**
     * Draws nothing when no Pokémon is under the mouse or the screen can't be read.
     */
    public static void render(Object pcGui, class_332 context, int mouseX, int mouseY, float delta) {
        try {
            Object pokemon = pokemonUnderMouse(pcGui, mouseX, mouseY);
            if (pokemon == null) {
                return;
            }

            Object[] values = new Object[STATS.length + 1];
            for (int i = 0; i < STATS.length; i++) {
                values[i] = PcSearchOverlay.pokemonIv(pokemon, STATS[i]);
            }
            values[STATS.length] = PcSearchOverlay.pokemonIvTotal(pokemon);

            class_327 textRenderer = class_310.method_1551().field_1772;
            class_2561 title = class_2561.method_43469("cobblepcenhanced.iv.title", PcSearchOverlay.pokemonDisplayName(pokemon));
            class_2561 line = class_2561.method_43469("cobblepcenhanced.iv.line", values);
            int width = Math.max(textRenderer.method_27525(title), textRenderer.method_27525(line)) + 8;
            // Right of the mouse, or left of it when that would pass the screen's right edge.
            class_437 screen = (class_437) pcGui;
            int x = mouseX + 12 + width > screen.field_22789 ? Math.max(0, mouseX - 12 - width) : mouseX + 12;
            int y = Math.max(0, mouseY - 26);

            context.method_25294(x, y, x + width, y + 24, 0xE0101018);
            context.method_51439(textRenderer, title, x + 4, y + 3, 0xFFFFD54F, false);
            context.method_51439(textRenderer, line, x + 4, y + 13, 0xFFFFFFFF, false);
        } catch (Throwable ignored) {
            // Runs every frame: a failure only means no overlay this frame.
        }
    }

    private static Object pokemonUnderMouse(Object pcGui, int mouseX, int mouseY) {
        if (!(PcSearchOverlay.getPrivateField(pcGui, "storageWidget") instanceof class_339 widget)) {
            return null;
        }

        int localX = mouseX - widget.method_46426() - GRID_OFFSET_X;
        int localY = mouseY - widget.method_46427() - GRID_OFFSET_Y;
        if (localX < 0 || localY < 0 || localX % SLOT_PITCH >= SLOT_SIZE || localY % SLOT_PITCH >= SLOT_SIZE) {
            return null;
        }
        int column = localX / SLOT_PITCH;
        int row = localY / SLOT_PITCH;
        if (column >= COLUMNS || row >= ROWS) {
            return null;
        }

        int box = PcSearchOverlay.currentBoxIndex(widget);
        List<?> boxes = PcSearchOverlay.asList(PcSearchOverlay.invokeNoArg(PcSearchOverlay.invokeNoArg(pcGui, "getPc"), "getBoxes"));
        if (boxes == null || box < 0 || box >= boxes.size()) {
            return null;
        }
        List<?> slots = PcSearchOverlay.asList(PcSearchOverlay.invokeNoArg(boxes.get(box), "getSlots"));
        int index = row * COLUMNS + column;
        return slots == null || index >= slots.size() ? null : slots.get(index);
    }
}
