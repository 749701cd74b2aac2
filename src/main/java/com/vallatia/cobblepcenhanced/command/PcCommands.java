/*
 * Builds the /cpe command tree and runs each branch as a static handler. A handler reads the
 * player's stored state or box-mapping config, hands the real work to the tier, mapping, sort,
 * sizer and debug services, and reports back with translatable messages. Most handlers first
 * resolve a player through requirePlayer and stop with 0 when the source has none. Handlers that
 * change box counts refuse while Pokemon sit in temporary boxes. Otherwise they save state, may
 * regenerate the auto-equal mapping, then push UI state, box names and a store resync to the
 * client. CobblePCEnhancedMod.SERVER_CONFIG is shared global state: many handlers read it and
 * reload replaces it.
 */
package com.vallatia.cobblepcenhanced.command;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;
import com.vallatia.cobblepcenhanced.debug.PcMoveOneDebugService;
import com.vallatia.cobblepcenhanced.debug.PcStoreSourceDebugService;
import com.vallatia.cobblepcenhanced.mapping.PcBoxMappingService;
import com.vallatia.cobblepcenhanced.mapping.PcBoxNameService;
import com.vallatia.cobblepcenhanced.mapping.PcExistingSortService;
import com.vallatia.cobblepcenhanced.mapping.PcPlayerBoxConfig;
import com.vallatia.cobblepcenhanced.mapping.PcPlayerBoxConfigStore;
import com.vallatia.cobblepcenhanced.mapping.PcTypeScanner;
import com.vallatia.cobblepcenhanced.network.PcNetworking;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;
import com.vallatia.cobblepcenhanced.state.PcPlayerStateStore;
import com.vallatia.cobblepcenhanced.tier.PcTier;
import com.vallatia.cobblepcenhanced.tier.PcTierService;
import com.vallatia.cobblepcenhanced.ui.PcUi;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

public final class PcCommands {
    /**
     * Root literal of the whole tree. The help lines spell "/cpe" out in their own strings, so
     * renaming this means changing those strings as well.
     */
    private static final String ROOT = "cpe";

    /**
     * Only static members, so the private constructor keeps instances from being made.
     */
    private PcCommands() {
    }

    /**
     * Wires each literal path to its handler. Each handler returns 1 on success and 0 on refusal
     * or failure, except runDebugTypes and runDebugAbilities, which return counts. "reload" is
     * reachable both at the root and under "admin", and both need permission level 2, as do the
     * whole admin and debug subtrees.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Box and slot arguments of moveone are bounded below at 1, so they reach the debug
        // service one-based. "debug abilities" without a box passes 0, which runDebugAbilities
        // reads as "all boxes".
        dispatcher.register(class_2170.method_9247(ROOT)
                .then(class_2170.method_9247("help")
                        .executes(ctx -> sendHelp(ctx.getSource())))
                .then(class_2170.method_9247("status")
                        .executes(ctx -> runStatus(ctx.getSource())))
                .then(class_2170.method_9247("ui")
                        .executes(ctx -> runUi(ctx.getSource())))
                .then(class_2170.method_9247("upgrade")
                        .executes(ctx -> runUpgrade(ctx.getSource())))
                .then(class_2170.method_9247("reload")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> runAdminReload(ctx.getSource())))
                .then(class_2170.method_9247("map")
                        .then(class_2170.method_9247("info")
                                .executes(ctx -> runMapInfo(ctx.getSource())))
                        .then(class_2170.method_9247("status")
                                .executes(ctx -> runMapStatus(ctx.getSource())))
                        .then(class_2170.method_9247("auto")
                                .then(class_2170.method_9247("equal")
                                        .executes(ctx -> runMapAutoEqual(ctx.getSource()))))
                        .then(class_2170.method_9247("rename")
                                .then(class_2170.method_9244("language", StringArgumentType.word())
                                        .suggests(PcCommands::suggestNamingLanguages)
                                        .executes(ctx -> runMapRename(ctx.getSource(), StringArgumentType.getString(ctx, "language")))))
                        .then(class_2170.method_9247("reset")
                                .executes(ctx -> runMapReset(ctx.getSource()))))
                .then(class_2170.method_9247("sort")
                        .then(class_2170.method_9247("preview")
                                .executes(ctx -> runSort(ctx.getSource(), false, false)))
                        .then(class_2170.method_9247("now")
                                .executes(ctx -> runSort(ctx.getSource(), true, false)))
                        .then(class_2170.method_9247("overflow")
                                .then(class_2170.method_9247("preview")
                                        .executes(ctx -> runSort(ctx.getSource(), false, true)))
                                .then(class_2170.method_9247("now")
                                        .executes(ctx -> runSort(ctx.getSource(), true, true)))))
                .then(class_2170.method_9247("search")
                        .then(class_2170.method_9247("language")
                                .then(class_2170.method_9247("status")
                                        .executes(ctx -> runSearchLanguageStatus(ctx.getSource())))
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                        .suggests(PcCommands::suggestSearchLanguages)
                                        .executes(ctx -> runSearchLanguageSet(ctx.getSource(), StringArgumentType.getString(ctx, "mode"))))))
                .then(class_2170.method_9247("temp")
                        .then(class_2170.method_9247("status")
                                .executes(ctx -> runTempStatus(ctx.getSource()))))
                .then(class_2170.method_9247("admin")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("reload")
                                .executes(ctx -> runAdminReload(ctx.getSource())))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("tier", StringArgumentType.word())
                                                .suggests(PcCommands::suggestTiers)
                                                .executes(ctx -> runAdminSet(ctx.getSource(), class_2186.method_9315(ctx, "player"), StringArgumentType.getString(ctx, "tier"))))))
                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(ctx -> runAdminReset(ctx.getSource(), class_2186.method_9315(ctx, "player")))))
                        .then(class_2170.method_9247("resetme")
                                .executes(ctx -> runAdminResetMe(ctx.getSource()))))
                .then(class_2170.method_9247("debug")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("pcstores")
                                .executes(ctx -> runDebugPcStores(ctx.getSource())))
                        .then(class_2170.method_9247("moveone")
                                .then(class_2170.method_9244("fromBox", IntegerArgumentType.integer(1))
                                        .then(class_2170.method_9244("fromSlot", IntegerArgumentType.integer(1))
                                                .then(class_2170.method_9244("toBox", IntegerArgumentType.integer(1))
                                                        .then(class_2170.method_9244("toSlot", IntegerArgumentType.integer(1))
                                                                .executes(ctx -> runDebugMoveOne(
                                                                        ctx.getSource(),
                                                                        IntegerArgumentType.getInteger(ctx, "fromBox"),
                                                                        IntegerArgumentType.getInteger(ctx, "fromSlot"),
                                                                        IntegerArgumentType.getInteger(ctx, "toBox"),
                                                                        IntegerArgumentType.getInteger(ctx, "toSlot"))))))))
                        .then(class_2170.method_9247("types")
                                .executes(ctx -> runDebugTypes(ctx.getSource())))
                        .then(class_2170.method_9247("abilities")
                                .executes(ctx -> runDebugAbilities(ctx.getSource(), 0))
                                .then(class_2170.method_9244("box", IntegerArgumentType.integer(1))
                                        .executes(ctx -> runDebugAbilities(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "box")))))));
    }

    /**
     * Works only for a player source. It loads the player's stored state and lets the tier service
     * format the status from that state and the current server config, so a reload is reflected
     * without rejoining.
     */
    private static int runStatus(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        PcTierService.sendStatus(player, CobblePCEnhancedMod.SERVER_CONFIG, state);
        return 1;
    }

    private static int runUi(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcUi.openUpgradeUi(player);
        return 1;
    }

    /**
     * The temporary-box guard runs before anything is loaded, so a blocked upgrade leaves state
     * untouched. On success the state is normalised to the new size, saved, and the mapping may be
     * regenerated. The client is then resynced whatever the outcome.
     */
    private static int runUpgrade(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        if (hasPokemonInTemporaryBoxes(player)) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.temp.guard.blocked"));
            return 0;
        }

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        boolean ok = PcTierService.tryUpgrade(player, CobblePCEnhancedMod.SERVER_CONFIG, state);

        if (ok) {
            // A new upgrade invalidates any previously pending shrink target.
            state.pendingShrink = false;
            state.pendingShrinkTargetBoxes = 0;
            state.pendingShrinkOriginalBoxes = 0;
            // With the pending shrink dropped, the effective size simply follows the unlocked
            // count the tier service just wrote.
            state.effectiveBoxes = state.unlockedBoxes;
            // Safe to drop because the guard at the top found no Pokemon in temporary boxes. That
            // guard also passes when the PC cannot be checked at all.
            state.temporaryBoxes.clear();
            // State is persisted before the mapping regeneration and the network pushes that
            // follow, so those steps run after the new box counts are saved.
            PcPlayerStateStore.save(player, state);

            boolean regenerated = PcBoxMappingService.regenerateAutoEqualIfConfigured(player);
            if (regenerated) {
                sendMappingRegeneratedNotice(src);
            }
        }

        // These three syncs run even when the upgrade failed, so the client always ends up
        // matching the stored state.
        PcNetworking.sendUiState(player);
        PcNetworking.sendBoxNames(player);
        PcCobblemonPcSizer.resyncKnownStore(player);
        return ok ? 1 : 0;
    }

    /**
     * Coordinates come straight from the command, one-based and at least 1. The outcome, success
     * or not, is carried only in the returned text, so this always returns 1 once a player is
     * present.
     */
    private static int runDebugMoveOne(class_2168 src, int fromBox, int fromSlot, int toBox, int toSlot) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        class_2561 result = PcMoveOneDebugService.moveOne(player, fromBox, fromSlot, toBox, toSlot);
        src.method_9226(() -> result, false);
        return 1;
    }

    /**
     * The inspector returns a list of ready-made lines. Each is sent as its own feedback message,
     * in list order.
     */
    private static int runDebugPcStores(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        for (class_2561 line : PcStoreSourceDebugService.inspect(player)) {
            src.method_9226(() -> line, false);
        }
        return 1;
    }

    /**
     * Needs no player, so it also works from the console. The return value is the number of
     * detected types, so a successful scan that finds none returns 0, the same as a failed scan.
     */
    private static int runDebugTypes(class_2168 src) {
        PcTypeScanner.ScanResult result = PcTypeScanner.scan();
        if (!result.ok) {
            src.method_9213(class_2561.method_43469("cobblepcenhanced.types.failed", result.error));
            return 0;
        }

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.types.header",
                result.types.size(),
                result.scannedSpecies
        ), false);

        // One compact comma-separated line of type ids comes first. The per-type lines that follow
        // add species and form counts.
        String compact = result.types.stream()
                .map(PcTypeScanner.TypeInfo::id)
                .collect(Collectors.joining(", "));
        src.method_9226(() -> class_2561.method_43469("cobblepcenhanced.types.list", compact), false);

        for (PcTypeScanner.TypeInfo info : result.types) {
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.types.line",
                    info.id(),
                    info.speciesCount(),
                    info.formCount()
            ), false);
        }

        return result.types.size();
    }

    /**
     * Lists each Pokemon's active ability and whether it is hidden, by walking the PC store
     * through reflection. requestedBox 0 means every box, and a positive value is a one-based box
     * number. The store comes from the sizer's tracked store, so a player who has not opened their
     * PC gets the open-PC message.
     */
    private static int runDebugAbilities(class_2168 src, int requestedBox) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        Object pcStore = PcCobblemonPcSizer.getKnownStore(player);
        if (pcStore == null) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.debug.abilities.open_pc_required"));
            return 0;
        }

        try {
            Object boxesObj = invokeNoArg(pcStore, "getBoxes");
            // Any result that is not a List, including null from a failed reflective call, is
            // treated like a missing store.
            if (!(boxesObj instanceof List<?> boxes)) {
                src.method_9213(class_2561.method_43471("cobblepcenhanced.debug.abilities.open_pc_required"));
                return 0;
            }

            int listed = 0;
            // The header is chosen up front so it appears even when the loop lists nothing.
            if (requestedBox > 0) {
                src.method_9226(() -> class_2561.method_43469("cobblepcenhanced.debug.abilities.header_box", requestedBox), false);
            } else {
                src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.debug.abilities.header_all"), false);
            }

            for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
                int oneBasedBox = boxIndex + 1;
                // A requested box beyond the store's box count matches no index, so nothing is
                // listed and the "none" message follows.
                if (requestedBox > 0 && oneBasedBox != requestedBox) continue;

                Object box = boxes.get(boxIndex);
                if (box == null) continue;

                Object slotsObj = invokeNoArg(box, "getNonEmptySlots");
                // Boxes whose slot lookup fails or returns a non-Map are skipped without a
                // message.
                if (!(slotsObj instanceof Map<?, ?> slots)) continue;

                List<Map.Entry<?, ?>> entries = new ArrayList<>(slots.entrySet());
                // Slots are ordered by their numeric key so output reads top to bottom. Keys that
                // cannot be read as numbers fall back to 0 and sort first.
                entries.sort((left, right) -> Integer.compare(asInt(left.getKey(), 0), asInt(right.getKey(), 0)));

                for (Map.Entry<?, ?> entry : entries) {
                    // Store keys are zero-based, so key 4 is shown as slot 5, matching the
                    // one-based box number beside it.
                    int slot = asInt(entry.getKey(), 0) + 1;
                    Object pokemon = entry.getValue();
                    if (pokemon == null) continue;

                    String pokemonName = pokemonDisplayName(pokemon);
                    // The ability is sent as a translatable text where possible, so the receiving
                    // client renders it in its own language.
                    class_2561 abilityText = activeAbilityDisplayText(pokemon);
                    boolean hidden = hasActiveHiddenAbility(pokemon);
                    class_2561 hiddenText = hidden
                            ? class_2561.method_43471("cobblepcenhanced.common.yes")
                            : class_2561.method_43471("cobblepcenhanced.common.no");

                    src.method_9226(() -> class_2561.method_43469(
                            "cobblepcenhanced.debug.abilities.line",
                            oneBasedBox,
                            slot,
                            pokemonName,
                            abilityText,
                            hiddenText
                    ), false);
                    listed++;
                }
            }

            // Shown when the filter or empty boxes left nothing to list.
            if (listed <= 0) {
                src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.debug.abilities.none"), false);
            }

            // At least 1, so a successful run over empty boxes still counts as success. Three
            // listed Pokemon return 3, and none return 1.
            return Math.max(1, listed);
        } catch (Throwable t) {
            System.err.println("[CPE] Failed to debug abilities: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            t.printStackTrace();
            src.method_9213(class_2561.method_43471("cobblepcenhanced.debug.abilities.failed"));
            return 0;
        }
    }

    /**
     * The two flags map onto the four sort subcommands. apply picks sortNow over preview, and
     * overflow asks the service to allow temporary boxes. The reporter then picks the message set
     * from the same flags.
     */
    private static int runSort(class_2168 src, boolean apply, boolean overflow) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcExistingSortService.SortReport report = apply
                ? PcExistingSortService.sortNow(player, overflow)
                : PcExistingSortService.preview(player, overflow);

        sendSortReport(src, report, apply, overflow);
        return report.ok() ? 1 : 0;
    }

    /**
     * Also rewrites the stored value in normalised form and saves it. An unrecognised stored value
     * becomes an empty string, which the display step shows as bilingual.
     */
    private static int runSearchLanguageStatus(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        state.searchLanguage = normalizeSearchLanguage(state.searchLanguage);
        PcPlayerStateStore.save(player, state);

        // The language is re-sent to the client so its search mode matches what the status line
        // reports.
        PcNetworking.sendSearchLanguage(player);
        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.search.language.status",
                displaySearchLanguage(state.searchLanguage)
        ), false);
        return 1;
    }

    /**
     * The argument is normalised first. Only an input that maps to one of the three modes is
     * saved, so an unknown word such as "de" reports an error and changes nothing.
     */
    private static int runSearchLanguageSet(class_2168 src, String mode) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        // For example, "FR-fr" trims and lowercases to "fr_fr", and "English" becomes "en_us".
        String normalized = normalizeSearchLanguage(mode);
        if (normalized.isBlank()) {
            src.method_9213(class_2561.method_43469("cobblepcenhanced.search.language.unsupported", mode));
            return 0;
        }

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        state.searchLanguage = normalized;
        PcPlayerStateStore.save(player, state);

        PcNetworking.sendSearchLanguage(player);
        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.search.language.changed",
                displaySearchLanguage(normalized)
        ), false);
        return 1;
    }

    /**
     * Reports temporary boxes, their Pokemon count and the effective box count. It needs a PC the
     * sizer can inspect, and otherwise asks the player to open their PC.
     */
    private static int runTempStatus(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcCobblemonPcSizer.TemporaryStatusResult result = PcCobblemonPcSizer.temporaryStatus(player);
        if (!result.canCheck()) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.temp.status.open_pc_required"));
            return 0;
        }

        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        // Reason labels are rendered in the mapping's naming language, with "fr_fr" used when the
        // config has none set.
        String namingLanguage = config.namingLanguage == null || config.namingLanguage.isBlank()
                ? "fr_fr"
                : config.namingLanguage;

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.temp.status.header",
                result.temporaryBoxCount(),
                result.pokemonInTemporaryBoxes(),
                result.emptyTemporaryBoxCount(),
                result.effectiveBoxes()
        ), false);

        // Occupied temporary boxes call for action. Temporary boxes that exist but are empty get
        // only an informational note, and no note appears when there are none.
        if (result.pokemonInTemporaryBoxes() > 0) {
            src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.temp.status.action_required"), false);
        } else if (result.temporaryBoxCount() > 0) {
            src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.temp.status.empty_note"), false);
        }

        // Without per-box lines the command still succeeds after printing the "none" message.
        if (result.lines().isEmpty()) {
            src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.temp.status.none"), false);
            return 1;
        }

        // Each line gives the one-based box number, its localised reason label and how many
        // Pokemon it holds.
        for (PcCobblemonPcSizer.TemporaryStatusLine line : result.lines()) {
            String displayReason = formatTemporaryReason(line.reason(), namingLanguage);
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.temp.status.line",
                    line.boxNumber(),
                    displayReason,
                    line.pokemonCount()
            ), false);
        }

        return 1;
    }

    /**
     * Prints the full stored mapping. An empty config gets a single message and still returns 1.
     * The header and details come from the values recorded when the mapping was generated, not
     * from the current tier.
     */
    private static int runMapStatus(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        if (config.isEmpty()) {
            src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.status.empty"), false);
            return 1;
        }

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.map.status.header",
                config.generatedFromTier,
                config.unlockedBoxesAtGeneration,
                config.namingLanguage
        ), false);

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.map.status.details",
                config.detectedTypeCount,
                config.boxesPerType,
                safeSize(config.alphaBoxes),
                safeSize(config.shinyBoxes),
                safeSize(config.radiantBoxes),
                safeSize(config.freeBoxes)
        ), false);

        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.status.order"), false);

        // Alpha, shiny and radiant ranges are printed only when present. The free range line below
        // is always printed.
        if (config.alphaBoxes != null && !config.alphaBoxes.isEmpty()) {
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.map.status.alpha",
                    PcBoxMappingService.formatBoxRange(config.alphaBoxes)
            ), false);
        }

        if (config.shinyBoxes != null && !config.shinyBoxes.isEmpty()) {
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.map.status.shiny",
                    PcBoxMappingService.formatBoxRange(config.shinyBoxes)
            ), false);
        }

        if (config.radiantBoxes != null && !config.radiantBoxes.isEmpty()) {
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.map.status.radiant",
                    PcBoxMappingService.formatBoxRange(config.radiantBoxes)
            ), false);
        }

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.map.status.free",
                PcBoxMappingService.formatBoxRange(config.freeBoxes)
        ), false);

        // One line per type, in the order sortedMappingEntries gives. Each line shows the
        // localised type name, the raw id and the box range.
        for (Map.Entry<String, List<Integer>> entry : PcBoxMappingService.sortedMappingEntries(config)) {
            String typeId = entry.getKey();
            String displayName = PcBoxNameService.typeName(typeId, config.namingLanguage);
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.map.status.line",
                    displayName,
                    typeId,
                    PcBoxMappingService.formatBoxRange(entry.getValue())
            ), false);
        }

        return 1;
    }

    /**
     * A shorter summary than map status, with no per-type or special-box range lines. It closes
     * with a reminder that existing Pokemon are not moved by the mapping.
     */
    private static int runMapInfo(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        if (config.isEmpty()) {
            src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.info.empty"), false);
            return 1;
        }

        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.info.header"), false);
        src.method_9226(() -> class_2561.method_43469("cobblepcenhanced.map.info.generated", config.generatedFromTier, config.unlockedBoxesAtGeneration), false);
        src.method_9226(() -> class_2561.method_43469("cobblepcenhanced.map.info.layout", config.detectedTypeCount, config.boxesPerType, safeSize(config.alphaBoxes), safeSize(config.shinyBoxes), safeSize(config.radiantBoxes), safeSize(config.freeBoxes)), false);
        src.method_9226(() -> class_2561.method_43469("cobblepcenhanced.map.info.language", config.namingLanguage), false);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.info.order"), false);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.info.existing_not_moved"), false);
        return 1;
    }


    /**
     * Generates the equal split. Box names and the store are pushed only after a successful
     * generation, so a failure leaves the client untouched.
     */
    private static int runMapAutoEqual(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcBoxMappingService.AutoEqualResult result = PcBoxMappingService.generateAutoEqual(player);
        if (!result.ok()) {
            src.method_9213(class_2561.method_43469("cobblepcenhanced.map.auto.failed", result.error()));
            return 0;
        }

        PcPlayerBoxConfig config = result.config();
        PcNetworking.sendBoxNames(player);
        PcCobblemonPcSizer.resyncKnownStore(player);

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.map.auto.equal.success",
                config.detectedTypeCount,
                config.unlockedBoxesAtGeneration,
                config.boxesPerType,
                safeSize(config.alphaBoxes),
                safeSize(config.shinyBoxes),
                safeSize(config.radiantBoxes),
                safeSize(config.freeBoxes)
        ), false);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.auto.equal.existing_not_moved"), false);
        return 1;
    }

    /**
     * The language is validated before the mapping service is called, so an unsupported code never
     * reaches renameBoxes. A false return from renameBoxes means there is no mapping to rename.
     */
    private static int runMapRename(class_2168 src, String language) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        if (!PcBoxNameService.isSupportedLanguage(language)) {
            src.method_9213(class_2561.method_43469("cobblepcenhanced.map.rename.unsupported", language));
            return 0;
        }

        boolean ok = PcBoxMappingService.renameBoxes(player, language);
        if (!ok) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.map.rename.no_mapping"));
            return 0;
        }

        PcNetworking.sendBoxNames(player);
        PcCobblemonPcSizer.resyncKnownStore(player);

        // The confirmation shows the normalised form of the code, not the text the player typed.
        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.map.rename.success",
                PcBoxNameService.normalizeLanguage(language)
        ), false);
        return 1;
    }

    /**
     * Clears the stored mapping, then pushes the now-empty names and resyncs the store so the
     * client drops the old labels.
     */
    private static int runMapReset(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        PcPlayerBoxConfigStore.reset(player);
        PcNetworking.sendBoxNames(player);
        PcCobblemonPcSizer.resyncKnownStore(player);

        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.reset.success"), false);
        return 1;
    }

    /**
     * Reloads the server config and pushes fresh UI state, box names, search language and store
     * sizes to every online player. If loadConfig throws, the assignment never happens and the
     * previous config stays. An exception during the player loop comes after the new config is in
     * place, yet it still reports failure.
     */
    private static int runAdminReload(class_2168 src) {
        MinecraftServer server = src.method_9211();
        try {
            CobblePCEnhancedMod.SERVER_CONFIG = CobblePCEnhancedMod.loadConfig(server);

            for (class_3222 p : server.method_3760().method_14571()) {
                PcNetworking.sendUiState(p);
                PcNetworking.sendBoxNames(p);
                PcNetworking.sendSearchLanguage(p);
                PcCobblemonPcSizer.resyncKnownStore(p);
            }

            // The tier count reads 0 when the reloaded config has no tiers array.
            src.method_9226(() -> class_2561.method_43473()
                    .method_10852(class_2561.method_43470("[CPE] ").method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43469(
                            "cobblepcenhanced.reload.success",
                            CobblePCEnhancedMod.SERVER_CONFIG.maxBoxes,
                            CobblePCEnhancedMod.SERVER_CONFIG.baseUnlocked,
                            CobblePCEnhancedMod.SERVER_CONFIG.tiers != null ? CobblePCEnhancedMod.SERVER_CONFIG.tiers.length : 0
                    )), false);
            return 1;
        } catch (Exception e) {
            src.method_9213(class_2561.method_43473()
                    .method_10852(class_2561.method_43470("[CPE] ").method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43471("cobblepcenhanced.reload.failed")));
            return 0;
        }
    }

    /**
     * The target's temporary boxes are checked before the tier is looked up. setPlayerTier sends
     * its own message when it refuses, so this only adds the unknown-tier and success messages.
     */
    private static int runAdminSet(class_2168 src, class_3222 target, String tierId) {
        if (hasPokemonInTemporaryBoxes(target)) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.temp.guard.blocked"));
            return 0;
        }

        PcTier tier = findTierById(tierId);
        if (tier == null) {
            src.method_9213(class_2561.method_43469("cobblepcenhanced.set.failed_unknown_tier", tierId));
            return 0;
        }

        boolean ok = setPlayerTier(src, target, tier);
        if (!ok) return 0;

        // The success text shows the tier's configured unlockedBoxes, not the value clamped to
        // maxBoxes that setPlayerTier actually applied.
        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.set.success",
                target.method_5477().getString(), tier.displayName, tier.unlockedBoxes
        ), false);
        return 1;
    }

    /**
     * Moves the target back to the base state through resetPlayerState, behind the same
     * temporary-box guard as admin set.
     */
    private static int runAdminReset(class_2168 src, class_3222 target) {
        if (hasPokemonInTemporaryBoxes(target)) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.temp.guard.blocked"));
            return 0;
        }

        boolean ok = resetPlayerState(src, target);
        if (!ok) return 0;

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.reset.success",
                target.method_5477().getString(), CobblePCEnhancedMod.SERVER_CONFIG.baseUnlocked
        ), false);
        return 1;
    }

    /**
     * Same reset as admin reset, but aimed at the executing player, so it needs a player source.
     */
    private static int runAdminResetMe(class_2168 src) {
        class_3222 player = requirePlayer(src);
        if (player == null) return 0;

        if (hasPokemonInTemporaryBoxes(player)) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.temp.guard.blocked"));
            return 0;
        }

        boolean ok = resetPlayerState(src, player);
        if (!ok) return 0;

        src.method_9226(() -> class_2561.method_43469(
                "cobblepcenhanced.resetme.success",
                CobblePCEnhancedMod.SERVER_CONFIG.baseUnlocked
        ), false);
        return 1;
    }

    /**
     * Prints a static, sectioned list of commands with localised descriptions. The command paths
     * are literal strings independent of the registered tree, and the hidden debug subcommands
     * pcstores and moveone are not listed.
     */
    private static int sendHelp(class_2168 src) {
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.title").method_27692(class_124.field_1065), false);

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.info").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe help", "cobblepcenhanced.help.help.desc");
        sendCommand(src, "/cpe status", "cobblepcenhanced.help.status.desc");
        sendCommand(src, "/cpe ui", "cobblepcenhanced.help.ui.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.upgrade").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe upgrade", "cobblepcenhanced.help.upgrade.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.mapping").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe map info", "cobblepcenhanced.help.map.info.desc");
        sendCommand(src, "/cpe map status", "cobblepcenhanced.help.map.status.desc");
        sendCommand(src, "/cpe map auto equal", "cobblepcenhanced.help.map.auto.equal.desc");
        sendCommand(src, "/cpe map rename <fr_fr|en_us>", "cobblepcenhanced.help.map.rename.desc");
        sendCommand(src, "/cpe map reset", "cobblepcenhanced.help.map.reset.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.sort").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe sort preview", "cobblepcenhanced.help.sort.preview.desc");
        sendCommand(src, "/cpe sort now", "cobblepcenhanced.help.sort.now.desc");
        sendCommand(src, "/cpe sort overflow preview", "cobblepcenhanced.help.sort.preview.overflow.desc");
        sendCommand(src, "/cpe sort overflow now", "cobblepcenhanced.help.sort.now.overflow.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.search").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe search language status", "cobblepcenhanced.help.search.language.status.desc");
        sendCommand(src, "/cpe search language <fr_fr|en_us|bilingual>", "cobblepcenhanced.help.search.language.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.temporary").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe temp status", "cobblepcenhanced.help.temp.status.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.admin").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe reload", "cobblepcenhanced.help.reload.desc");
        sendCommand(src, "/cpe admin reload", "cobblepcenhanced.help.reload.desc");
        sendCommand(src, "/cpe admin set <player> <tier>", "cobblepcenhanced.help.set.desc");
        sendCommand(src, "/cpe admin reset <player>", "cobblepcenhanced.help.reset.desc");
        sendCommand(src, "/cpe admin resetme", "cobblepcenhanced.help.resetme.desc");

        sendBlank(src);
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.help.section.debug").method_27692(class_124.field_1065), false);
        sendCommand(src, "/cpe debug types", "cobblepcenhanced.help.debug.types.desc");
        sendCommand(src, "/cpe debug abilities [box]", "cobblepcenhanced.help.debug.abilities.desc");
        return 1;
    }

    /**
     * Returns null, after sending the player-only error, when the source has no player, for
     * example the console. Callers must return 0 right away on null.
     */
    private static class_3222 requirePlayer(class_2168 src) {
        class_3222 player = src.method_44023();
        if (player == null) {
            src.method_9213(class_2561.method_43471("cobblepcenhanced.error.player_only"));
            return null;
        }
        return player;
    }

    /**
     * An empty text message used as a spacer between help sections.
     */
    private static void sendBlank(class_2168 src) {
        src.method_9226(() -> class_2561.method_43473(), false);
    }

    /**
     * Builds one help line in the form "- command - description", with separate formatting for the
     * dashes, the command and the translated description.
     */
    private static void sendCommand(class_2168 src, String command, String translationKey) {
        src.method_9226(() -> class_2561.method_43473()
                .method_10852(class_2561.method_43470("- ").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470(command).method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(" - ").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43471(translationKey).method_27692(class_124.field_1080)), false);
    }


    /**
     * Maps the service's string error codes to messages. not_enough_space also lists per-type
     * lines so the player sees where space runs out, and any other code falls back to the
     * internal-error message. On success, the overflow variant adds how many temporary boxes are
     * or would be used.
     */
    private static void sendSortReport(class_2168 src, PcExistingSortService.SortReport report, boolean applied, boolean overflow) {
        if (!report.ok()) {
            if ("open_pc_required".equals(report.error())) {
                src.method_9213(class_2561.method_43471("cobblepcenhanced.sort.error.open_pc_required"));
                return;
            }
            if ("no_mapping".equals(report.error())) {
                src.method_9213(class_2561.method_43471("cobblepcenhanced.sort.error.no_mapping"));
                return;
            }
            if ("pending_shrink".equals(report.error())) {
                src.method_9213(class_2561.method_43471("cobblepcenhanced.sort.error.pending_shrink"));
                return;
            }
            if ("too_many_temporary_boxes".equals(report.error())) {
                src.method_9213(class_2561.method_43469(
                        "cobblepcenhanced.sort.error.too_many_temporary_boxes",
                        report.temporaryBoxesNeeded(),
                        PcCobblemonPcSizer.MAX_TEMPORARY_BOXES
                ));
                return;
            }
            if ("not_enough_space".equals(report.error())) {
                src.method_9213(class_2561.method_43469(
                        "cobblepcenhanced.sort.error.not_enough_space",
                        report.totalPokemon(),
                        report.placeablePokemon(),
                        report.blockedPokemon()
                ));
                sendSortLines(src, report);
                return;
            }
            src.method_9213(class_2561.method_43471("cobblepcenhanced.sort.error.internal"));
            return;
        }

        if (overflow) {
            src.method_9226(() -> class_2561.method_43469(
                    applied ? "cobblepcenhanced.sort.now.overflow.success" : "cobblepcenhanced.sort.preview.overflow.success",
                    report.totalPokemon(),
                    report.placeablePokemon(),
                    report.temporaryBoxesNeeded()
            ), false);
        } else {
            src.method_9226(() -> class_2561.method_43469(
                    applied ? "cobblepcenhanced.sort.now.success" : "cobblepcenhanced.sort.preview.success",
                    report.totalPokemon(),
                    report.placeablePokemon()
            ), false);
        }
        sendSortLines(src, report);
    }

    /**
     * Types with no Pokemon to place are left out, so only types that matter to this sort are
     * shown.
     */
    private static void sendSortLines(class_2168 src, PcExistingSortService.SortReport report) {
        for (PcExistingSortService.TypeSortLine line : report.lines()) {
            if (line.pokemonCount() <= 0) continue;
            src.method_9226(() -> class_2561.method_43469(
                    "cobblepcenhanced.sort.preview.line",
                    line.displayName(),
                    line.pokemonCount(),
                    line.capacity()
            ), false);
        }
    }

    /**
     * Thin wrapper so the temporary-status lines and the box name service share one label format.
     */
    private static String formatTemporaryReason(String reason, String namingLanguage) {
        return PcBoxNameService.temporaryBoxDisplayName(reason, namingLanguage);
    }

    /**
     * Returns false when the status cannot be checked, so the guards that use this let the action
     * proceed when the PC cannot be inspected.
     */
    private static boolean hasPokemonInTemporaryBoxes(class_3222 player) {
        PcCobblemonPcSizer.TemporaryStatusResult result = PcCobblemonPcSizer.temporaryStatus(player);
        return result.canCheck() && result.pokemonInTemporaryBoxes() > 0;
    }

    /**
     * Folds many spellings into "fr_fr", "en_us" or "bilingual". The value is trimmed, lowercased
     * and hyphens become underscores before matching, so "EN-GB" becomes "en_gb" and then "en_us".
     * Anything else, including null or blank, yields an empty string that callers treat as
     * unsupported.
     */
    private static String normalizeSearchLanguage(String value) {
        if (value == null || value.isBlank()) return "";
        String normalized = value.trim().toLowerCase().replace('-', '_');
        return switch (normalized) {
            case "fr", "fr_fr", "french", "francais", "fran\u00e7ais" -> "fr_fr";
            case "en", "en_us", "en_gb", "english", "anglais" -> "en_us";
            case "bi", "bilingual", "bilingue", "both", "fr_en", "en_fr" -> "bilingual";
            default -> "";
        };
    }

    /**
     * Renders a stored mode as translatable text. A value that does not normalise is shown as
     * bilingual.
     */
    private static class_2561 displaySearchLanguage(String value) {
        String normalized = normalizeSearchLanguage(value);
        if (normalized.isBlank()) normalized = "bilingual";
        return switch (normalized) {
            case "fr_fr" -> class_2561.method_43471("cobblepcenhanced.search.language.mode.fr_fr");
            case "en_us" -> class_2561.method_43471("cobblepcenhanced.search.language.mode.en_us");
            case "bilingual" -> class_2561.method_43471("cobblepcenhanced.search.language.mode.bilingual");
            default -> class_2561.method_43470(normalized);
        };
    }

    /**
     * Only the three canonical modes are suggested, though the aliases in normalizeSearchLanguage
     * are also accepted.
     */
    private static CompletableFuture<Suggestions> suggestSearchLanguages(CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
        builder.suggest("fr_fr");
        builder.suggest("en_us");
        builder.suggest("bilingual");
        return builder.buildFuture();
    }

    /**
     * Calls a public no-argument method by name, inherited public methods included. Every failure,
     * whether a missing method, access problem or exception thrown inside, collapses to null, so
     * callers cannot tell a missing method from one that returned null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        if (target == null) return null;
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Numbers are truncated with intValue, so 2.7 becomes 2. Anything else goes through its string
     * form, so "7" becomes 7, while null or "x" gives the fallback.
     */
    private static int asInt(Object value, int fallback) {
        if (value instanceof Number number) return number.intValue();
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Tries the Pokemon's own display name, then the species' translated name, then the species
     * name, taking the first that is not blank. It ends with "Unknown".
     */
    private static String pokemonDisplayName(Object pokemon) {
        Object displayName = invokeNoArg(pokemon, "getDisplayName");
        if (displayName != null) {
            String value = textToString(displayName);
            if (!value.isBlank()) return value;
        }

        Object species = invokeNoArg(pokemon, "getSpecies");
        if (species != null) {
            Object translatedName = invokeNoArg(species, "getTranslatedName");
            if (translatedName != null) {
                String value = textToString(translatedName);
                if (!value.isBlank()) return value;
            }
            Object name = invokeNoArg(species, "getName");
            if (name != null && !String.valueOf(name).isBlank()) return String.valueOf(name);
        }
        return "Unknown";
    }

    /**
     * Uses the object's getString method when it has one, and otherwise falls back to its
     * toString. A getString result of null becomes an empty string.
     */
    private static String textToString(Object text) {
        if (text == null) return "";
        try {
            Method getString = text.getClass().getMethod("getString");
            Object value = getString.invoke(text);
            return value != null ? String.valueOf(value) : "";
        } catch (Throwable ignored) {
            return String.valueOf(text);
        }
    }

    /**
     * Three checks run in order, and only a true result stops early: a hidden flag on the ability
     * object, then the same flag on its template, then a match of the active id against the
     * species' or form's hidden ability ids. A false or absent flag at one level still lets the
     * later checks run.
     */
    private static boolean hasActiveHiddenAbility(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        if (ability == null) return false;

        Boolean direct = booleanFromHiddenFlag(ability);
        if (direct != null && direct) {
            return true;
        }

        Object template = invokeNoArg(ability, "getTemplate");
        Boolean templateFlag = booleanFromHiddenFlag(template);
        if (templateFlag != null && templateFlag) {
            return true;
        }

        // The id comparison needs a usable active id. When none can be derived, the answer is
        // false without scanning the species.
        String activeAbilityId = activeAbilityId(pokemon);
        if (activeAbilityId.isBlank()) return false;

        List<String> hiddenAbilityIds = hiddenAbilityIdsForPokemon(pokemon);
        for (String hiddenId : hiddenAbilityIds) {
            if (activeAbilityId.equals(hiddenId)) return true;
        }

        return false;
    }

    /**
     * Tries getAbility and then ability, returning the first non-null result.
     */
    private static Object activeAbilityObject(Object pokemon) {
        if (pokemon == null) return null;
        String[] methods = new String[]{"getAbility", "ability"};
        for (String method : methods) {
            Object ability = invokeNoArg(pokemon, method);
            if (ability != null) return ability;
        }
        return null;
    }

    private static String activeAbilityId(Object pokemon) {
        return abilityId(activeAbilityObject(pokemon));
    }

    /**
     * Prefers a resolved display name, then the prettified id, and finally the localised "no
     * ability" string resolved on the server.
     */
    private static String activeAbilityDisplayName(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        String displayName = abilityDisplayName(ability);
        if (!displayName.isBlank()) return displayName;

        String abilityId = abilityId(ability);
        if (!abilityId.isBlank()) return prettifyIdentifier(abilityId);

        return class_2561.method_43471("cobblepcenhanced.debug.abilities.no_ability").getString();
    }

    /**
     * An id produces a client-side translatable key, so "intimidate" becomes
     * "cobblemon.ability.intimidate". Without an id, a display name containing a dot is treated as
     * a key and any other is shown literally.
     */
    private static class_2561 activeAbilityDisplayText(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        String abilityId = abilityId(ability);
        if (!abilityId.isBlank()) {
            return class_2561.method_43471("cobblemon.ability." + abilityId);
        }

        String displayName = abilityDisplayName(ability);
        if (!displayName.isBlank()) {
            if (displayName.contains(".")) return class_2561.method_43471(displayName);
            return class_2561.method_43470(displayName);
        }

        return class_2561.method_43471("cobblepcenhanced.debug.abilities.no_ability");
    }

    /**
     * Tries the ability's display name, resolved through translateIfPossible. A raw value is used
     * only if it has no dot, so an untranslated key is never shown. Then it tries the template's
     * name, recursing only when the template is a different object, and finally the id, translated
     * or prettified.
     */
    private static String abilityDisplayName(Object ability) {
        if (ability == null) return "";

        Object displayName = invokeNoArg(ability, "getDisplayName");
        if (displayName != null) {
            String value = textToString(displayName);
            String translated = translateIfPossible(value);
            if (!translated.isBlank()) return translated;
            if (!value.isBlank() && !value.contains(".")) return value;
        }

        Object template = invokeNoArg(ability, "getTemplate");
        if (template != null && template != ability) {
            String templateDisplay = abilityDisplayName(template);
            if (!templateDisplay.isBlank()) return templateDisplay;
        }

        String id = abilityId(ability);
        if (!id.isBlank()) {
            String translated = translatedAbilityName(id);
            if (!translated.isBlank()) return translated;
            return prettifyIdentifier(id);
        }

        return "";
    }

    /**
     * Tries four key patterns in order and returns the first that resolves on the server. It
     * returns an empty string when none do.
     */
    private static String translatedAbilityName(String abilityId) {
        if (abilityId == null || abilityId.isBlank()) return "";
        String normalized = normalizeAbilityId(abilityId);

        String[] keys = new String[]{
                "cobblemon.ability." + normalized,
                "cobblemon.ability." + normalized + ".name",
                "ability.cobblemon." + normalized,
                "ability.minecraft." + normalized
        };

        for (String key : keys) {
            String translated = translateIfPossible(key);
            if (!translated.isBlank()) return translated;
        }
        return "";
    }

    /**
     * Values without a dot are taken as plain names and returned unchanged. Dotted values are
     * resolved as keys, and an empty string comes back when resolution yields the key itself, so
     * "cobblemon.ability.levitate" without a loaded translation gives "".
     */
    private static String translateIfPossible(String value) {
        if (value == null || value.isBlank()) return "";
        if (!value.contains(".")) return value;

        String translated = class_2561.method_43471(value).getString();
        if (translated == null || translated.isBlank()) return "";
        if (translated.equals(value)) return "";
        return translated;
    }

    /**
     * Returns the first non-blank result of the listed getters, normalised, and then tries the
     * template the same way. As a last resort it normalises the ability's toString, so the result
     * is never null, though it may be empty.
     */
    private static String abilityId(Object ability) {
        if (ability == null) return "";

        String[] methods = new String[]{"getName", "getId", "getIdentifier", "getResourceIdentifier", "getShowdownId"};
        for (String method : methods) {
            Object value = invokeNoArg(ability, method);
            if (value == null) continue;
            if (!String.valueOf(value).isBlank()) return normalizeAbilityId(String.valueOf(value));
        }

        Object template = invokeNoArg(ability, "getTemplate");
        if (template != null && template != ability) {
            String id = abilityId(template);
            if (!id.isBlank()) return id;
        }

        return normalizeAbilityId(String.valueOf(ability));
    }

    /**
     * Strips prefixes, suffixes and wrapper text down to a bare lowercase id. For example,
     * "H:cobblemon:Swift_Swim" lowercases, loses "h:", then keeps the text after the colon:
     * "swift_swim". "cobblemon.ability.levitate.name" becomes "levitate". The replacements below
     * apply anywhere in the string, so the substrings "ability" and "template" are removed even
     * from the middle of an id.
     */
    private static String normalizeAbilityId(String value) {
        if (value == null || value.isBlank()) return "";

        String raw = value.trim().toLowerCase(Locale.ROOT);
        if (raw.startsWith("h:")) raw = raw.substring(2);
        if (raw.startsWith("hidden:")) raw = raw.substring("hidden:".length());
        if (raw.startsWith("cobblemon.ability.")) raw = raw.substring("cobblemon.ability.".length());
        if (raw.startsWith("ability.cobblemon.")) raw = raw.substring("ability.cobblemon.".length());
        if (raw.endsWith(".name")) raw = raw.substring(0, raw.length() - ".name".length());

        // Only the part after the first colon is kept, unless the colon is the last character. So
        // "cobblemon:levitate" becomes "levitate", but "levitate:" is left as it is.
        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) raw = raw.substring(colon + 1);

        raw = raw.replace("showdownid=", "")
                .replace("name=", "")
                .replace("id=", "")
                .replace("template", "")
                .replace("ability", "")
                .replace("{", "")
                .replace("}", "")
                .replace("(", "")
                .replace(")", "")
                .replace(" ", "_")
                .replace("-", "_")
                .trim();

        while (raw.startsWith(".")) raw = raw.substring(1);
        while (raw.startsWith("_")) raw = raw.substring(1);
        // Leading dots and underscores left over from removed prefixes have been trimmed off by
        // the loops above.
        return raw;
    }

    /**
     * Tri-state answer: true or false when a signal is found, and null when nothing about the
     * object says either way. Callers treat null like false but keep looking.
     */
    private static Boolean booleanFromHiddenFlag(Object target) {
        if (target == null) return null;

        // A class named like a hidden ability counts as hidden without asking for a flag.
        String targetClassName = target.getClass().getName().toLowerCase(Locale.ROOT);
        String targetSimpleName = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (targetClassName.contains("hiddenability") || targetSimpleName.contains("hiddenability")) {
            return true;
        }

        // The first of these getters that returns a Boolean decides the answer, so an explicit
        // false here ends the search before the type-based checks below.
        String[] methods = new String[]{"isHidden", "getHidden", "hidden", "isHiddenAbility", "getHiddenAbility"};
        for (String methodName : methods) {
            Object value = invokeNoArg(target, methodName);
            if (value instanceof Boolean bool) return bool;
        }

        // Objects without a boolean flag may expose a type or enum value whose text or class name
        // mentions hidden abilities.
        Object type = invokeNoArg(target, "getType");
        if (looksLikeHiddenAbilityType(type)) return true;

        Object abilityType = invokeNoArg(target, "getAbilityType");
        if (looksLikeHiddenAbilityType(abilityType)) return true;

        return null;
    }

    /**
     * Matches on the value's string form containing "hidden", or on its class name containing
     * "hiddenability" or "hidden_ability". A null value is never hidden.
     */
    private static boolean looksLikeHiddenAbilityType(Object value) {
        if (value == null) return false;

        String raw = String.valueOf(value).toLowerCase(Locale.ROOT);
        String className = value.getClass().getName().toLowerCase(Locale.ROOT);
        String simpleName = value.getClass().getSimpleName().toLowerCase(Locale.ROOT);

        return raw.contains("hidden")
                || className.contains("hiddenability")
                || simpleName.contains("hiddenability")
                || className.contains("hidden_ability")
                || simpleName.contains("hidden_ability");
    }

    /**
     * Collects hidden ability ids from the form first and then the species. The LinkedHashSet
     * drops duplicates while keeping first-seen order.
     */
    private static List<String> hiddenAbilityIdsForPokemon(Object pokemon) {
        List<String> result = new ArrayList<>();

        collectHiddenAbilityIds(invokeNoArg(pokemon, "getForm"), result, 0);
        collectHiddenAbilityIds(invokeNoArg(pokemon, "getSpecies"), result, 0);

        return new ArrayList<>(new LinkedHashSet<>(result));
    }

    /**
     * Walks an unknown object graph looking for hidden abilities. Strings count only with an "h:"
     * or "hidden:" prefix. Iterables, map values and arrays are walked element by element, and
     * other objects are checked for a hidden flag and probed through container getters. Depth is
     * capped so self-referencing graphs end.
     */
    private static void collectHiddenAbilityIds(Object source, List<String> result, int depth) {
        // Depth starts at 0 and stops past 8, so at most nine levels of nesting are visited.
        if (source == null || result == null || depth > 8) return;

        if (source instanceof CharSequence sequence) {
            String raw = sequence.toString().trim().toLowerCase(Locale.ROOT);
            if (raw.startsWith("h:") || raw.startsWith("hidden:")) {
                String id = normalizeAbilityId(raw);
                if (!id.isBlank() && !result.contains(id)) result.add(id);
            }
            return;
        }

        if (source instanceof Iterable<?> iterable) {
            for (Object entry : iterable) collectHiddenAbilityIds(entry, result, depth + 1);
            return;
        }

        if (source instanceof Map<?, ?> map) {
            for (Object entry : map.values()) collectHiddenAbilityIds(entry, result, depth + 1);
            return;
        }

        if (source.getClass().isArray()) {
            int length = Array.getLength(source);
            for (int i = 0; i < length; i++) collectHiddenAbilityIds(Array.get(source, i), result, depth + 1);
            return;
        }

        Boolean hidden = booleanFromHiddenFlag(source);
        if (hidden != null && hidden) {
            String id = abilityId(source);
            // Unlike the string branch, this add does not check for duplicates. The caller's
            // LinkedHashSet removes them.
            if (!id.isBlank()) result.add(id);
        }

        String[] hiddenContainers = new String[]{"getHiddenAbilities", "hiddenAbilities", "getHiddenAbility", "hiddenAbility", "getHidden", "hidden"};
        for (String method : hiddenContainers) {
            Object value = invokeNoArg(source, method);
            // Skipping a getter that returns the object itself avoids recursing into the same
            // object until the depth cap.
            if (value == null || value == source) continue;
            collectHiddenAbilityIds(value, result, depth + 1);
        }

        // General ability lists are walked too, because hidden entries may sit among normal ones
        // and be recognised only by their flag or prefix.
        String[] abilityContainers = new String[]{"getAbilities", "abilities", "getAbilityPool", "abilityPool"};
        for (String method : abilityContainers) {
            Object value = invokeNoArg(source, method);
            if (value == null || value == source) continue;
            collectHiddenAbilityIds(value, result, depth + 1);
        }
    }

    /**
     * Turns an id into a title: hyphens become underscores, the id splits on underscores, and only
     * the first letter of each part is capitalised. So "swift_swim" becomes "Swift Swim" and
     * "soul-heart" becomes "Soul Heart". Empty parts from doubled separators are skipped.
     */
    private static String prettifyIdentifier(String id) {
        if (id == null || id.isBlank()) return "";
        String[] parts = id.replace('-', '_').split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (!builder.isEmpty()) builder.append(' ');
            builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            if (part.length() > 1) builder.append(part.substring(1));
        }
        return builder.toString();
    }

    /**
     * Offers every configured tier id, skipping null entries and blank ids. It offers nothing when
     * the config has no tiers array.
     */
    private static CompletableFuture<Suggestions> suggestTiers(CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
        if (CobblePCEnhancedMod.SERVER_CONFIG.tiers != null) {
            for (PcTier tier : CobblePCEnhancedMod.SERVER_CONFIG.tiers) {
                if (tier == null || tier.id == null || tier.id.isBlank()) continue;
                builder.suggest(tier.id);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Only the two languages the help text advertises for map rename.
     */
    private static CompletableFuture<Suggestions> suggestNamingLanguages(CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
        builder.suggest("fr_fr");
        builder.suggest("en_us");
        return builder.buildFuture();
    }

    /**
     * Moves the player to the "classic" tier at the configured base count. Unlike setPlayerTier,
     * this count is not clamped.
     */
    private static boolean resetPlayerState(class_2168 src, class_3222 player) {
        return applyTierState(src, player, "classic", CobblePCEnhancedMod.SERVER_CONFIG.baseUnlocked);
    }

    /**
     * Matches tier ids ignoring case, in config order, returning the first match. The word "star"
     * is also accepted for a tier whose id is "nether_star".
     */
    private static PcTier findTierById(String id) {
        if (CobblePCEnhancedMod.SERVER_CONFIG.tiers == null) return null;
        for (PcTier tier : CobblePCEnhancedMod.SERVER_CONFIG.tiers) {
            if (tier == null || tier.id == null) continue;
            if (tier.id.equalsIgnoreCase(id)) return tier;
            if ("star".equalsIgnoreCase(id) && "nether_star".equalsIgnoreCase(tier.id)) return tier;
        }
        return null;
    }

    /**
     * Clamps the tier's box count into 1..maxBoxes before applying it. For example, 50 with a
     * maximum of 30 becomes 30, and 0 becomes 1.
     */
    private static boolean setPlayerTier(class_2168 src, class_3222 player, PcTier tier) {
        int targetBoxes = Math.max(1, Math.min(tier.unlockedBoxes, CobblePCEnhancedMod.SERVER_CONFIG.maxBoxes));
        return applyTierState(src, player, tier.id, targetBoxes);
    }

    /**
     * Moves the player to tierId with targetBoxes unlocked. Growing, or keeping the same size,
     * applies at once. It also clears any pending shrink and any temporary boxes. Going below the
     * effective size (a pending shrink or temporary boxes included) is a shrink, and needs a PC
     * that can be checked; if it can't be checked, nothing changes and false is returned. If
     * Pokemon sit above the target, the tier and unlocked count still change. The effective size
     * then stays large and a pending shrink is recorded.
     */
    private static boolean applyTierState(class_2168 src, class_3222 player, String tierId, int targetBoxes) {
        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        int previousUnlockedBoxes = state.unlockedBoxes;
        // A stored effective count of zero or less is read as "same as unlocked", so unlocked 10
        // with effective 0 compares against 10.
        int previousEffectiveBoxes = state.effectiveBoxes > 0 ? state.effectiveBoxes : previousUnlockedBoxes;

        // Compared with the effective size, so a target below a pending shrink's boxes is checked
        // as a shrink. Equal counts take the growth branch.
        if (targetBoxes < previousEffectiveBoxes) {
            // The sizer decides whether any Pokemon sit above the target. Without a checkable PC
            // nothing is saved or synced and false is returned.
            PcCobblemonPcSizer.ShrinkCheck check = PcCobblemonPcSizer.checkShrinkSafety(player, targetBoxes);
            if (!check.canCheck()) {
                src.method_9213(class_2561.method_43471("cobblepcenhanced.safety.shrink_open_pc_required"));
                return false;
            }

            // The new tier and unlocked count are recorded even when the shrink cannot complete
            // yet.
            state.tierId = tierId;
            state.unlockedBoxes = targetBoxes;

            if (check.safe()) {
                // Nothing sits above the target, so the shrink takes effect at once and any
                // earlier pending shrink is cleared.
                state.effectiveBoxes = targetBoxes;
                state.pendingShrink = false;
                state.pendingShrinkTargetBoxes = 0;
                state.pendingShrinkOriginalBoxes = 0;
            } else {
                // Unsafe shrink: keep the upgraded visible/effective boxes locked until all Pokemon are inside the target range.
                state.effectiveBoxes = Math.max(targetBoxes, Math.max(check.currentBoxes(), previousEffectiveBoxes));
                // Example: target 10, the sizer reports 20 boxes, previous effective 16. Effective
                // stays 20, the pending target is 10 and the recorded original is 20.
                state.pendingShrink = true;
                state.pendingShrinkTargetBoxes = targetBoxes;
                state.pendingShrinkOriginalBoxes = Math.max(check.currentBoxes(), previousEffectiveBoxes);
                src.method_9226(() -> class_2561.method_43469(
                        "cobblepcenhanced.shrink.pending",
                        check.currentBoxes(),
                        targetBoxes,
                        check.nonEmptyBoxesAboveTarget(),
                        check.pokemonAboveTarget()
                ), false);
            }
        } else {
            // This branch also clears the temporary boxes. The shrink branch leaves them as they
            // are.
            state.tierId = tierId;
            state.unlockedBoxes = targetBoxes;
            state.effectiveBoxes = targetBoxes;
            state.pendingShrink = false;
            state.pendingShrinkTargetBoxes = 0;
            state.pendingShrinkOriginalBoxes = 0;
            state.temporaryBoxes.clear();
        }

        // Saved before regeneration and the syncs, so the notice below is only sent once the new
        // state is stored and pushed.
        PcPlayerStateStore.save(player, state);

        boolean regenerated = PcBoxMappingService.regenerateAutoEqualIfConfigured(player);

        PcNetworking.sendUiState(player);
        PcNetworking.sendBoxNames(player);
        PcCobblemonPcSizer.resyncKnownStore(player);
        if (regenerated) {
            sendMappingRegeneratedNotice(src);
        }
        return true;
    }

    private static void sendMappingRegeneratedNotice(class_2168 src) {
        src.method_9226(() -> class_2561.method_43471("cobblepcenhanced.map.regenerated_after_tier_change"), false);
    }

    /**
     * A null list counts as zero boxes, so message arguments never fail on a missing range.
     */
    private static int safeSize(List<?> values) {
        return values != null ? values.size() : 0;
    }
}
