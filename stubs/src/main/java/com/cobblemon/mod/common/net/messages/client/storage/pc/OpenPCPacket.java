// Stand-in for Cobblemon's open-PC packet: tells the client to open the PC screen on its copy of the PC.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenPCPacket() implements class_8710 {
    public static final class_8710.class_9154<OpenPCPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("cobblemon", "open_pc"));
    public static final class_9139<class_9129, OpenPCPacket> CODEC = class_9139.method_56431(new OpenPCPacket());

    @Override
    public class_8710.class_9154<OpenPCPacket> method_56479() {
        return ID;
    }
}
