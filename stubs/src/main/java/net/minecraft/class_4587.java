// Stand-in for Minecraft's MatrixStack (intermediary class_4587): here only a handle back to the DrawContext it belongs to.
package net.minecraft;

public class class_4587 {
    private final class_332 context;

    public class_4587(class_332 context) {
        this.context = context;
    }

    /** Host: the DrawContext these matrices belong to, so texture blits can be recorded there. */
    public class_332 context() {
        return context;
    }
}
