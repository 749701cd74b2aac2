// Stand-in for Cobblemon's GuiUtils.kt file facade: blitk, a texture blit through the current DrawContext.
package com.cobblemon.mod.common.api.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_2960;
import net.minecraft.class_4587;

public final class GuiUtilsKt {
    private GuiUtilsKt() {
    }

    /**
     * Draws width x height pixels of the texture at x, y, taken from u, v of a textureWidth x textureHeight image,
     * tinted by the colour; scale scales position and size. Depth and blending change nothing in the recorded draws.
     */
    public static void blitk(class_4587 matrices, class_2960 texture, Number x, Number y, Number width, Number height,
                             Number u, Number v, Number textureWidth, Number textureHeight, Number z,
                             Number red, Number green, Number blue, Number alpha, boolean blend, float scale) {
        float[] color = RenderSystem.getShaderColor();
        RenderSystem.setShaderColor(red.floatValue(), green.floatValue(), blue.floatValue(), alpha.floatValue());
        matrices.context().method_25293(texture, Math.round(x.floatValue() * scale), Math.round(y.floatValue() * scale),
                Math.round(width.floatValue() * scale), Math.round(height.floatValue() * scale), u.floatValue(), v.floatValue(),
                width.intValue(), height.intValue(), textureWidth.intValue(), textureHeight.intValue());
        RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
    }

    /**
     * Kotlin's default-arguments bridge: bit n of mask set means parameter n (0 = matrices) takes its default:
     * u, v, z 0; texture size = the drawn size; colour 1; blend true; scale 1.
     */
    public static void blitk$default(class_4587 matrices, class_2960 texture, Number x, Number y, Number width, Number height,
                                     Number u, Number v, Number textureWidth, Number textureHeight, Number z,
                                     Number red, Number green, Number blue, Number alpha, boolean blend, float scale,
                                     int mask, Object marker) {
        blitk(matrices, texture, x, y, width, height,
                (mask & 1 << 6) != 0 ? 0 : u,
                (mask & 1 << 7) != 0 ? 0 : v,
                (mask & 1 << 8) != 0 ? width : textureWidth,
                (mask & 1 << 9) != 0 ? height : textureHeight,
                (mask & 1 << 10) != 0 ? 0 : z,
                (mask & 1 << 11) != 0 ? 1 : red,
                (mask & 1 << 12) != 0 ? 1 : green,
                (mask & 1 << 13) != 0 ? 1 : blue,
                (mask & 1 << 14) != 0 ? 1 : alpha,
                (mask & 1 << 15) != 0 || blend,
                (mask & 1 << 16) != 0 ? 1.0F : scale);
    }
}
