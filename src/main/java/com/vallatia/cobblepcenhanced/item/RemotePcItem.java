package com.vallatia.cobblepcenhanced.item;

import com.vallatia.cobblepcenhanced.remote.RemotePcAccess;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * The remote PC: using it opens the player's Cobblemon PC, subject to the checks in
 * RemotePcAccess.
 */
public class RemotePcItem extends class_1792 {
    public RemotePcItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // The client only swings the hand; the server decides and opens the PC.
        if (world.method_8608()) {
            return class_1271.method_22427(stack);
        }

        if (user instanceof class_3222 player && RemotePcAccess.openFromItemUse(player, this)) {
            return class_1271.method_22427(stack);
        }

        return class_1271.method_22431(stack);
    }
}
