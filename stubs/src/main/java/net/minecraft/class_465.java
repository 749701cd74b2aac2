// Stand-in for Minecraft's HandledScreen (intermediary class_465): a screen over a screen handler, with a centred background panel.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    protected final T handler;
    protected final class_1661 playerInventory;
    /** backgroundWidth */
    protected int field_2792 = 176;
    /** backgroundHeight */
    protected int field_2779 = 166;
    /** x: left of the panel */
    protected int field_2776;
    /** y: top of the panel */
    protected int field_2800;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = handler;
        this.playerInventory = inventory;
    }

    /** getScreenHandler */
    @Override
    public T method_17577() {
        return handler;
    }

    /** init: centres the panel */
    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** renderBackground: the dimmed screen, then the panel */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    /** render: the widgets, then the foreground labels */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        method_2388(context, mouseX, mouseY);
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    /** drawForeground: the title at the panel's top left */
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_2776 + 8, field_2800 + 6, 0x404040, false);
    }

    /** drawMouseoverTooltip: this stand-in has no slots, so nothing to show */
    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }

    /** shouldPause */
    @Override
    public boolean method_25421() {
        return false;
    }
}
