package net.fabricmc.api;

/** Stand-in for Fabric's ModInitializer: a "main" entrypoint, called once the game's mods are found. */
public interface ModInitializer {
    void onInitialize();
}
