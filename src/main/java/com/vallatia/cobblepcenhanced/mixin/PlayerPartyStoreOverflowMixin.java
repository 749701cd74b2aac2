/*
 * Wraps each message call that Cobblemon's party-store add sends to the player.
 * PcVanillaMessageSuppressor decides for each player and message whether it is dropped; otherwise
 * the call goes through unchanged.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcVanillaMessageSuppressor;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects the player message sent from Cobblemon's {@code PlayerPartyStore.add} so it can be
 * swallowed when {@link PcVanillaMessageSuppressor} asks for it.
 */
@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.api.storage.party.PlayerPartyStore", remap = false)
public abstract class PlayerPartyStoreOverflowMixin {

    /**
     * require = 0 lets the mixin apply without error when add has no matching call, and in that
     * case the redirect does nothing.
     */
    @Redirect(
            method = "add", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3222;method_43496(Lnet/minecraft/class_2561;)V"),
            remap = false,
            require = 0)
    @Dynamic("Cobblemon PlayerPartyStore is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$suppressCobblemonOverflowMessage(class_3222 player, class_2561 message) {
        // Returning without forwarding drops the message. Nothing else in add is affected, because
        // only this one call site is replaced.
        if (PcVanillaMessageSuppressor.shouldSuppress(player, message)) {
            return;
        }

        // Forwarding the original receiver and message keeps the default behaviour when no
        // suppression is requested.
        player.method_43496(message);
    }
}
