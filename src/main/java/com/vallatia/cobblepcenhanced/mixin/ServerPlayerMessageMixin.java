/*
 * Cancels outgoing messages to a server player whenever PcVanillaMessageSuppressor asks for it. It
 * hooks three possible send methods, so whichever ones exist under the running mappings are
 * caught. Each hook runs at HEAD and cancels before the send body executes, so a suppressed
 * message is never sent. Targets that do not resolve are skipped silently because every hook uses
 * require = 0.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcVanillaMessageSuppressor;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The target is given as a class literal rather than by name, since this class is on the compile
 * classpath, unlike the optional Cobblemon targets.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerMessageMixin {
    /**
     * Covers the two-argument variant. Its boolean flag is received but plays no part in the
     * suppression decision.
     */
    @Inject(method = "sendMessage(Lnet/minecraft/text/Text;Z)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void cobblepcenhanced$suppressSendMessageWithOverlay(class_2561 message, boolean overlay, CallbackInfo ci) {
        // The double cast through Object lets the mixin refer to the target instance it is merged
        // into.
        class_3222 player = (class_3222) (Object) this;
        if (PcVanillaMessageSuppressor.shouldSuppress(player, message)) {
            ci.cancel();
        }
    }

    // require = 0: not every mapping exposes a one-argument sendMessage overload.
    @Inject(method = "sendMessage(Lnet/minecraft/text/Text;)V", at = @At("HEAD"), cancellable = true, require = 0)
    @Dynamic("Some Minecraft/Fabric mappings expose a one-argument sendMessage overload.")
    private void cobblepcenhanced$suppressSendMessage(class_2561 message, CallbackInfo ci) {
        class_3222 player = (class_3222) (Object) this;
        if (PcVanillaMessageSuppressor.shouldSuppress(player, message)) {
            ci.cancel();
        }
    }

    // require = 0: some Minecraft/Fabric mappings route chat messages through sendMessageToClient.
    @Inject(method = "sendMessageToClient(Lnet/minecraft/text/Text;Z)V", at = @At("HEAD"), cancellable = true,
            require = 0)
    @Dynamic("Some Minecraft/Fabric mappings route chat messages through sendMessageToClient.")
    private void cobblepcenhanced$suppressSendMessageToClient(class_2561 message, boolean overlay, CallbackInfo ci) {
        // This uses the same check as the other hooks, so a message routed through this method is
        // judged the same way.
        class_3222 player = (class_3222) (Object) this;
        if (PcVanillaMessageSuppressor.shouldSuppress(player, message)) {
            ci.cancel();
        }
    }
}
