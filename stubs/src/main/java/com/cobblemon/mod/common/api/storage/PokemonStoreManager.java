// Stand-in for Cobblemon's storage manager (Cobblemon.storage): one PC and one party per player, kept for the session.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public final class PokemonStoreManager {
    private final Map<UUID, PCStore> pcs = new HashMap<>();
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();

    public PCStore getPC(class_3222 player) {
        return pcs.computeIfAbsent(player.method_5667(), PCStore::new);
    }

    public PlayerPartyStore getParty(class_3222 player) {
        return parties.computeIfAbsent(player.method_5667(), uuid -> new PlayerPartyStore(uuid, player.method_5682()));
    }
}
