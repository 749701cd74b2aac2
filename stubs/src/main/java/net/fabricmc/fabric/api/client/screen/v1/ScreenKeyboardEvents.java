// Stand-in for Fabric API's ScreenKeyboardEvents: per-screen key events, renewed at each init of the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
    private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();

    private ScreenKeyboardEvents() {
    }

    /** The screen's allow-key-press event; a listener returning false consumes the key. */
    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class,
                listeners -> (target, key, scancode, modifiers) -> {
                    for (AllowKeyPress listener : listeners) {
                        if (!listener.allowKeyPress(target, key, scancode, modifiers)) {
                            return false;
                        }
                    }
                    return true;
                }));
    }

    /** Host: drops the screen's listeners, as a new init starts. */
    public static void reset(class_437 screen) {
        ALLOW_KEY_PRESS.remove(screen);
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
    }
}
