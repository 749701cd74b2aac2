// Stand-in for Minecraft's InputUtil (intermediary class_3675): key types, and which keys the host holds down.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3675 {
    private static final Set<Integer> HELD = new HashSet<>();

    /** Host: marks a key (GLFW code) as held or released. */
    public static void setKeyDown(int code, boolean down) {
        if (down) {
            HELD.add(code);
        } else {
            HELD.remove(code);
        }
    }

    /** Host: whether a key (GLFW code) is held. */
    public static boolean isKeyDown(int code) {
        return HELD.contains(code);
    }

    /** InputUtil.Type */
    public enum class_307 {
        /** KEYSYM */
        field_1668
    }
}
