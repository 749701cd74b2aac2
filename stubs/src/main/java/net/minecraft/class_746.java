// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): the client's own player, in a client-side world.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(GameProfile profile) {
        super(new class_1937(true), profile);
    }
}
