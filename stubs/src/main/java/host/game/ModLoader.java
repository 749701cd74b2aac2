/*
 * Reads every fabric.mod.json into one list, ordered so that a mod comes after the mods it depends
 * on; entrypoints are created and called in that order, and mod lookups search the same list.
 */
package host.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.ModMetadata;
import net.fabricmc.loader.api.Version;

/**
 * Stand-in for Fabric Loader's game side: finds every fabric.mod.json on the classpath, answers
 * FabricLoader.getInstance(), and calls the mods' "main" and "client" entrypoints, a mod after
 * the mods it depends on.
 */
public final class ModLoader implements FabricLoader {
    public static final ModLoader INSTANCE = new ModLoader();

    private final List<Mod> mods = new ArrayList<>();
    private Path configDir;

    private record Mod(String id, String version, JsonObject json) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }

        List<String> depends() {
            JsonObject depends = json.getAsJsonObject("depends");
            return depends == null ? List.of() : List.copyOf(depends.keySet());
        }

        List<String> entrypoints(String kind) {
            List<String> classes = new ArrayList<>();
            JsonObject entrypoints = json.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(kind)) {
                for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                    classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString()
                            : entry.getAsString());
                }
            }
            return classes;
        }
    }

    /** Reads the mods, sets the config folder to runDir/config, and runs every "main" entrypoint. */
    public static void loadMods(Path runDir) {
        INSTANCE.configDir = runDir.resolve("config");
        try {
            Files.createDirectories(INSTANCE.configDir);
            List<Mod> found = new ArrayList<>();
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    found.add(new Mod(json.get("id").getAsString(), json.get("version").getAsString(), json));
                }
            }
            INSTANCE.mods.addAll(dependenciesFirst(found));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Object entrypoint : entrypoints("main")) {
            ((ModInitializer) entrypoint).onInitialize();
        }
    }

    /** Runs every "client" entrypoint. */
    public static void runClientEntrypoints() {
        for (Object entrypoint : entrypoints("client")) {
            ((ClientModInitializer) entrypoint).onInitializeClient();
        }
    }

    private static List<Mod> dependenciesFirst(List<Mod> found) {
        List<Mod> ordered = new ArrayList<>();
        while (!found.isEmpty()) {
            Mod next = found.stream()
                    .filter(mod -> found.stream().noneMatch(other -> mod.depends().contains(other.id)))
                    .findFirst().orElse(found.get(0));
            found.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> instances = new ArrayList<>();
        for (Mod mod : INSTANCE.mods) {
            for (String className : mod.entrypoints(kind)) {
                try {
                    // Only the plain class-name form is handled, through a public no-argument
                    // constructor; Fabric's default adapter also accepts Class::member references.
                    Class<?> type = Class.forName(className, true, ModLoader.class.getClassLoader());
                    instances.add(type.getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create entrypoint " + className + " of " + mod.id, e);
                }
            }
        }
        return instances;
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        // Only mods found through a fabric.mod.json count here, whereas Fabric Loader also reports
        // built-in mods such as minecraft and java as loaded.
        return mods.stream().filter(mod -> mod.id.equals(id)).map(mod -> (ModContainer) mod).findFirst();
    }
}
