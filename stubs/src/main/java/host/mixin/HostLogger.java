/*
 * Mixin's Level enum runs from most to least severe, so a level passes when its ordinal is at or
 * below the threshold's ordinal.
 */
package host.mixin;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

/**
 * Mixin's log, on standard error, from the level in the system property host.mixin.log
 * (default WARN; e.g. -Dhost.mixin.log=DEBUG). Stack traces for errors, or for all at DEBUG.
 */
public class HostLogger extends LoggerAdapterAbstract {
    private static final Level THRESHOLD = Level.valueOf(System.getProperty("host.mixin.log", "WARN").toUpperCase());

    public HostLogger(String name) {
        super(name);
    }

    private static boolean enabled(Level level) {
        return level.ordinal() <= THRESHOLD.ordinal();
    }

    @Override
    public String getType() {
        return "Host";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        if (enabled(level)) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            print(level, formatted.getMessage(), formatted.getThrowable());
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (enabled(level)) {
            print(level, message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.DEBUG, "Throwing " + t, t);
        return t;
    }

    private void print(Level level, String message, Throwable t) {
        System.err.println("[mixin/" + level + "] " + message);
        if (t != null && (level.ordinal() <= Level.ERROR.ordinal() || enabled(Level.DEBUG))) {
            t.printStackTrace();
        }
    }
}
