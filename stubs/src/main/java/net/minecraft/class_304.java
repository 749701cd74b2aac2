// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named binding that counts its presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    /** Host: every registered binding, in registration order. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final String translationKey;
    private int timesPressed;

    /** The key type, default key code and category only matter to a real keyboard and options screen. */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
    }

    /** wasPressed: true once for each press not yet consumed */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** Host: presses the binding once. */
    public void press() {
        timesPressed++;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** Host: the registered binding with this translation key, or null. */
    public static class_304 byTranslationKey(String key) {
        for (class_304 binding : REGISTERED) {
            if (binding.translationKey.equals(key)) {
                return binding;
            }
        }
        return null;
    }
}
