// Stand-in for Cobblemon's /pc command: links the player to their own PC, syncs it and opens it.
package com.cobblemon.mod.common.command;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.CobblemonNetwork;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLink;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class PCCommand {
    private PCCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("pc").executes(context -> {
            class_3222 player = context.getSource().method_44023();
            if (player == null) {
                context.getSource().method_9213(class_2561.method_43470("A player is required to run this command here"));
                return 0;
            }
            open(player);
            return 1;
        }));
    }

    public static void open(class_3222 player) {
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
        PCLinkManager.INSTANCE.addLink(new PCLink(pc, player.method_5667()));
        pc.sendTo(player);
        CobblemonNetwork.openPc(player);
    }
}
