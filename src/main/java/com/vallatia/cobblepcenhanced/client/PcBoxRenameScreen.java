/*
 * Edits the custom name of one box, with the field prefilled from the name passed in. Saving sends
 * the field text and resetting sends an empty string, both through
 * CobblePCEnhancedClient.sendSetBoxCustomNameRequest, and both then close. Every way of closing
 * passes the previous screen and the box number to PcSearchOverlay.returnToPcBox. The navigator
 * opens this screen with a one-based number.
 */
package com.vallatia.cobblepcenhanced.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Popup client pour renommer une boîte.
 *
 * Usage :
 * - taper un nom puis Entrée : envoie le nouveau nom au serveur ;
 * - vider le champ puis Entrée : envoie un nom vide ;
 * - Échap : ferme et revient à la boîte renommée.
 */
public final class PcBoxRenameScreen extends class_437 {
    private static final int PANEL_W = 280;
    private static final int PANEL_H = 110;

    private final class_437 previous;
    /**
     * Box number sent with the rename request and shown in the label under the title.
     */
    private final int boxNumber;
    private final String currentName;

    private int panelX;
    private int panelY;
    private class_342 nameField;

    public PcBoxRenameScreen(class_437 previous, int boxNumber, String currentName) {
        super(class_2561.method_43471("cobblepcenhanced.box_rename.title"));
        this.previous = previous;
        this.boxNumber = boxNumber;
        // A null current name becomes "", so prefilling the field never receives null.
        this.currentName = currentName != null ? currentName : "";
    }

    @Override
    protected void method_25426() {
        this.panelX = (this.field_22789 - PANEL_W) / 2;
        this.panelY = (this.field_22790 - PANEL_H) / 2;

        this.nameField = new class_342(this.field_22793, this.panelX + 18, this.panelY + 46, PANEL_W - 36, 18,
                class_2561.method_43471("cobblepcenhanced.box_rename.field"));
        this.nameField.method_1880(48);
        // Because of this prefill, pressing Enter without editing resubmits the current name
        // unchanged.
        this.nameField.method_1852(this.currentName);
        this.nameField.method_47404(class_2561.method_43471("cobblepcenhanced.box_rename.placeholder"));
        method_37063(this.nameField);
        method_48265(this.nameField);

        // The bottom row places Save at panelX + 18 to 90, Reset at 98 to 182 and Cancel at 190 to
        // 262, leaving 18-pixel margins against the 280-wide panel.
        int bottomY = this.panelY + PANEL_H - 28;
        method_37063(class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_rename.save"), button -> saveAndClose())
                .method_46434(this.panelX + 18, bottomY, 72, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_rename.reset"), button -> resetName())
                .method_46434(this.panelX + 98, bottomY, 84, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("cobblepcenhanced.box_rename.cancel"), button -> method_25419())
                .method_46434(this.panelX + PANEL_W - 90, bottomY, 72, 20)
                .method_46431());
    }

    /** Screen.render calls this before the widgets; the background is drawn once, in render, under the panel. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Order: the background through super (this class's own override is empty), then the
        // panel, then the title in the header band. After that comes the box label at panelY + 32,
        // between the band and the field at panelY + 46, and last the widgets.
        super.method_25420(context, mouseX, mouseY, delta);
        drawPanel(context);
        context.method_51439(this.field_22793, this.field_22785, this.panelX + 14, this.panelY + 10, 0xFFFFFFFF, false);
        context.method_51439(this.field_22793, class_2561.method_43469("cobblepcenhanced.box_rename.box", this.boxNumber), this.panelX + 18, this.panelY + 32, 0xFFCCCCCC, false);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void drawPanel(class_332 context) {
        int x0 = this.panelX;
        int y0 = this.panelY;
        int x1 = this.panelX + PANEL_W;
        int y1 = this.panelY + PANEL_H;

        context.method_25294(x0, y0, x1, y1, 0xF0101014);
        drawRect(context, x0, y0, x1, y1, 0xFF686868);
        drawRect(context, x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF242428);
        context.method_25294(x0 + 2, y0 + 2, x1 - 2, y0 + 25, 0xF01A1A20);
        context.method_25294(x0 + 2, y0 + 25, x1 - 2, y0 + 26, 0xFF303034);
    }

    private static void drawRect(class_332 context, int x0, int y0, int x1, int y1, int color) {
        context.method_25294(x0, y0, x1, y0 + 1, color);
        context.method_25294(x0, y1 - 1, x1, y1, color);
        context.method_25294(x0, y0, x0 + 1, y1, color);
        context.method_25294(x1 - 1, y0, x1, y1, color);
    }

    private void saveAndClose() {
        // Sends whatever the field holds, including an empty string, and closes even if the text
        // is unchanged. A null field sends "".
        CobblePCEnhancedClient.sendSetBoxCustomNameRequest(this.boxNumber, this.nameField != null ? this.nameField.method_1882() : "");
        method_25419();
    }

    private void resetName() {
        if (this.nameField != null) {
            // The request sends "" directly, so clearing the field only changes what shows before
            // the screen closes.
            this.nameField.method_1852("");
        }
        CobblePCEnhancedClient.sendSetBoxCustomNameRequest(this.boxNumber, "");
        method_25419();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Entrée / Entrée du pavé numérique.
        if (keyCode == 257 || keyCode == 335) {
            // Enter saves with the field's text. Code 256 closes without sending anything. Both
            // return true before super sees them.
            saveAndClose();
            return true;
        }
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        // Does not call super. It only routes back through PcSearchOverlay.returnToPcBox, and only
        // while field_22787 is non-null.
        if (this.field_22787 != null) {
            PcSearchOverlay.returnToPcBox(this.previous, this.boxNumber);
        }
    }
}
