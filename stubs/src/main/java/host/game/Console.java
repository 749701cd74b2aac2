// The host console: runs one input line against the integrated server (or hands it to the client / Cobblemon parts) and collects what it printed.
package host.game;

import dev.emi.trinkets.api.TrinketsApi;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class Console {
    private static final List<String> OUTPUT = new ArrayList<>();

    private Console() {
    }

    /** Adds one line to what the current console line prints. */
    public static void print(String line) {
        OUTPUT.add(line);
    }

    /** Everything printed since the last call, lines joined by "\n". */
    static String take() {
        String printed = String.join("\n", OUTPUT);
        OUTPUT.clear();
        return printed;
    }

    /** Runs the line, then the queued tasks and 20 ticks. */
    public static void run(String line) {
        try {
            dispatch(line.trim());
        } catch (RuntimeException e) {
            print("[host] cannot run \"" + line.trim() + "\": " + e);
        }
        try {
            tick(20);
        } catch (RuntimeException e) {
            e.printStackTrace();
            print("[host] a task failed: " + e);
        }
    }

    private static void dispatch(String line) {
        MinecraftServer server = Game.server;
        class_3222 player = Game.player;
        String[] words = line.split("\\s+");
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            server.method_3734().method_44252(player.method_5671(), line);
            return;
        }
        if (line.startsWith("server /")) {
            server.method_3734().method_44252(server.method_3739(), line.substring("server ".length()));
            return;
        }
        switch (words[0]) {
            case "op" -> {
                player.permissionLevel = Integer.parseInt(words[1]);
                print("[host] Player has permission level " + player.permissionLevel);
            }
            case "give" -> {
                class_1799 stack = new class_1799(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1);
                String name = stack.method_7964().getString();
                int count = stack.method_7947();
                player.method_31548().method_7394(stack);
                print("[host] gave " + (count - stack.method_7947()) + " " + name
                        + (stack.method_7960() ? "" : ", " + stack.method_7947() + " did not fit"));
            }
            case "hold" -> {
                player.method_6122(class_1268.field_5808, new class_1799(item(words[1])));
                print("[host] holding " + player.method_6047().method_7964().getString());
            }
            case "wear" -> {
                class_1799 stack = new class_1799(item(words[1]));
                TrinketsApi.getTrinketComponent(player).orElseThrow().worn.add(stack);
                print("[host] wearing " + stack.method_7964().getString());
            }
            case "use" -> {
                class_1799 held = player.method_6047();
                class_1271<class_1799> result = held.method_7909().method_7836(player.method_37908(), player, class_1268.field_5808);
                if (result.method_5467() == class_1269.field_5811) {
                    print("[host] nothing happens");
                }
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "catch", "boxes" -> {
                if (!Hooks.cobblemonConsole.test(line)) {
                    print("[host] unknown line: " + line);
                }
            }
            default -> {
                if (!Hooks.clientConsole.test(line)) {
                    print("[host] unknown line: " + line);
                }
            }
        }
    }

    /** An item by id; an unknown minecraft: id becomes a new plain item. */
    private static class_1792 item(String id) {
        class_2960 key = class_2960.method_12829(id);
        if (key == null) {
            throw new IllegalArgumentException("bad item id " + id);
        }
        class_1792 air = class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air"));
        class_1792 item = class_7923.field_41178.method_10223(key);
        if (item != air || key.method_12832().equals("air")) {
            return item;
        }
        if (!key.method_12836().equals("minecraft")) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        // This host lets an item be registered at run time; vanilla Minecraft freezes its
        // registries after startup, and a late registration there throws.
        return class_2378.method_10230(class_7923.field_41178, key, new class_1792(new class_1792.class_1793()));
    }

    /** Server tasks, then n ticks of server tasks and a client tick. */
    static void tick(int n) {
        Game.server.runTasks();
        for (int i = 0; i < n; i++) {
            Game.server.runTasks();
            Hooks.clientTick.run();
        }
    }
}
