// Stand-in for Minecraft's TextRenderer (intermediary class_327): a fixed-width font, 6 px per character, 9 px lines.
package net.minecraft;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    public final int fontHeight = 9;

    /** getWidth(String) */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** getWidth(StringVisitable) */
    public int method_27525(class_5348 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    /** trimToWidth: the longest start of the text that fits in maxWidth */
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
