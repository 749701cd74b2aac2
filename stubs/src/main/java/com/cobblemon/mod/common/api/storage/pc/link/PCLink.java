// Stand-in for Cobblemon's PCLink: lets one player reach a PC while its condition holds.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;

import java.util.UUID;

import kotlin.jvm.functions.Function1;
import net.minecraft.class_3222;

public class PCLink {
    private final PCStore pc;
    private final UUID playerID;
    /** May be a proxy whose equals/hashCode return null: only invoke() is ever called on it. */
    private final Function1<? super class_3222, Boolean> condition;

    public PCLink(PCStore pc, UUID playerID) {
        this(pc, playerID, null);
    }

    public PCLink(PCStore pc, UUID playerID, Function1<? super class_3222, Boolean> condition) {
        this.pc = pc;
        this.playerID = playerID;
        this.condition = condition;
    }

    public PCStore getPc() {
        return pc;
    }

    public UUID getPlayerID() {
        return playerID;
    }

    /** Only the linked player, and only while the condition (if any) answers true. */
    public boolean isPermitted(class_3222 player) {
        if (!playerID.equals(player.method_5667())) {
            return false;
        }
        return condition == null || Boolean.TRUE.equals(condition.invoke(player));
    }
}
