// The host's client side (what the Minecraft client does for a mod): creates the MinecraftClient and sets the client hooks.
package host.game;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;

public final class ClientHost {
    private static String lastRenderError;

    private ClientHost() {
    }

    /** Creates the client and sets Hooks.clientConsole, clientTick, toClient and openHandledScreen. */
    public static void install() {
        new class_310(new ClientResources());
        Hooks.clientConsole = ClientConsole::run;
        Hooks.clientTick = ClientHost::tick;
        Hooks.toClient = ClientPlayNetworking::receive;
        Hooks.openHandledScreen = ClientHost::openHandledScreen;
    }

    /** The player has joined the integrated server: the client gets its player and connection. */
    public static void join(UUID uuid, String name) {
        class_310.method_1551().join(new class_746(new GameProfile(uuid, name)), new class_634());
    }

    /** One client tick: queued tasks, END_CLIENT_TICK, then one frame of the current screen. */
    static void tick() {
        class_310 client = class_310.method_1551();
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        if (client.field_1755 != null) {
            render(client.field_1755);
        }
    }

    /** Renders the screen once at the mouse position; a failure is printed once until it changes. */
    static class_332 render(class_437 screen) {
        class_332 context = new class_332();
        try {
            screen.method_25394(context, ClientConsole.mouseX, ClientConsole.mouseY, 0.0F);
            context.drawDeferred();
            lastRenderError = null;
        } catch (RuntimeException e) {
            String error = e.toString();
            if (!error.equals(lastRenderError)) {
                Console.print("[client] render failed: " + error);
            }
            lastRenderError = error;
        }
        return context;
    }

    private static void openHandledScreen(class_1703 handler, class_2561 title) {
        class_310 client = class_310.method_1551();
        class_1661 inventory = client.field_1724 == null ? null : client.field_1724.method_31548();
        class_437 screen = class_3929.create(handler, inventory, title);
        if (screen == null) {
            Console.print("[client] no screen registered for the screen handler type of " + handler.getClass().getSimpleName());
            return;
        }
        client.method_1507(screen);
    }
}
