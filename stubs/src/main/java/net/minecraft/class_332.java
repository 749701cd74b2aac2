// Stand-in for Minecraft's DrawContext (intermediary class_332): records every draw call so the host can print them.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_332 {
    /** One recorded draw: kind is fill, text, texture, item or tooltip; x2/y2 are exclusive. */
    public record Drawn(String kind, int x1, int y1, int x2, int y2, int color, String what) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final class_4587 matrices = new class_4587(this);
    private Drawn tooltip;

    /** Host: what was drawn, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    private void record(String kind, int x1, int y1, int x2, int y2, int color, String what) {
        int[] clip = scissors.peek();
        if (clip != null && (x2 <= clip[0] || y2 <= clip[1] || x1 >= clip[2] || y1 >= clip[3])) {
            return;
        }
        drawn.add(new Drawn(kind, x1, y1, x2, y2, color, what));
    }

    /** getMatrices */
    public class_4587 method_51448() {
        return matrices;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null);
    }

    /** drawTexture(id, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        float alpha = RenderSystem.getShaderColor()[3];
        String what = alpha < 1.0F ? texture + " alpha " + alpha : texture.toString();
        record("texture", x, y, x + width, y + height, 0, what);
    }

    /** drawText(Text); returns the x after the text */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    /** drawText(String); returns the x after the text */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        int width = renderer.method_1727(text);
        record("text", x, y, x + width, y + renderer.fontHeight, color, text);
        return x + width;
    }

    /** drawItem: a 16x16 item icon */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) {
            record("item", x, y, x + 16, y + 16, 0, stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909()));
        }
    }

    /** enableScissor: later draws wholly outside the rectangle are dropped */
    public void method_44379(int x1, int y1, int x2, int y2) {
        scissors.push(new int[] {x1, y1, x2, y2});
    }

    /** disableScissor */
    public void method_44380() {
        scissors.poll();
    }

    /** Host: a widget's tooltip at the mouse; it is drawn last, by drawDeferred. */
    public void drawTooltip(class_327 renderer, class_2561 text, int x, int y) {
        String s = text.getString();
        tooltip = new Drawn("tooltip", x, y, x + renderer.method_1727(s), y + renderer.fontHeight, 0, s);
    }

    /** Host: the end of the frame: draws the pending tooltip over everything. */
    public void drawDeferred() {
        if (tooltip != null) {
            drawn.add(tooltip);
            tooltip = null;
        }
    }
}
