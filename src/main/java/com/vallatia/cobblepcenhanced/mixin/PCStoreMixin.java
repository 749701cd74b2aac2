/*
 * At the start of the PC store's sendTo, it first records this store for the player, then makes
 * sure the store's size fits that player, and then sends the player's box names. Running at HEAD
 * means the resize is done before sendTo's own body runs.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;
import com.vallatia.cobblepcenhanced.network.PcNetworking;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.api.storage.pc.PCStore", remap = false)
public abstract class PCStoreMixin {

    @Inject(method = "sendTo", at = @At("HEAD"), remap = false, require = 0)
    @Dynamic("Cobblemon PCStore is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$resizeBeforeSend(class_3222 player, CallbackInfo ci) {
        PcCobblemonPcSizer.rememberStore(player, this);
        PcCobblemonPcSizer.ensureSizeForPlayer(player, this);
        PcNetworking.sendBoxNames(player);
    }
}
