// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): the player or the console, with a permission level.
package net.minecraft;

import host.game.Console;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    /** player is null for the server console */
    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_43496(message);
        } else {
            Console.print("[console] " + message.getString());
        }
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getPlayer: null for the console */
    public class_3222 method_44023() {
        return player;
    }

    /** withLevel */
    public class_2168 method_9206(int level) {
        return new class_2168(server, player, level);
    }
}
