// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): an editable line of text with a cursor, select-all, max length, placeholder and change listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int cursor;
    /** The other end of the selection (Ctrl+A); equal to the cursor when nothing is selected. */
    private int anchor;
    private int maxLength = 32;
    private class_2561 placeholder;
    private Consumer<String> changedListener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    /** setMaxLength: cuts the text if it is longer */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            anchor = cursor;
            changed();
        }
    }

    /** setText: cut to the max length, cursor at the end, listener told */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.cursor = this.text.length();
        this.anchor = this.cursor;
        changed();
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setPlaceholder: shown while the text is empty */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public class_2561 getPlaceholder() {
        return placeholder;
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    /** Host: replaces the selection (or inserts at the cursor) with text, as far as the max length allows. */
    public void write(String s) {
        int from = Math.min(cursor, anchor);
        String kept = text.substring(0, from) + text.substring(Math.max(cursor, anchor));
        int room = maxLength - kept.length();
        String insert = s.length() > room ? s.substring(0, Math.max(0, room)) : s;
        if (insert.isEmpty() && from == Math.max(cursor, anchor)) {
            return;
        }
        text = kept.substring(0, from) + insert + kept.substring(from);
        cursor = from + insert.length();
        anchor = cursor;
        changed();
    }

    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    /** charTyped: printable characters are written while focused */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_22764 || chr < ' ' || chr == 127 || chr == '\u00a7') {
            return false;
        }
        write(String.valueOf(chr));
        return true;
    }

    /** keyPressed: Ctrl+A, backspace, delete, left, right, home and end while focused */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370() || !field_22764) {
            return false;
        }
        if (keyCode == 65 && class_437.method_25441()) {
            cursor = text.length();
            anchor = 0;
            return true;
        }
        if (anchor != cursor && (keyCode == 259 || keyCode == 261)) {
            write("");
            return true;
        }
        switch (keyCode) {
            case 259 -> {
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> {
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
            }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        anchor = cursor;
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + field_22758, y + field_22759, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1, 0xFF000000);
        int textY = y + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null) {
            context.method_51439(renderer, placeholder, x + 4, textY, 0x707070, false);
        } else {
            context.method_51433(renderer, text, x + 4, textY, 0xE0E0E0, false);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
