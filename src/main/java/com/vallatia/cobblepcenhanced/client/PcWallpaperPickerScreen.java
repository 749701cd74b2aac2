/*
 * Draws a centred panel that lists wallpaper options from PcWallpaperManager as a scrollable
 * four-column card grid, and lets the user assign one to the PC box that was current when the
 * picker opened. method_25426 computes every panel, list, grid and button coordinate into fields.
 * The drawing, click and wheel handlers all read those fields, so method_25426 must run before
 * them and again whenever field_22789 or field_22790 change. Drawing and hit-testing place cards
 * with the same index-and-scrollOffset formula, so what is drawn and what is clickable line up.
 * Closing hands the box number back through PcSearchOverlay.
 */
package com.vallatia.cobblepcenhanced.client;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class PcWallpaperPickerScreen extends class_437 {

    private static final int PANEL_W = 560;
    private static final int PANEL_MAX_H = 360;
    /**
     * Space kept above and below the panel before it is clamped to the 260..PANEL_MAX_H height
     * range.
     */
    private static final int PANEL_MARGIN_Y = 28;
    private static final int HEADER_H = 25;
    private static final int STABLE_BACKGROUND_DIM = 0x22000000;

    private static final int COLUMNS = 4;
    private static final int CARD_W = 108;
    private static final int CARD_H = 76;
    private static final int CARD_GAP_X = 13;
    private static final int CARD_GAP_Y = 12;
    private static final int PREVIEW_W = 88;
    private static final int PREVIEW_H = 54;
    private static final int LIST_PAD_X = 24;
    /**
     * The grid starts this far below the panel top, and the list rectangle begins 4 px higher so
     * the first row has a small margin.
     */
    private static final int LIST_TOP_OFFSET = 66;
    /**
     * Height kept under the list for the close button, which sits 31 px above the panel bottom.
     */
    private static final int LIST_BOTTOM_RESERVED = 46;
    private static final int SCROLLBAR_W = 6;

    private final class_437 previous;
    /**
     * One-based box number captured once at construction; every selection read, write and preview
     * in this screen targets this box, even if the manager's current box changes later.
     */
    private final int boxNumber;

    private int panelX;
    private int panelY;
    private int panelH;
    private int gridX;
    private int gridY;
    private int listX0;
    private int listY0;
    private int listX1;
    private int listY1;
    private int closeX;
    private int closeY;
    /**
     * Pixels the grid is shifted up; clampScroll keeps it within 0..maxScroll().
     */
    private int scrollOffset;

    public PcWallpaperPickerScreen(class_437 previous) {
        super(class_2561.method_43471("cobblepcenhanced.wallpaper.screen.title"));
        this.previous = previous;
        this.boxNumber = PcWallpaperManager.currentBoxOneBased();
    }

    @Override
    protected void method_25426() {
        // Example: with field_22790 = 480, 480 - 56 = 424, raised to at least 260 and capped at
        // 360, giving 360. With 300 the value 244 is raised to 260, and panelY becomes (300 - 260)
        // / 2 = 20.
        panelH = Math.min(PANEL_MAX_H, Math.max(260, field_22790 - PANEL_MARGIN_Y * 2));
        panelX = (field_22789 - PANEL_W) / 2;
        panelY = (field_22790 - panelH) / 2;
        gridX = panelX + LIST_PAD_X;
        gridY = panelY + LIST_TOP_OFFSET;
        listX0 = panelX + 14;
        listY0 = panelY + LIST_TOP_OFFSET - 4;
        listX1 = panelX + PANEL_W - 14;
        listY1 = panelY + panelH - LIST_BOTTOM_RESERVED;
        closeX = panelX + PANEL_W - 100;
        closeY = panelY + panelH - 31;
        // A new panel height changes maxScroll(), so an offset kept from a taller layout is pulled
        // back into range.
        clampScroll();
    }

    /** Screen.render calls this before the widgets; the background is drawn once, in render, under the panel. */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void renderStableBackground(class_332 graphics) {
        // Covers the whole area with a mostly transparent dark fill, drawn first so the panel sits
        // on top of it.
        graphics.method_25294(0, 0, field_22789, field_22790, STABLE_BACKGROUND_DIM);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        renderStableBackground(graphics);

        drawPanel(graphics);
        graphics.method_51439(field_22793, field_22785, panelX + 14, panelY + 9, 0xFFFFFFFF, false);
        graphics.method_51439(
                field_22793,
                class_2561.method_43469("cobblepcenhanced.wallpaper.screen.box", boxNumber),
                panelX + 14,
                panelY + 36,
                0xFFB8B8B8,
                false);
        graphics.method_51439(
                field_22793,
                class_2561.method_43471("cobblepcenhanced.wallpaper.screen.help"),
                panelX + 14,
                panelY + 49,
                0xFF909098,
                false);

        // Cards wholly above or below the list rectangle are skipped by the test below; cards that
        // straddle its edges are drawn between method_44379 and method_44380, which receive the
        // same list rectangle.
        graphics.method_44379(listX0, listY0, listX1, listY1);
        PcWallpaperManager.WallpaperOption[] options = PcWallpaperManager.pickerOptions();
        for (int i = 0; i < options.length; i++) {
            PcWallpaperManager.WallpaperOption selection = options[i];
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            // Example: index 5 gives col 1 and row 1, so x = gridX + 121 and y = gridY + 88 -
            // scrollOffset.
            int x = gridX + col * (CARD_W + CARD_GAP_X);
            int y = gridY + row * (CARD_H + CARD_GAP_Y) - scrollOffset;
            if (y + CARD_H < listY0 || y > listY1) {
                continue;
            }
            drawWallpaperCard(graphics, x, y, mouseX, mouseY, selection);
        }
        graphics.method_44380();

        drawScrollbar(graphics);
        drawButton(graphics, closeX, closeY, 78, 20, mouseX, mouseY,
                class_2561.method_43471("cobblepcenhanced.wallpaper.close"));

        // Runs last, so whatever the superclass draws lands over the panel.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void drawPanel(class_332 graphics) {
        int x0 = panelX;
        int y0 = panelY;
        int x1 = panelX + PANEL_W;
        int y1 = panelY + panelH;
        graphics.method_25294(x0, y0, x1, y1, 0xF0101014);
        drawRect(graphics, x0, y0, x1, y1, 0xFF686868);
        drawRect(graphics, x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF242428);
        graphics.method_25294(x0 + 2, y0 + 2, x1 - 2, y0 + HEADER_H, 0xF01A1A20);
        graphics.method_25294(x0 + 2, y0 + HEADER_H, x1 - 2, y0 + HEADER_H + 1, 0xFF303034);
        graphics.method_25294(listX0, listY0 - 1, listX1, listY0, 0x552C2C32);
        graphics.method_25294(listX0, listY1, listX1, listY1 + 1, 0x552C2C32);
    }

    private void drawWallpaperCard(class_332 graphics, int x, int y, int mouseX, int mouseY,
            PcWallpaperManager.WallpaperOption selection) {
        // A card counts as hovered only while the pointer is also inside the list rectangle, so a
        // card partly scrolled out does not light up under its hidden part; selectionAt applies
        // the same limit.
        boolean hovered = isInside(mouseX, mouseY, x, y, CARD_W, CARD_H)
                && isInside(mouseX, mouseY, listX0, listY0, listX1 - listX0, listY1 - listY0);
        // Selection is matched by id against the box's current choice, so equal ids highlight even
        // on different option objects.
        boolean selected = PcWallpaperManager.selectionForBox(boxNumber).id().equals(selection.id());
        int fill = selected ? 0xFF29271E : hovered ? 0xFF2E2E34 : 0xFF232328;
        int border = selected ? 0xFFFFD84A : hovered ? 0xFFE0E0E0 : 0xFF55555C;
        int inner = selected ? 0xFFB89731 : 0xFF303038;

        graphics.method_25294(x, y, x + CARD_W, y + CARD_H, fill);
        drawRect(graphics, x, y, x + CARD_W, y + CARD_H, border);
        drawRect(graphics, x + 2, y + 2, x + CARD_W - 2, y + CARD_H - 2, inner);

        int previewX = x + (CARD_W - PREVIEW_W) / 2;
        int previewY = y + 7;
        // The auto-type option previews the texture resolved for this box and falls back to the
        // placeholder grid when none resolves; the default option always shows the placeholder.
        if (selection.isAutoType()) {
            class_2960 autoTexture = PcWallpaperManager.autoTypeTextureForBox(boxNumber);
            if (autoTexture != null) {
                drawWallpaperPreview(graphics, previewX, previewY, PREVIEW_W, PREVIEW_H, autoTexture);
            } else {
                drawAutoPreview(graphics, previewX, previewY, PREVIEW_W, PREVIEW_H);
            }
        } else if (selection.isDefault()) {
            drawAutoPreview(graphics, previewX, previewY, PREVIEW_W, PREVIEW_H);
        } else {
            drawWallpaperPreview(graphics, previewX, previewY, PREVIEW_W, PREVIEW_H, selection.texture());
        }

        String label = displayName(selection);
        // The label is trimmed to 10 px less than the card width and then centred using its
        // trimmed width.
        label = field_22793.method_27523(label, CARD_W - 10);
        int labelX = x + (CARD_W - field_22793.method_1727(label)) / 2;
        int labelColor = selected ? 0xFFFFD84A : 0xFFFFFFFF;
        graphics.method_51433(field_22793, label, labelX, y + 61, labelColor, false);
    }

    private String displayName(PcWallpaperManager.WallpaperOption selection) {
        if (selection == null) {
            return "";
        }
        String key = selection.translationKey();
        if (key != null && !key.isBlank()) {
            String translated = class_2561.method_43471(key).getString();
            // A result identical to the key is treated as untranslated, and the name then falls
            // back to fallbackName and finally to the id.
            if (!translated.equals(key)) {
                return translated;
            }
        }
        return selection.fallbackName() != null && !selection.fallbackName().isBlank()
                ? selection.fallbackName()
                : selection.id();
    }

    private void drawAutoPreview(class_332 graphics, int x, int y, int w, int h) {
        graphics.method_25294(x, y, x + w, y + h, 0xFF39464C);
        drawRect(graphics, x, y, x + w, y + h, 0xFF8A969C);
        graphics.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF4A5960);
        drawSlotGrid(graphics, x + 9, y + 7, w - 18, h - 14, 0x445E7178, 0x335E7178);
    }

    private void drawWallpaperPreview(class_332 graphics, int x, int y, int w, int h, class_2960 texture) {
        // The same 208 by 189 pair is passed twice with a 0,0 origin, and the outline is drawn
        // over the image afterwards.
        graphics.method_25293(texture, x, y, w, h, 0.0F, 0.0F, 208, 189, 208, 189);
        drawRect(graphics, x, y, x + w, y + h, 0xFFE0E0E0);
    }

    private void drawSlotGrid(class_332 graphics, int x, int y, int w, int h, int lineColor, int fillColor) {
        int cols = 6;
        int rows = 5;
        int gap = 3;
        // Example: the 88x54 preview gives a 70x40 area, so cellW = (70 - 15) / 6 = 9 and cellH =
        // (40 - 12) / 5 = 5. Integer division leaves 1 px at the right and 3 px at the bottom
        // unused.
        int cellW = (w - gap * (cols - 1)) / cols;
        int cellH = (h - gap * (rows - 1)) / rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int sx = x + col * (cellW + gap);
                int sy = y + row * (cellH + gap);
                graphics.method_25294(sx, sy, sx + cellW, sy + cellH, fillColor);
                drawRect(graphics, sx, sy, sx + cellW, sy + cellH, lineColor);
            }
        }
    }

    private void drawScrollbar(class_332 graphics) {
        int maxScroll = maxScroll();
        // No track is drawn while all rows fit, and this early return also keeps the thumb
        // division below from ever dividing by zero.
        if (maxScroll <= 0) {
            return;
        }
        int barX = panelX + PANEL_W - 12;
        int barY = listY0;
        int barH = listY1 - listY0;
        graphics.method_25294(barX, barY, barX + SCROLLBAR_W, barY + barH, 0x66202024);
        // Example with 20 options: content is 428 px, and a 360-high panel gives barH 252 and
        // maxScroll 180. thumbH = 252 * 252 / 428 = 148, and at scrollOffset 90 the thumb top sits
        // (252 - 148) * 90 / 180 = 52 px down.
        int thumbH = Math.max(24, barH * barH / Math.max(barH, contentHeight()));
        int thumbY = barY + (barH - thumbH) * scrollOffset / maxScroll;
        graphics.method_25294(barX, thumbY, barX + SCROLLBAR_W, thumbY + thumbH, 0xFF77777C);
        drawRect(graphics, barX, thumbY, barX + SCROLLBAR_W, thumbY + thumbH, 0xFFAAAAAA);
    }

    private void drawButton(class_332 graphics, int x, int y, int w, int h, int mouseX, int mouseY, class_2561 text) {
        boolean hovered = isInside(mouseX, mouseY, x, y, w, h);
        graphics.method_25294(x, y, x + w, y + h, hovered ? 0xFF777777 : 0xFF666666);
        drawRect(graphics, x, y, x + w, y + h, hovered ? 0xFFFFFFFF : 0xFFAAAAAA);
        drawRect(graphics, x + 1, y + 1, x + w - 1, y + h - 1, 0xFF444444);
        int textX = x + (w - field_22793.method_27525(text)) / 2;
        graphics.method_51439(field_22793, text, textX, y + 6, 0xFFFFFFFF, false);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Cards are hit-tested before the close button, and a hit on either consumes the
            // click; other buttons and misses go to the superclass.
            PcWallpaperManager.WallpaperOption clicked = selectionAt(mouseX, mouseY);
            if (clicked != null) {
                // Holding the control key applies the wallpaper to every box
                if (class_437.method_25441()) {
                    PcWallpaperManager.setSelectionForAllBoxes(clicked);
                } else {
                    PcWallpaperManager.setSelectionForBox(boxNumber, clicked);
                }
                return true;
            }
            if (isInside(mouseX, mouseY, closeX, closeY, 78, 20)) {
                method_25419();
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isInside(mouseX, mouseY, panelX, panelY, PANEL_W, panelH)) {
            int before = scrollOffset;
            // One wheel notch of 1.0 moves 28 px, and a positive amount scrolls toward the top.
            scrollOffset -= (int) Math.round(verticalAmount * 28.0);
            clampScroll();
            // Wheel input over the panel is also reported as handled when the list is scrollable
            // but already at an end, so it does not fall through to the superclass.
            return before != scrollOffset || maxScroll() > 0;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private PcWallpaperManager.WallpaperOption selectionAt(double mouseX, double mouseY) {
        // Clicks outside the list rectangle never select, even over a card that is drawn partly
        // beyond it.
        if (!isInside(mouseX, mouseY, listX0, listY0, listX1 - listX0, listY1 - listY0)) {
            return null;
        }
        PcWallpaperManager.WallpaperOption[] options = PcWallpaperManager.pickerOptions();
        for (int i = 0; i < options.length; i++) {
            int col = i % COLUMNS;
            int row = i / COLUMNS;
            int x = gridX + col * (CARD_W + CARD_GAP_X);
            int y = gridY + row * (CARD_H + CARD_GAP_Y) - scrollOffset;
            if (isInside(mouseX, mouseY, x, y, CARD_W, CARD_H)) {
                return options[i];
            }
        }
        return null;
    }

    private int contentHeight() {
        int options = PcWallpaperManager.pickerOptions().length;
        // Ceiling division: 9 options give 3 rows, which is 3 * 76 + 2 * 12 = 252 px. Zero options
        // give 0 rows and 0 px.
        int rows = (options + COLUMNS - 1) / COLUMNS;
        return rows * CARD_H + Math.max(0, rows - 1) * CARD_GAP_Y;
    }

    private int visibleListHeight() {
        // Measured from the grid top rather than from listY0, so the 4 px margin above the first
        // row is not counted. A 360-high panel gives 360 - 46 - 66 = 248, so 9 options leave a
        // maxScroll of 4.
        return listY1 - gridY;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight() - visibleListHeight());
    }

    private void clampScroll() {
        int max = maxScroll();
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > max) {
            scrollOffset = max;
        }
    }

    @Override
    public void method_25419() {
        // The same box number the picker edited is passed back together with the screen it was
        // opened from.
        PcSearchOverlay.returnToPcBox(previous, boxNumber);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges fall outside, matching the exclusive ends
        // used by the fills.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Draws a 1 px outline inside [x0,x1) by [y0,y1) as four fills; the corners are painted twice,
     * which only matters for translucent colours.
     */
    private static void drawRect(class_332 graphics, int x0, int y0, int x1, int y1, int color) {
        graphics.method_25294(x0, y0, x1, y0 + 1, color);
        graphics.method_25294(x0, y1 - 1, x1, y1, color);
        graphics.method_25294(x0, y0, x0 + 1, y1, color);
        graphics.method_25294(x1 - 1, y0, x1, y1, color);
    }
}
