package net.fabricmc.api;

/** Stand-in for Fabric's ClientModInitializer: a "client" entrypoint, called after the "main" ones. */
public interface ClientModInitializer {
    void onInitializeClient();
}
