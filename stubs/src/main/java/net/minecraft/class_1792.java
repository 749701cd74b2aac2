// Stand-in for Minecraft's Item (intermediary class_1792): max stack size, registry-derived translation key, use.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    /** getTranslationKey: "item.<namespace>.<path>" of its registry id */
    public String method_7876() {
        return translationKey("item");
    }

    protected final String translationKey(String kind) {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return kind + "." + id.method_12836() + "." + id.method_12832();
    }

    /** getDefaultStack */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** getName */
    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    /** getMaxCount */
    public int method_7882() {
        return maxCount;
    }

    /** use: nothing happens unless a subclass says so */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    @Override
    public String toString() {
        return class_7923.field_41178.method_10221(this).toString();
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** Stand-in for Item.Settings (intermediary class_1792.class_1793). */
    public static class class_1793 {
        private int maxCount = 64;

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
