// Stand-in for Minecraft's BlockItem (intermediary class_1747): an item named after its block.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_1793 settings) {
        super(settings);
    }

    @Override
    public String method_7876() {
        return translationKey("block");
    }
}
