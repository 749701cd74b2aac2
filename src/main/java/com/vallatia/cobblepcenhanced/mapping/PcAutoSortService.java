/*
 * Decides where a Pokémon entering a Cobblemon PCStore should land, using the owner's saved box
 * config. tryAddSorted returns NOT_HANDLED for anything it declines: null arguments, another store
 * class, an unresolved owner, an empty config, no readable type or a group with no boxes.
 * Otherwise it scans the group's mapped boxes in list order for the first free position. If none
 * is free, it messages the player, calls the vanilla-message suppressor and reports REJECTED_FULL;
 * if one is found, it removes any existing reference and sets the Pokémon there. All access to
 * Cobblemon objects goes through reflection on runtime classes.
 */
package com.vallatia.cobblepcenhanced.mapping;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.compat.cobblemon.PcVanillaMessageSuppressor;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Auto-sort helper.
 *
 * Places a Pokémon going into Cobblemon's native player PC into the boxes mapped to its group.
 * If that group is full, the transfer is rejected and the player is notified.
 */
public final class PcAutoSortService {
    private PcAutoSortService() {
    }

    /**
     * NOT_HANDLED covers both declined input and a reflective failure while placing, so it never
     * means the Pokémon was stored by this class.
     */
    public enum Result {
        NOT_HANDLED,
        STORED,
        REJECTED_FULL
    }

    public static Result tryAddSorted(Object store, Object pokemon) {
        if (store == null || pokemon == null) {
            return Result.NOT_HANDLED;
        }
        if (!isCobblemonPcStore(store)) {
            return Result.NOT_HANDLED;
        }

        class_3222 player = resolvePlayer(store);
        if (player == null) {
            return Result.NOT_HANDLED;
        }

        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        if (config.isEmpty()) {
            return Result.NOT_HANDLED;
        }

        // A blank id means neither getTypes nor getPrimaryType produced a usable value.
        String typeId = getPrimaryTypeId(pokemon);
        if (typeId.isBlank()) {
            return Result.NOT_HANDLED;
        }

        // PcSpecialBoxService picks the group from the Pokémon, its type id and the config. The
        // type id is one input, not necessarily the group id.
        String targetGroupId = PcSpecialBoxService.targetGroupId(pokemon, typeId, config);
        List<Integer> mappedBoxes = PcSpecialBoxService.mappedBoxesForGroup(config, targetGroupId);
        if (mappedBoxes == null || mappedBoxes.isEmpty()) {
            return Result.NOT_HANDLED;
        }

        Object targetPosition = findFirstAvailableMappedPosition(store, mappedBoxes);
        // Reaching here also covers a reflective error during the search, because
        // findFirstAvailableMappedPosition returns null for that too. The player gets the
        // translated full message first, and then the suppressor is called for the same player.
        if (targetPosition == null) {
            String displayGroup = PcSpecialBoxService.groupDisplayName(targetGroupId, config.namingLanguage);
            player.method_7353(class_2561.method_43469("cobblepcenhanced.sort.type_full", displayGroup), false);
            PcVanillaMessageSuppressor.suppressNextCobblemonPcFullMessage(player);
            return Result.REJECTED_FULL;
        }

        // Removal failures are swallowed inside removeExistingReference. Only a failure of the set
        // step reaches this catch, which logs a stack trace and gives NOT_HANDLED.
        try {
            removeExistingReference(store, pokemon);
            setPokemonAtPosition(store, targetPosition, pokemon);
            return Result.STORED;
        } catch (Throwable t) {
            System.err.println("[CobblePCEnhanced] Failed to place sorted Pok\u00e9mon: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            t.printStackTrace();
            return Result.NOT_HANDLED;
        }
    }

    /**
     * Matches the exact runtime class name, so subclasses of PCStore are not handled.
     */
    private static boolean isCobblemonPcStore(Object pcStore) {
        return pcStore.getClass().getName().equals("com.cobblemon.mod.common.api.storage.pc.PCStore");
    }

    /**
     * Reads the owner UUID through getUuid and looks it up in the running server's player list.
     * The result is null if the server is not available, the value is not a UUID or reflection
     * fails.
     */
    private static class_3222 resolvePlayer(Object pcStore) {
        try {
            Method getUuid = pcStore.getClass().getMethod("getUuid");
            Object uuidObj = getUuid.invoke(pcStore);
            if (!(uuidObj instanceof UUID uuid)) {
                return null;
            }

            MinecraftServer server = CobblePCEnhancedMod.server();
            if (server == null) {
                return null;
            }
            return server.method_3760().method_14602(uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Config box numbers are 1-based, so box 1 is index 0. Null and out-of-range entries are
     * skipped: with 30 boxes, a mapping of [3, 40] checks only index 2. The first non-null
     * position wins, so boxes fill in list order. Any reflective error aborts the whole search
     * with null.
     */
    private static Object findFirstAvailableMappedPosition(Object pcStore, List<Integer> oneBasedBoxes) {
        try {
            Method getBoxes = pcStore.getClass().getMethod("getBoxes");
            Object boxesObj = getBoxes.invoke(pcStore);
            if (!(boxesObj instanceof List<?> boxes)) {
                return null;
            }

            for (Integer oneBasedBox : oneBasedBoxes) {
                if (oneBasedBox == null) {
                    continue;
                }
                int zeroBasedBox = oneBasedBox - 1;
                if (zeroBasedBox < 0 || zeroBasedBox >= boxes.size()) {
                    continue;
                }

                Object pcBox = boxes.get(zeroBasedBox);
                if (pcBox == null) {
                    continue;
                }

                Method getFirstAvailablePosition = pcBox.getClass().getMethod("getFirstAvailablePosition");
                Object position = getFirstAvailablePosition.invoke(pcBox);
                if (position != null) {
                    return position;
                }
            }

            return null;
        } catch (Throwable t) {
            System.err.println("[CobblePCEnhanced] Failed to find mapped PC position: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return null;
        }
    }

    /**
     * Invokes the first public one-argument remove method whose parameter accepts the Pokémon's
     * class. Because getMethods has no fixed order, which one runs is not fixed when several
     * match.
     */
    private static void removeExistingReference(Object pcStore, Object pokemon) {
        try {
            for (Method method : pcStore.getClass().getMethods()) {
                if (!method.getName().equals("remove") || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> param = method.getParameterTypes()[0];
                if (param.isAssignableFrom(pokemon.getClass())) {
                    method.invoke(pcStore, pokemon);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Best-effort cleanup; failures are ignored.
        }
    }

    /**
     * Needs a two-argument set whose parameters accept the position's and the Pokémon's runtime
     * classes. If none matches it throws NoSuchMethodException, which tryAddSorted turns into
     * NOT_HANDLED.
     */
    private static void setPokemonAtPosition(Object pcStore, Object position, Object pokemon) throws Exception {
        for (Method method : pcStore.getClass().getMethods()) {
            if (!method.getName().equals("set") || method.getParameterCount() != 2) {
                continue;
            }

            Class<?> posParam = method.getParameterTypes()[0];
            Class<?> pokemonParam = method.getParameterTypes()[1];
            if (posParam.isAssignableFrom(position.getClass()) && pokemonParam.isAssignableFrom(pokemon.getClass())) {
                method.invoke(pcStore, position, pokemon);
                return;
            }
        }

        throw new NoSuchMethodException("Could not find compatible PCStore#set(position, pokemon).");
    }

    /**
     * The first element of getTypes takes precedence, and getPrimaryType is consulted only when
     * that gives a blank id.
     */
    private static String getPrimaryTypeId(Object pokemon) {
        String fromTypesList = getFirstTypeFromTypesList(pokemon);
        if (!fromTypesList.isBlank()) {
            return fromTypesList;
        }

        try {
            Method getPrimaryType = pokemon.getClass().getMethod("getPrimaryType");
            Object type = getPrimaryType.invoke(pokemon);
            return normalizeTypeId(type);
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * A List is read with get(0); any other Iterable uses its first element; an empty collection
     * or anything else gives "".
     */
    private static String getFirstTypeFromTypesList(Object pokemon) {
        try {
            Method getTypes = pokemon.getClass().getMethod("getTypes");
            Object typesObj = getTypes.invoke(pokemon);

            if (typesObj instanceof List<?> types && !types.isEmpty()) {
                Object first = types.get(0);
                return normalizeTypeId(first);
            }

            if (typesObj instanceof Iterable<?> iterable) {
                Iterator<?> iterator = iterable.iterator();
                if (!iterator.hasNext()) {
                    return "";
                }
                Object first = iterator.next();
                return normalizeTypeId(first);
            }

            return "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Tries the accessor names in order, and the first non-null result wins; otherwise it falls
     * back to the type's own string form. It then drops everything up to the first colon, but only
     * if something follows it: "cobblemon:Fire" becomes "Fire", while "fire:" stays whole. Next it
     * strips wrapper tokens and lowercases. So "ElementalType(name=Water)" becomes "(name=Water)",
     * then "(Water)", then "Water", then "water".
     */
    private static String normalizeTypeId(Object type) {
        if (type == null) {
            return "";
        }

        Object value = null;
        String[] methods = new String[] {"getName", "getShowdownId", "getId", "getIdentifier", "getResourceIdentifier"};
        for (String methodName : methods) {
            try {
                Method method = type.getClass().getMethod(methodName);
                value = method.invoke(type);
                if (value != null) {
                    break;
                }
            } catch (Throwable ignored) {
                // Try next name.
            }
        }

        String raw = value != null ? String.valueOf(value) : String.valueOf(type);
        raw = raw.trim();

        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) {
            raw = raw.substring(colon + 1);
        }

        raw = raw.replace("ElementalType", "")
                .replace("type=", "")
                .replace("name=", "")
                .replace("{", "")
                .replace("}", "")
                .replace("(", "")
                .replace(")", "")
                .trim();

        return raw.toLowerCase(Locale.ROOT);
    }
}
