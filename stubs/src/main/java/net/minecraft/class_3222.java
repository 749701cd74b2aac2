// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): messages, command source, permission level, handled screens.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import host.game.Console;
import host.game.Hooks;
import java.util.OptionalInt;
import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** The player's permission level (host: set by the `op` console line). */
    public int permissionLevel;
    private int syncId;

    public class_3222(MinecraftServer server, GameProfile profile) {
        super(server.method_30002(), profile);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer method_5682() {
        return server;
    }

    /** getCommandSource: the player, at its permission level */
    public class_2168 method_5671() {
        return new class_2168(server, this, permissionLevel);
    }

    /** sendMessage(Text, overlay): chat, or the action bar when overlay */
    public void method_7353(class_2561 message, boolean overlay) {
        Console.print((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** sendMessage(Text): a system message in chat */
    public void method_43496(class_2561 message) {
        Console.print("[chat] " + message.getString());
    }

    /** openHandledScreen: builds the handler with the next sync id and opens its screen on the client */
    public OptionalInt method_17355(class_3908 factory) {
        syncId = syncId % 100 + 1;
        class_1703 handler = factory.createMenu(syncId, method_31548(), this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        Hooks.openHandledScreen.accept(handler, factory.method_5476());
        return OptionalInt.of(syncId);
    }
}
