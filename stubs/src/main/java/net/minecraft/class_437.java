// Stand-in for Minecraft's Screen (intermediary class_437): a titled screen holding widgets, with focus, keys, clicks and scrolling.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    /** client; null until the screen is first opened */
    protected class_310 field_22787;
    private final List<class_339> widgets = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Host: what the client does when it opens the screen: sizes, fresh widgets and events, init, then AFTER_INIT. */
    public void init(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        widgets.clear();
        focused = null;
        ScreenKeyboardEvents.reset(this);
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    public class_2561 getTitle() {
        return field_22785;
    }

    /** Host: the screen's widgets, live. */
    public List<class_339> widgets() {
        return widgets;
    }

    /** Moves focus to the element (or nowhere), telling the old and new one. */
    public void setFocused(class_364 element) {
        if (focused != null && focused != element) {
            focused.method_25365(false);
        }
        focused = element;
        if (element != null) {
            element.method_25365(true);
        }
    }

    /** init */
    protected void method_25426() {
    }

    /** render: the background (method_25420), then the widgets, in the order they were added */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 widget : List.copyOf(widgets)) {
            widget.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** renderBackground: dims the whole screen */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    /** keyPressed: Escape closes, Tab moves focus, anything else goes to the focused widget */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        if (keyCode == 258) {
            focusNext((modifiers & 1) != 0);
            return true;
        }
        return focused instanceof class_339 widget && widget.method_25404(keyCode, scanCode, modifiers);
    }

    /** charTyped: goes to the focused widget */
    public boolean method_25400(char chr, int modifiers) {
        return focused instanceof class_339 widget && widget.method_25400(chr, modifiers);
    }

    /** mouseClicked: the first widget that takes the click gets the focus */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                if (widgets.contains(widget) && field_22787 != null && field_22787.field_1755 == this) {
                    setFocused(widget);
                }
                return true;
            }
        }
        return false;
    }

    /** mouseScrolled: goes to the widget under the mouse */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_339 widget : List.copyOf(widgets)) {
            if (widget.field_22764 && widget.isInside(mouseX, mouseY)
                    && widget.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    /** close */
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** removed: called when the client replaces or closes the screen */
    public void method_25432() {
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** setInitialFocus */
    protected void method_48265(class_364 element) {
        setFocused(element);
    }

    /** hasControlDown */
    public static boolean method_25441() {
        return class_3675.isKeyDown(341) || class_3675.isKeyDown(345);
    }

    private void focusNext(boolean backwards) {
        List<class_339> usable = widgets.stream().filter(w -> w.field_22763 && w.field_22764).toList();
        if (usable.isEmpty()) {
            return;
        }
        int at = usable.indexOf(focused);
        int next = at < 0 ? (backwards ? usable.size() - 1 : 0) : Math.floorMod(at + (backwards ? -1 : 1), usable.size());
        setFocused(usable.get(next));
    }
}
