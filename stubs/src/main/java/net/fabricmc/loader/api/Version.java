package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's Version: the version string as written in fabric.mod.json. */
public interface Version {
    String getFriendlyString();
}
