/*
 * Repaints the PC storage grid with a chosen wallpaper. It hooks the storage widget's render
 * method just after its second blitk$default call. It then updates the wallpaper manager with the
 * widget's current box and reads the resolved texture and its vertical sample offset. Layers go
 * down in a fixed order: frame bands, a faint full-grid backdrop, art behind each slot, grid
 * edges, column and row separators, then slot borders and highlights. Blending stays on for the
 * whole pass, and the shader colour is set back to opaque white at the end so later GUI drawing
 * isn't tinted.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.client.PcWallpaperManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.StorageWidget", remap = false)
public abstract class PCStorageWidgetWallpaperMixin {
    /**
     * Full texture size passed to each textured draw, so every u and v below is a pixel offset
     * into a 208x189 image.
     */
    private static final int TEXTURE_WIDTH = 208;
    private static final int TEXTURE_HEIGHT = 189;

    // Wallpaper layout relative to the storage widget: a 160x133 grid pocket
    // inside a 176x155 frame.
    private static final int OVERLAY_OFFSET_X = -17;
    /**
     * The overlay origin sits 17 pixels up and left of the widget; every GRID and SLOT value is
     * relative to that origin and also serves as a texture coordinate.
     */
    private static final int OVERLAY_OFFSET_Y = -17;
    private static final int GRID_X = 24;
    private static final int GRID_Y = 28;
    private static final int GRID_W = 160;
    private static final int GRID_H = 133;
    /**
     * Slots step 27 pixels, 25 wide plus a 2-pixel gap, e.g. 24 + 27 = 51. The last column ends at
     * 159 + 25 = 184 = GRID_X + GRID_W, and the last row at 136 + 25 = 161 = GRID_Y + GRID_H, so
     * the grid exactly spans 6 columns by 5 rows.
     */
    private static final int[] SLOT_X = {24, 51, 78, 105, 132, 159};
    private static final int[] SLOT_Y = {28, 55, 82, 109, 136};
    private static final int SLOT_SIZE = 25;

    // Alpha for the frame bands, the grid backdrop and the slot artwork.
    private static final float FRAME_ALPHA = 0.94F;
    private static final float GRID_ALPHA = 0.34F;
    private static final float SLOT_ALPHA = 0.94F;

    private static final int OUTER_DARK = 0xB0200A08;
    private static final int OUTER_LIGHT = 0x85FF8A60;
    private static final int GRID_LINE = 0xC04A1712;
    private static final int GRID_SHADOW = 0xA0000000;
    private static final int SLOT_TOPLIGHT = 0x24FFFFFF;
    private static final int SLOT_DARK_FILL = 0x16000000;
    private static final int SLOT_BORDER_OUTER = 0xD13F130F;
    private static final int SLOT_BORDER_INNER = 0x7AFF9A72;
    private static final int SLOT_BORDER_SHADOW = 0xAA000000;

    @Inject(
            method = "method_48579",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/api/gui/GuiUtilsKt;blitk$default(Lnet/minecraft/class_4587;Lnet/minecraft/class_2960;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;Ljava/lang/Number;ZFILjava/lang/Object;)V",
                    ordinal = 1,
                    shift = At.Shift.AFTER,
                    remap = false
            ),
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon StorageWidget runtime render method.")
    private void cobblepcenhanced$drawWallpaper(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Must run before the selection is read, so the wallpaper matches the box this widget
        // shows.
        PcWallpaperManager.updateCurrentBoxFromStorageWidget(this);
        PcWallpaperManager.WallpaperOption selection = PcWallpaperManager.currentResolvedSelection();
        class_2960 wallpaper = selection == null ? null : selection.texture();
        // With no selection or no texture, the stock look is left untouched.
        if (wallpaper == null) {
            return;
        }

        // Added to every v coordinate below, shifting where in the image the same layout is
        // sampled.
        int sampleOffsetY = PcWallpaperManager.wallpaperSampleOffsetY(selection);

        // The cast to Object lets this compile, since the mixin class isn't related to the widget
        // class. A widget that isn't a class_339 gets no wallpaper, because its position can't be
        // read.
        if (!((Object) this instanceof class_339 widget)) {
            return;
        }

        // Example: a widget at (100, 50) gives overlay (83, 33) and grid (107, 61).
        int overlayX = widget.method_46426() + OVERLAY_OFFSET_X;
        int overlayY = widget.method_46427() + OVERLAY_OFFSET_Y;
        int gridX = overlayX + GRID_X;
        int gridY = overlayY + GRID_Y;

        // Needed for the partial alpha of the wallpaper layers and the translucent fills to blend
        // with what is underneath.
        RenderSystem.enableBlend();

        // Frame bands around the grid, sampled from the wallpaper.
        drawFrameBands(context, wallpaper, overlayX, overlayY, gridX, gridY, sampleOffsetY);

        // Faint wallpaper backdrop behind the whole grid.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, GRID_ALPHA);
        // Sampled at the same u/v as the on-screen grid offset, so the art lines up with the
        // overlay.
        context.method_25293(wallpaper, gridX, gridY, GRID_W, GRID_H, GRID_X, GRID_Y + sampleOffsetY, GRID_W, GRID_H, TEXTURE_WIDTH, TEXTURE_HEIGHT);

        // Wallpaper artwork behind each slot.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, SLOT_ALPHA);
        for (int slotY : SLOT_Y) {
            for (int slotX : SLOT_X) {
                // Each slot samples the texture at its own layout position plus the offset, so the
                // art behind it lines up with the backdrop.
                context.method_25293(wallpaper, overlayX + slotX, overlayY + slotY, SLOT_SIZE, SLOT_SIZE, slotX, slotY + sampleOffsetY, SLOT_SIZE, SLOT_SIZE, TEXTURE_WIDTH, TEXTURE_HEIGHT);
            }
        }

        // Light edge around the grid.
        context.method_25294(gridX - 1, gridY - 1, gridX + GRID_W + 1, gridY, OUTER_LIGHT);
        context.method_25294(gridX - 1, gridY + GRID_H, gridX + GRID_W + 1, gridY + GRID_H + 1, OUTER_LIGHT);
        context.method_25294(gridX - 1, gridY, gridX, gridY + GRID_H, OUTER_LIGHT);
        context.method_25294(gridX + GRID_W, gridY, gridX + GRID_W + 1, gridY + GRID_H, OUTER_LIGHT);

        // Dark inner edge of the grid.
        context.method_25294(gridX, gridY, gridX + GRID_W, gridY + 1, OUTER_DARK);
        context.method_25294(gridX, gridY + GRID_H - 1, gridX + GRID_W, gridY + GRID_H, OUTER_DARK);
        context.method_25294(gridX, gridY, gridX + 1, gridY + GRID_H, OUTER_DARK);
        context.method_25294(gridX + GRID_W - 1, gridY, gridX + GRID_W, gridY + GRID_H, OUTER_DARK);

        // Separators between slot columns and rows.
        for (int i = 0; i < SLOT_X.length - 1; i++) {
            // One separator after each column except the last, starting right at that slot's right
            // edge. For the first column it starts at overlayX + 49 and is 2 pixels wide, and the
            // shadow then repaints its left pixel.
            int sepX = overlayX + SLOT_X[i] + SLOT_SIZE;
            context.method_25294(sepX, gridY, sepX + 2, gridY + GRID_H, GRID_LINE);
            context.method_25294(sepX, gridY, sepX + 1, gridY + GRID_H, GRID_SHADOW);
        }
        for (int i = 0; i < SLOT_Y.length - 1; i++) {
            // Same for rows: a 2-pixel line under each row except the last, with a 1-pixel shadow
            // on its top edge.
            int sepY = overlayY + SLOT_Y[i] + SLOT_SIZE;
            context.method_25294(gridX, sepY, gridX + GRID_W, sepY + 2, GRID_LINE);
            context.method_25294(gridX, sepY, gridX + GRID_W, sepY + 1, GRID_SHADOW);
        }

        // Slot fill, outline and highlights.
        for (int slotY : SLOT_Y) {
            for (int slotX : SLOT_X) {
                int x = overlayX + slotX;
                int y = overlayY + slotY;
                // Order matters. The inner light lines are drawn over the shadow lines and stop
                // one pixel sooner, so of each shadow line only its last pixel stays visible,
                // where it crosses the outer border.
                context.method_25294(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, SLOT_DARK_FILL);
                context.method_25294(x, y, x + SLOT_SIZE, y + 1, SLOT_BORDER_OUTER);
                context.method_25294(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, SLOT_BORDER_OUTER);
                context.method_25294(x, y, x + 1, y + SLOT_SIZE, SLOT_BORDER_OUTER);
                context.method_25294(x + SLOT_SIZE - 1, y, x + SLOT_SIZE, y + SLOT_SIZE, SLOT_BORDER_OUTER);
                context.method_25294(x + 1, y + 1, x + SLOT_SIZE, y + 2, SLOT_BORDER_SHADOW);
                context.method_25294(x + 1, y + 1, x + 2, y + SLOT_SIZE, SLOT_BORDER_SHADOW);
                context.method_25294(x + 1, y + 1, x + SLOT_SIZE - 1, y + 2, SLOT_BORDER_INNER);
                context.method_25294(x + 1, y + 1, x + 2, y + SLOT_SIZE - 1, SLOT_BORDER_INNER);
                // Top-light lines run from inset 2 to SLOT_SIZE - 2, one pixel inside the inner
                // light lines.
                context.method_25294(x + 2, y + 2, x + SLOT_SIZE - 2, y + 3, SLOT_TOPLIGHT);
                context.method_25294(x + 2, y + 2, x + 3, y + SLOT_SIZE - 2, SLOT_TOPLIGHT);
            }
        }

        // Undoes the slot alpha still set from the per-slot art, then turns blending off again.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    private static void drawFrameBands(
            class_332 context,
            class_2960 wallpaper,
            int overlayX,
            int overlayY,
            int gridX,
            int gridY,
            int sampleOffsetY
    ) {
        // The frame is a 176x155 rectangle 16 right and 17 down from the overlay origin. The band
        // sizes follow from the grid: left 24 - 16 = 8, right 192 - 184 = 8, top 28 - 17 = 11 and
        // bottom 172 - 161 = 11.
        int outerX = overlayX + 16;
        int outerY = overlayY + 17;
        int outerW = 176;
        int outerH = 155;
        int leftBandW = gridX - outerX;
        int rightBandW = (outerX + outerW) - (gridX + GRID_W);
        int topBandH = gridY - outerY;
        int bottomBandH = (outerY + outerH) - (gridY + GRID_H);

        // Top, bottom, left and right bands of the frame.
        drawBand(context, wallpaper, outerX, outerY, outerW, topBandH, 13.0F, 16 + sampleOffsetY, FRAME_ALPHA);
        // Frame bands sample from u = 13, v = 16 plus the offset. The bottom band's v is 16 + 155
        // - 11 = 160 and the right band's u is 13 + 176 - 8 = 181, so each band takes the matching
        // edge of a 176x155 texture region.
        drawBand(context, wallpaper, outerX, gridY + GRID_H, outerW, bottomBandH, 13.0F, 16 + (outerH - bottomBandH) + sampleOffsetY, FRAME_ALPHA);
        drawBand(context, wallpaper, outerX, gridY, leftBandW, GRID_H, 13.0F, GRID_Y + sampleOffsetY, FRAME_ALPHA);
        drawBand(context, wallpaper, gridX + GRID_W, gridY, rightBandW, GRID_H, 13 + (outerW - rightBandW), GRID_Y + sampleOffsetY, FRAME_ALPHA);
    }

    /**
     * Skips empty bands. It applies the given alpha only for this draw and then restores opaque
     * white, so the caller must set its own alpha again before drawing more.
     */
    private static void drawBand(class_332 context, class_2960 wallpaper, int x, int y, int w, int h, float u, float v, float alpha) {
        if (w <= 0 || h <= 0) {
            return;
        }

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_25293(wallpaper, x, y, w, h, u, v, w, h, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
