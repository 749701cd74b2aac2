package host;

import host.mixin.HostMixinService;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's game class loader: child-first for the game, loader API and mod
 * packages, whose classes it reads from the classpath and passes through the Mixin transformer;
 * everything else (JDK, Mixin, Gson, Kotlin, host) comes from the parent.
 */
public class GameClassLoader extends ClassLoader {
    private static final List<String> PREFIXES = List.of("net.minecraft.", "net.fabricmc.api.",
            "net.fabricmc.fabric.", "net.fabricmc.loader.api.", "com.mojang.", "com.cobblemon.", "dev.emi.",
            "com.vallatia.", "host.game.");

    private final IMixinTransformer transformer;

    public GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
        HostMixinService.gameLoader = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (PREFIXES.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = transform(name);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private byte[] transform(String name) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                // Classes Mixin makes up, e.g. anonymous classes copied out of a mixin handler.
                bytes = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                return bytes;
            }
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        return transformer.transformClassBytes(name, name, bytes);
    }
}
