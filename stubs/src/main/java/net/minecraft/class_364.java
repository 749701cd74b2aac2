// Stand-in for Minecraft's Element (intermediary class_364): something on a screen that can hold focus.
package net.minecraft;

public interface class_364 {
    /** setFocused */
    void method_25365(boolean focused);

    /** isFocused */
    boolean method_25370();
}
