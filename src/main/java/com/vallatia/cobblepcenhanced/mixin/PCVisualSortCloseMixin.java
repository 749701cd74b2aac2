package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.client.PcSearchOverlay;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the visual sort when Cobblemon's PC GUI is closed.
 *
 * <p>The target is optional ({@code @Pseudo}) and the injection uses {@code require = 0}, so the
 * mixin is skipped when Cobblemon's {@code PCGUI.removed} (intermediary {@code method_25432}) is
 * not present.</p>
 */
@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.client.gui.pc.PCGUI", remap = false)
public abstract class PCVisualSortCloseMixin {
    /**
     * HEAD injection clears the sort before the rest of removed runs, so a failure later in
     * removed cannot skip the clearing.
     */
    @Inject(method = "method_25432", at = @At("HEAD"), remap = false, require = 0)
    @Dynamic("Cobblemon PCGUI is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$restoreVisualSortOnClose(CallbackInfo ci) {
        PcSearchOverlay.clearVisualSort();
    }
}
