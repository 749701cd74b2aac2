// Stand-in for Cobblemon's PCLinkManager: the PC links, keyed by player UUID.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kotlin.jvm.functions.Function1;
import net.minecraft.class_3222;

public final class PCLinkManager {
    public static final PCLinkManager INSTANCE = new PCLinkManager();

    private final Map<UUID, PCLink> links = new HashMap<>();

    private PCLinkManager() {
    }

    /** The linked PC, or null when the player has no link or its condition fails (the link is then dropped). */
    public PCStore getPC(class_3222 player) {
        PCLink link = links.get(player.method_5667());
        if (link == null) {
            return null;
        }
        if (!link.isPermitted(player)) {
            links.remove(player.method_5667());
            return null;
        }
        return link.getPc();
    }

    public void addLink(PCLink link) {
        links.put(link.getPlayerID(), link);
    }

    public void addLink(UUID playerID, PCStore pc, Function1<? super class_3222, Boolean> condition) {
        addLink(new PCLink(pc, playerID, condition));
    }

    public void removeLink(UUID playerID) {
        links.remove(playerID);
    }
}
