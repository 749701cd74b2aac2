/*
 * Lets PcAutoSortService take over Cobblemon's PokemonStore.add before any of its own code runs.
 * The service's result becomes add's boolean return value, or control goes back to the normal add
 * logic.
 */
package com.vallatia.cobblepcenhanced.mixin;

import com.vallatia.cobblepcenhanced.mapping.PcAutoSortService;

import org.spongepowered.asm.mixin.Dynamic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercepts {@code PokemonStore.add} so {@link PcAutoSortService} can place the Pokémon itself.
 */
@Pseudo
@Mixin(targets = "com.cobblemon.mod.common.api.storage.PokemonStore", remap = false)
public abstract class PokemonStoreAddMixin {
    @Inject(method = "add", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    @Dynamic("Cobblemon PokemonStore is an optional runtime target not present on the compile classpath.")
    private void cobblepcenhanced$autoSortPcAdd(@Coerce Object pokemon, CallbackInfoReturnable<Boolean> cir) {
        // At runtime this is the store the mixin was merged into, so the service receives the
        // actual store instance.
        PcAutoSortService.Result result = PcAutoSortService.tryAddSorted(this, pokemon);
        if (result == PcAutoSortService.Result.STORED) {
            // Setting a return value cancels add and reports success without running Cobblemon's
            // own placement.
            cir.setReturnValue(true);
        } else if (result == PcAutoSortService.Result.REJECTED_FULL) {
            // A full rejection also cancels add, returning false so callers see that the store
            // refused the Pokémon.
            cir.setReturnValue(false);
        }
        // Any other result -> continue normal Cobblemon flow.
    }
}
