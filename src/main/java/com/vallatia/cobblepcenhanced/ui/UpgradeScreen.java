/*
 * Draws the upgrade panel from CobblePCEnhancedClient.LAST_UI_STATE and sends an upgrade request
 * when its button is pressed. method_25426 places the upgrade button and a close widget, asks for
 * a fresh state, and sets the button's field_22763 and tooltip through updateButtonState.
 * onServerStateUpdated reruns that same check later. Each frame, method_25394 layers the panel
 * painted by method_2389 under the widgets and method_2380. All positions are measured from
 * field_2776 and field_2800, with field_2792 and field_2779 as the panel size.
 */
package com.vallatia.cobblepcenhanced.ui;

import com.vallatia.cobblepcenhanced.client.CobblePCEnhancedClient;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_6382;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

public class UpgradeScreen extends class_465<UpgradeScreenHandler> {

    // UI design
    private static final int PANEL_W = 372;
    /**
     * The constructor copies PANEL_W and PANEL_H into field_2792 and field_2779, and every layout
     * step below measures from those two fields.
     */
    private static final int PANEL_H = 228;
    /**
     * The accent line sits right under the header, and contentTop starts 14 pixels below it, at y0
     * + 34.
     */
    private static final int HEADER_H = 20;

    private static final int PANEL_BG = 0xF018181C;
    private static final int PANEL_BORDER = 0xFF9A9A9A;

    private static final int HEADER_BG = 0xF0222228;
    private static final int HEADER_BORDER = 0xFF505050;

    /**
     * Margin shared by the title, the left column, the close widget and the right-aligned
     * have/need counts.
     */
    private static final int PAD = 10;

    /**
     * Kept as a field because updateButtonState rewrites its field_22763 and tooltip after
     * creation; it is null until method_25426 runs, so updateButtonState must not be called before
     * that.
     */
    private class_4185 upgradeButton;
    private CloseXWidget closeX;

    public UpgradeScreen(UpgradeScreenHandler handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = PANEL_W;
        this.field_2779 = PANEL_H;
    }

    /**
     * Calls super before reading field_2776 and field_2800, which every widget position below is
     * offset from.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        int upgradeW = 240;
        // With PANEL_H 228, the 20-pixel button sits at panel top + 200, leaving 8 pixels below
        // it; btnX centres it, since 372 - 240 = 132, halved to 66 pixels on each side.
        int btnY = field_2800 + field_2779 - 28;
        int btnX = field_2776 + (field_2792 - upgradeW) / 2;

        upgradeButton = class_4185.method_46430(
                        class_2561.method_43471("cobblepcenhanced.ui.button.upgrade"),
                        b -> CobblePCEnhancedClient.sendUpgradeRequest()
                )
                .method_46434(btnX, btnY, upgradeW, 20)
                .method_46431();
        method_37063(upgradeButton);

        // Close X in header
        int xSize = 16;
        // Right-aligns the 16-pixel close widget to the padding: 372 - 10 - 16 puts it at panel
        // left + 346, two pixels below the top, inside the 20-pixel header.
        int xX = field_2776 + field_2792 - PAD - xSize;
        int xY = field_2800 + 2;

        // The widget's method_25348 runs this::method_25419, so a click on it calls this screen's
        // method_25419.
        closeX = new CloseXWidget(
                xX,
                xY,
                xSize,
                xSize,
                class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.ui.tooltip.close")),
                this::method_25419
        );
        method_37063(closeX);

        // Ask the server for a fresh snapshot
        CobblePCEnhancedClient.requestUiState();
        // Evaluates the button against whatever LAST_UI_STATE already holds, without waiting for
        // the requested snapshot; onServerStateUpdated reruns the same check.
        updateButtonState();
    }

    public void onServerStateUpdated() {
        updateButtonState();
    }

    private void updateButtonState() {
        var s = CobblePCEnhancedClient.LAST_UI_STATE;

        boolean canUpgrade = s.hasNext();
        if (canUpgrade) {
            for (var line : s.nextCost()) {
                if (line.have() < line.need()) {
                    canUpgrade = false;
                    break;
                }
            }
        }

        upgradeButton.field_22763 = canUpgrade;

        // Tooltip precedence: with no next tier the max text wins even though canUpgrade is also
        // false; a shortfall shows the missing text; an affordable upgrade clears the tooltip with
        // null.
        if (!s.hasNext()) {
            upgradeButton.method_47400(class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.ui.tooltip.max")));
        } else if (!canUpgrade) {
            upgradeButton.method_47400(class_7919.method_47407(class_2561.method_43471("cobblepcenhanced.ui.tooltip.missing")));
        } else {
            upgradeButton.method_47400(null);
        }
    }

    /**
     * Reads LAST_UI_STATE on every draw, so a refreshed snapshot shows up on the next frame
     * without rebuilding any widget.
     */
    @Override
    protected void method_2389(class_332 ctx, float delta, int mouseX, int mouseY) {
        int x0 = field_2776;
        int y0 = field_2800;
        int x1 = x0 + field_2792;
        int y1 = y0 + field_2779;

        var s = CobblePCEnhancedClient.LAST_UI_STATE;

        // Accent color from current tier display name
        int accent = accentColorFromTierName(s.currentDisplayName());

        // Panel background + border
        ctx.method_25294(x0, y0, x1, y1, PANEL_BG);
        drawRect(ctx, x0, y0, x1, y1, PANEL_BORDER);

        // Header
        ctx.method_25294(x0, y0, x1, y0 + HEADER_H, HEADER_BG);
        drawRect(ctx, x0, y0, x1, y0 + HEADER_H, HEADER_BORDER);

        // Accent line under header
        ctx.method_25294(x0 + 1, y0 + HEADER_H, x1 - 1, y0 + HEADER_H + 2, accent);

        // Title on header (left aligned)
        ctx.method_51439(field_22793, this.field_22785, x0 + PAD, y0 + 6, 0xFFFFFF, false);

        // Two-column layout
        int contentTop = y0 + HEADER_H + 14;
        int leftX = x0 + PAD;
        int rightX = x0 + 200;

        // ---- Left column (status)
        ctx.method_51439(field_22793, class_2561.method_43471("cobblepcenhanced.ui.section.status"), leftX, contentTop, 0xFFFFFF, false);
        int ly = contentTop + 18;
        ctx.method_51439(field_22793, class_2561.method_43469("cobblepcenhanced.ui.current", s.currentDisplayName()), leftX, ly, 0xFFFFFF, false);
        ly += 14;
        ctx.method_51439(field_22793, class_2561.method_43469("cobblepcenhanced.ui.boxes", s.unlockedBoxes(), s.maxBoxes()), leftX, ly, 0xFFFFFF, false);

        // Progress bar for unlocked boxes vs max boxes
        int barX = leftX;
        int barY = ly + 18;
        int barW = 170;
        int barH = 10;
        // maxBoxes is raised to at least 1 so that the division inside drawProgressBar stays
        // finite when the state reports zero boxes.
        drawProgressBar(ctx, barX, barY, barW, barH, s.unlockedBoxes(), Math.max(1, s.maxBoxes()), accent);

        // ---- Right column (next + cost)
        if (!s.hasNext()) {
            // With no next tier, only the max label is drawn on the right, and the early return
            // skips the whole cost section.
            ctx.method_51439(field_22793, class_2561.method_43471("cobblepcenhanced.ui.max"), rightX, contentTop, 0x77FF77, false);
            return;
        }

        ctx.method_51439(
                field_22793,
                class_2561.method_43469("cobblepcenhanced.ui.next_upgrade_inline", s.nextDisplayName()),
                rightX, contentTop, 0xFFFFFF, false
        );

        // The cost header sits 30 pixels under the next-tier line, and rows start 16 pixels lower
        // at y0 + 80, then step by 18: y0 + 80, 98, 116 and 134.
        int ry = contentTop + 30;
        ctx.method_51439(field_22793, class_2561.method_43471("cobblepcenhanced.ui.cost"), rightX, ry, 0xFFFFFF, false);
        ry += 16;

        // Item rows: icon (if item), name, count right aligned
        int shown = 0;
        for (var line : s.nextCost()) {
            if (shown++ >= 4) break;

            // Attempt to resolve item from id
            class_2960 itemIdent = class_2960.method_12829(line.itemId());
            // An id that method_12829 cannot parse yields null, which skips the registry lookup
            // and falls back to the raw id text.
            class_1792 item = itemIdent == null ? null : class_7923.field_41178.method_10223(itemIdent);
            // The item registry answers an unknown id with air; that row shows the raw id.
            if (item == class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"))) item = null;
            class_2561 itemName = item == null ? class_2561.method_43470(line.itemId()) : class_2561.method_43471(item.method_7876());
            if (item != null) {
                ctx.method_51427(item.method_7854(), rightX, ry - 4);
            }

            String hn = line.have() + "/" + line.need();
            // Green when the player holds enough and red otherwise, using the same have >= need
            // test that updateButtonState applies to the button.
            int hnColor = (line.have() >= line.need()) ? 0x77FF77 : 0xFF7777;
            // Right-aligns the count to the padding: its left edge is x1 - 10 minus the string
            // width, so longer counts start further left.
            int hnX = (x1 - PAD) - field_22793.method_1727(hn);
            ctx.method_51433(field_22793, hn, hnX, ry, hnColor, false);

            // name
            int nameX = rightX + 20;
            // The name gets the space between nameX and 8 pixels before the count; if that space
            // is zero or negative, the name is drawn untrimmed.
            int maxNameW = hnX - 8 - nameX;
            String nameStr = itemName.getString();
            if (maxNameW > 0) {
                nameStr = field_22793.method_27523(nameStr, maxNameW);
            }
            ctx.method_51433(field_22793, nameStr, nameX, ry, 0xFFFFFF, false);

            ry += 18;
        }

        if (s.nextCost().size() > 4) {
            // Example: six cost lines show four rows plus a line reporting 2 more, placed at y1 -
            // 52 (y0 + 176), between the fourth row at y0 + 134 and the button at y0 + 200.
            int more = s.nextCost().size() - 4;
            ctx.method_51439(
                    field_22793,
                    class_2561.method_43469("cobblepcenhanced.ui.more_items", more),
                    rightX, y1 - 52, 0xAAAAAA, false
            );
        }
    }

    /** Screen.render calls this before the widgets; the background is drawn once, in render. */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Order matters: the background (with method_2389) runs before super so later drawing
        // covers it, and method_2380 runs last so it is drawn on top.
        super.method_25420(ctx, mouseX, mouseY, delta);
        super.method_25394(ctx, mouseX, mouseY, delta);
        method_2380(ctx, mouseX, mouseY);
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        // Intentionally left empty.
        // The default implementation draws container titles/labels; this screen uses a fully custom layout.
    }

    // ---- helpers

    private static void drawRect(class_332 ctx, int x0, int y0, int x1, int y1, int color) {
        // Outlines the rectangle with four 1-pixel strips inside its bounds. Example: (0,0,10,5)
        // fills rows y 0 and 4 and columns x 0 and 9, so each corner is painted twice.
        ctx.method_25294(x0, y0, x1, y0 + 1, color);
        ctx.method_25294(x0, y1 - 1, x1, y1, color);
        ctx.method_25294(x0, y0, x0 + 1, y1, color);
        ctx.method_25294(x1 - 1, y0, x1, y1, color);
    }

    /**
     * Clamps value / max to 0..1, so values above max draw a full bar and negative values an empty
     * one. Example: 3 of 10 on a 170-pixel bar gives fillW 51, and the fill loses 2 pixels for the
     * border, leaving 49 pixels from x + 1 to x + 50. A fillW of 1 or 2 draws no fill at all.
     */
    private void drawProgressBar(class_332 ctx, int x, int y, int w, int h, int value, int max, int accent) {
        float p = Math.max(0.0F, Math.min(1.0F, value / (float) max));
        int fillW = (int) (w * p);

        // Track
        ctx.method_25294(x, y, x + w, y + h, 0xFF111214);
        drawRect(ctx, x, y, x + w, y + h, HEADER_BORDER);

        // Fill
        if (fillW > 0) {
            int inner = Math.max(0, fillW - 2);
            if (inner > 0) {
                ctx.method_25294(x + 1, y + 1, x + 1 + inner, y + h - 1, accent);
            }
        }

        // Subtle highlight
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + 2, 0x22FFFFFF);
    }

    /**
     * Returns the colour of the first matching keyword in a case-insensitive substring test, so
     * order decides: "Gold Star" gets GOLD's colour because GOLD is checked before STAR. Null or
     * unmatched names fall back to the same green that EMERALD uses.
     */
    private static int accentColorFromTierName(String tierName) {
        if (tierName == null) return 0xFF2ECC71; // default green
        String t = tierName.toUpperCase();
        if (t.contains("IRON")) return 0xFFB0B0B0;
        if (t.contains("GOLD")) return 0xFFFFD24A;
        if (t.contains("EMERALD")) return 0xFF2ECC71;
        if (t.contains("DIAMOND")) return 0xFF4DDCFF;
        if (t.contains("NETHERITE")) return 0xFF7E57C2;
        if (t.contains("STAR")) return 0xFFF5F5F5;
        if (t.contains("CLASSIC") || t.contains("BASE")) return 0xFF8C8C8C;
        return 0xFF2ECC71;
    }

    // ---- Close X widget

    private static class CloseXWidget extends class_339 {
        /**
         * The label is drawn in method_48579, so super gets an empty message; method_25348 runs
         * onPress without further checks.
         */
        private final Runnable onPress;
        /**
         * Not handed to super: method_48579 installs it only while hovered and clears it
         * otherwise, so it is re-set on every frame to follow the hover state.
         */
        private final class_7919 hoverTooltip;

        public CloseXWidget(int x, int y, int width, int height, class_7919 tooltip, Runnable onPress) {
            super(x, y, width, height, class_2561.method_43470(""));
            this.hoverTooltip = tooltip;
            this.onPress = onPress;
        }

        @Override
        public void method_25348(double mouseX, double mouseY) {
            onPress.run();
        }

        @Override
        protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
            boolean hovered = method_49606();
            if (hovered) {
                // subtle highlight
                ctx.method_25294(method_46426(), method_46427(), method_46426() + field_22758, method_46427() + field_22759, 0x33FFFFFF);
                method_47400(hoverTooltip);
            } else {
                method_47400(null);
            }

            class_310 mc = class_310.method_1551();
            String label = "X";
            // Centres the label in the box: for a 16-pixel width and an X of width w, tx is x +
            // (16 - w) / 2 with integer division, and ty is a fixed 4 pixels down.
            int tx = method_46426() + (field_22758 - mc.field_1772.method_1727(label)) / 2;
            int ty = method_46427() + 4;
            int color = hovered ? 0xFFFFFFFF : 0xFFD0D0D0;
            ctx.method_51433(mc.field_1772, label, tx, ty, color, false);
        }

        @Override
        protected void method_47399(class_6382 builder) {
            // no narration
        }
    }
}
