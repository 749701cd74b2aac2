package com.vallatia.cobblepcenhanced.compat.cobblemon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_3222;

/**
 * Swallows Cobblemon's own "PC full" notice once, right after the mod has told the player that
 * the type boxes are full.
 */
public final class PcVanillaMessageSuppressor {
    private static final String PC_FULL_KEY = "cobblemon.overflow_no_space";

    /**
     * A mark lives this long, so a later unrelated notice is not swallowed when Cobblemon sends
     * nothing after the rejected add.
     */
    private static final long MARK_LIFETIME_MS = 1000L;

    // Player UUID -> time after which the mark no longer counts.
    private static final Map<UUID, Long> MARKS = new ConcurrentHashMap<>();

    private PcVanillaMessageSuppressor() {
    }

    public static void suppressNextCobblemonPcFullMessage(class_3222 player) {
        try {
            if (player != null) {
                MARKS.put(player.method_5667(), System.currentTimeMillis() + MARK_LIFETIME_MS);
            }
        } catch (Throwable ignored) {
            // A missing mark only means the notice is shown twice.
        }
    }

    /**
     * Called for every message sent to a player, so the common case (no mark at all) returns at
     * once. A match consumes the mark.
     */
    public static boolean shouldSuppress(class_3222 player, class_2561 message) {
        if (player == null || message == null || MARKS.isEmpty()) {
            return false;
        }
        try {
            UUID uuid = player.method_5667();
            Long expiresAt = MARKS.get(uuid);
            if (expiresAt == null) {
                return false;
            }
            if (System.currentTimeMillis() > expiresAt) {
                MARKS.remove(uuid, expiresAt);
                return false;
            }
            return message.method_10851() instanceof class_2588 translatable
                    && PC_FULL_KEY.equals(translatable.method_11022())
                    && MARKS.remove(uuid, expiresAt);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
