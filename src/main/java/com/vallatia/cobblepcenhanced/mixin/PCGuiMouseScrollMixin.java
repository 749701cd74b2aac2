/*
 * Lets the mouse wheel flip PC boxes while the cursor is over the storage grid. At the head of the
 * screen's scroll handler it reads the storageWidget field by reflection and checks that the
 * widget is active. It then checks that the cursor lies in a 174x155 area from the widget's
 * top-left corner, reads the current box and calls setBox one step up or down. Only when setBox is
 * found and runs does it cancel the handler with true. Each lookup walks the class chain and
 * swallows failures, so any missing member leaves scrolling to the screen's own handler.
 */
package com.vallatia.cobblepcenhanced.mixin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.PCGUI", remap = false)
public abstract class PCGuiMouseScrollMixin {
    /**
     * Hit area in screen pixels, measured from the widget's x and y.
     */
    private static final int STORAGE_BOX_WIDTH = 174;
    private static final int STORAGE_BOX_HEIGHT = 155;

    @Inject(
            method = "method_25401",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon PCGUI is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$scrollPcBoxWithMouseWheel(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // A purely horizontal scroll is left to the normal handler.
        if (verticalAmount == 0D) {
            return;
        }

        Object storageWidget = getField(this, "storageWidget");
        if (storageWidget == null || !isWidgetActive(storageWidget)) {
            return;
        }

        // Integer.MIN_VALUE marks "not found"; the listed names are tried in order until one
        // returns a number.
        int x = readIntNoArg(storageWidget, Integer.MIN_VALUE, "getX", "method_46426");
        int y = readIntNoArg(storageWidget, Integer.MIN_VALUE, "getY", "method_46427");
        if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
            return;
        }

        // Lower bounds inclusive, upper exclusive: with x = 100, columns 100 through 273 count.
        if (mouseX < x || mouseX >= x + STORAGE_BOX_WIDTH || mouseY < y || mouseY >= y + STORAGE_BOX_HEIGHT) {
            return;
        }

        int currentBox = readIntNoArg(storageWidget, Integer.MIN_VALUE, "getBox");
        if (currentBox == Integer.MIN_VALUE) {
            return;
        }

        // Wheel up (positive) goes to the previous box, wheel down to the next, e.g. box 4 with
        // verticalAmount 1.0 targets 3. Nothing is clamped here, so box 0 scrolled up passes -1 to
        // setBox.
        int direction = verticalAmount > 0D ? -1 : 1;
        int targetBox = currentBox + direction;

        // If setBox can't be found or throws, the event isn't cancelled and the screen handles the
        // scroll as usual.
        if (invokeSetBox(storageWidget, targetBox)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Tries the two method names first, then the two field names. A flag that can't be read counts
     * as active, so a missing member never blocks scrolling.
     */
    private static boolean isWidgetActive(Object widget) {
        Object active = invokeNoArg(widget, "isActive", "method_49606");
        if (active instanceof Boolean activeValue) {
            return activeValue;
        }

        Object field = getField(widget, "active");
        if (field instanceof Boolean fieldValue) {
            return fieldValue;
        }

        field = getField(widget, "field_22764");
        if (field instanceof Boolean legacyFieldValue) {
            return legacyFieldValue;
        }

        // No readable active flag: treat the widget as active.
        return true;
    }

    /**
     * Any non-Number result, including null from a failed lookup, gives fallback.
     */
    private static int readIntNoArg(Object target, int fallback, String... methodNames) {
        Object value = invokeNoArg(target, methodNames);
        if (value instanceof Number number) {
            return number.intValue();
        }
        return fallback;
    }

    /**
     * For each name in turn, searches the runtime class and then each superclass for a declared
     * no-argument method of any visibility. The first call that completes wins. A method that
     * exists but throws sends the search on to the superclass and then to the next name. Returns
     * null when nothing works.
     */
    private static Object invokeNoArg(Object target, String... methodNames) {
        if (target == null || methodNames == null) {
            return null;
        }

        for (String methodName : methodNames) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Method method = type.getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                    type = type.getSuperclass();
                }
            }
        }

        return null;
    }

    /**
     * Same superclass walk for setBox(int); returns true only when a call completed without
     * throwing.
     */
    private static boolean invokeSetBox(Object storageWidget, int box) {
        Class<?> type = storageWidget.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod("setBox", int.class);
                method.setAccessible(true);
                method.invoke(storageWidget, box);
                return true;
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return false;
    }

    /**
     * Reads the named field from the nearest class in the chain that declares it. Returns null
     * when none does or access fails, which callers can't tell apart from a field that holds null.
     */
    private static Object getField(Object target, String fieldName) {
        if (target == null || fieldName == null) {
            return null;
        }

        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (Throwable ignored) {
                type = type.getSuperclass();
            }
        }

        return null;
    }
}
