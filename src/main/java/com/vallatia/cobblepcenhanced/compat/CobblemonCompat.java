package com.vallatia.cobblepcenhanced.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads the installed Cobblemon version from its mod container. No Cobblemon class is loaded
 * here, and nothing in this class throws.
 */
public final class CobblemonCompat {
    private static final Pattern MAJOR_MINOR = Pattern.compile("^(\\d+)\\.(\\d+)");

    // Read once: the installed mods do not change while the game runs.
    private static volatile String versionString;

    private CobblemonCompat() {
    }

    /**
     * The version as Fabric reports it, for example "1.7.1+1.21.1", or "not installed".
     */
    public static String cobblemonVersionString() {
        String cached = versionString;
        if (cached == null) {
            try {
                cached = FabricLoader.getInstance()
                        .getModContainer("cobblemon")
                        .map(container -> container.getMetadata().getVersion().getFriendlyString())
                        .orElse("not installed");
            } catch (Throwable ignored) {
                cached = "unknown";
            }
            versionString = cached;
        }
        return cached;
    }

    /**
     * True from 1.7 on. Suffixes such as "+1.21.1" are ignored; an absent or unparsable version
     * gives false.
     */
    public static boolean isCobblemon17OrNewer() {
        try {
            Matcher matcher = MAJOR_MINOR.matcher(cobblemonVersionString());
            if (!matcher.find()) {
                return false;
            }
            int major = Integer.parseInt(matcher.group(1));
            int minor = Integer.parseInt(matcher.group(2));
            return major > 1 || (major == 1 && minor >= 7);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
