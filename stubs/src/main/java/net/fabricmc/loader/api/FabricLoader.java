package net.fabricmc.loader.api;

import host.game.ModLoader;
import java.nio.file.Path;
import java.util.Optional;

/** Stand-in for Fabric Loader's FabricLoader: answers from the fabric.mod.json files host.game.ModLoader found. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return ModLoader.INSTANCE;
    }

    /** The run directory's "config" folder. */
    Path getConfigDir();

    boolean isModLoaded(String id);

    Optional<ModContainer> getModContainer(String id);
}
