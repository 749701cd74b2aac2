// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item and a count.
package net.minecraft;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(air(), 0);
    /**
     * Only an item and a count, with no components or NBT as Minecraft's ItemStack has, so stacks
     * of one item never differ otherwise.
     */
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item.method_8389();
        this.count = count;
    }

    private static class_1792 air() {
        return class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"));
    }

    /** isEmpty */
    public boolean method_7960() {
        return count <= 0 || item == air();
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? air() : item;
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount */
    public void method_7939(int count) {
        this.count = count;
    }

    /** decrement */
    public void method_7934(int amount) {
        count -= amount;
    }

    /** getMaxCount */
    public int method_7914() {
        return item.method_7882();
    }

    /** getName */
    public class_2561 method_7964() {
        return method_7909().method_7848();
    }
}
