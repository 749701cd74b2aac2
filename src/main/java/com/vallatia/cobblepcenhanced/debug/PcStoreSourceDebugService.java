/*
 * Collects, for one player, the PC store object reachable through three routes (the mod's own
 * PcCobblemonPcSizer helper, Cobblemon's storage manager and PCLinkManager) and renders them as
 * colored chat lines. inspect is the only entry point. It calls three safeGet methods that turn
 * any Throwable into null, describes each store with sourceLine, and checks each pair by reference
 * with compareLine. Box and Pokémon counts come from reflective no-argument calls, with -1 meaning
 * the store exposed no getBoxes list. Nothing is cached, so every call reflects the objects that
 * exist at that moment.
 */
package com.vallatia.cobblepcenhanced.debug;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Debug helper.
 *
 * Purpose:
 * - Inspect which PC store object CPE currently sees through several Cobblemon APIs.
 * - Compare the known PC store, storage.getPC(player) and PCLinkManager.getPC(player).
 *
 * This class intentionally uses reflection and builds chat lines so object references can be
 * compared in-game.
 */
public final class PcStoreSourceDebugService {
    private PcStoreSourceDebugService() {
    }

    /**
     * Returns a new list on each call. A null player yields a single red line, and no lookups are
     * made.
     */
    public static List<class_2561> inspect(class_3222 player) {
        List<class_2561> lines = new ArrayList<>();

        if (player == null) {
            lines.add(class_2561.method_43470("[CPE DEBUG] player=null").method_27692(class_124.field_1061));
            return lines;
        }

        Object known = safeGetKnownStore(player);
        Object storage = safeGetStoragePc(player);
        Object linked = safeGetLinkedPc(player);

        lines.add(class_2561.method_43470("[CPE DEBUG] PC store sources").method_27692(class_124.field_1075));
        lines.add(line("player", player.method_5477().getString() + " / " + String.valueOf(player.method_5667())));

        lines.add(sourceLine("knownStore", known));
        lines.add(sourceLine("Cobblemon.storage.getPC(player)", storage));
        lines.add(sourceLine("PCLinkManager.getPC(player)", linked));

        lines.add(compareLine("known == storage", known, storage));
        lines.add(compareLine("known == linked", known, linked));
        lines.add(compareLine("storage == linked", storage, linked));

        // The storage-manager result wins whenever it is non-null, otherwise the known store is
        // used, and the linked result is never chosen here. Counts are printed only when at least
        // one of those two exists.
        Object best = storage != null ? storage : known;
        lines.add(class_2561.method_43470("[CPE DEBUG] Preferred for future sort: " + (storage != null ? "Cobblemon.storage.getPC(player)" : "knownStore fallback"))
                .method_27692(storage != null ? class_124.field_1060 : class_124.field_1054));
        if (best != null) {
            lines.add(line("preferred boxCount", String.valueOf(boxCount(best))));
            lines.add(line("preferred totalPokemon", String.valueOf(totalPokemon(best))));
        }

        return lines;
    }

    private static Object safeGetKnownStore(class_3222 player) {
        try {
            return PcCobblemonPcSizer.getKnownStore(player);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Resolves Cobblemon's static INSTANCE reflectively and asks it for the storage manager. It
     * then looks up getPC, taking the player class, on the manager's runtime class. Unlike the
     * other two lookups, a failure here is printed to standard error before null is returned.
     */
    private static Object safeGetStoragePc(class_3222 player) {
        try {
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Object instance = cobblemonClass.getField("INSTANCE").get(null);
            Method getStorage = cobblemonClass.getMethod("getStorage");
            Object storageManager = getStorage.invoke(instance);
            if (storageManager == null) {
                return null;
            }

            Method getPC = storageManager.getClass().getMethod("getPC", class_3222.class);
            return getPC.invoke(storageManager, player);
        } catch (Throwable t) {
            System.err.println("[CPE DEBUG] Failed to get Cobblemon.storage.getPC(player): " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    /**
     * Uses the same pattern on PCLinkManager's static INSTANCE, but every failure is silent and
     * yields null.
     */
    private static Object safeGetLinkedPc(class_3222 player) {
        try {
            Class<?> linkManagerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
            Object instance = linkManagerClass.getField("INSTANCE").get(null);
            Method getPC = linkManagerClass.getMethod("getPC", class_3222.class);
            return getPC.invoke(instance, player);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The identity hash tells instances apart even when they share a class name, but equal hashes
     * are not proof of identity; compareLine does the exact check. A missing store becomes a
     * yellow "null" line.
     */
    private static class_2561 sourceLine(String label, Object store) {
        if (store == null) {
            return line(label, "null").method_27692(class_124.field_1054);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(store.getClass().getName());
        sb.append(" @").append(System.identityHashCode(store));

        Object uuid = safeInvokeNoArg(store, "getUuid");
        if (uuid instanceof UUID) {
            sb.append(" uuid=").append(uuid);
        } else if (uuid != null) {
            sb.append(" uuid=").append(uuid);
        }

        sb.append(" boxes=").append(boxCount(store));
        sb.append(" total=").append(totalPokemon(store));

        return line(label, sb.toString());
    }

    /**
     * Uses reference equality rather than equals, because the question is whether two routes hand
     * out the very same instance. The line is green for same, red for different and yellow when
     * either side is missing.
     */
    private static class_2561 compareLine(String label, Object a, Object b) {
        if (a == null || b == null) {
            return line(label, "cannot compare, one is null").method_27692(class_124.field_1054);
        }
        boolean same = a == b;
        return line(label, String.valueOf(same)).method_27692(same ? class_124.field_1060 : class_124.field_1061);
    }

    private static class_5250 line(String label, String value) {
        return class_2561.method_43470("[CPE DEBUG] " + label + ": " + value).method_27692(class_124.field_1080);
    }

    /**
     * Every failure becomes null: a missing method, an access error or an exception thrown inside
     * the call. Callers therefore cannot tell a method that returned null from one that does not
     * exist.
     */
    private static Object safeInvokeNoArg(Object target, String method) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Gives -1 when getBoxes is absent or does not return a List; a store whose getBoxes list
     * holds 30 boxes gives 30.
     */
    private static int boxCount(Object pcStore) {
        Object boxesObj = safeInvokeNoArg(pcStore, "getBoxes");
        if (boxesObj instanceof List<?> boxes) {
            return boxes.size();
        }
        return -1;
    }

    /**
     * For each non-null box it prefers the size of the map from getNonEmptySlots. Only when that
     * is not a Map does it iterate the box and count non-null elements, and a box that is neither
     * counts as 0. For example, two boxes reporting 3 and 5 non-empty slots give 8.
     */
    private static int totalPokemon(Object pcStore) {
        Object boxesObj = safeInvokeNoArg(pcStore, "getBoxes");
        if (!(boxesObj instanceof List<?> boxes)) {
            return -1;
        }

        int total = 0;
        for (Object box : boxes) {
            if (box == null) {
                continue;
            }

            Object nonEmpty = safeInvokeNoArg(box, "getNonEmptySlots");
            if (nonEmpty instanceof Map<?, ?> map) {
                total += map.size();
                continue;
            }

            if (box instanceof Iterable<?> iterable) {
                for (Object pokemon : iterable) {
                    if (pokemon != null) {
                        total++;
                    }
                }
            }
        }

        return total;
    }
}
