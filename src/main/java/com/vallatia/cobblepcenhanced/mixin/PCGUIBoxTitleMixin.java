/*
 * Swaps the PC screen's box title for a custom box name during the screen's method_25394. Every
 * translation call in that method is redirected, and only the box title key with at least one
 * argument is changed. Its first argument is parsed as a one-based box number and looked up in the
 * client name cache. A non-blank name becomes the title; anything else rebuilds the original
 * translated text from the same key and arguments.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.client.PcBoxNameClientCache;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.PCGUI", remap = false)
public abstract class PCGUIBoxTitleMixin {
    @Redirect(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2561;method_43469(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/class_5250;"),
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon PCGUI is an optional runtime target not present on the compile classpath.")
    private class_5250 cobblepcenhanced$replaceBoxTitle(String key, Object[] args) {
        // A null or empty argument array also passes straight through, so the title renders as it
        // would without this mixin.
        if ("cobblemon.ui.pc.box.title".equals(key) && args != null && args.length > 0) {
            try {
                int oneBasedBox = Integer.parseInt(String.valueOf(args[0]));
                String customName = PcBoxNameClientCache.getNameForBoxNumber(oneBasedBox);
                if (customName != null && !customName.isBlank()) {
                    return class_2561.method_43470(customName);
                }
            } catch (NumberFormatException ignored) {
                // Non-numeric title argument: fall back to the translated title.
            }
        }
        return class_2561.method_43469(key, args);
    }
}
