// Stand-in for Minecraft's NbtCompound (intermediary class_2487): named values.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new HashMap<>();

    /** contains */
    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    /** getBoolean: false when absent or not a boolean */
    public boolean method_10577(String key) {
        return values.get(key) instanceof Boolean b && b;
    }
}
