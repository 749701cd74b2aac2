// Stand-in for Minecraft's integrated server (MinecraftServer): run dir, world folder, players, commands and the server task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer implements Executor {
    private final Path runDir;
    private final class_1937 world = new class_1937(false);
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170(class_2170.class_5364.field_25421);
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
    }

    /** getRunDirectory */
    public Path method_3831() {
        return runDir;
    }

    /** getSavePath: inside <runDir>/world */
    public Path method_27050(class_5218 path) {
        return runDir.resolve("world").resolve(path.relativePath()).normalize();
    }

    /** getOverworld */
    public class_1937 method_30002() {
        return world;
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getCommandManager */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** getCommandSource: the server console, level 4 */
    public class_2168 method_3739() {
        return new class_2168(this, null, 4);
    }

    /** isSingleplayer */
    public boolean method_3724() {
        return true;
    }

    /** Queues a task for the server thread (run by runTasks). */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, including those queued meanwhile. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }
}
