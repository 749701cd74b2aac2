/*
 * Adds a search bar, status line and box sort controls to Cobblemon PC screens, reading the
 * screen's PC, boxes and slots through reflection. Each PC screen init builds the widgets and a
 * new SearchState; typing or Enter runs findMatches over each Pokémon's normalized buildSearchText
 * index and moves the storage widget to a matched box. activeQuery also drives shouldDimPokemon
 * and pokemonMatchesActiveQuery. A client tick hook drives two countdowns: a retried jump to a
 * target box after the PC opens, and a few re-applications of a local reorder after a server sort
 * request. VisualSortState keeps the pre-sort slot order so a local reorder can be undone.
 */
package com.vallatia.cobblepcenhanced.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;

/**
 * Client-side search bar and box sort controls for the Cobblemon PC screen.
 */
public final class PcSearchOverlay {

    /**
     * Widget sizes in scaled pixels. The sort row starts at searchX and spans 88 + 4 + 48 + 4 + 56
     * = 200 pixels, so it ends 4 pixels past the right edge of the 196-wide search field.
     */
    private static final int SEARCH_WIDTH = 196;
    private static final int SEARCH_HEIGHT = 14;
    private static final int STATUS_HEIGHT = 14;
    private static final int SMALL_BUTTON = 14;
    private static final int SORT_BUTTON_HEIGHT = 14;
    private static final int SORT_CRITERION_WIDTH = 88;
    private static final int SORT_DIRECTION_WIDTH = 48;
    private static final int SORT_APPLY_WIDTH = 56;
    /**
     * The three canonical language values; normalizeSearchLanguage folds every input into one of
     * them, with bilingual as the result for blank or unrecognised input.
     */
    private static final String SEARCH_LANGUAGE_FR = "fr_fr";
    private static final String SEARCH_LANGUAGE_EN = "en_us";
    private static final String SEARCH_LANGUAGE_BILINGUAL = "bilingual";

    /**
     * Constant order is the order cycleCriterion steps through, wrapping from IV_SPE back to NAME.
     * The boolean only picks numeric or text wording for the direction button, and name() is what
     * applyServerSort sends in a sort request, so renaming a constant changes the request.
     */
    private enum VisualSortCriteria {
        NAME("cobblepcenhanced.visual_sort.criteria.name", false),
        POKEDEX("cobblepcenhanced.visual_sort.criteria.pokedex", true),
        LEVEL("cobblepcenhanced.visual_sort.criteria.level", true),
        NATURE("cobblepcenhanced.visual_sort.criteria.nature", false),
        HIDDEN_ABILITY("cobblepcenhanced.visual_sort.criteria.hidden_ability", false),
        IV_TOTAL("cobblepcenhanced.visual_sort.criteria.iv_total", true),
        IV_HP("cobblepcenhanced.visual_sort.criteria.iv_hp", true),
        IV_ATK("cobblepcenhanced.visual_sort.criteria.iv_atk", true),
        IV_DEF("cobblepcenhanced.visual_sort.criteria.iv_def", true),
        IV_SPA("cobblepcenhanced.visual_sort.criteria.iv_spa", true),
        IV_SPD("cobblepcenhanced.visual_sort.criteria.iv_spd", true),
        IV_SPE("cobblepcenhanced.visual_sort.criteria.iv_spe", true);

        private final String translationKey;
        private final boolean numeric;

        VisualSortCriteria(String translationKey, boolean numeric) {
            this.translationKey = translationKey;
            this.numeric = numeric;
        }

        private net.minecraft.class_2561 label() {
            return net.minecraft.class_2561.method_43471(this.translationKey);
        }

        private boolean numeric() {
            return this.numeric;
        }
    }

    private PcSearchOverlay() {
    }

    /**
     * Maps a language code to a species id to display name table, filled by loadSpeciesNames
     * through computeIfAbsent. Keys are only fr_fr or en_us, because translatedSpeciesName turns
     * bilingual into en_us first. An empty table from a failed load is stored as well, so that
     * language is not loaded again for the life of the class.
     */
    private static final Map<String, Map<String, String>> SPECIES_NAME_CACHE = new ConcurrentHashMap<>();

    /**
     * Accessor shapes taken by textComparator and numericComparator, so one comparator builder
     * serves each field the sort criteria read.
     */
    private interface StringExtractor {
        String value(Object pokemon);
    }

    private interface IntExtractor {
        int value(Object pokemon);
    }

    /**
     * Raw text of the current query, shared by every screen and normalized only when read.
     * SearchState writes it on each query action, and the init hook puts it back into the freshly
     * built field so a search outlives a screen re-init.
     */
    private static String activeQuery = "";
    /**
     * Changed only through setSearchLanguage, which normalizes it, so it holds one of the three
     * canonical values.
     */
    private static String searchLanguage = SEARCH_LANGUAGE_BILINGUAL;

    /**
     * State of the post-sort re-apply loop. A null screen, null criteria, negative box or zero
     * repeats each mean nothing is pending, and clearPendingSortPreview resets all six fields
     * together.
     */
    private static net.minecraft.class_437 pendingSortPreviewScreen;
    private static VisualSortCriteria pendingSortPreviewCriteria;
    private static boolean pendingSortPreviewAscending = true;
    private static int pendingSortPreviewBox = -1;
    private static int pendingSortPreviewDelayTicks = 0;
    private static int pendingSortPreviewRepeats = 0;

    /**
     * Retry state for jumping to a box after a PC screen opens; the index is zero-based and -1
     * means no jump is pending, while attempts counts down from 8.
     */
    private static net.minecraft.class_437 pendingPcBoxReturnScreen;
    private static int pendingPcBoxReturnIndex = -1;
    private static int pendingPcBoxReturnDelayTicks = 0;
    private static int pendingPcBoxReturnAttempts = 0;
    /**
     * Set by returnToPcBox before it reopens a screen, and consumed by the next PC init so that
     * init does not schedule its own default jump over the requested box.
     */
    private static boolean skipNextDefaultPcBoxReset = false;
    /**
     * The first PC init after class load targets box 0; each later init targets
     * lastKnownPcBoxIndex, which the tick hook and schedulePcBoxReturn keep current.
     */
    private static boolean hasOpenedPcThisSession = false;
    private static int lastKnownPcBoxIndex = 0;
    /**
     * Each call adds another tick listener and another init listener, so a second call would run
     * every handler twice.
     */
    public static void register() {
        // Per-tick order: the sort preview runs first, then any pending box jump, and the box
        // tracker last, so lastKnownPcBoxIndex already reflects a jump made in the same tick.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            tickPendingSortPreview(client);
            tickPendingPcBoxReturn(client);
            trackCurrentPcBox(client);
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // isCobblemonPcScreen decides by class name alone, so every other screen is left
            // untouched.
            if (!isCobblemonPcScreen(screen)) {
                return;
            }

            // A new SearchState is built on every init, so its match list and cursor start empty
            // even when activeQuery is carried over.
            SearchState state = new SearchState(screen);
            CobblePCEnhancedClient.requestUiState();
            // Worked layout for a scaled size of 320x240: centerX 160, searchY 225, searchX 62.
            // Previous sits at x 44, next at 262 and clear at 280.
            int centerX = scaledWidth / 2;
            int searchX = centerX - (SEARCH_WIDTH / 2);
            int searchY = (scaledHeight / 2) + 105;

            class_342 searchField = new class_342(
                    client.field_1772,
                    searchX,
                    searchY,
                    SEARCH_WIDTH,
                    SEARCH_HEIGHT,
                    class_2561.method_43471("cobblepcenhanced.search.placeholder")
            );
            searchField.method_1880(64);
            searchField.method_47404(class_2561.method_43471("cobblepcenhanced.search.placeholder"));
            // The listener reads the field's current text rather than the callback value. Repeated
            // calls are cheap because onQueryChanged only searches again when the normalized text
            // differs from the last query.
            searchField.method_1863(value -> state.onQueryChanged(searchField.method_1882()));

            // Both arrow buttons read the field at click time, so a query that was typed but not
            // yet searched is resolved by refreshIfNeeded before the cursor moves.
            class_4185 previousButton = class_4185.method_46430(class_2561.method_43470("<"), button ->
                    state.previous(searchField.method_1882())
            ).method_46434(searchX - SMALL_BUTTON - 4, searchY, SMALL_BUTTON, SMALL_BUTTON).method_46431();
            class_4185 nextButton = class_4185.method_46430(class_2561.method_43470(">"), button ->
                    state.next(searchField.method_1882())
            ).method_46434(searchX + SEARCH_WIDTH + 4, searchY, SMALL_BUTTON, SMALL_BUTTON).method_46431();
            // Emptying the field, dropping its focus and calling clear() also empties activeQuery,
            // so dimming stops at once.
            class_4185 clearButton = class_4185.method_46430(class_2561.method_43470("X"), button -> {
                searchField.method_1852("");
                searchField.method_25365(false);
                state.clear();
            }).method_46434(searchX + SEARCH_WIDTH + SMALL_BUTTON + 8, searchY, SMALL_BUTTON, SMALL_BUTTON).method_46431();

            // Its click handler does nothing; the button only displays text, and
            // SearchState.setStatus replaces that text as the search and sort state changes.
            state.statusButton = class_4185.method_46430(
                    class_2561.method_43471("cobblepcenhanced.search.idle"),
                    button -> {
                    }
            ).method_46434(searchX, searchY + SEARCH_HEIGHT + 2, SEARCH_WIDTH, STATUS_HEIGHT).method_46431();
            state.statusButton.field_22763 = false;

            // The sort row sits under the status line: with searchY 225 the status line starts at
            // 241 and the sort row at 225 + 14 + 14 + 6 = 259.
            int sortY = searchY + SEARCH_HEIGHT + STATUS_HEIGHT + 6;
            int sortX = searchX;
            // Initial labels come from the new SearchState, so they show its defaults (NAME,
            // ascending) rather than the choice made before a re-init.
            state.criteriaButton = class_4185.method_46430(
                    state.criteriaMessage(),
                    button -> state.cycleCriterion()
            ).method_46434(sortX, sortY, SORT_CRITERION_WIDTH, SORT_BUTTON_HEIGHT).method_46431();
            state.directionButton = class_4185.method_46430(
                    state.directionMessage(),
                    button -> state.toggleDirection()
            ).method_46434(sortX + SORT_CRITERION_WIDTH + 4, sortY, SORT_DIRECTION_WIDTH, SORT_BUTTON_HEIGHT).method_46431();
            state.applySortButton = class_4185.method_46430(
                    class_2561.method_43471("cobblepcenhanced.server_sort.apply"),
                    button -> state.applyServerSort()
            ).method_46434(sortX + SORT_CRITERION_WIDTH + SORT_DIRECTION_WIDTH + 8, sortY, SORT_APPLY_WIDTH, SORT_BUTTON_HEIGHT).method_46431();

            // The new field shows the query that survived the re-init, so its status and the
            // dimming agree.
            searchField.method_1852(activeQuery);
            // Every widget goes into the screen's own button list through Fabric's Screens helper,
            // so the screen draws them and routes clicks to them.
            Screens.getButtons(screen).add(searchField);
            Screens.getButtons(screen).add(previousButton);
            Screens.getButtons(screen).add(nextButton);
            Screens.getButtons(screen).add(clearButton);
            Screens.getButtons(screen).add(state.statusButton);
            Screens.getButtons(screen).add(state.criteriaButton);
            Screens.getButtons(screen).add(state.directionButton);
            Screens.getButtons(screen).add(state.applySortButton);

            // Attached after the widgets exist, because the key listener checks the search field's
            // focus on each key press.
            registerKeyboardCapture(screen, searchField, state);

            // Example: closing the PC while box 5 (index 4) is shown and reopening it schedules
            // index 4; the very first open in the session schedules index 0 instead.
            if (skipNextDefaultPcBoxReset) {
                skipNextDefaultPcBoxReset = false;
            } else {
                int targetBox = hasOpenedPcThisSession ? lastKnownPcBoxIndex : 0;
                hasOpenedPcThisSession = true;
                schedulePcBoxReturn(screen, Math.max(0, targetBox));
            }
        });
    }

    /** Reopens the given PC screen and schedules a jump to the given one-based box. */
    public static void returnToPcBox(net.minecraft.class_437 previous, int oneBasedBox) {
        // The flag is raised before the screen is reopened so the init it triggers keeps the
        // requested box. The one-based box is made zero-based and clamped: box 3 becomes index 2,
        // and box 0 or below becomes index 0.
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client == null || previous == null) {
            return;
        }
        skipNextDefaultPcBoxReset = true;
        client.method_1507(previous);
        if (!isCobblemonPcScreen(previous)) {
            return;
        }
        schedulePcBoxReturn(previous, Math.max(0, oneBasedBox - 1));
    }

    /**
     * Records the target as the last known box at once, so an init that happens before the jump
     * still aims at it. Jumps start on the next tick with 8 attempts; a null screen or negative
     * index cancels any pending jump instead.
     */
    public static void schedulePcBoxReturn(net.minecraft.class_437 screen, int zeroBasedBoxIndex) {
        if (screen == null || zeroBasedBoxIndex < 0) {
            clearPendingPcBoxReturn();
            return;
        }
        pendingPcBoxReturnScreen = screen;
        pendingPcBoxReturnIndex = zeroBasedBoxIndex;
        lastKnownPcBoxIndex = zeroBasedBoxIndex;
        pendingPcBoxReturnDelayTicks = 0;
        pendingPcBoxReturnAttempts = 8;
    }

    /**
     * Makes one attempt per tick: it cancels when another screen instance is shown, spends an
     * attempt while the storage widget is missing, then calls setBox and refreshes. Success counts
     * only when the widget afterwards reports the target box, so with 8 attempts and no delay the
     * jump gives up after 8 failing ticks.
     */
    private static void tickPendingPcBoxReturn(net.minecraft.class_310 client) {
        if (pendingPcBoxReturnScreen == null || pendingPcBoxReturnIndex < 0 || pendingPcBoxReturnAttempts <= 0) {
            return;
        }
        // Compared by identity, so a replaced or reopened screen instance cancels the pending jump
        // rather than moving the new screen.
        if (client == null || client.field_1755 != pendingPcBoxReturnScreen) {
            clearPendingPcBoxReturn();
            return;
        }
        if (pendingPcBoxReturnDelayTicks > 0) {
            pendingPcBoxReturnDelayTicks--;
            return;
        }

        Object storageWidget = getPrivateField(pendingPcBoxReturnScreen, "storageWidget");
        if (storageWidget == null) {
            pendingPcBoxReturnAttempts--;
            pendingPcBoxReturnDelayTicks = 0;
            return;
        }

        // The refresh runs even when setBox failed, and may itself call setBox again as its
        // fallback.
        boolean jumped = jumpToBox(pendingPcBoxReturnScreen, pendingPcBoxReturnIndex);
        refreshStorageWidget(storageWidget, pendingPcBoxReturnIndex);
        int currentBox = currentBoxIndex(storageWidget);
        if (jumped && currentBox == pendingPcBoxReturnIndex) {
            lastKnownPcBoxIndex = pendingPcBoxReturnIndex;
            clearPendingPcBoxReturn();
            return;
        }

        pendingPcBoxReturnAttempts--;
        pendingPcBoxReturnDelayTicks = 0;
        if (pendingPcBoxReturnAttempts <= 0) {
            clearPendingPcBoxReturn();
        }
    }

    private static void clearPendingPcBoxReturn() {
        pendingPcBoxReturnScreen = null;
        pendingPcBoxReturnIndex = -1;
        pendingPcBoxReturnDelayTicks = 0;
        pendingPcBoxReturnAttempts = 0;
    }

    /**
     * Runs every tick while a PC screen is shown, so the next PC init can return to the box in
     * view; an unreadable widget gives -1 and leaves the stored index alone.
     */
    private static void trackCurrentPcBox(net.minecraft.class_310 client) {
        if (client == null || client.field_1755 == null || !isCobblemonPcScreen(client.field_1755)) {
            return;
        }
        Object storageWidget = getPrivateField(client.field_1755, "storageWidget");
        int currentBox = currentBoxIndex(storageWidget);
        if (currentBox >= 0) {
            lastKnownPcBoxIndex = currentBox;
        }
    }

    /**
     * Counted from scheduling, the box is re-sorted on ticks 3, 7, 11 and 15: two idle ticks
     * first, then four runs three idle ticks apart. A null screen or criteria, or a negative box,
     * cancels any pending preview.
     */
    private static void scheduleSortPreview(net.minecraft.class_437 screen, VisualSortCriteria criteria, boolean ascending, int boxIndex) {
        if (screen == null || criteria == null || boxIndex < 0) {
            clearPendingSortPreview();
            return;
        }
        pendingSortPreviewScreen = screen;
        pendingSortPreviewCriteria = criteria;
        pendingSortPreviewAscending = ascending;
        pendingSortPreviewBox = boxIndex;
        pendingSortPreviewDelayTicks = 2;
        pendingSortPreviewRepeats = 4;
    }

    /**
     * The loop stops early when the screen instance changes or when the widget shows a box other
     * than the sorted one, so leaving the box ends the re-sorting.
     */
    private static void tickPendingSortPreview(net.minecraft.class_310 client) {
        if (pendingSortPreviewScreen == null || pendingSortPreviewCriteria == null || pendingSortPreviewBox < 0 || pendingSortPreviewRepeats <= 0) {
            return;
        }
        if (client == null || client.field_1755 != pendingSortPreviewScreen) {
            clearPendingSortPreview();
            return;
        }
        if (pendingSortPreviewDelayTicks > 0) {
            pendingSortPreviewDelayTicks--;
            return;
        }

        Object storageWidget = getPrivateField(pendingSortPreviewScreen, "storageWidget");
        int currentBox = currentBoxIndex(storageWidget);
        if (currentBox != pendingSortPreviewBox) {
            clearPendingSortPreview();
            return;
        }

        // Committing right away forgets the saved order, so each run snapshots and sorts the box's
        // current slots afresh, and a later clearVisualSort finds nothing to restore.
        if (VisualSortState.apply(pendingSortPreviewScreen, pendingSortPreviewCriteria, pendingSortPreviewAscending)) {
            VisualSortState.commitWithoutRestore();
        }
        pendingSortPreviewRepeats--;
        if (pendingSortPreviewRepeats <= 0) {
            clearPendingSortPreview();
        } else {
            pendingSortPreviewDelayTicks = 3;
        }
    }

    private static void clearPendingSortPreview() {
        pendingSortPreviewScreen = null;
        pendingSortPreviewCriteria = null;
        pendingSortPreviewAscending = true;
        pendingSortPreviewBox = -1;
        pendingSortPreviewDelayTicks = 0;
        pendingSortPreviewRepeats = 0;
    }


    /**
     * Normalized before the test, so a query of spaces, or of combining marks only, counts as no
     * query.
     */
    public static boolean hasActiveQuery() {
        return !normalize(activeQuery).isBlank();
    }

    public static String getActiveQuery() {
        return activeQuery;
    }

    /**
     * Unrecognised values, such as a regional French code, fall back to bilingual.
     */
    public static void setSearchLanguage(String language) {
        searchLanguage = normalizeSearchLanguage(language);
    }

    /** True when a search is active and the given Pokémon does not match it. */
    public static boolean shouldDimPokemon(Object pokemon) {
        // Normalizing makes the match ignore case and accents: "  Éclair " becomes "eclair". Empty
        // slots are never dimmed, and nothing is dimmed without a query.
        String query = normalize(activeQuery);
        if (query.isBlank()) {
            return false;
        }
        if (pokemon == null) {
            return false;
        }
        return !pokemonMatchesQuery(pokemon, query);
    }

    /**
     * Defaults differ from shouldDimPokemon: with no query everything matches, but with a query a
     * null Pokémon does not match.
     */
    public static boolean pokemonMatchesActiveQuery(Object pokemon) {
        String query = normalize(activeQuery);
        if (query.isBlank()) {
            return true;
        }
        return pokemonMatchesQuery(pokemon, query);
    }

    /**
     * Bound to this screen only. Returning false stops the screen from handling the key, returning
     * true lets it proceed, so while the field has no focus every key reaches the screen as usual.
     */
    private static void registerKeyboardCapture(net.minecraft.class_437 screen, class_342 searchField, SearchState state) {
        ScreenKeyboardEvents.allowKeyPress(screen).register((targetScreen, keyCode, scanCode, modifiers) -> {
            if (!searchField.method_25370()) {
                return true;
            }

            // Enter jumps to the first match, or steps forward once a jump has happened; when
            // modifier bit 1 is set it steps backward instead.
            if (keyCode == 257 || keyCode == 335) { // ENTER / KP_ENTER
                if ((modifiers & 1) != 0) {
                    state.previous(searchField.method_1882());
                } else {
                    state.jumpOrNext(searchField.method_1882());
                }
                return false;
            }

            // A first Escape clears a non-blank query; on an empty field it only drops focus. In
            // both cases the key is not passed on to the screen.
            if (keyCode == 256) { // ESCAPE
                if (!searchField.method_1882().isBlank()) {
                    searchField.method_1852("");
                    state.clear();
                } else {
                    searchField.method_25365(false);
                }
                return false;
            }

            // Since the screen never sees the key, it is handed to the field directly. The field's
            // change listener may also call onQueryChanged, and the second call does no new search
            // because the normalized text has not changed.
            boolean handled = searchField.method_25404(keyCode, scanCode, modifiers);
            if (handled) {
                state.onQueryChanged(searchField.method_1882());
            }

            // Prevent Cobblemon keybindings from stealing keys while the search bar has focus.
            return false;
        });
    }

    /**
     * Scans boxes and slots in list order, so results run box by box and slot by slot with
     * zero-based indices. Null boxes, slot collections that are not lists and empty slots are
     * skipped; a blank query or unreadable PC gives an empty list.
     */
    private static java.util.List<SearchMatch> findMatches(net.minecraft.class_437 screen, String query) {
        java.util.List<SearchMatch> result = new ArrayList<>();
        String normalizedQuery = normalize(query);
        if (normalizedQuery.isBlank()) {
            return result;
        }

        Object pc = invokeNoArg(screen, "getPc");
        if (pc == null) {
            return result;
        }

        Object boxesObj = invokeNoArg(pc, "getBoxes");
        if (!(boxesObj instanceof java.util.List<?> boxes)) {
            return result;
        }

        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            Object box = boxes.get(boxIndex);
            if (box == null) {
                continue;
            }

            Object slotsObj = invokeNoArg(box, "getSlots");
            if (!(slotsObj instanceof java.util.List<?> slots)) {
                continue;
            }

            for (int slotIndex = 0; slotIndex < slots.size(); slotIndex++) {
                Object pokemon = slots.get(slotIndex);
                if (pokemon == null) {
                    continue;
                }
                if (pokemonMatchesQuery(pokemon, normalizedQuery)) {
                    result.add(new SearchMatch(boxIndex, slotIndex, pokemonDisplayName(pokemon)));
                }
            }
        }

        return result;
    }

    /**
     * A substring test on the normalized index text, so "chu" matches any indexed name containing
     * it. The query is normalized again here, so callers may pass raw text.
     */
    private static boolean pokemonMatchesQuery(Object pokemon, String normalizedQuery) {
        if (pokemon == null) {
            return false;
        }

        String query = normalize(normalizedQuery);
        if (query.isBlank()) {
            return true;
        }

        String searchText = buildSearchText(pokemon);
        return normalize(searchText).contains(query);
    }

    /**
     * True only means public setBox(int) ran without throwing, not that the box changed, which is
     * why tickPendingPcBoxReturn also checks currentBoxIndex afterwards.
     */
    private static boolean jumpToBox(net.minecraft.class_437 screen, int zeroBasedBoxIndex) {
        Object storageWidget = getPrivateField(screen, "storageWidget");
        if (storageWidget == null) {
            return false;
        }

        try {
            Method setBox = storageWidget.getClass().getMethod("setBox", int.class);
            setBox.invoke(storageWidget, zeroBasedBoxIndex);
            return true;
        } catch (Throwable t) {
            System.err.println("[CobblePCEnhanced] Failed to jump to PC search result: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            return false;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses until a declared field with that
     * name exists. A missing field and any access failure both give null, so callers cannot tell
     * them from a field holding null.
     */
    static Object getPrivateField(Object target, String fieldName) {
        if (target == null) {
            return null;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Only public methods, inherited ones included, are found. Any failure, including an exception
     * thrown by the method itself, becomes null.
     */
    static Object invokeNoArg(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Fallback chain: the display name text, then the species name, then the translated "unknown"
     * label; only the first two are checked for blank.
     */
    static String pokemonDisplayName(Object pokemon) {
        Object displayName = invokeNoArg(pokemon, "getDisplayName");
        if (displayName != null) {
            String value = textToString(displayName);
            if (!value.isBlank()) {
                return value;
            }
        }

        Object species = invokeNoArg(pokemon, "getSpecies");
        if (species != null) {
            Object name = invokeNoArg(species, "getName");
            if (name != null && !String.valueOf(name).isBlank()) {
                return String.valueOf(name);
            }
        }

        return net.minecraft.class_2561.method_43471("cobblepcenhanced.search.unknown").getString();
    }

    /**
     * The index text starts with a custom nickname, if any, then the species names chosen by the
     * configured language. Both the configured and the client language are folded to the three
     * canonical values first, and bilingual runs the French and English steps in that order.
     */
    private static String buildSearchText(Object pokemon) {
        StringBuilder builder = new StringBuilder();
        String speciesId = pokemonSpeciesId(pokemon);
        String language = normalizeSearchLanguage(searchLanguage);
        String clientLanguage = normalizeSearchLanguage(currentClientLanguage());

        // Custom nicknames are part of the Pokémon identity too.
        builder.append(pokemonCustomNicknameSearchText(pokemon, speciesId)).append(' ');

        // The configured search language decides which species names are indexed; bilingual indexes both.
        if (SEARCH_LANGUAGE_FR.equals(language)) {
            appendFrenchSearchText(builder, pokemon, speciesId, clientLanguage);
        } else if (SEARCH_LANGUAGE_EN.equals(language)) {
            appendEnglishSearchText(builder, pokemon, speciesId, clientLanguage);
        } else {
            appendFrenchSearchText(builder, pokemon, speciesId, clientLanguage);
            appendEnglishSearchText(builder, pokemon, speciesId, clientLanguage);
        }
        return builder.toString();
    }

    /**
     * Adds the French name from the cobblemon fr_fr file and the name for the client's current
     * language. The display name is added when the client is French, when there is no species id,
     * or when the display name and id contain neither the other: "Bolt" with id "voltmon" is
     * indexed, while "Voltmon" is not unless the client is French.
     */
    private static void appendFrenchSearchText(StringBuilder builder, Object pokemon, String speciesId, String clientLanguage) {
        if (!speciesId.isBlank()) {
            builder.append(translatedSpeciesName(speciesId, SEARCH_LANGUAGE_FR)).append(' ');
            builder.append(activeClientLocalizedSpeciesName(speciesId)).append(' ');
        }
        String displayName = pokemonDisplayName(pokemon);
        String normalizedDisplayName = normalize(displayName);
        String normalizedSpeciesId = normalize(speciesId);
        if (SEARCH_LANGUAGE_FR.equals(clientLanguage)
                || normalizedSpeciesId.isBlank()
                || (!normalizedDisplayName.isBlank()
                && !normalizedSpeciesId.isBlank()
                && !normalizedDisplayName.contains(normalizedSpeciesId)
                && !normalizedSpeciesId.contains(normalizedDisplayName))) {
            builder.append(displayName).append(' ');
        }
    }

    /**
     * Adds the English name and the raw species id, then the display name only when it overlaps
     * one of them by equality or containment. So in en_us mode a display name unrelated to both is
     * not indexed here, though a custom nickname still is through pokemonCustomNicknameSearchText.
     */
    private static void appendEnglishSearchText(StringBuilder builder, Object pokemon, String speciesId, String clientLanguage) {
        String englishName = speciesId.isBlank() ? "" : translatedSpeciesName(speciesId, SEARCH_LANGUAGE_EN);
        if (!englishName.isBlank()) {
            builder.append(englishName).append(' ');
        }
        if (!speciesId.isBlank()) {
            builder.append(speciesId).append(' ');
        }

        String displayName = pokemonDisplayName(pokemon);
        String normalizedDisplayName = normalize(displayName);
        String normalizedEnglishName = normalize(englishName);
        String normalizedSpeciesId = normalize(speciesId);
        if (normalizedDisplayName.isBlank()) {
            return;
        }
        if (!normalizedEnglishName.isBlank()
                && (normalizedDisplayName.equals(normalizedEnglishName)
                || normalizedDisplayName.contains(normalizedEnglishName)
                || normalizedEnglishName.contains(normalizedDisplayName))) {
            builder.append(displayName).append(' ');
            return;
        }
        if (!normalizedSpeciesId.isBlank()
                && (normalizedDisplayName.equals(normalizedSpeciesId)
                || normalizedDisplayName.contains(normalizedSpeciesId)
                || normalizedSpeciesId.contains(normalizedDisplayName))) {
            builder.append(displayName).append(' ');
        }
    }

    /**
     * Tries two key layouts and keeps the first translation that differs from its key, since a
     * result equal to the key is treated as having no translation.
     */
    private static String activeClientLocalizedSpeciesName(String speciesId) {
        if (speciesId == null || speciesId.isBlank()) {
            return "";
        }
        String[] keys = new String[] {
                "cobblemon.species." + speciesId + ".name",
                "species.cobblemon." + speciesId + ".name"
        };
        for (String key : keys) {
            String value = net.minecraft.class_2561.method_43471(key).getString();
            if (value != null && !value.isBlank() && !value.equals(key)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Returns the nickname plus a trailing space only when, after normalizing, it differs from the
     * display name, the species id and both the French and English species names; otherwise an
     * empty string, so a nickname repeating the species name is not indexed twice.
     */
    private static String pokemonCustomNicknameSearchText(Object pokemon, String speciesId) {
        Object nickname = invokeNoArg(pokemon, "getNickname");
        if (nickname == null) {
            return "";
        }
        String value = textToString(nickname).trim();
        if (value.isBlank()) {
            return "";
        }

        String normalizedNickname = normalize(value);
        if (normalizedNickname.isBlank()) {
            return "";
        }

        String displayName = pokemonDisplayName(pokemon);
        if (normalizedNickname.equals(normalize(displayName))) {
            return "";
        }

        String normalizedSpeciesId = normalize(speciesId);
        if (!normalizedSpeciesId.isBlank() && normalizedNickname.equals(normalizedSpeciesId)) {
            return "";
        }

        String frenchName = translatedSpeciesName(speciesId, SEARCH_LANGUAGE_FR);
        if (!frenchName.isBlank() && normalizedNickname.equals(normalize(frenchName))) {
            return "";
        }

        String englishName = translatedSpeciesName(speciesId, SEARCH_LANGUAGE_EN);
        if (!englishName.isBlank() && normalizedNickname.equals(normalize(englishName))) {
            return "";
        }

        return value + " ";
    }

    /**
     * A Pokémon-level showdownId() wins; otherwise the species is asked through five getters in
     * turn and the first non-blank value is used. Each value passes through normalizeSpeciesId,
     * and nothing readable gives an empty string.
     */
    private static String pokemonSpeciesId(Object pokemon) {
        if (pokemon == null) {
            return "";
        }

        Object pokemonShowdownId = invokeNoArg(pokemon, "showdownId");
        if (pokemonShowdownId != null && !String.valueOf(pokemonShowdownId).isBlank()) {
            return normalizeSpeciesId(String.valueOf(pokemonShowdownId));
        }

        Object species = invokeNoArg(pokemon, "getSpecies");
        if (species == null) {
            return "";
        }

        String[] methods = new String[] {"getShowdownId", "getName", "getId", "getIdentifier", "getResourceIdentifier"};
        for (String methodName : methods) {
            Object value = invokeNoArg(species, methodName);
            if (value != null && !String.valueOf(value).isBlank()) {
                return normalizeSpeciesId(String.valueOf(value));
            }
        }
        return "";
    }

    /**
     * Cuts an id out of a raw or toString() form. Trace "PokemonSpecies(name=cobblemon:foo,
     * id=1)": the first listed marker present, "name=", leaves "cobblemon:foo, id=1"; the colon
     * cut leaves "foo, id=1"; the stop at the comma leaves "foo". Markers are tried in list order,
     * not by position in the string.
     */
    private static String normalizeSpeciesId(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String raw = value.trim().toLowerCase(Locale.ROOT);
        String[] markers = new String[] {"showdownid=", "showdown_id=", "species=", "name=", "id=", "identifier=", "resourceidentifier=", "resource_identifier="};
        for (String marker : markers) {
            int markerIndex = raw.indexOf(marker);
            if (markerIndex >= 0) {
                raw = raw.substring(markerIndex + marker.length());
                break;
            }
        }
        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) {
            raw = raw.substring(colon + 1);
        }
        int slash = raw.lastIndexOf('/');
        if (slash >= 0 && slash < raw.length() - 1) {
            raw = raw.substring(slash + 1);
        }
        int stop = raw.length();
        for (char c : new char[] {',', '}', ')', ']', ' '}) {
            int index = raw.indexOf(c);
            if (index >= 0) {
                stop = Math.min(stop, index);
            }
        }
        raw = raw.substring(0, stop);
        raw = raw.replace("pokemonspecies", "").replace("species", "");
        raw = raw.replace("{", "").replace("}", "").replace("(", "").replace(")", "").replace("[", "").replace("]", "");
        return raw.replaceAll("[^a-z0-9_-]", "").trim();
    }

    /**
     * Bilingual looks up English names, so only two cached tables are ever used; an id absent from
     * the table gives an empty string.
     */
    private static String translatedSpeciesName(String speciesId, String language) {
        if (speciesId == null || speciesId.isBlank()) {
            return "";
        }
        String normalizedLanguage = normalizeSearchLanguage(language);
        if (SEARCH_LANGUAGE_BILINGUAL.equals(normalizedLanguage)) {
            normalizedLanguage = SEARCH_LANGUAGE_EN;
        }
        Map<String, String> names = SPECIES_NAME_CACHE.computeIfAbsent(normalizedLanguage, PcSearchOverlay::loadSpeciesNames);
        return names.getOrDefault(speciesId, "");
    }

    /**
     * Reads the resource cobblemon:lang/<language>.json and keeps each key ending in ".name" that
     * speciesIdFromTranslationKey can turn into an id, later keys overwriting earlier ones with
     * the same id. Any failure is logged and the entries read before it are kept, since the map
     * fills as it goes.
     */
    private static Map<String, String> loadSpeciesNames(String language) {
        Map<String, String> result = new ConcurrentHashMap<>();
        try {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            if (client == null || client.method_1478() == null) {
                return result;
            }
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("cobblemon", "lang/" + language + ".json");
            java.util.Optional<net.minecraft.class_3298> resource = client.method_1478().method_14486(id);
            if (resource.isEmpty()) {
                return result;
            }
            try (Reader reader = new InputStreamReader(resource.get().method_14482())) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    String key = entry.getKey();
                    String suffix = ".name";
                    if (!key.endsWith(suffix)) {
                        continue;
                    }
                    String speciesId = speciesIdFromTranslationKey(key);
                    if (speciesId.isBlank()) {
                        continue;
                    }
                    String name = entry.getValue().getAsString();
                    if (name != null && !name.isBlank()) {
                        result.put(speciesId, name);
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("[CobblePCEnhanced] Failed to load Cobblemon " + language + " species names: " + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
        return result;
    }

    /**
     * Prefixes are tried from most to least specific, because "species." would also match
     * "species.cobblemon.". Example: "cobblemon.species.foo.name" gives "foo", while a nested key
     * "cobblemon.species.foo.bar.name" gives "foobar" because normalizeSpeciesId drops the dot.
     */
    private static String speciesIdFromTranslationKey(String key) {
        if (key == null || key.isBlank() || !key.endsWith(".name")) {
            return "";
        }
        String raw = key.substring(0, key.length() - ".name".length());
        String[] prefixes = new String[] {"cobblemon.species.", "species.cobblemon.", "species."};
        for (String prefix : prefixes) {
            if (raw.startsWith(prefix) && raw.length() > prefix.length()) {
                String speciesId = raw.substring(prefix.length());
                if (speciesId.startsWith("cobblemon.")) {
                    speciesId = speciesId.substring("cobblemon.".length());
                }
                return normalizeSpeciesId(speciesId);
            }
        }
        return "";
    }

    /**
     * Uses a public getString() when there is one; an object without it falls back to its
     * toString() form.
     */
    private static String textToString(Object text) {
        if (text == null) {
            return "";
        }
        try {
            Method getString = text.getClass().getMethod("getString");
            Object value = getString.invoke(text);
            return value != null ? String.valueOf(value) : "";
        } catch (Throwable ignored) {
            return String.valueOf(text);
        }
    }

    /**
     * Dashes become underscores before matching, so "en-GB" maps to en_us. Codes not listed, such
     * as "fr_ca" or "de_de", become bilingual.
     */
    private static String normalizeSearchLanguage(String value) {
        if (value == null || value.isBlank()) {
            return SEARCH_LANGUAGE_BILINGUAL;
        }
        String normalized = value.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        return switch (normalized) {
            case "fr", "fr_fr", "french", "francais", "français" -> SEARCH_LANGUAGE_FR;
            case "en", "en_us", "en_gb", "english", "anglais" -> SEARCH_LANGUAGE_EN;
            case "bi", "bilingual", "bilingue", "both", "fr_en", "en_fr" -> SEARCH_LANGUAGE_BILINGUAL;
            default -> SEARCH_LANGUAGE_BILINGUAL;
        };
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which \p{M} removes:
     * "Électrik" becomes "electrik".
     */
    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .trim();
    }

    /**
     * The lower-cased fully qualified class name, package included, must contain "cobblemon" and
     * also one of "pc", "box" or "storage" anywhere in it.
     */
    private static boolean isCobblemonPcScreen(net.minecraft.class_437 screen) {
        String name = screen.getClass().getName().toLowerCase(Locale.ROOT);
        if (!name.contains("cobblemon")) {
            return false;
        }
        return name.contains("pc") || name.contains("box") || name.contains("storage");
    }

    /**
     * Puts back the slot order saved by VisualSortState, if a local reorder is still active.
     */
    public static void clearVisualSort() {
        VisualSortState.restoreIfActive();
    }

    /**
     * Holds at most one locally reordered box: its screen, zero-based box index and a copy of the
     * slot list taken before the first reorder. While active, each apply sorts from that saved
     * copy rather than from slots that are already reordered.
     */
    private static final class VisualSortState {
        private static net.minecraft.class_437 screen;
        private static int boxIndex = -1;
        private static java.util.List<Object> originalSlots = java.util.List.of();
        private static boolean active = false;

        /**
         * Reorders the box's live slot list in place, with Pokémon sorted and packed to the front
         * and nulls after them: [A, null, C, null, B, null] sorted by name ascending becomes [A,
         * B, C, null, null, null]. Returns false and changes nothing when the widget, PC, box or
         * slots cannot be read, or the slot list has no entries.
         */
        private static boolean apply(net.minecraft.class_437 targetScreen, VisualSortCriteria criteria, boolean ascending) {
            if (targetScreen == null || criteria == null) {
                return false;
            }

            Object storageWidget = getPrivateField(targetScreen, "storageWidget");
            Object pc = invokeNoArg(targetScreen, "getPc");
            if (storageWidget == null || pc == null) {
                return false;
            }

            int currentBox = currentBoxIndex(storageWidget);
            if (currentBox < 0) {
                return false;
            }

            java.util.List<?> boxes = asList(invokeNoArg(pc, "getBoxes"));
            if (boxes == null || currentBox >= boxes.size()) {
                return false;
            }

            Object box = boxes.get(currentBox);
            java.util.List<Object> slots = mutableObjectList(invokeNoArg(box, "getSlots"));
            if (slots == null || slots.isEmpty()) {
                return false;
            }

            // Moving to another screen or box first writes the earlier box's saved order back, so
            // only one saved order exists.
            if (active && (screen != targetScreen || boxIndex != currentBox)) {
                restoreIfActive();
            }

            if (!active) {
                screen = targetScreen;
                boxIndex = currentBox;
                // A copy, so later writes into the live list do not alter the saved order that
                // restoreIfActive writes back.
                originalSlots = new ArrayList<>(slots);
                active = true;
            }

            java.util.List<Object> pokemon = new ArrayList<>();
            for (Object entry : originalSlots) {
                if (entry != null) {
                    pokemon.add(entry);
                }
            }

            java.util.Comparator<Object> comparator = comparatorFor(criteria, ascending);
            pokemon.sort(comparator);

            java.util.List<Object> sortedSlots = new ArrayList<>(originalSlots.size());
            for (int i = 0; i < originalSlots.size(); i++) {
                sortedSlots.add(null);
            }
            for (int i = 0; i < pokemon.size() && i < sortedSlots.size(); i++) {
                sortedSlots.set(i, pokemon.get(i));
            }

            // Written through the same list object getSlots returned, then the widget is refreshed
            // so the new order is drawn.
            replaceSlots(slots, sortedSlots);
            refreshStorageWidget(storageWidget, currentBox);
            return true;
        }

        /**
         * Keeps the reordered slots and drops the saved copy, after which restoreIfActive has
         * nothing to put back.
         */
        private static void commitWithoutRestore() {
            active = false;
            screen = null;
            boxIndex = -1;
            originalSlots = java.util.List.of();
        }

        /**
         * Writes the saved order back into the box's live list and refreshes the widget, then
         * leaves the state inactive whether or not that worked. An inactive state or empty saved
         * copy only resets the fields.
         */
        private static void restoreIfActive() {
            if (!active || screen == null || boxIndex < 0 || originalSlots == null || originalSlots.isEmpty()) {
                active = false;
                screen = null;
                boxIndex = -1;
                originalSlots = java.util.List.of();
                return;
            }

            Object storageWidget = getPrivateField(screen, "storageWidget");
            Object pc = invokeNoArg(screen, "getPc");
            try {
                if (pc != null) {
                    java.util.List<?> boxes = asList(invokeNoArg(pc, "getBoxes"));
                    if (boxes != null && boxIndex < boxes.size()) {
                        Object box = boxes.get(boxIndex);
                        java.util.List<Object> slots = mutableObjectList(invokeNoArg(box, "getSlots"));
                        if (slots != null) {
                            replaceSlots(slots, originalSlots);
                        }
                    }
                }
                if (storageWidget != null) {
                    refreshStorageWidget(storageWidget, currentBoxIndex(storageWidget));
                }
            } catch (Throwable t) {
                System.err.println("[CobblePCEnhanced] Failed to restore visual sort: " + t.getClass().getSimpleName() + ": " + t.getMessage());
            } finally {
                active = false;
                screen = null;
                boxIndex = -1;
                originalSlots = java.util.List.of();
            }
        }
    }

    /**
     * The stat ids passed to pokemonIv use the spellings "defence" and "special_defence", which
     * statFieldCandidates and statIdToCamel expect.
     */
    private static java.util.Comparator<Object> comparatorFor(VisualSortCriteria criteria, boolean ascending) {
        java.util.Comparator<Object> comparator = switch (criteria) {
            case NAME -> textComparator(PcSearchOverlay::pokemonSortName, ascending);
            case POKEDEX -> numericComparator(PcSearchOverlay::pokemonDexNumber, ascending);
            case LEVEL -> numericComparator(PcSearchOverlay::pokemonLevel, ascending);
            case NATURE -> textComparator(PcSearchOverlay::pokemonNature, ascending);
            case HIDDEN_ABILITY -> hiddenAbilityComparator(ascending);
            case IV_TOTAL -> numericComparator(PcSearchOverlay::pokemonIvTotal, ascending);
            case IV_HP -> numericComparator(p -> pokemonIv(p, "hp"), ascending);
            case IV_ATK -> numericComparator(p -> pokemonIv(p, "attack"), ascending);
            case IV_DEF -> numericComparator(p -> pokemonIv(p, "defence"), ascending);
            case IV_SPA -> numericComparator(p -> pokemonIv(p, "special_attack"), ascending);
            case IV_SPD -> numericComparator(p -> pokemonIv(p, "special_defence"), ascending);
            case IV_SPE -> numericComparator(p -> pokemonIv(p, "speed"), ascending);
        };
        return comparator;
    }

    /**
     * Compares normalized text, so case and accents do not affect order; ties keep their earlier
     * order because List.sort is stable.
     */
    private static java.util.Comparator<Object> textComparator(StringExtractor extractor, boolean ascending) {
        java.util.Comparator<Object> comparator = java.util.Comparator.comparing(p -> normalize(extractor.value(p)));
        return ascending ? comparator : comparator.reversed();
    }

    /**
     * Missing values sort by their fallbacks: an unknown dex number is Integer.MAX_VALUE, so it
     * comes last ascending and first descending, while unreadable levels and IVs count as 0.
     */
    private static java.util.Comparator<Object> numericComparator(IntExtractor extractor, boolean ascending) {
        java.util.Comparator<Object> comparator = java.util.Comparator.comparingInt(extractor::value);
        return ascending ? comparator : comparator.reversed();
    }

    /**
     * Pokémon with a hidden ability come first in both directions; only the ability-name order
     * inside each group flips, and ties fall back to ascending sort name. A Pokémon with no
     * ability has an empty name, which sorts first within its group when ascending.
     */
    private static java.util.Comparator<Object> hiddenAbilityComparator(boolean ascending) {
        java.util.Comparator<Object> abilityNameComparator = java.util.Comparator.comparing(p -> normalize(activeAbilityDisplayName(p)));
        abilityNameComparator = ascending ? abilityNameComparator : abilityNameComparator.reversed();
        return java.util.Comparator.<Object>comparingInt(p -> hasActiveHiddenAbility(p) ? 0 : 1)
                .thenComparing(abilityNameComparator)
                .thenComparing(p -> normalize(pokemonSortName(p)));
    }

    /**
     * Asks getBox() first, then reads a "box" field; -1 when neither is a number, which is also
     * the result for a null widget.
     */
    static int currentBoxIndex(Object storageWidget) {
        Object value = invokeNoArg(storageWidget, "getBox");
        if (value instanceof Number number) {
            return number.intValue();
        }
        Object field = getPrivateField(storageWidget, "box");
        if (field instanceof Number number) {
            return number.intValue();
        }
        return -1;
    }

    /**
     * Prefers a declared setupStorageSlots() at any class level, even a non-public one. Only when
     * that is missing or throws does it set the box again, clamped at 0, so a -1 box reloads box
     * 0.
     */
    private static void refreshStorageWidget(Object storageWidget, int currentBox) {
        if (storageWidget == null) {
            return;
        }

        if (invokeDeclaredNoArg(storageWidget, "setupStorageSlots")) {
            return;
        }

        try {
            Method setBox = storageWidget.getClass().getMethod("setBox", int.class);
            setBox.invoke(storageWidget, Math.max(0, currentBox));
        } catch (Throwable ignored) {
            // Best-effort refresh; failures are ignored.
        }
    }

    /**
     * Unlike invokeNoArg it finds non-public methods by walking superclasses, and it reports
     * success rather than a result; any error while invoking ends the search with false.
     */
    private static boolean invokeDeclaredNoArg(Object target, String methodName) {
        if (target == null) {
            return false;
        }
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod(methodName);
                method.setAccessible(true);
                method.invoke(target);
                return true;
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (Throwable ignored) {
                return false;
            }
        }
        return false;
    }

    /**
     * Copies index by index up to the shorter list, leaving any extra target slots as they were.
     */
    private static void replaceSlots(java.util.List<Object> target, java.util.List<Object> source) {
        int size = Math.min(target.size(), source.size());
        for (int i = 0; i < size; i++) {
            target.set(i, source.get(i));
        }
    }

    /**
     * An unchecked cast of the same object rather than a copy, so writes land in whatever list
     * getSlots returned.
     */
    private static java.util.List<Object> mutableObjectList(Object value) {
        if (value instanceof java.util.List<?> list) {
            return (java.util.List<Object>) list;
        }
        return null;
    }

    static java.util.List<?> asList(Object value) {
        if (value instanceof java.util.List<?> list) {
            return list;
        }
        return null;
    }

    /**
     * The first of five getters giving a value of 0 or more wins, and digit strings count too
     * through asInt; an unknown species gives Integer.MAX_VALUE.
     */
    private static int pokemonDexNumber(Object pokemon) {
        Object species = invokeNoArg(pokemon, "getSpecies");
        if (species == null) {
            return Integer.MAX_VALUE;
        }
        String[] methods = new String[] {"getNationalPokedexNumber", "getNationalPokedexNo", "getPokedexNumber", "getDexNumber", "getNumber"};
        for (String method : methods) {
            Object value = invokeNoArg(species, method);
            int number = asInt(value, -1);
            if (number >= 0) {
                return number;
            }
        }
        return Integer.MAX_VALUE;
    }

    private static int pokemonLevel(Object pokemon) {
        return asInt(invokeNoArg(pokemon, "getLevel"), 0);
    }

    /**
     * pokemonDisplayName ends in a translated label, so the species-name branch is reached only
     * when that label is blank too.
     */
    private static String pokemonSortName(Object pokemon) {
        String displayName = pokemonDisplayName(pokemon);
        if (!displayName.isBlank()) {
            return displayName;
        }
        String speciesId = pokemonSpeciesId(pokemon);
        if (!speciesId.isBlank()) {
            String localized = translatedSpeciesName(speciesId, currentClientLanguage());
            if (!localized.isBlank()) {
                return localized;
            }
        }
        return displayName;
    }

    /**
     * Fallback chain: the nature's display text, translated when it contains a dot; then the
     * built-in table for the client language; then the normalized id, or the nature's own string
     * form when that id is blank.
     */
    private static String pokemonNature(Object pokemon) {
        Object nature = invokeNoArg(pokemon, "getNature");
        if (nature == null) {
            return "";
        }

        Object displayName = invokeNoArg(nature, "getDisplayName");
        String displayValue = displayName != null ? textToString(displayName) : "";
        String translatedDisplay = translateIfPossible(displayValue);
        if (!translatedDisplay.isBlank()) {
            return translatedDisplay;
        }

        String rawId = natureId(nature);
        String localized = localizedNatureName(rawId, currentClientLanguage());
        if (!localized.isBlank()) {
            return localized;
        }
        return rawId.isBlank() ? String.valueOf(nature) : rawId;
    }

    /**
     * The first non-blank of four getters, else the nature's own string form, each passed through
     * normalizeNatureId.
     */
    private static String natureId(Object nature) {
        String[] methods = new String[] {"getShowdownId", "getName", "getId", "getIdentifier"};
        for (String method : methods) {
            Object value = invokeNoArg(nature, method);
            if (value != null && !String.valueOf(value).isBlank()) {
                return normalizeNatureId(String.valueOf(value));
            }
        }
        return normalizeNatureId(String.valueOf(nature));
    }

    /**
     * Example: "Nature{name=cobblemon:jolly}" lower-cases, keeps "jolly}" after the colon and
     * loses the brace, giving "jolly". Underscores and dashes are removed as well, so ids compare
     * as one word.
     */
    private static String normalizeNatureId(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String raw = value.trim().toLowerCase(Locale.ROOT);
        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) {
            raw = raw.substring(colon + 1);
        }
        return raw
                .replace("nature", "")
                .replace("showdownid=", "")
                .replace("name=", "")
                .replace("{", "").replace("}", "").replace("(", "").replace(")", "")
                .replace("_", "").replace("-", "")
                .trim();
    }

    /**
     * Only French selects the French column; English and bilingual both give English names. An id
     * not in the table gives an empty string.
     */
    private static String localizedNatureName(String natureId, String language) {
        if (natureId == null || natureId.isBlank()) {
            return "";
        }
        boolean french = normalizeSearchLanguage(language).equals(SEARCH_LANGUAGE_FR);
        return switch (normalizeNatureId(natureId)) {
            case "hardy" -> french ? "Hardi" : "Hardy";
            case "lonely" -> french ? "Solo" : "Lonely";
            case "brave" -> french ? "Brave" : "Brave";
            case "adamant" -> french ? "Rigide" : "Adamant";
            case "naughty" -> french ? "Mauvais" : "Naughty";
            case "bold" -> french ? "Assuré" : "Bold";
            case "docile" -> french ? "Docile" : "Docile";
            case "relaxed" -> french ? "Relax" : "Relaxed";
            case "impish" -> french ? "Malin" : "Impish";
            case "lax" -> french ? "Lâche" : "Lax";
            case "timid" -> french ? "Timide" : "Timid";
            case "hasty" -> french ? "Pressé" : "Hasty";
            case "serious" -> french ? "Sérieux" : "Serious";
            case "jolly" -> french ? "Jovial" : "Jolly";
            case "naive" -> french ? "Naïf" : "Naive";
            case "modest" -> french ? "Modeste" : "Modest";
            case "mild" -> french ? "Doux" : "Mild";
            case "quiet" -> french ? "Discret" : "Quiet";
            case "bashful" -> french ? "Pudique" : "Bashful";
            case "rash" -> french ? "Foufou" : "Rash";
            case "calm" -> french ? "Calme" : "Calm";
            case "gentle" -> french ? "Gentil" : "Gentle";
            case "sassy" -> french ? "Malpoli" : "Sassy";
            case "careful" -> french ? "Prudent" : "Careful";
            case "quirky" -> french ? "Bizarre" : "Quirky";
            default -> "";
        };
    }

    /**
     * Probes in turn the client's "options" field, the result of method_1526, and that result's
     * method_4669 and getSelected values; the first that maps to fr_fr or en_us wins. If none
     * does, the JVM default locale decides, so the result is never bilingual or blank.
     */
    private static String currentClientLanguage() {
        try {
            net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
            if (client != null) {
                Object options = getPrivateField(client, "options");
                String fromOptions = extractLanguageCode(options);
                if (!fromOptions.isBlank()) {
                    return fromOptions;
                }

                Object languageManager = invokeNoArg(client, "method_1526");
                String fromManager = extractLanguageCode(languageManager);
                if (!fromManager.isBlank()) {
                    return fromManager;
                }
                if (languageManager != null) {
                    Object language = invokeNoArg(languageManager, "method_4669");
                    String fromLanguage = extractLanguageCode(language);
                    if (!fromLanguage.isBlank()) {
                        return fromLanguage;
                    }
                    Object selected = invokeNoArg(languageManager, "getSelected");
                    String fromSelected = extractLanguageCode(selected);
                    if (!fromSelected.isBlank()) {
                        return fromSelected;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT).startsWith("fr") ? SEARCH_LANGUAGE_FR : SEARCH_LANGUAGE_EN;
    }

    /**
     * Tries the fields language, code and id, then five getter names, then the object's own string
     * form; a candidate counts only when it maps to fr_fr or en_us.
     */
    private static String extractLanguageCode(Object source) {
        if (source == null) {
            return "";
        }

        String[] fields = new String[] {"language", "code", "id"};
        for (String fieldName : fields) {
            Object value = getPrivateField(source, fieldName);
            String normalized = normalizeClientLanguageCode(value);
            if (!normalized.isBlank()) {
                return normalized;
            }
        }

        String[] methods = new String[] {"getLanguage", "getCode", "code", "getId", "getIdentifier"};
        for (String methodName : methods) {
            Object value = invokeNoArg(source, methodName);
            String normalized = normalizeClientLanguageCode(value);
            if (!normalized.isBlank()) {
                return normalized;
            }
        }

        return normalizeClientLanguageCode(String.valueOf(source));
    }

    /**
     * French is tested first. "fr_ca" maps to fr_fr by its prefix, "en_au" to en_us, and "de_de"
     * to an empty string; since contains is used, a longer string that embeds "fr_fr" also counts
     * as French.
     */
    private static String normalizeClientLanguageCode(Object value) {
        if (value == null) {
            return "";
        }
        String raw = String.valueOf(value).trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if (raw.isBlank()) {
            return "";
        }
        if (raw.equals("fr") || raw.startsWith("fr_") || raw.contains("fr_fr")) {
            return SEARCH_LANGUAGE_FR;
        }
        if (raw.equals("en") || raw.startsWith("en_") || raw.contains("en_us") || raw.contains("en_gb")) {
            return SEARCH_LANGUAGE_EN;
        }
        return "";
    }

    /**
     * Takes the first element of a list from getTypes(), then the first item of any other
     * iterable, then getPrimaryType(). An empty list skips the first branch and iterates nothing
     * in the second, so it ends at getPrimaryType().
     */
    private static String pokemonPrimaryType(Object pokemon) {
        Object types = invokeNoArg(pokemon, "getTypes");
        if (types instanceof java.util.List<?> list && !list.isEmpty()) {
            return normalizeTypeName(list.get(0));
        }
        if (types instanceof Iterable<?> iterable) {
            for (Object type : iterable) {
                return normalizeTypeName(type);
            }
        }

        Object primaryType = invokeNoArg(pokemon, "getPrimaryType");
        return primaryType != null ? normalizeTypeName(primaryType) : "";
    }

    /**
     * Returns the first non-blank getter value as it stands, with no lower-casing or trimming,
     * else the type's own string form.
     */
    private static String normalizeTypeName(Object type) {
        if (type == null) {
            return "";
        }
        String[] methods = new String[] {"getName", "getShowdownId", "getId", "getIdentifier"};
        for (String method : methods) {
            Object value = invokeNoArg(type, method);
            if (value != null && !String.valueOf(value).isBlank()) {
                return String.valueOf(value);
            }
        }
        return String.valueOf(type);
    }

    /**
     * Checks a hidden flag on the ability, then on its template, then compares the ability id with
     * the hidden ids gathered from form and species. A definite false from an earlier step ends
     * the check without trying the later ones.
     */
    private static boolean hasActiveHiddenAbility(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        if (ability == null) {
            return false;
        }

        Boolean direct = booleanFromHiddenFlag(ability);
        if (direct != null) {
            return direct;
        }

        Object template = invokeNoArg(ability, "getTemplate");
        Boolean templateFlag = booleanFromHiddenFlag(template);
        if (templateFlag != null) {
            return templateFlag;
        }

        // Fall back to comparing normalized IDs with the hidden ability IDs of the species/form.
        String activeAbilityId = activeAbilityId(pokemon);
        // Without an id there is nothing to compare, so the ability counts as not hidden.
        if (activeAbilityId.isBlank()) {
            return false;
        }

        java.util.List<String> hiddenAbilityIds = hiddenAbilityIdsForPokemon(pokemon);
        for (String hiddenId : hiddenAbilityIds) {
            if (activeAbilityId.equals(hiddenId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first non-null result of getAbility() or ability().
     */
    private static Object activeAbilityObject(Object pokemon) {
        if (pokemon == null) {
            return null;
        }
        String[] methods = new String[] {"getAbility", "ability"};
        for (String method : methods) {
            Object ability = invokeNoArg(pokemon, method);
            if (ability != null) {
                return ability;
            }
        }
        return null;
    }

    private static String activeAbilityId(Object pokemon) {
        return abilityId(activeAbilityObject(pokemon));
    }

    /**
     * abilityDisplayName already ends with a readable id, so the second branch only matters when
     * that returned blank.
     */
    private static String activeAbilityDisplayName(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        String displayName = abilityDisplayName(ability);
        if (!displayName.isBlank()) {
            return displayName;
        }
        String abilityId = abilityId(ability);
        if (!abilityId.isBlank()) {
            return prettifyIdentifier(abilityId);
        }
        return "";
    }

    /**
     * Chain: display text (translated when it contains a dot), the template's display name, a
     * translation of the id under four key forms, and finally the id made readable, such as
     * "swift_swim" becoming "Swift Swim". The template is skipped when it is the same object,
     * which stops direct self-recursion.
     */
    private static String abilityDisplayName(Object ability) {
        if (ability == null) {
            return "";
        }

        Object displayName = invokeNoArg(ability, "getDisplayName");
        String displayValue = displayName != null ? textToString(displayName) : "";
        String translatedDisplay = translateIfPossible(displayValue);
        if (!translatedDisplay.isBlank()) {
            return translatedDisplay;
        }

        Object template = invokeNoArg(ability, "getTemplate");
        if (template != null && template != ability) {
            String templateDisplay = abilityDisplayName(template);
            if (!templateDisplay.isBlank()) {
                return templateDisplay;
            }
        }

        String id = abilityId(ability);
        if (!id.isBlank()) {
            String translated = translatedAbilityName(id);
            if (!translated.isBlank()) {
                return translated;
            }
            return prettifyIdentifier(id);
        }
        return "";
    }

    /**
     * Keys are tried in order and the first whose translation differs from the key wins; no match
     * gives an empty string.
     */
    private static String translatedAbilityName(String abilityId) {
        if (abilityId == null || abilityId.isBlank()) {
            return "";
        }
        String normalized = normalizeAbilityId(abilityId);
        String[] keys = new String[] {
                "cobblemon.ability." + normalized,
                "cobblemon.ability." + normalized + ".name",
                "ability.cobblemon." + normalized,
                "ability.minecraft." + normalized
        };
        for (String key : keys) {
            String translated = translateIfPossible(key);
            if (!translated.isBlank()) {
                return translated;
            }
        }
        return "";
    }

    /**
     * The first non-blank of six getters, then the template's id, then the ability's own string
     * form, each through normalizeAbilityId.
     */
    private static String abilityId(Object ability) {
        if (ability == null) {
            return "";
        }
        String[] methods = new String[] {"getShowdownId", "showdownId", "getName", "getId", "getIdentifier", "getResourceIdentifier"};
        for (String method : methods) {
            Object value = invokeNoArg(ability, method);
            if (value != null && !String.valueOf(value).isBlank()) {
                return normalizeAbilityId(String.valueOf(value));
            }
        }

        Object template = invokeNoArg(ability, "getTemplate");
        if (template != null && template != ability) {
            String id = abilityId(template);
            if (!id.isBlank()) {
                return id;
            }
        }

        return normalizeAbilityId(String.valueOf(ability));
    }

    /**
     * Strips hidden markers, key prefixes and ".name", keeps the part after the first colon, then
     * drops wrapper text. Examples: "h:cobblemon:foo_bar" gives "foo_bar", and
     * "minecraft:ability.foo" gives ".foo" once "ability" is removed, whose leading dot is then
     * trimmed to "foo".
     */
    private static String normalizeAbilityId(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String raw = value.trim().toLowerCase(Locale.ROOT);
        if (raw.startsWith("h:")) {
            raw = raw.substring(2);
        }
        if (raw.startsWith("hidden:")) {
            raw = raw.substring("hidden:".length());
        }
        if (raw.startsWith("cobblemon.ability.")) {
            raw = raw.substring("cobblemon.ability.".length());
        }
        if (raw.startsWith("ability.cobblemon.")) {
            raw = raw.substring("ability.cobblemon.".length());
        }
        if (raw.endsWith(".name")) {
            raw = raw.substring(0, raw.length() - ".name".length());
        }

        int colon = raw.indexOf(':');
        if (colon >= 0 && colon < raw.length() - 1) {
            raw = raw.substring(colon + 1);
        }
        raw = raw
                .replace("showdownid=", "")
                .replace("name=", "")
                .replace("id=", "")
                .replace("template", "")
                .replace("ability", "")
                .replace("{", "").replace("}", "").replace("(", "").replace(")", "")
                .replace(" ", "_")
                .replace("-", "_")
                .trim();
        while (raw.startsWith(".")) {
            raw = raw.substring(1);
        }
        while (raw.startsWith("_")) {
            raw = raw.substring(1);
        }
        return raw;
    }

    /**
     * Three answers: true, false, or null when no signal is found so the caller tries its next
     * source. The first Boolean from the five getters wins even when it is false; a "getType" or
     * "getAbilityType" value can only add a true.
     */
    private static Boolean booleanFromHiddenFlag(Object target) {
        if (target == null) {
            return null;
        }

        String targetClassName = target.getClass().getName().toLowerCase(Locale.ROOT);
        String targetSimpleName = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (targetClassName.contains("hiddenability") || targetSimpleName.contains("hiddenability")) {
            return true;
        }

        String[] methods = new String[] {"isHidden", "getHidden", "hidden", "isHiddenAbility", "getHiddenAbility"};
        for (String method : methods) {
            Object value = invokeNoArg(target, method);
            if (value instanceof Boolean bool) {
                return bool;
            }
        }

        Object type = invokeNoArg(target, "getType");
        if (looksLikeHiddenAbilityType(type)) {
            return true;
        }

        Object abilityType = invokeNoArg(target, "getAbilityType");
        if (looksLikeHiddenAbilityType(abilityType)) {
            return true;
        }

        return null;
    }

    /**
     * Loose text test: the value's string form containing "hidden" anywhere is enough.
     */
    private static boolean looksLikeHiddenAbilityType(Object value) {
        if (value == null) {
            return false;
        }
        String raw = String.valueOf(value).toLowerCase(Locale.ROOT);
        String className = value.getClass().getName().toLowerCase(Locale.ROOT);
        String simpleName = value.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return raw.contains("hidden") || className.contains("hiddenability") || simpleName.contains("hiddenability") || className.contains("hidden_ability") || simpleName.contains("hidden_ability");
    }

    /**
     * Form first, then species; collectHiddenAbilityIds skips ids already present, so each id
     * appears once.
     */
    private static java.util.List<String> hiddenAbilityIdsForPokemon(Object pokemon) {
        java.util.List<String> result = new ArrayList<>();
        if (pokemon == null) {
            return result;
        }

        collectHiddenAbilityIds(invokeNoArg(pokemon, "getForm"), result, 0);
        collectHiddenAbilityIds(invokeNoArg(pokemon, "getSpecies"), result, 0);
        return result;
    }

    /**
     * Recursive walk over strings, iterables, map values and arrays, capped at depth 8, which also
     * bounds any cycle since no visited set is kept. Strings count only with an "h:" or "hidden:"
     * prefix, so "h:foo" adds "foo"; other objects add their own id when flagged hidden and then
     * follow their hidden-ability and ability-container getters.
     */
    private static void collectHiddenAbilityIds(Object source, java.util.List<String> result, int depth) {
        if (source == null || result == null || depth > 8) {
            return;
        }

        if (source instanceof CharSequence sequence) {
            String raw = sequence.toString().trim().toLowerCase(Locale.ROOT);
            if (raw.startsWith("h:") || raw.startsWith("hidden:")) {
                String id = normalizeAbilityId(raw);
                if (!id.isBlank() && !result.contains(id)) {
                    result.add(id);
                }
            }
            return;
        }

        if (source instanceof Iterable<?> iterable) {
            for (Object entry : iterable) {
                collectHiddenAbilityIds(entry, result, depth + 1);
            }
            return;
        }

        if (source instanceof java.util.Map<?, ?> map) {
            for (Object entry : map.values()) {
                collectHiddenAbilityIds(entry, result, depth + 1);
            }
            return;
        }

        Class<?> sourceClass = source.getClass();
        if (sourceClass.isArray()) {
            int length = java.lang.reflect.Array.getLength(source);
            for (int i = 0; i < length; i++) {
                collectHiddenAbilityIds(java.lang.reflect.Array.get(source, i), result, depth + 1);
            }
            return;
        }

        Boolean hidden = booleanFromHiddenFlag(source);
        if (Boolean.TRUE.equals(hidden)) {
            String id = abilityId(source);
            if (!id.isBlank() && !result.contains(id)) {
                result.add(id);
            }
        }

        String[] hiddenMethods = new String[] {"getHiddenAbilities", "hiddenAbilities", "getHiddenAbility", "hiddenAbility", "getHidden", "hidden"};
        for (String method : hiddenMethods) {
            Object value = invokeNoArg(source, method);
            // Boolean results are flags rather than containers, so they are not walked.
            if (value == null || value instanceof Boolean) {
                continue;
            }
            collectHiddenAbilityIds(value, result, depth + 1);
        }

        String[] abilityContainers = new String[] {"getAbilities", "abilities", "getAbilityPool", "abilityPool"};
        for (String method : abilityContainers) {
            Object value = invokeNoArg(source, method);
            // A getter returning its own object is skipped to avoid walking the same object again
            // at once.
            if (value == null || value == source) {
                continue;
            }
            collectHiddenAbilityIds(value, result, depth + 1);
        }
    }

    /**
     * Text without a dot is taken as already readable and returned unchanged. Dotted text is
     * translated, and a blank result or one equal to the input gives an empty string so callers
     * move to their next fallback.
     */
    private static String translateIfPossible(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        if (!value.contains(".")) {
            return value;
        }
        try {
            String translated = net.minecraft.class_2561.method_43471(value).getString();
            if (translated == null || translated.isBlank() || translated.equals(value)) {
                return "";
            }
            return translated;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Underscores and dashes become spaces and each word's first letter is upper-cased, the rest
     * untouched: "swift_swim" gives "Swift Swim".
     */
    private static String prettifyIdentifier(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        String normalized = value.replace('_', ' ').replace('-', ' ').trim();
        if (normalized.isBlank()) {
            return "";
        }
        String[] words = normalized.split("\\s+");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(word.substring(0, 1).toUpperCase(Locale.ROOT));
            if (word.length() > 1) {
                builder.append(word.substring(1));
            }
        }
        return builder.toString();
    }

    /**
     * A stat that cannot be read adds 0, so the total stays usable for sorting.
     */
    static int pokemonIvTotal(Object pokemon) {
        return pokemonIv(pokemon, "hp")
                + pokemonIv(pokemon, "attack")
                + pokemonIv(pokemon, "defence")
                + pokemonIv(pokemon, "special_attack")
                + pokemonIv(pokemon, "special_defence")
                + pokemonIv(pokemon, "speed");
    }

    /**
     * Getter names are built from the stat id: for "special_attack" they are getSpecialAttack,
     * getSPECIAL_ATTACK, specialAttack and special_attack, and the first value of 0 or more wins.
     * Failing that, a stat constant is fetched from Cobblemon's Stats class and passed to a
     * one-argument get on the IV holder.
     */
    static int pokemonIv(Object pokemon, String statId) {
        Object ivs = invokeNoArg(pokemon, "getIvs");
        if (ivs == null) {
            ivs = invokeNoArg(pokemon, "getIVs");
        }
        if (ivs == null) {
            return 0;
        }

        String camel = statIdToCamel(statId);
        String upperCamel = camel.substring(0, 1).toUpperCase(Locale.ROOT) + camel.substring(1);
        String[] methods = new String[] {"get" + upperCamel, "get" + statId.toUpperCase(Locale.ROOT), camel, statId};
        for (String method : methods) {
            Object value = invokeNoArg(ivs, method);
            int number = asInt(value, -1);
            if (number >= 0) {
                return number;
            }
        }

        Object stat = cobblemonStat(statId);
        if (stat != null) {
            Object value = invokeOneArg(ivs, "get", stat);
            int number = asInt(value, -1);
            if (number >= 0) {
                return number;
            }
        }

        return 0;
    }

    /**
     * The Stats class is looked up by name on every call. Public static fields named by
     * statFieldCandidates come first; then enum constants are tested, in declaration order, for
     * containing the id with underscores removed or replaced by spaces.
     */
    private static Object cobblemonStat(String statId) {
        try {
            Class<?> statsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.stats.Stats");
            String[] candidateNames = statFieldCandidates(statId);
            for (String candidate : candidateNames) {
                try {
                    return statsClass.getField(candidate).get(null);
                } catch (Throwable ignored) {
                }
            }

            Object[] constants = statsClass.getEnumConstants();
            if (constants != null) {
                for (Object constant : constants) {
                    String name = String.valueOf(constant).toLowerCase(Locale.ROOT);
                    if (name.contains(statId.replace("_", "")) || name.contains(statId.replace("_", " "))) {
                        return constant;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static String[] statFieldCandidates(String statId) {
        return switch (statId) {
            case "hp" -> new String[] {"HP"};
            case "attack" -> new String[] {"ATTACK", "ATK"};
            case "defence" -> new String[] {"DEFENCE", "DEFENSE", "DEF"};
            case "special_attack" -> new String[] {"SPECIAL_ATTACK", "SPECIALATTACK", "SP_ATTACK", "SPATK"};
            case "special_defence" -> new String[] {"SPECIAL_DEFENCE", "SPECIAL_DEFENSE", "SPECIALDEFENCE", "SP_DEFENCE", "SPDEF"};
            case "speed" -> new String[] {"SPEED", "SPE"};
            default -> new String[] {statId.toUpperCase(Locale.ROOT)};
        };
    }

    /**
     * Takes declared one-parameter methods with that name from the runtime class upward, whatever
     * their parameter type; when one throws, the next candidate is tried. A null target or
     * argument gives null.
     */
    private static Object invokeOneArg(Object target, String methodName, Object arg) {
        if (target == null || arg == null) {
            return null;
        }
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == 1) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, arg);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return null;
    }

    private static String statIdToCamel(String statId) {
        return switch (statId) {
            case "special_attack" -> "specialAttack";
            case "special_defence" -> "specialDefence";
            default -> statId;
        };
    }

    /**
     * Numbers are cut to int through intValue; anything else is parsed from its string form, so
     * "31" gives 31 while "31.0" or any failure gives the fallback.
     */
    private static int asInt(Object value, int fallback) {
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (Throwable ignored) {
            return fallback;
        }
    }


    /**
     * Normalizes, then removes "#", "box" and "boite" anywhere: "Boîte #3" becomes "3".
     */
    private static String normalizeBoxQuery(String value) {
        return normalize(value)
                .replace("#", "")
                .replace("box", "")
                .replace("boite", "")
                .trim();
    }

    /**
     * A numeric query adds its exact box first, but the substring test still runs for every other
     * box, so "1" also matches box 10, whose index text contains "10".
     */
    private static java.util.List<BoxMatch> findBoxMatches(net.minecraft.class_437 screen, String query) {
        java.util.List<BoxMatch> result = new java.util.ArrayList<>();
        String normalizedQuery = normalizeBoxQuery(query);
        if (normalizedQuery.isBlank()) {
            return result;
        }

        Object pc = invokeNoArg(screen, "getPc");
        if (pc == null) {
            return result;
        }

        Object boxesObj = invokeNoArg(pc, "getBoxes");
        if (!(boxesObj instanceof java.util.List<?> boxes)) {
            return result;
        }

        // Digits only; 0, and numbers too large for int, give null.
        Integer requestedNumber = parsePositiveInt(normalizedQuery);
        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            int oneBased = boxIndex + 1;
            String displayName = boxDisplayName(oneBased);
            String searchText = boxSearchText(oneBased, displayName);

            if (requestedNumber != null && requestedNumber == oneBased) {
                result.add(new BoxMatch(boxIndex, displayName));
                continue;
            }

            if (normalizeBoxQuery(searchText).contains(normalizedQuery)) {
                result.add(new BoxMatch(boxIndex, displayName));
            }
        }

        return result;
    }

    private static Integer parsePositiveInt(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (!trimmed.matches("\\d+")) {
            return null;
        }
        try {
            int parsed = Integer.parseInt(trimmed);
            return parsed > 0 ? parsed : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Priority: a custom name from PcBoxNameClientCache; then the type name plus its count among
     * boxes of that type up to this one; then "Libre" plus its count among untyped boxes when any
     * type is known; else "Box" plus the number. With boxes 2 and 5 typed fire, box 5 is "Feu 2".
     */
    private static String boxDisplayName(int oneBasedBoxNumber) {
        String explicitName = PcBoxNameClientCache.getNameForBoxNumber(oneBasedBoxNumber);
        if (explicitName != null && !explicitName.isBlank()) {
            return explicitName;
        }

        String typeId = PcBoxTypeClientCache.getTypeForBoxNumber(oneBasedBoxNumber);
        if (typeId != null && !typeId.isBlank()) {
            return typeDisplayName(typeId) + " " + typeBoxOrdinal(oneBasedBoxNumber, typeId);
        }

        if (PcBoxTypeClientCache.hasTypes()) {
            return "Libre " + freeBoxOrdinal(oneBasedBoxNumber);
        }

        return "Box " + oneBasedBoxNumber;
    }

    /**
     * Index text holds the number, the words box and boite, the display name and, for a typed box,
     * its id, names and ordinal; an untyped box gets free and libre words only when some box has a
     * type.
     */
    private static String boxSearchText(int oneBasedBoxNumber, String displayName) {
        String typeId = PcBoxTypeClientCache.getTypeForBoxNumber(oneBasedBoxNumber);
        StringBuilder builder = new StringBuilder();
        builder.append(oneBasedBoxNumber).append(' ')
                .append("box ").append(oneBasedBoxNumber).append(' ')
                .append("boite ").append(oneBasedBoxNumber).append(' ')
                .append(displayName).append(' ');

        if (typeId != null && !typeId.isBlank()) {
            builder.append(typeId).append(' ')
                    .append(typeDisplayName(typeId)).append(' ')
                    .append(typeAliases(typeId)).append(' ')
                    .append(typeDisplayName(typeId)).append(' ')
                    .append(typeBoxOrdinal(oneBasedBoxNumber, typeId)).append(' ');
        } else if (PcBoxTypeClientCache.hasTypes()) {
            builder.append("free libre boite libre free box ").append(freeBoxOrdinal(oneBasedBoxNumber)).append(' ')
                    .append("libre ").append(freeBoxOrdinal(oneBasedBoxNumber)).append(' ')
                    .append("free ").append(freeBoxOrdinal(oneBasedBoxNumber)).append(' ');
        }

        return builder.toString();
    }

    /**
     * Counts boxes 1 through this one that carry the same type, this one included, with a floor of
     * 1.
     */
    private static int typeBoxOrdinal(int oneBasedBoxNumber, String typeId) {
        int ordinal = 0;
        for (int box = 1; box <= oneBasedBoxNumber; box++) {
            String otherType = PcBoxTypeClientCache.getTypeForBoxNumber(box);
            if (typeId.equals(otherType)) {
                ordinal++;
            }
        }
        return Math.max(1, ordinal);
    }

    /**
     * Counts untyped boxes from 1 through this one, with a floor of 1.
     */
    private static int freeBoxOrdinal(int oneBasedBoxNumber) {
        int ordinal = 0;
        for (int box = 1; box <= oneBasedBoxNumber; box++) {
            String type = PcBoxTypeClientCache.getTypeForBoxNumber(box);
            if (type == null || type.isBlank()) {
                ordinal++;
            }
        }
        return Math.max(1, ordinal);
    }

    /**
     * French names for the type ids; an unlisted id is shown as the id itself.
     */
    private static String typeDisplayName(String typeId) {
        return switch (typeId) {
            case "normal" -> "Normal";
            case "fire" -> "Feu";
            case "water" -> "Eau";
            case "grass" -> "Plante";
            case "electric" -> "Électrik";
            case "ice" -> "Glace";
            case "fighting" -> "Combat";
            case "poison" -> "Poison";
            case "ground" -> "Sol";
            case "flying" -> "Vol";
            case "psychic" -> "Psy";
            case "bug" -> "Insecte";
            case "rock" -> "Roche";
            case "ghost" -> "Spectre";
            case "dragon" -> "Dragon";
            case "dark" -> "Ténèbres";
            case "steel" -> "Acier";
            case "fairy" -> "Fée";
            case "alpha" -> "Alpha";
            case "shiny" -> "Shiny";
            case "radiant" -> "Radiant";
            default -> typeId;
        };
    }

    /**
     * Extra words, English and French, added to a typed box's index text; an unlisted id adds just
     * itself.
     */
    private static String typeAliases(String typeId) {
        return switch (typeId) {
            case "normal" -> "normal";
            case "fire" -> "fire feu";
            case "water" -> "water eau";
            case "grass" -> "grass plante";
            case "electric" -> "electric electrik électrique electrique";
            case "ice" -> "ice glace";
            case "fighting" -> "fighting combat";
            case "poison" -> "poison";
            case "ground" -> "ground sol";
            case "flying" -> "flying vol";
            case "psychic" -> "psychic psy";
            case "bug" -> "bug insecte";
            case "rock" -> "rock roche";
            case "ghost" -> "ghost spectre";
            case "dragon" -> "dragon";
            case "dark" -> "dark tenebres ténèbres";
            case "steel" -> "steel acier";
            case "fairy" -> "fairy fee fée";
            case "alpha" -> "alpha";
            case "shiny" -> "shiny chromatique";
            case "radiant" -> "radiant";
            default -> typeId;
        };
    }

    private record BoxMatch(int zeroBasedBoxIndex, String displayName) {
        private int oneBasedBoxNumber() {
            return zeroBasedBoxIndex + 1;
        }
    }

    /**
     * Same match-and-cycle flow as SearchState but over box matches, and it never writes
     * activeQuery.
     */
    private static final class BoxNavigatorState {
        private final net.minecraft.class_437 screen;
        private net.minecraft.class_4185 statusButton;
        private String lastQuery = "";
        private java.util.List<BoxMatch> lastMatches = java.util.List.of();
        private int index = 0;
        private boolean hasJumpedForCurrentQuery = false;

        private BoxNavigatorState(net.minecraft.class_437 screen) {
            this.screen = screen;
        }

        /**
         * A new list is built only when the normalized query changes; the status then previews the
         * first match without moving the screen.
         */
        private void onQueryChanged(String query) {
            String normalized = normalizeBoxQuery(query);
            if (normalized.isBlank()) {
                clear();
                return;
            }
            if (!normalized.equals(normalizeBoxQuery(this.lastQuery))) {
                this.lastQuery = query;
                this.lastMatches = findBoxMatches(this.screen, query);
                this.index = 0;
                this.hasJumpedForCurrentQuery = false;
                updatePreviewStatus();
            }
        }

        /**
         * The first Enter on a query goes to match 1 and each later one advances with wrap-around:
         * with 3 matches the jumps go 1, 2, 3, 1.
         */
        private void jumpOrNext(String query) {
            refreshIfNeeded(query);
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            if (this.hasJumpedForCurrentQuery) {
                this.index = (this.index + 1) % this.lastMatches.size();
            }
            jumpToCurrentResult();
        }

        private void next(String query) {
            refreshIfNeeded(query);
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            // Always advances first, so using Next on a fresh query shows match 2 before match 1.
            this.index = (this.index + 1) % this.lastMatches.size();
            jumpToCurrentResult();
        }

        private void previous(String query) {
            refreshIfNeeded(query);
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            // Adding the size before the modulo keeps the index from going negative: with 3
            // matches, index 0 steps back to 2.
            this.index = (this.index - 1 + this.lastMatches.size()) % this.lastMatches.size();
            jumpToCurrentResult();
        }

        /**
         * Compares normalized text, so a change in case or accents alone keeps the current list
         * and cursor.
         */
        private void refreshIfNeeded(String query) {
            if (!normalizeBoxQuery(query).equals(normalizeBoxQuery(this.lastQuery))) {
                this.lastQuery = query;
                this.lastMatches = findBoxMatches(this.screen, query);
                this.index = 0;
                this.hasJumpedForCurrentQuery = false;
            }
        }

        private void updatePreviewStatus() {
            if (this.lastMatches.isEmpty()) {
                setNoResult();
            } else {
                BoxMatch match = this.lastMatches.get(this.index);
                setStatus(net.minecraft.class_2561.method_43469(
                        "cobblepcenhanced.box_nav.found",
                        this.index + 1,
                        this.lastMatches.size(),
                        match.displayName(),
                        match.oneBasedBoxNumber()
                ));
            }
        }

        /**
         * Resets an out-of-range cursor to 0 before reading. The found status is set only when
         * setBox ran, and hasJumpedForCurrentQuery stays false after a failed jump.
         */
        private void jumpToCurrentResult() {
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            if (this.index < 0 || this.index >= this.lastMatches.size()) {
                this.index = 0;
            }
            BoxMatch match = this.lastMatches.get(this.index);
            boolean jumped = jumpToBox(this.screen, match.zeroBasedBoxIndex());
            if (jumped) {
                this.hasJumpedForCurrentQuery = true;
                setFound(match);
            } else {
                setStatus(net.minecraft.class_2561.method_43469(
                        "cobblepcenhanced.box_nav.jump_failed",
                        match.displayName(),
                        match.oneBasedBoxNumber()
                ));
            }
        }

        private void clear() {
            this.lastQuery = "";
            this.lastMatches = java.util.List.of();
            this.index = 0;
            this.hasJumpedForCurrentQuery = false;
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.box_nav.idle"));
        }

        /**
         * lastQuery is kept, so the same query is not searched again until its normalized text
         * changes.
         */
        private void setNoResult() {
            this.lastMatches = java.util.List.of();
            this.index = 0;
            this.hasJumpedForCurrentQuery = false;
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.box_nav.no_result"));
        }

        private void setFound(BoxMatch match) {
            setStatus(net.minecraft.class_2561.method_43469(
                    "cobblepcenhanced.box_nav.found",
                    this.index + 1,
                    this.lastMatches.size(),
                    match.displayName(),
                    match.oneBasedBoxNumber()
            ));
        }

        /**
         * Null-checked because the status button is assigned after construction.
         */
        private void setStatus(net.minecraft.class_2561 text) {
            if (this.statusButton != null) {
                this.statusButton.method_25355(text);
            }
        }
    }

    private record SearchMatch(int zeroBasedBoxIndex, int zeroBasedSlotIndex, String displayName) {
        private int oneBasedBoxNumber() {
            return zeroBasedBoxIndex + 1;
        }

        private int oneBasedSlotNumber() {
            return zeroBasedSlotIndex + 1;
        }
    }

    /**
     * Per-screen state built in each PC init: widget references, the chosen sort criterion and
     * direction, and the match cursor. onQueryChanged, jumpOrNext, next, previous and clear each
     * also write activeQuery, so dimming follows the field.
     */
    private static final class SearchState {
        private final net.minecraft.class_437 screen;
        private net.minecraft.class_4185 statusButton;
        private net.minecraft.class_4185 criteriaButton;
        private net.minecraft.class_4185 directionButton;
        private net.minecraft.class_4185 applySortButton;
        private VisualSortCriteria visualSortCriteria = VisualSortCriteria.NAME;
        private boolean visualSortAscending = true;
        private String lastQuery = "";
        private java.util.List<SearchMatch> lastMatches = java.util.List.of();
        private int index = 0;
        private boolean hasJumpedForCurrentQuery = false;

        private SearchState(net.minecraft.class_437 screen) {
            this.screen = screen;
        }

        private net.minecraft.class_2561 criteriaMessage() {
            return net.minecraft.class_2561.method_43469(
                    "cobblepcenhanced.visual_sort.criterion",
                    this.visualSortCriteria.label()
            );
        }

        /**
         * Numeric criteria and text criteria use separate key pairs for the two directions.
         */
        private net.minecraft.class_2561 directionMessage() {
            String key;
            if (this.visualSortCriteria.numeric()) {
                key = this.visualSortAscending
                        ? "cobblepcenhanced.visual_sort.order.numeric.asc"
                        : "cobblepcenhanced.visual_sort.order.numeric.desc";
            } else {
                key = this.visualSortAscending
                        ? "cobblepcenhanced.visual_sort.order.text.asc"
                        : "cobblepcenhanced.visual_sort.order.text.desc";
            }
            return net.minecraft.class_2561.method_43471(key);
        }

        /**
         * Null checks cover calls made before the init hook has assigned both buttons.
         */
        private void refreshSortButtons() {
            if (this.criteriaButton != null) {
                this.criteriaButton.method_25355(criteriaMessage());
            }
            if (this.directionButton != null) {
                this.directionButton.method_25355(directionMessage());
            }
        }

        /**
         * Changing the criterion, or the direction below, only updates labels and status; nothing
         * is sorted until applyServerSort runs.
         */
        private void cycleCriterion() {
            VisualSortCriteria[] values = VisualSortCriteria.values();
            int next = (this.visualSortCriteria.ordinal() + 1) % values.length;
            this.visualSortCriteria = values[next];
            refreshSortButtons();
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.server_sort.ready"));
        }

        private void toggleDirection() {
            this.visualSortAscending = !this.visualSortAscending;
            refreshSortButtons();
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.server_sort.ready"));
        }

        /**
         * Nothing is sent when the shown box cannot be read. Otherwise the request carries the
         * constant's name, the direction and the zero-based box index, and the same box is
         * reordered locally and handed to the preview loop.
         */
        private void applyServerSort() {
            Object storageWidget = getPrivateField(this.screen, "storageWidget");
            int currentBox = currentBoxIndex(storageWidget);
            if (currentBox < 0) {
                setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.server_sort.failed"));
                return;
            }
            // Sent before the local reorder, so the request does not depend on whether the local
            // sort succeeded.
            CobblePCEnhancedClient.sendSortCurrentBoxRequest(
                    this.visualSortCriteria.name(),
                    this.visualSortAscending,
                    currentBox
            );
            // Immediate local feedback: reorder the currently open box now, then re-apply it for a few ticks.
            if (VisualSortState.apply(this.screen, this.visualSortCriteria, this.visualSortAscending)) {
                VisualSortState.commitWithoutRestore();
            }
            // Scheduled even when the immediate local reorder returned false, so later ticks can
            // still reorder the box.
            scheduleSortPreview(this.screen, this.visualSortCriteria, this.visualSortAscending, currentBox);
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.server_sort.requested"));
        }

        /**
         * Restores the saved order only while a reorder is still active; after
         * commitWithoutRestore it just resets the status text.
         */
        private void resetVisualSort() {
            VisualSortState.restoreIfActive();
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.visual_sort.reset_done"));
        }

        /**
         * Performs the same action as the Apply button.
         */
        private void applyVisualSort() {
            applyServerSort();
        }

        /**
         * activeQuery is updated on every call, even when the normalized text has not changed, so
         * dimming and getActiveQuery see the field's exact text.
         */
        private void onQueryChanged(String query) {
            activeQuery = query != null ? query : "";
            String normalized = PcSearchOverlay.normalize(query);
            if (normalized.isBlank()) {
                clear();
                return;
            }
            if (!normalized.equals(PcSearchOverlay.normalize(this.lastQuery))) {
                this.lastQuery = query;
                this.lastMatches = PcSearchOverlay.findMatches(this.screen, query);
                this.index = 0;
                this.hasJumpedForCurrentQuery = false;
                updatePreviewStatus();
            }
        }

        /**
         * Writes activeQuery before resolving matches, so dimming follows the query even when the
         * list is empty.
         */
        private void jumpOrNext(String query) {
            activeQuery = query != null ? query : "";
            refreshIfNeeded(query);
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            if (this.hasJumpedForCurrentQuery) {
                this.index = (this.index + 1) % this.lastMatches.size();
            }
            jumpToCurrentResult();
        }

        /**
         * Advances before jumping, so on a fresh query the first Next lands on match 2.
         */
        private void next(String query) {
            activeQuery = query != null ? query : "";
            refreshIfNeeded(query);
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            this.index = (this.index + 1) % this.lastMatches.size();
            jumpToCurrentResult();
        }

        /**
         * Wraps backward by adding the size before the modulo: with 4 matches, index 0 steps to 3.
         */
        private void previous(String query) {
            activeQuery = query != null ? query : "";
            refreshIfNeeded(query);
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }
            this.index = (this.index - 1 + this.lastMatches.size()) % this.lastMatches.size();
            jumpToCurrentResult();
        }

        /**
         * Rebuilds only when the normalized text changes, resetting the cursor to the first match
         * and clearing the jumped flag.
         */
        private void refreshIfNeeded(String query) {
            if (!PcSearchOverlay.normalize(query).equals(PcSearchOverlay.normalize(this.lastQuery))) {
                this.lastQuery = query;
                this.lastMatches = PcSearchOverlay.findMatches(this.screen, query);
                this.index = 0;
                this.hasJumpedForCurrentQuery = false;
            }
        }

        /**
         * Arguments are all one-based: the position, the match count, the name, the box and the
         * slot, so the first of 3 matches in box 2, slot 7 is reported as 1, 3, name, 2, 7.
         */
        private void updatePreviewStatus() {
            if (this.lastMatches.isEmpty()) {
                setNoResult();
            } else {
                SearchMatch match = this.lastMatches.get(this.index);
                setStatus(net.minecraft.class_2561.method_43469(
                        "cobblepcenhanced.search.found",
                        this.index + 1,
                        this.lastMatches.size(),
                        match.displayName(),
                        match.oneBasedBoxNumber(),
                        match.oneBasedSlotNumber()
                ));
            }
        }

        /**
         * Only the box is selected; the slot number shows up in the status text alone.
         */
        private void jumpToCurrentResult() {
            if (this.lastMatches.isEmpty()) {
                setNoResult();
                return;
            }

            if (this.index < 0 || this.index >= this.lastMatches.size()) {
                this.index = 0;
            }

            SearchMatch match = this.lastMatches.get(this.index);
            boolean jumped = jumpToBox(this.screen, match.zeroBasedBoxIndex());
            if (jumped) {
                this.hasJumpedForCurrentQuery = true;
                setFound(match);
            } else {
                setJumpFailed(match);
            }
        }

        /**
         * Also clears activeQuery, which turns dimming off on every screen reading it.
         */
        private void clear() {
            activeQuery = "";
            this.lastQuery = "";
            this.lastMatches = java.util.List.of();
            this.index = 0;
            this.hasJumpedForCurrentQuery = false;
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.search.idle"));
        }

        /**
         * Empties the list but keeps lastQuery, so the same query is not searched again until its
         * normalized text changes.
         */
        private void setNoResult() {
            this.lastMatches = java.util.List.of();
            this.index = 0;
            this.hasJumpedForCurrentQuery = false;
            setStatus(net.minecraft.class_2561.method_43471("cobblepcenhanced.search.no_result"));
        }

        private void setFound(SearchMatch match) {
            setStatus(net.minecraft.class_2561.method_43469(
                    "cobblepcenhanced.search.found",
                    this.index + 1,
                    this.lastMatches.size(),
                    match.displayName(),
                    match.oneBasedBoxNumber(),
                    match.oneBasedSlotNumber()
            ));
        }

        /**
         * Reports the name and one-based box of the match that could not be shown.
         */
        private void setJumpFailed(SearchMatch match) {
            setStatus(net.minecraft.class_2561.method_43469(
                    "cobblepcenhanced.search.jump_failed",
                    match.displayName(),
                    match.oneBasedBoxNumber()
            ));
        }

        private void setStatus(net.minecraft.class_2561 text) {
            if (this.statusButton != null) {
                this.statusButton.method_25355(text);
            }
        }
    }

}
