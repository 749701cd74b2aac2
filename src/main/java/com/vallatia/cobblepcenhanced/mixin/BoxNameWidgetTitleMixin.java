/*
 * Replaces the PC box label with the player's own name for that box when the box name widget
 * builds its default label. The redirect catches the translation call for the box title key and
 * reads its first argument as a one-based box number. It then asks the client name cache for a
 * name. A missing or blank name, a non-numeric argument or any other key falls through to the
 * usual translated text with the original arguments.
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
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.BoxNameWidget", remap = false)
public abstract class BoxNameWidgetTitleMixin {
    @Redirect(
            method = "defaultBoxLabel",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2561;method_43469(Ljava/lang/String;[Ljava/lang/Object;)Lnet/minecraft/class_5250;"),
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon 1.7.x BoxNameWidget is an optional runtime target not present on the compile classpath.")
    private class_5250 cobblepcenhanced$replaceDefaultBoxLabel(String key, Object[] args) {
        if ("cobblemon.ui.pc.box.title".equals(key) && args != null && args.length > 0) {
            try {
                // String.valueOf before parsing accepts an Integer or a numeric string alike, e.g.
                // 3 and "3" both give box 3.
                int oneBasedBox = Integer.parseInt(String.valueOf(args[0]));
                String customName = PcBoxNameClientCache.getNameForBoxNumber(oneBasedBox);
                // A name of only spaces counts as unset, so the default title stays.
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
