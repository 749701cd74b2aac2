// The host's game: loads the mods, installs the client, starts the integrated server and lets the player join; apply(line) runs a console line.
package host.game;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Function;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class Game implements Function<String, String> {
    public static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-0000-0000-0000000000a1");
    /** The integrated server and its one player. */
    public static MinecraftServer server;
    public static class_3222 player;

    public Game(Path runDir) throws ReflectiveOperationException, IOException {
        ModLoader.loadMods(runDir);
        Class<?> client = Class.forName("host.game.ClientHost");
        client.getMethod("install").invoke(null);
        ModLoader.runClientEntrypoints();

        Files.createDirectories(runDir.resolve("world"));
        server = new MinecraftServer(runDir);
        // Only SERVER_STARTED is invoked here; Fabric also fires SERVER_STARTING before the worlds
        // load, and nothing here invokes it.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        player = new class_3222(server, new GameProfile(PLAYER_UUID, "Player"));
        server.method_3760().method_14571().add(player);
        client.getMethod("join", UUID.class, String.class).invoke(null, PLAYER_UUID, "Player");
        Console.tick(1);
        String started = Console.take();
        if (!started.isEmpty()) {
            System.out.println(started);
        }
    }

    @Override
    public String apply(String line) {
        Console.run(line);
        return Console.take();
    }
}
