/*
 * Writes plain-text debug logs of one player's PC storage to files under
 * logs/cobblepcenhanced/sort-debug, and echoes every line to standard output. The store, its boxes
 * and each Pokémon are read through reflection on public no-argument methods; the per-Pokémon
 * helpers try several method names in turn and fall back to placeholder text. snapshot records one
 * header and a box-by-box listing. applySortWithDebug records, in this order, a snapshot, the
 * preview report, the sortNow report and a second snapshot, so the file shows the store on both
 * sides of the sort. Lines build up in memory and are written at the end, so an exception before
 * that point leaves no file and returns a failed DebugResult.
 */
package com.vallatia.cobblepcenhanced.mapping;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PcSortDebugService {
    /**
     * Only static members are used, so no instance is ever created.
     */
    private PcSortDebugService() {
    }

    /**
     * Second-resolution stamp that starts each file name, with digits only and a hyphen between
     * date and time, so names sort by time. Two logs for the same player and label within one
     * second get the same name, and the later one replaces the earlier.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    /**
     * On success ok is true, error is empty and logFile is the written path. On failure error
     * holds "SimpleName: message" of the caught throwable and logFile is null.
     */
    public record DebugResult(
            boolean ok,
            String error,
            Path logFile
    ) {
    }

    /**
     * A null or blank label becomes "snapshot" in both the file name and the title. Any Throwable,
     * Errors included, is logged to stderr and turned into a failed result rather than rethrown.
     */
    public static DebugResult snapshot(class_3222 player, String label) {
        try {
            Path file = newLogFile(player, label == null || label.isBlank() ? "snapshot" : label);
            List<String> lines = new ArrayList<>();

            appendSnapshot(lines, player, "SNAPSHOT: " + safeLabel(label));

            write(file, lines);
            return new DebugResult(true, "", file);
        } catch (Throwable t) {
            System.err.println("[CobblePCEnhanced][SortDebug] Snapshot failed: "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
            t.printStackTrace();
            return new DebugResult(false, t.getClass().getSimpleName() + ": " + t.getMessage(), null);
        }
    }

    /**
     * The overflow flag goes to both preview and sortNow and also picks the file suffix, "apply"
     * or "apply-overflow".
     */
    public static DebugResult applySortWithDebug(class_3222 player, boolean overflow) {
        try {
            Path file = newLogFile(player, overflow ? "apply-overflow" : "apply");
            List<String> lines = new ArrayList<>();

            appendHeader(lines, player, "DEBUG SORT APPLY START");
            appendSnapshot(lines, player, "BEFORE SORT");

            lines.add("");
            lines.add("--- PREVIEW REPORT ---");
            // preview runs before sortNow, so its planned counts can be compared with the applied
            // report that follows.
            PcExistingSortService.SortReport preview = PcExistingSortService.preview(player, overflow);
            appendReport(lines, preview);

            lines.add("");
            lines.add("--- APPLY REPORT ---");
            PcExistingSortService.SortReport applied = PcExistingSortService.sortNow(player, overflow);
            appendReport(lines, applied);

            // The store is fetched again through getKnownStore, so this listing reflects whatever
            // sortNow left in it.
            appendSnapshot(lines, player, "AFTER SORT IN MEMORY");
            appendHeader(lines, player, "DEBUG SORT APPLY END");

            write(file, lines);
            return new DebugResult(true, "", file);
        } catch (Throwable t) {
            System.err.println("[CobblePCEnhanced][SortDebug] Apply failed: "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
            t.printStackTrace();
            return new DebugResult(false, t.getClass().getSimpleName() + ": " + t.getMessage(), null);
        }
    }

    /**
     * The directory is relative, so it resolves against the process working directory and is
     * created on first use. A player named "My Name!" gives a name like
     * <stamp>-My_Name_-<uuid>-apply.log. A null player yields "unknown-player" in place of the
     * name.
     */
    private static Path newLogFile(class_3222 player, String label) throws IOException {
        Path dir = Path.of("logs", "cobblepcenhanced", "sort-debug");
        Files.createDirectories(dir);

        String playerName = player == null
                ? "unknown-player"
                : sanitize(player.method_7334().getName());

        UUID uuid = player == null
                ? new UUID(0L, 0L)
                : player.method_5667();

        String timestamp = LocalDateTime.now().format(FILE_TIME);
        String safeLabel = sanitize(label == null || label.isBlank() ? "snapshot" : label);

        return dir.resolve(timestamp + "-" + playerName + "-" + uuid + "-" + safeLabel + ".log");
    }

    /**
     * Files.write with no options creates the file or truncates an existing one, writing one UTF-8
     * line per entry. The same lines then go to stdout with a prefix, so the log also appears in
     * the console.
     */
    private static void write(Path file, List<String> lines) throws IOException {
        Files.write(file, lines, StandardCharsets.UTF_8);

        System.out.println("[CobblePCEnhanced][SortDebug] Wrote debug log: "
                + file.toAbsolutePath());

        for (String line : lines) {
            System.out.println("[CobblePCEnhanced][SortDebug] " + line);
        }
    }

    /**
     * Player details appear only for a non-null player, and server details only when method_5682
     * returns a server. method_3724 has its own catch, so a failure there prints "<unavailable>"
     * instead of aborting the header.
     */
    private static void appendHeader(List<String> lines, class_3222 player, String title) {
        lines.add("============================================================");
        lines.add(title);
        lines.add("Time: " + LocalDateTime.now());

        if (player != null) {
            lines.add("Player: " + player.method_7334().getName() + " / " + player.method_5667());

            MinecraftServer server = player.method_5682();
            if (server != null) {
                lines.add("Server class: " + server.getClass().getName());
                try {
                    lines.add("Singleplayer: " + server.method_3724());
                } catch (Throwable ignored) {
                    lines.add("Singleplayer: <unavailable>");
                }
            }
        }

        lines.add("============================================================");
    }

    /**
     * A null store is not an error: a hint line is added and the method returns. A missing
     * getBoxes or getNonEmptySlots, by contrast, throws out of invokeNoArg and fails the whole
     * command in the caller's catch.
     */
    private static void appendSnapshot(List<String> lines, class_3222 player, String title) throws Exception {
        appendHeader(lines, player, title);

        Object pcStore = PcCobblemonPcSizer.getKnownStore(player);
        if (pcStore == null) {
            lines.add("PCStore: <null> -- Open the PC once before running this debug command.");
            return;
        }

        lines.add("PCStore class: " + pcStore.getClass().getName());
        lines.add("PCStore uuid: " + safeInvokeString(pcStore, "getUuid"));
        lines.add("PCStore toString: " + pcStore);
        lines.add("PCStore methods: " + methodSummary(pcStore.getClass()));

        Object boxesObj = invokeNoArg(pcStore, "getBoxes");

        // If getBoxes returns anything other than a List, only its text is recorded and no boxes
        // are listed.
        if (!(boxesObj instanceof List<?> boxes)) {
            lines.add("Boxes: <not a list> " + boxesObj);
            return;
        }

        lines.add("Box count: " + boxes.size());

        int total = 0;

        // Null boxes, boxes whose slots are not a Map, and empty boxes are skipped without a line,
        // so only occupied boxes are listed, under 1-based numbers.
        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            Object box = boxes.get(boxIndex);

            if (box == null) {
                continue;
            }

            Object slotsObj = invokeNoArg(box, "getNonEmptySlots");

            if (!(slotsObj instanceof Map<?, ?> slots)) {
                continue;
            }

            if (slots.isEmpty()) {
                continue;
            }

            lines.add("");
            lines.add("Box " + (boxIndex + 1)
                    + " | boxClass=" + box.getClass().getName()
                    + " | nonEmpty=" + slots.size());

            List<Map.Entry<?, ?>> entries = new ArrayList<>(slots.entrySet());
            // Keys are ordered by their numeric value. Keys that asInt cannot read count as 0 and
            // come first. List.sort is stable, so ties keep the map's iteration order.
            entries.sort(Comparator.comparingInt(e -> asInt(e.getKey(), 0)));

            for (Map.Entry<?, ?> entry : entries) {
                int slot = asInt(entry.getKey(), 0);
                Object pokemon = entry.getValue();

                if (pokemon == null) {
                    continue;
                }

                // Only non-null values are counted, so total can be lower than the sum of the
                // nonEmpty figures.
                total++;

                // Box and slot are shown 1-based and zero-padded: boxIndex 3 with slot key 0
                // prints "box=04 slot=01". Locale.ROOT keeps the digits ASCII.
                lines.add(String.format(
                        Locale.ROOT,
                        "  box=%02d slot=%02d uuid=%s name=%s type=%s pokemonPos=%s species=%s form=%s class=%s",
                        boxIndex + 1,
                        slot + 1,
                        safeInvokeString(pokemon, "getUuid"),
                        pokemonName(pokemon),
                        firstTypeId(pokemon),
                        pokemonPositionSummary(pokemon),
                        speciesSummary(pokemon),
                        formSummary(pokemon),
                        pokemon.getClass().getName()
                ));
            }
        }

        lines.add("");
        lines.add("Total Pokémon found in PC snapshot: " + total);
    }

    /**
     * A null report gives a single marker line. Type lines with a count of zero or less are
     * omitted, so only types that hold Pokémon appear.
     */
    private static void appendReport(List<String> lines, PcExistingSortService.SortReport report) {
        if (report == null) {
            lines.add("Report: <null>");
            return;
        }

        lines.add("ok=" + report.ok()
                + " error=" + report.error()
                + " total=" + report.totalPokemon()
                + " placeable=" + report.placeablePokemon()
                + " blocked=" + report.blockedPokemon()
                + " temporaryBoxesNeeded=" + report.temporaryBoxesNeeded());

        if (report.lines() == null) {
            return;
        }

        for (PcExistingSortService.TypeSortLine line : report.lines()) {
            if (line == null || line.pokemonCount() <= 0) {
                continue;
            }

            lines.add("  type=" + line.typeId()
                    + " display=" + line.displayName()
                    + " count=" + line.pokemonCount()
                    + " capacity=" + line.capacity());
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included. A missing name throws
     * NoSuchMethodException, and an exception inside the call arrives wrapped in
     * InvocationTargetException; both propagate to the caller.
     */
    private static Object invokeNoArg(Object target, String name) throws Exception {
        Method method = target.getClass().getMethod(name);
        return method.invoke(target);
    }

    /**
     * Any failure, including a missing method, becomes "<unavailable:name>". A null return becomes
     * the text "null".
     */
    private static String safeInvokeString(Object target, String methodName) {
        if (target == null) {
            return "<null>";
        }

        try {
            Object value = invokeNoArg(target, methodName);
            return String.valueOf(value);
        } catch (Throwable ignored) {
            return "<unavailable:" + methodName + ">";
        }
    }

    /**
     * Candidates are tried in order, and the first that returns non-blank text wins; getSpecies is
     * the last resort before the object's own toString.
     */
    private static String pokemonName(Object pokemon) {
        if (pokemon == null) {
            return "<null>";
        }

        String[] methods = {
                "getDisplayName",
                "getNickname",
                "getSpecies"
        };

        for (String methodName : methods) {
            try {
                Object value = invokeNoArg(pokemon, methodName);

                if (value == null) {
                    continue;
                }

                String textValue = textLikeToString(value);

                if (!textValue.isBlank()) {
                    return textValue;
                }
            } catch (Throwable ignored) {
            }
        }

        return String.valueOf(pokemon);
    }

    /**
     * If getSpecies fails, the result is "<unavailable>" rather than an exception, so one odd
     * Pokémon cannot stop the listing.
     */
    private static String speciesSummary(Object pokemon) {
        try {
            Object species = invokeNoArg(pokemon, "getSpecies");
            return summarizeObject(species);
        } catch (Throwable ignored) {
            return "<unavailable>";
        }
    }

    /**
     * The first candidate that exists and returns non-null is summarized. Unlike pokemonName, no
     * blank check is applied.
     */
    private static String formSummary(Object pokemon) {
        String[] methods = {
                "getForm",
                "getForme",
                "getFormName"
        };

        for (String methodName : methods) {
            try {
                Object value = invokeNoArg(pokemon, methodName);
                if (value == null) {
                    continue;
                }

                return summarizeObject(value);
            } catch (Throwable ignored) {
            }
        }

        return "<unavailable>";
    }

    /**
     * Same first-non-null search as formSummary, over the position-style accessors; if none work
     * the result is "<unavailable>".
     */
    private static String pokemonPositionSummary(Object pokemon) {
        String[] methods = {
                "getStoreCoordinates",
                "getStorePosition",
                "getPosition",
                "getPcPosition"
        };

        for (String methodName : methods) {
            try {
                Object value = invokeNoArg(pokemon, methodName);
                if (value == null) {
                    continue;
                }

                return summarizeObject(value);
            } catch (Throwable ignored) {
            }
        }

        return "<unavailable>";
    }

    /**
     * Uses the first element of getTypes, whether a List or any other Iterable. An empty result, a
     * non-iterable value or a failure falls through to getPrimaryType. A null primary type gives
     * "<null>".
     */
    private static String firstTypeId(Object pokemon) {
        try {
            Object typesObj = invokeNoArg(pokemon, "getTypes");

            if (typesObj instanceof List<?> types) {
                if (!types.isEmpty()) {
                    return normalizeTypeId(types.get(0));
                }
            } else if (typesObj instanceof Iterable<?> iterable) {
                Iterator<?> iterator = iterable.iterator();
                if (iterator.hasNext()) {
                    Object type = iterator.next();
                    return normalizeTypeId(type);
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            Object primary = invokeNoArg(pokemon, "getPrimaryType");
            return normalizeTypeId(primary);
        } catch (Throwable ignored) {
        }

        return "<unknown>";
    }

    /**
     * The first identifier accessor that returns non-null is cleaned and returned; if none do, the
     * object's toString is cleaned instead.
     */
    private static String normalizeTypeId(Object type) {
        if (type == null) {
            return "<null>";
        }

        String[] methods = {
                "getName",
                "getShowdownId",
                "getId",
                "getIdentifier",
                "getResourceIdentifier"
        };

        for (String methodName : methods) {
            try {
                Object value = invokeNoArg(type, methodName);
                if (value == null) {
                    continue;
                }

                return cleanId(String.valueOf(value));
            } catch (Throwable ignored) {
            }
        }

        return cleanId(String.valueOf(type));
    }

    /**
     * Everything up to the first colon is dropped when text follows it, so "cobblemon:fire" gives
     * "fire", while a trailing colon is left in place. As a trace, "ElementalType(name=Fire)"
     * loses "ElementalType", then "name=", then the parentheses, giving "fire" after lower-casing.
     */
    private static String cleanId(String raw) {
        if (raw == null) {
            return "";
        }

        raw = raw.trim();

        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) {
            raw = raw.substring(colon + 1);
        }

        return raw
                .replace("ElementalType", "")
                .replace("type=", "")
                .replace("name=", "")
                .replace("{", "")
                .replace("}", "")
                .replace("(", "")
                .replace(")", "")
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Unlike the first-match helpers, this collects every accessor that exists and returns
     * non-null. It joins them after the class name and toString with " | ", for example "X |
     * toString=... | getId=7".
     */
    private static String summarizeObject(Object value) {
        if (value == null) {
            return "<null>";
        }

        List<String> parts = new ArrayList<>();
        parts.add(value.getClass().getName());
        parts.add("toString=" + value);

        String[] methods = {
                "getName",
                "getShowdownId",
                "getId",
                "getIdentifier",
                "getResourceIdentifier",
                "getBox",
                "getSlot"
        };

        for (String methodName : methods) {
            try {
                Object result = invokeNoArg(value, methodName);
                if (result != null) {
                    parts.add(methodName + "=" + result);
                }
            } catch (Throwable ignored) {
            }
        }

        return String.join(" | ", parts);
    }

    /**
     * Uses getString when the value has it and it returns non-null; otherwise uses toString. A
     * null value gives an empty string, which pokemonName treats as blank.
     */
    private static String textLikeToString(Object value) {
        if (value == null) {
            return "";
        }

        try {
            Method getString = value.getClass().getMethod("getString");
            Object result = getString.invoke(value);

            if (result != null) {
                return String.valueOf(result);
            }
        } catch (Throwable ignored) {
        }

        return String.valueOf(value);
    }

    /**
     * Lists only public methods whose names match the fixed set or contain the listed substrings,
     * ignoring case for the substrings. Each is shown as name/parameterCount, so overloads appear
     * once per signature, for example "set/2". The list is sorted by name.
     */
    private static String methodSummary(Class<?> type) {
        if (type == null) {
            return "<null>";
        }

        List<String> names = new ArrayList<>();

        for (Method method : type.getMethods()) {
            String name = method.getName();

            if (name.equals("set")
                    || name.equals("swap")
                    || name.equals("remove")
                    || name.equals("save")
                    || name.equals("get")
                    || name.equals("getBoxes")
                    || name.toLowerCase(Locale.ROOT).contains("observable")
                    || name.toLowerCase(Locale.ROOT).contains("change")
                    || name.toLowerCase(Locale.ROOT).contains("dirty")) {
                names.add(name + "/" + method.getParameterCount());
            }
        }

        names.sort(String::compareTo);
        return String.join(", ", names);
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2. Other values are parsed from their text.
     * A null becomes "null", which fails to parse and yields the fallback.
     */
    private static int asInt(Object value, int fallback) {
        if (value instanceof Number number) {
            return number.intValue();
        }

        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Every character outside letters, digits, dot, underscore and hyphen becomes an underscore,
     * which keeps spaces and path separators out of the file name. A null or blank value becomes
     * "debug".
     */
    private static String sanitize(String value) {
        if (value == null || value.isBlank()) {
            return "debug";
        }

        return value.replaceAll("[^a-zA-Z0-9._-]", "_");
    }

    /**
     * Gives the title the same "snapshot" default that newLogFile applies to the file name.
     */
    private static String safeLabel(String value) {
        return value == null || value.isBlank() ? "snapshot" : value;
    }
}
