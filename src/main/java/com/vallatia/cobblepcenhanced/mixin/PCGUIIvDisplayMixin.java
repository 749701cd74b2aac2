/*
 * After the PC screen's method_25394 finishes, passes this screen, the draw context, the mouse
 * position and the frame delta to the IV display overlay, so the overlay paints over everything
 * the screen drew. With require set to 0, a missing target just means no overlay.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.client.PcIvDisplayOverlay;

import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.PCGUI", remap = false)
public abstract class PCGUIIvDisplayMixin {
    @Inject(
            method = "method_25394",
            at = @At("TAIL"),
            remap = false,
            require = 0
    )
    @Dynamic("Cobblemon PCGUI is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$renderIvDisplay(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        PcIvDisplayOverlay.render(this, context, mouseX, mouseY, delta);
    }
}
