package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.mixin.HostMixinService;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Function;
import java.util.function.Supplier;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the game launcher (Fabric Loader's Knot and the Minecraft client start): boots
 * Mixin once per JVM with the mixin configs every fabric.mod.json names, then starts a game in a
 * fresh transforming class loader. Tests and host.Main talk to it with JDK types only.
 */
public final class Host {
    private static IMixinTransformer transformer;

    private final ClassLoader loader;
    private final Function<String, String> game;

    private Host(ClassLoader loader, Function<String, String> game) {
        this.loader = loader;
        this.game = game;
    }

    /** Starts a game (mods, client, integrated server, one player) whose files live under runDir. */
    @SuppressWarnings("unchecked")
    public static Host start(Path runDir) {
        ClassLoader loader = new GameClassLoader(Host.class.getClassLoader(), bootMixin());
        return withContextLoader(loader, () -> {
            try {
                Object game = loader.loadClass("host.game.Game").getConstructor(Path.class).newInstance(runDir);
                return new Host(loader, (Function<String, String>) game);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start the game", e.getCause() != null ? e.getCause() : e);
            }
        });
    }

    /** Runs one console line; returns what it printed, lines joined by "\n". */
    public String run(String line) {
        return withContextLoader(loader, () -> game.apply(line));
    }

    private static <T> T withContextLoader(ClassLoader loader, Supplier<T> action) {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            return action.get();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    private static synchronized IMixinTransformer bootMixin() {
        if (transformer == null) {
            MixinBootstrap.init();
            addModConfigs();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            HostMixinService.enterDefaultPhase();
            transformer = HostMixinService.createTransformer();
        }
        return transformer;
    }

    /** Adds the "mixins" entries of every fabric.mod.json on the classpath, as Fabric Loader does. */
    private static void addModConfigs() {
        ClassLoader classpath = Host.class.getClassLoader();
        try {
            for (URL url : Collections.list(classpath.getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(in).getAsJsonObject();
                }
                if (!mod.has("mixins")) {
                    continue;
                }
                for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString()
                            : entry.getAsString();
                    if (classpath.getResource(name) == null) {
                        System.err.println("[host] mixin config not found: " + name);
                        continue;
                    }
                    Mixins.addConfiguration(name);
                    for (Config config : Mixins.getConfigs()) {
                        if (config.getName().equals(name)) {
                            config.getConfig().decorate(FabricUtil.KEY_MOD_ID, mod.get("id").getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
