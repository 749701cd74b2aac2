// Stand-in seam: the hooks the client and Cobblemon parts of the host set at start.
package host.game;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_8710;

public final class Hooks {
    private Hooks() {
    }

    /** Runs a console line the client knows (key, type, click, ...); false when it doesn't know it. */
    public static Predicate<String> clientConsole = line -> false;
    /** Runs a Cobblemon console line (catch, boxes); false when it doesn't know it. */
    public static Predicate<String> cobblemonConsole = line -> false;
    /** One client tick: queued client tasks, then the end-of-tick event. */
    public static Runnable clientTick = () -> { };
    /** Delivers a decoded server-to-client payload to the client receivers. */
    public static Consumer<class_8710> toClient = payload -> { };
    /** Opens the client screen for a handler the server has just created, with its title. */
    public static BiConsumer<class_1703, class_2561> openHandledScreen = (handler, title) -> { };
}
