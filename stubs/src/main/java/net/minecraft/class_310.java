// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the one client, its screen, font, player, assets and task queue.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    /** Host: the scaled window size screens are laid out in. */
    public static final int SCALED_WIDTH = 427;
    public static final int SCALED_HEIGHT = 240;

    private static class_310 instance;

    /** currentScreen */
    public class_437 field_1755;
    /** player; null until joined */
    public class_746 field_1724;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    private final class_3300 resourceManager;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private class_634 networkHandler;

    public class_310(class_3300 resourceManager) {
        this.resourceManager = resourceManager;
        instance = this;
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** setScreen: the old screen is removed, the new one (if any) initialised at the scaled size */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, SCALED_WIDTH, SCALED_HEIGHT);
        }
    }

    /** getResourceManager */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** getNetworkHandler; null until joined */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** Host: the player has joined the integrated server. */
    public void join(class_746 player, class_634 handler) {
        this.field_1724 = player;
        this.networkHandler = handler;
    }

    /** Queues a task for the client thread; the host runs it on its next drain. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs queued tasks, including ones they queue, up to a bound. */
    public void runTasks() {
        for (int i = 0; i < 10_000 && !tasks.isEmpty(); i++) {
            tasks.poll().run();
        }
    }
}
