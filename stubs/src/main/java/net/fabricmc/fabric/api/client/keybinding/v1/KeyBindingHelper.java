// Stand-in for Fabric API's KeyBindingHelper: adds a key binding to the client's list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Registers the binding and returns it; a translation key can be registered once. */
    public static class_304 registerKeyBinding(class_304 binding) {
        if (class_304.byTranslationKey(binding.getTranslationKey()) != null) {
            throw new IllegalArgumentException("Key binding already registered: " + binding.getTranslationKey());
        }
        class_304.REGISTERED.add(binding);
        return binding;
    }
}
