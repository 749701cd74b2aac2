// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sending to the player's client.
package net.fabricmc.fabric.api.networking.v1;

import host.game.Hooks;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** false when the id already has a receiver */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * The player argument is ignored: every payload goes to the one client hook, not to that
     * player's connection as in Fabric.
     */
    public static void send(class_3222 player, class_8710 payload) {
        Hooks.toClient.accept(PayloadTypeRegistry.playS2C().transfer(payload));
    }

    /** Host: hands a payload that arrived from the player's client to its receiver. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().id());
        if (handler == null) {
            throw new IllegalStateException("No server receiver for " + payload.method_56479().id());
        }
        MinecraftServer server = player.method_5682();
        // This Context has no response sender, unlike Fabric's.
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public class_3222 player() {
                return player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
