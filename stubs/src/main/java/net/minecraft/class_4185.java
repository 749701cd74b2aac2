// Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a labelled button that runs its press action.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Host: presses the button. */
    public void press() {
        onPress.onPress(this);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        press();
    }

    /** keyPressed: Enter, keypad Enter or Space press a focused, active button */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_22763 && field_22764 && (keyCode == 257 || keyCode == 335 || keyCode == 32)) {
            press();
            return true;
        }
        return false;
    }

    /**
     * Fills flat colour rectangles and centres the label without trimming, where Minecraft draws
     * the button's textured sprite and scrolls a label too wide to fit.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        int background = !field_22763 ? 0xFF303030 : method_49606() ? 0xFF7A7A7A : 0xFF5A5A5A;
        context.method_25294(x, y, x + field_22758, y + field_22759, background);
        class_327 renderer = class_310.method_1551().field_1772;
        String label = getMessage().getString();
        int textX = x + (field_22758 - renderer.method_1727(label)) / 2;
        int textY = y + (field_22759 - 8) / 2;
        context.method_51433(renderer, label, textX, textY, field_22763 ? 0xFFFFFF : 0xA0A0A0, true);
    }

    /**
     * Appends no narration, unlike Minecraft's button, which narrates its label and how to use it.
     */
    @Override
    protected void method_47399(class_6382 builder) {
    }

    /** PressAction */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Builder */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** dimensions */
        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
