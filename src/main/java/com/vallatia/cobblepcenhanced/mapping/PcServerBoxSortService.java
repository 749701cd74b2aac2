/*
 * Sorts the Pokémon in one box of a player's PC on the server and applies the new order by calling
 * Cobblemon's PC move and swap packet handlers through reflection, without editing storage
 * directly. sortCurrentBox reads the box's non-empty slots and puts them in slot order. It sorts
 * them with a comparator built from the chosen criterion and passes the list to
 * applyCurrentBoxPlan. That method maps each Pokémon UUID to a target slot, then repeatedly
 * re-reads current positions and makes one move or swap per pass until everything matches, and
 * finally verifies the layout. Every Cobblemon type is reached by name through reflection, and the
 * attribute readers try several candidate method names, falling back to neutral values when none
 * answer.
 */
package com.vallatia.cobblepcenhanced.mapping;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side current-box sorting.
 *
 * <p>This service resolves the player's PC on the server, sorts the non-empty Pokémon in the
 * requested box, and then applies the sorted layout through Cobblemon's own PC packet handlers
 * instead of writing directly into {@code PCStore}/{@code PCBox} classes. The final layout is
 * read back and verified.</p>
 */
public final class PcServerBoxSortService {
    /**
     * Only static members; no instances are made.
     */
    private PcServerBoxSortService() {
    }

    /**
     * ok=false carries an error key ("open_pc_required", "invalid_box" or "internal") and a count
     * of 0. ok=true carries an empty error and the number of non-empty Pokémon in the box,
     * including the 0 or 1 case where nothing was moved.
     */
    public record SortBoxReport(boolean ok, String error, int sortedPokemon) {
    }

    /**
     * Criteria that a request may name; fromId matches them case-insensitively.
     */
    private enum SortCriterion {
        NAME,
        POKEDEX,
        LEVEL,
        NATURE,
        HIDDEN_ABILITY,
        IV_TOTAL,
        IV_HP,
        IV_ATK,
        IV_DEF,
        IV_SPA,
        IV_SPD,
        IV_SPE;

        /**
         * Trims and upper-cases with the root locale, so " iv_total " becomes IV_TOTAL. A null or
         * unknown id falls back to NAME instead of failing the request.
         */
        static SortCriterion fromId(String id) {
            if (id == null) return NAME;
            try {
                return SortCriterion.valueOf(id.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return NAME;
            }
        }
    }

    /**
     * Returns a report instead of throwing. Any exception during reading, sorting or applying is
     * logged and reported as "internal", and handler calls made before the exception are not
     * undone.
     */
    public static SortBoxReport sortCurrentBox(class_3222 player, int boxIndex, String criterionId, boolean ascending) {
        if (player == null) return new SortBoxReport(false, "open_pc_required", 0);

        // A store that cannot be found is reported the same way as a missing PC.
        Object pcStore = getPlayerPcStore(player);
        if (pcStore == null) return new SortBoxReport(false, "open_pc_required", 0);

        try {
            Object boxesObj = invokeNoArg(pcStore, "getBoxes");
            if (!(boxesObj instanceof List<?> boxes)) {
                return new SortBoxReport(false, "open_pc_required", 0);
            }
            // Rejects indexes outside the store's box list before any lookup.
            if (boxIndex < 0 || boxIndex >= boxes.size()) {
                return new SortBoxReport(false, "invalid_box", 0);
            }

            Object box = boxes.get(boxIndex);
            if (box == null) {
                return new SortBoxReport(false, "invalid_box", 0);
            }

            // The result must be a map keyed by slot index; any other shape counts as an internal
            // error.
            Object slotsObj = invokeNoArg(box, "getNonEmptySlots");
            if (!(slotsObj instanceof Map<?, ?> rawSlots)) {
                return new SortBoxReport(false, "internal", 0);
            }

            List<Map.Entry<?, ?>> entries = new ArrayList<>(rawSlots.entrySet());
            // Map iteration order is not relied on, so entries are put in slot order first; a key
            // asInt cannot read counts as slot 0. List.sort is stable and the only tie-breaker is
            // the name, so Pokémon equal on both the criterion and the name keep this slot order.
            entries.sort(Comparator.comparingInt(entry -> asInt(entry.getKey(), 0)));

            List<Object> pokemon = new ArrayList<>();
            for (Map.Entry<?, ?> entry : entries) {
                Object value = entry.getValue();
                if (value != null) pokemon.add(value);
            }

            // Zero or one Pokémon cannot be out of order, so no handler is called and no PC link
            // is touched.
            if (pokemon.size() <= 1) {
                return new SortBoxReport(true, "", pokemon.size());
            }

            SortCriterion criterion = SortCriterion.fromId(criterionId);
            pokemon.sort(comparatorFor(criterion, ascending));

            // Targets are slots 0..n-1 of this box, so the sorted Pokémon are packed to the front:
            // Pokémon in slots 3, 7 and 12 end up in slots 0, 1 and 2.
            applyCurrentBoxPlan(player, pcStore, boxIndex, pokemon);
            return new SortBoxReport(true, "", pokemon.size());
        } catch (Throwable throwable) {
            // The report only carries "internal", so the exception class, message and stack trace
            // are written to stderr for diagnosis.
            System.err.println("[CobblePCEnhanced] Server-side current-box sort failed: "
                    + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
            throwable.printStackTrace();
            return new SortBoxReport(false, "internal", 0);
        }
    }

    /**
     * Applies the generated sorted order through official Cobblemon handlers.
     *
     * <ul>
     *     <li>Already-correct entities are not touched.</li>
     *     <li>Moves into an empty target slot use {@code MovePCPokemonHandler}.</li>
     *     <li>Occupied targets use {@code SwapPCPokemonHandler}.</li>
     * </ul>
     *
     * A temporary PC link is added if the player has none. This sorter verifies final convergence
     * after the loop.
     */
    private static void applyCurrentBoxPlan(class_3222 player, Object pcStore, int boxIndex, List<Object> sortedPokemon) throws Exception {
        // PCPosition is built from (box, slot); the class and constructor are looked up once per
        // call.
        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> pcPositionConstructor = pcPositionClass.getConstructor(int.class, int.class);

        // Target per Pokémon, keyed by UUID string, with the slot equal to its index in the sorted
        // list. A Pokémon whose UUID cannot be read gets no entry and is skipped by the loop
        // below.
        Map<String, Object> targetByPokemonUuid = new LinkedHashMap<>();
        for (int slot = 0; slot < sortedPokemon.size(); slot++) {
            UUID uuid = pokemonUuid(sortedPokemon.get(slot));
            if (uuid == null) continue;
            targetByPokemonUuid.put(uuid.toString(), pcPositionConstructor.newInstance(boxIndex, slot));
        }

        // If the player has no PC link, a temporary link to this store is added for the handler
        // calls. The finally block removes a link only when it was added here, so an existing link
        // is left in place.
        boolean hadLink = hasPcLink(player);
        if (!hadLink) addTemporaryPcLink(player, pcStore);
        try {
            int moveCount = 0;
            // Pass budget is max(64, 8n + 64); for 30 Pokémon that is 304 passes. Each pass makes
            // at most one handler call, so this bounds the work when positions do not settle.
            int maxMoves = Math.max(64, sortedPokemon.size() * 8 + 64);
            for (int iteration = 0; iteration < maxMoves; iteration++) {
                // Positions are re-read on every pass because each handler call changes the box; a
                // tracked Pokémon no longer found in this box maps to null.
                Map<String, Object> currentByPokemonUuid = currentPositionsByPokemonUuid(pcStore, boxIndex, sortedPokemon);
                boolean allPlaced = true;
                boolean movedOne = false;

                // Acts only on the first misplaced Pokémon in sorted order, then breaks out to
                // re-read positions, so no decision rests on slots that an earlier call has
                // changed.
                for (Object pokemon : sortedPokemon) {
                    UUID desiredUuid = pokemonUuid(pokemon);
                    if (desiredUuid == null) continue;
                    String desiredKey = desiredUuid.toString();
                    Object currentPosition = currentByPokemonUuid.get(desiredKey);
                    Object targetPosition = targetByPokemonUuid.get(desiredKey);
                    // A Pokémon that has left the box, or one without a target, aborts the sort
                    // instead of being guessed at.
                    if (currentPosition == null || targetPosition == null) {
                        throw new IllegalStateException("Missing current or target PC position for Pokémon " + desiredKey);
                    }
                    // Pokémon already in their target slot are left untouched.
                    if (samePosition(currentPosition, targetPosition)) continue;

                    allPlaced = false;
                    // Occupancy is read from the store itself: an empty target gets a plain move,
                    // and an occupied one gets a swap with whatever sits there.
                    Object targetPokemon = getPokemonAt(pcStore, targetPosition);
                    if (targetPokemon == null) {
                        callOfficialMoveHandler(player, desiredUuid, currentPosition, targetPosition);
                        moveCount++;
                        movedOne = true;
                        break;
                    }

                    UUID targetUuid = pokemonUuid(targetPokemon);
                    if (targetUuid == null) {
                        throw new IllegalStateException("Could not read target Pokémon UUID at " + positionKey(targetPosition));
                    }
                    // Counts as progress so the outer loop re-reads positions instead of stopping
                    // at the no-progress check.
                    if (desiredUuid.equals(targetUuid)) {
                        // Shouldn't happen after samePosition(), but harmless.
                        movedOne = true;
                        break;
                    }
                    callOfficialSwapHandler(player, desiredUuid, currentPosition, targetUuid, targetPosition);
                    moveCount++;
                    movedOne = true;
                    break;
                }

                // allPlaced stays true only when every tracked Pokémon already matched its target
                // during this pass, so no call was made.
                if (allPlaced) {
                    System.out.println("[CobblePCEnhanced SORT] Current-box sort completed with " + moveCount + " official handler calls.");
                    return;
                }
                // Leaves early when a pass made no handler call; the convergence check below then
                // decides the outcome.
                if (!movedOne) break;
            }

            // Reached when the budget runs out or progress stops. Any Pokémon not at its target
            // throws with 1-based box:slot text, which sortCurrentBox reports as "internal".
            Map<String, Object> currentByPokemonUuid = currentPositionsByPokemonUuid(pcStore, boxIndex, sortedPokemon);
            for (Map.Entry<String, Object> entry : targetByPokemonUuid.entrySet()) {
                Object currentPosition = currentByPokemonUuid.get(entry.getKey());
                Object targetPosition = entry.getValue();
                if (currentPosition == null || !samePosition(currentPosition, targetPosition)) {
                    throw new IllegalStateException("Current-box official sort did not converge for Pokémon " + entry.getKey()
                            + " current=" + positionKey(currentPosition) + " target=" + positionKey(targetPosition));
                }
            }
        } finally {
            // Runs on success and on failure, so a temporary link does not outlive the sort.
            if (!hadLink) removePcLink(player);
        }
    }

    /**
     * Maps UUID string to current PCPosition for the tracked Pokémon only. Each tracked key is
     * inserted with null first, so a Pokémon missing from the box, or a box that cannot be read,
     * shows up as a null value rather than an absent key. Occupants that are not tracked are
     * ignored.
     */
    private static Map<String, Object> currentPositionsByPokemonUuid(Object pcStore, int boxIndex, List<Object> trackedPokemon) throws Exception {
        Map<String, Object> tracked = new LinkedHashMap<>();
        for (Object pokemon : trackedPokemon) {
            UUID uuid = pokemonUuid(pokemon);
            if (uuid != null) tracked.put(uuid.toString(), null);
        }

        Object boxesObj = invokeNoArg(pcStore, "getBoxes");
        if (!(boxesObj instanceof List<?> boxes) || boxIndex < 0 || boxIndex >= boxes.size()) return tracked;
        Object box = boxes.get(boxIndex);
        if (box == null) return tracked;
        Object mapObj = invokeNoArg(box, "getNonEmptySlots");
        if (!(mapObj instanceof Map<?, ?> slots)) return tracked;

        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> pcPositionConstructor = pcPositionClass.getConstructor(int.class, int.class);
        for (Map.Entry<?, ?> slotEntry : slots.entrySet()) {
            Object pokemon = slotEntry.getValue();
            UUID uuid = pokemonUuid(pokemon);
            if (uuid == null) continue;
            String uuidKey = uuid.toString();
            if (!tracked.containsKey(uuidKey)) continue;
            // An unreadable slot key falls back to 0, matching the ordering in sortCurrentBox.
            int slot = asInt(slotEntry.getKey(), 0);
            tracked.put(uuidKey, pcPositionConstructor.newInstance(boxIndex, slot));
        }
        return tracked;
    }

    /**
     * Asks Cobblemon's storage manager, reached through the INSTANCE field, for the player's PC.
     * Any reflection failure or null result falls back to PcCobblemonPcSizer.getKnownStore.
     */
    private static Object getPlayerPcStore(class_3222 player) {
        try {
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Object instance = cobblemonClass.getField("INSTANCE").get(null);
            Method getStorage = cobblemonClass.getMethod("getStorage");
            Object storageManager = getStorage.invoke(instance);
            if (storageManager != null) {
                Method getPC = storageManager.getClass().getMethod("getPC", class_3222.class);
                Object pcStore = getPC.invoke(storageManager, player);
                if (pcStore != null) return pcStore;
            }
        } catch (Throwable ignored) {
        }
        return PcCobblemonPcSizer.getKnownStore(player);
    }

    /**
     * Looks up the occupant at a position through the store's get(PCPosition); null means the slot
     * is empty.
     */
    private static Object getPokemonAt(Object pcStore, Object position) throws Exception {
        Method get = pcStore.getClass().getMethod("get", Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition"));
        return get.invoke(pcStore, position);
    }

    /**
     * Any failure or non-UUID result gives null, which applyCurrentBoxPlan treats as "skip this
     * Pokémon".
     */
    private static UUID pokemonUuid(Object pokemon) {
        if (pokemon == null) return null;
        try {
            Method getUuid = pokemon.getClass().getMethod("getUuid");
            Object value = getUuid.invoke(pokemon);
            return value instanceof UUID uuid ? uuid : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Compares box and slot numbers rather than using equals, since positions are rebuilt on each
     * pass and may be distinct objects. Two positions whose getters both fail compare equal (-1 ==
     * -1).
     */
    private static boolean samePosition(Object first, Object second) {
        if (first == second) return true;
        if (first == null || second == null) return false;
        return boxIndex(first) == boxIndex(second) && slotIndex(first) == slotIndex(second);
    }

    /**
     * Returns -1 when the position is null or getBox cannot be read.
     */
    private static int boxIndex(Object position) {
        if (position == null) return -1;
        try {
            Method getBox = position.getClass().getMethod("getBox");
            return asInt(getBox.invoke(position), -1);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns -1 when the position is null or getSlot cannot be read.
     */
    private static int slotIndex(Object position) {
        if (position == null) return -1;
        try {
            Method getSlot = position.getClass().getMethod("getSlot");
            return asInt(getSlot.invoke(position), -1);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Gives 1-based "box:slot" text for messages: box 0, slot 4 prints "1:5", and an unreadable
     * position prints "0:0".
     */
    private static String positionKey(Object position) {
        if (position == null) return "null";
        return (boxIndex(position) + 1) + ":" + (slotIndex(position) + 1);
    }

    /**
     * A non-null result from PCLinkManager.getPC means a link already exists for the player.
     */
    private static boolean hasPcLink(class_3222 player) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Method getPC = managerClass.getMethod("getPC", class_3222.class);
        return getPC.invoke(instance, player) != null;
    }

    /**
     * Registers a link keyed by the player's method_5667 value to this store. The link API takes a
     * Kotlin Function1 condition, so a dynamic proxy supplies one whose invoke always returns
     * TRUE, whose toString returns a fixed label, and whose other methods return null.
     */
    private static void addTemporaryPcLink(class_3222 player, Object pcStore) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");
        Object alwaysTrueCondition = Proxy.newProxyInstance(
                function1Class.getClassLoader(),
                new Class<?>[]{function1Class},
                (proxy, method, args) -> {
                    if ("invoke".equals(method.getName())) return Boolean.TRUE;
                    if ("toString".equals(method.getName())) return "CobblePCEnhancedCurrentBoxSortPcLink";
                    return null;
                }
        );
        Method addLink = managerClass.getMethod("addLink", java.util.UUID.class, Class.forName("com.cobblemon.mod.common.api.storage.pc.PCStore"), function1Class);
        addLink.invoke(instance, player.method_5667(), pcStore, alwaysTrueCondition);
    }

    /**
     * Removes whatever link is keyed by the player's method_5667 value.
     */
    private static void removePcLink(class_3222 player) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Method removeLink = managerClass.getMethod("removeLink", java.util.UUID.class);
        removeLink.invoke(instance, player.method_5667());
    }

    /**
     * Builds a MovePCPokemonPacket and calls the handler's handle method directly on the server,
     * with the value from player.method_5682() and the player, instead of sending a packet.
     */
    private static void callOfficialMoveHandler(class_3222 player, UUID pokemonUuid, Object oldPosition, Object newPosition) throws Exception {
        Object packet = newMovePacket(pokemonUuid, oldPosition, newPosition);
        Class<?> handlerClass = Class.forName("com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonHandler");
        Object instance = handlerClass.getField("INSTANCE").get(null);
        Method handle = handlerClass.getMethod("handle",
                Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket"),
                MinecraftServer.class,
                class_3222.class);
        handle.invoke(instance, packet, player.method_5682(), player);
    }

    /**
     * Constructor order is (pokemon UUID, old position, new position).
     */
    private static Object newMovePacket(UUID pokemonUuid, Object oldPosition, Object newPosition) throws Exception {
        Class<?> positionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket");
        Constructor<?> constructor = packetClass.getConstructor(java.util.UUID.class, positionClass, positionClass);
        return constructor.newInstance(pokemonUuid, oldPosition, newPosition);
    }

    /**
     * pokemon1 is the Pokémon being placed and position1 its current slot; pokemon2 is the
     * occupant of position2, the target.
     */
    private static void callOfficialSwapHandler(class_3222 player, UUID pokemon1Uuid, Object position1, UUID pokemon2Uuid, Object position2) throws Exception {
        Object packet = newSwapPacket(pokemon1Uuid, position1, pokemon2Uuid, position2);
        Class<?> handlerClass = Class.forName("com.cobblemon.mod.common.net.serverhandling.storage.pc.SwapPCPokemonHandler");
        Object instance = handlerClass.getField("INSTANCE").get(null);
        Method handle = handlerClass.getMethod("handle",
                Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket"),
                MinecraftServer.class,
                class_3222.class);
        handle.invoke(instance, packet, player.method_5682(), player);
    }

    /**
     * Constructor order is (uuid1, position1, uuid2, position2), matching the handler arguments
     * above.
     */
    private static Object newSwapPacket(UUID pokemon1Uuid, Object position1, UUID pokemon2Uuid, Object position2) throws Exception {
        Class<?> positionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket");
        Constructor<?> constructor = packetClass.getConstructor(java.util.UUID.class, positionClass, java.util.UUID.class, positionClass);
        return constructor.newInstance(pokemon1Uuid, position1, pokemon2Uuid, position2);
    }

    /**
     * Builds the primary comparator, appends a lowercase-name tie-breaker, and reverses the whole
     * chain when descending, so ties then fall in reverse name order too. Unreadable values sort
     * as their fallbacks: level 0, IV 0, dex Integer.MAX_VALUE. For example, a species without a
     * readable dex number goes last when ascending.
     */
    private static Comparator<Object> comparatorFor(SortCriterion criterion, boolean ascending) {
        Comparator<Object> comparator = switch (criterion) {
            case NAME -> textComparator(PcServerBoxSortService::pokemonSortName);
            case POKEDEX -> intComparator(PcServerBoxSortService::pokemonDexNumber);
            case LEVEL -> intComparator(PcServerBoxSortService::pokemonLevel);
            case NATURE -> textComparator(PcServerBoxSortService::pokemonNature);
            case HIDDEN_ABILITY -> hiddenAbilityComparator();
            case IV_TOTAL -> intComparator(PcServerBoxSortService::pokemonIvTotal);
            // These snake_case stat ids drive both the Stats field lookup and the getter names
            // tried in pokemonIv.
            case IV_HP -> intComparator(pokemon -> pokemonIv(pokemon, "hp"));
            case IV_ATK -> intComparator(pokemon -> pokemonIv(pokemon, "attack"));
            case IV_DEF -> intComparator(pokemon -> pokemonIv(pokemon, "defence"));
            case IV_SPA -> intComparator(pokemon -> pokemonIv(pokemon, "special_attack"));
            case IV_SPD -> intComparator(pokemon -> pokemonIv(pokemon, "special_defence"));
            case IV_SPE -> intComparator(pokemon -> pokemonIv(pokemon, "speed"));
        };

        // Alphabetical name as the deterministic tie-breaker.
        comparator = comparator.thenComparing(pokemon -> normalize(pokemonSortName(pokemon)));
        return ascending ? comparator : comparator.reversed();
    }

    /**
     * Pokémon with a hidden ability come first (key 0 before 1), then the order follows the
     * ability's display name, then the Pokémon name. comparatorFor still appends its general name
     * tie-breaker after this chain.
     */
    private static Comparator<Object> hiddenAbilityComparator() {
        return Comparator
                .comparingInt((Object pokemon) -> hasActiveHiddenAbility(pokemon) ? 0 : 1)
                .thenComparing(pokemon -> normalize(activeAbilityDisplayName(pokemon)))
                .thenComparing(pokemon -> normalize(pokemonSortName(pokemon)));
    }

    /**
     * Extractor that lets method references and lambdas read one text attribute of a Pokémon.
     */
    private interface StringExtractor {
        String value(Object pokemon);
    }

    /**
     * Returns a primitive int, so comparingInt can use it without boxing.
     */
    private interface IntExtractor {
        int value(Object pokemon);
    }

    /**
     * Compares trimmed, lowercased text, so "Pikachu" and " pikachu" tie. normalize maps null to
     * "", so the comparator never sees null.
     */
    private static Comparator<Object> textComparator(StringExtractor extractor) {
        return Comparator.comparing(pokemon -> normalize(extractor.value(pokemon)));
    }

    private static Comparator<Object> intComparator(IntExtractor extractor) {
        return Comparator.comparingInt(extractor::value);
    }

    /**
     * Uses display, species or name text (through getString when the result has one). If that is
     * blank, it uses the normalized species id, and if that is also blank, the object's toString.
     */
    private static String pokemonSortName(Object pokemon) {
        String displayName = textToString(invokeNoArg(pokemon, "getDisplayName", "getSpeciesName", "getName"));
        if (!displayName.isBlank()) return displayName;
        String species = speciesId(pokemon);
        return species.isBlank() ? String.valueOf(pokemon) : species;
    }

    /**
     * Tries species accessors in order and returns the first non-blank value, normalized so that a
     * namespaced, hyphenated id becomes a bare lowercase id with underscores.
     */
    private static String speciesId(Object pokemon) {
        Object species = invokeNoArg(pokemon, "getSpecies");
        if (species == null) return "";
        String[] methods = {"getShowdownId", "getShowdownID", "showdownId", "getName", "getId", "getIdentifier", "getResourceIdentifier"};
        for (String method : methods) {
            Object value = invokeNoArg(species, method);
            if (value != null && !String.valueOf(value).isBlank()) return normalizeIdentifier(String.valueOf(value));
        }
        return normalizeIdentifier(String.valueOf(species));
    }

    /**
     * The first accessor that yields a non-negative integer wins; missing methods, non-numeric
     * text or negative values move on to the next name. No match gives Integer.MAX_VALUE.
     */
    private static int pokemonDexNumber(Object pokemon) {
        Object species = invokeNoArg(pokemon, "getSpecies");
        if (species == null) return Integer.MAX_VALUE;
        String[] methods = {"getNationalPokedexNumber", "getNationalPokedexNo", "getPokedexNumber", "getDexNumber", "getNumber"};
        for (String method : methods) {
            Object value = invokeNoArg(species, method);
            int number = asInt(value, -1);
            if (number >= 0) return number;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * An unreadable level counts as 0.
     */
    private static int pokemonLevel(Object pokemon) {
        return asInt(invokeNoArg(pokemon, "getLevel"), 0);
    }

    /**
     * Uses display text first, then identifier accessors, then toString; a missing nature gives ""
     * and sorts before any named nature when ascending.
     */
    private static String pokemonNature(Object pokemon) {
        Object nature = invokeNoArg(pokemon, "getNature");
        if (nature == null) return "";
        Object displayName = invokeNoArg(nature, "getDisplayName");
        String displayValue = textToString(displayName);
        if (!displayValue.isBlank()) return displayValue;
        String[] methods = {"getShowdownId", "getName", "getId", "getIdentifier"};
        for (String method : methods) {
            Object value = invokeNoArg(nature, method);
            if (value != null && !String.valueOf(value).isBlank()) return normalizeIdentifier(String.valueOf(value));
        }
        return normalizeIdentifier(String.valueOf(nature));
    }

    /**
     * Sum of the six IVs, where each unreadable IV adds 0.
     */
    private static int pokemonIvTotal(Object pokemon) {
        return pokemonIv(pokemon, "hp") + pokemonIv(pokemon, "attack") + pokemonIv(pokemon, "defence")
                + pokemonIv(pokemon, "special_attack") + pokemonIv(pokemon, "special_defence") + pokemonIv(pokemon, "speed");
    }

    /**
     * First tries ivs.get(Stats constant), then getter names derived from the id. For
     * "special_attack" those are getSpecialAttack, getSPECIAL_ATTACK, specialAttack and
     * special_attack. Negative or unreadable values fall through, ending at 0.
     */
    private static int pokemonIv(Object pokemon, String statId) {
        Object ivs = invokeNoArg(pokemon, "getIvs", "getIVs");
        if (ivs == null) return 0;

        Object stat = cobblemonStat(statId);
        if (stat != null) {
            // invokeOneArg calls the first one-parameter get method that accepts the Stats value.
            Object value = invokeOneArg(ivs, "get", stat);
            int number = asInt(value, -1);
            if (number >= 0) return number;
        }

        String camel = statIdToCamel(statId);
        // Requires a non-empty id; every caller in this class passes one of the six fixed stat
        // ids.
        String upperCamel = camel.substring(0, 1).toUpperCase(Locale.ROOT) + camel.substring(1);
        String[] methods = {
                "get" + upperCamel,
                "get" + statId.toUpperCase(Locale.ROOT),
                camel,
                statId
        };
        for (String method : methods) {
            Object value = invokeNoArg(ivs, method);
            int number = asInt(value, -1);
            if (number >= 0) return number;
        }
        return 0;
    }

    /**
     * Returns the first candidate field that exists on Stats, or null when the class or every
     * field is missing.
     */
    private static Object cobblemonStat(String statId) {
        try {
            Class<?> statsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.stats.Stats");
            String[] candidates = statFieldCandidates(statId);
            for (String candidate : candidates) {
                try {
                    return statsClass.getField(candidate).get(null);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Lists alternative constant spellings per id; an unknown id is simply upper-cased.
     */
    private static String[] statFieldCandidates(String statId) {
        return switch (statId) {
            case "hp" -> new String[]{"HP"};
            case "attack" -> new String[]{"ATTACK", "ATK"};
            case "defence" -> new String[]{"DEFENCE", "DEFENSE", "DEF"};
            case "special_attack" -> new String[]{"SPECIAL_ATTACK", "SPECIALATTACK", "SP_ATTACK", "SPATK"};
            case "special_defence" -> new String[]{"SPECIAL_DEFENCE", "SPECIAL_DEFENSE", "SPECIALDEFENCE", "SP_DEFENCE", "SPDEF"};
            case "speed" -> new String[]{"SPEED", "SPE"};
            default -> new String[]{statId.toUpperCase(Locale.ROOT)};
        };
    }

    /**
     * Converts snake_case to camelCase, so "special_defence" becomes "specialDefence"; empty parts
     * from doubled underscores are skipped.
     */
    private static String statIdToCamel(String statId) {
        String[] parts = statId.split("_");
        StringBuilder builder = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].isBlank()) continue;
            builder.append(parts[i].substring(0, 1).toUpperCase(Locale.ROOT));
            if (parts[i].length() > 1) builder.append(parts[i].substring(1));
        }
        return builder.toString();
    }

    /**
     * Checks, in order, the ability's own hidden flag, the flag on its template, and whether its
     * id is among the hidden ability ids found on the form and species. A definite false from an
     * earlier check ends the search.
     */
    private static boolean hasActiveHiddenAbility(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        if (ability == null) return false;

        Boolean direct = booleanFromHiddenFlag(ability);
        if (direct != null) return direct;

        // booleanFromHiddenFlag returns null for a null template, so the search falls through to
        // the id comparison.
        Object template = invokeNoArg(ability, "getTemplate");
        Boolean templateFlag = booleanFromHiddenFlag(template);
        if (templateFlag != null) return templateFlag;

        String activeAbilityId = activeAbilityId(pokemon);
        if (activeAbilityId.isBlank()) return false;

        for (String hiddenId : hiddenAbilityIdsForPokemon(pokemon)) {
            if (activeAbilityId.equals(hiddenId)) return true;
        }
        return false;
    }

    /**
     * Tries getAbility first, then an ability() accessor.
     */
    private static Object activeAbilityObject(Object pokemon) {
        return invokeNoArg(pokemon, "getAbility", "ability");
    }

    private static String activeAbilityId(Object pokemon) {
        return abilityId(activeAbilityObject(pokemon));
    }

    /**
     * Uses display text, else the ability id; textToString turns a missing display name into "".
     */
    private static String activeAbilityDisplayName(Object pokemon) {
        Object ability = activeAbilityObject(pokemon);
        String displayName = textToString(invokeNoArg(ability, "getDisplayName"));
        if (!displayName.isBlank()) return displayName;
        String id = abilityId(ability);
        return id.isBlank() ? "" : id;
    }

    /**
     * If the ability has a template distinct from itself, that template's id is tried first by
     * recursion. Otherwise accessor names are tried, then toString, and the result is normalized
     * with any hidden prefix removed.
     */
    private static String abilityId(Object ability) {
        if (ability == null) return "";
        Object template = invokeNoArg(ability, "getTemplate");
        if (template != null && template != ability) {
            String fromTemplate = abilityId(template);
            if (!fromTemplate.isBlank()) return fromTemplate;
        }
        String[] methods = {"getShowdownId", "showdownId", "getName", "getId", "getIdentifier", "getResourceIdentifier"};
        for (String method : methods) {
            Object value = invokeNoArg(ability, method);
            if (value != null && !String.valueOf(value).isBlank()) return normalizeAbilityId(String.valueOf(value));
        }
        return normalizeAbilityId(String.valueOf(ability));
    }

    /**
     * Searches the form first, then the species; duplicates are dropped, so the list keeps the
     * order of first discovery.
     */
    private static List<String> hiddenAbilityIdsForPokemon(Object pokemon) {
        List<String> result = new ArrayList<>();
        collectHiddenAbilityIds(invokeNoArg(pokemon, "getForm"), result, 0);
        collectHiddenAbilityIds(invokeNoArg(pokemon, "getSpecies"), result, 0);
        return result;
    }

    /**
     * Walks objects recursively. Strings count only when prefixed "h:" or "hidden:", so
     * "h:Some-Ability" yields "some_ability". Iterables are walked element by element. Other
     * objects are probed for ability-list accessors and, when flagged hidden, add their own id.
     */
    private static void collectHiddenAbilityIds(Object source, List<String> result, int depth) {
        // The depth limit of 8 stops the walk from running away on deep or self-referencing object
        // graphs.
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
            for (Object entry : iterable) {
                collectHiddenAbilityIds(entry, result, depth + 1);
            }
            return;
        }

        String[] methods = {"getAbilities", "getPossibleAbilities", "getHiddenAbilities", "getAbilitiesMapping", "getAbilitiesList"};
        for (String method : methods) {
            collectHiddenAbilityIds(invokeNoArg(source, method), result, depth + 1);
        }

        // An object reached through the walk that is itself flagged hidden adds its own id.
        Boolean hidden = booleanFromHiddenFlag(source);
        if (Boolean.TRUE.equals(hidden)) {
            String id = abilityId(source);
            if (!id.isBlank() && !result.contains(id)) result.add(id);
        }
    }

    /**
     * Returns one of three values. It gives true when the class name mentions "hiddenability", the
     * first Boolean from a hidden-flag accessor, or true when a type value reads as hidden.
     * Otherwise it gives null so callers try their next source. Only the accessor step can return
     * false.
     */
    private static Boolean booleanFromHiddenFlag(Object target) {
        if (target == null) return null;
        String className = target.getClass().getName().toLowerCase(Locale.ROOT);
        String simpleName = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (className.contains("hiddenability") || simpleName.contains("hiddenability")) return true;

        String[] methods = {"isHidden", "getHidden", "hidden", "isHiddenAbility", "getHiddenAbility"};
        for (String method : methods) {
            Object value = invokeNoArg(target, method);
            if (value instanceof Boolean bool) return bool;
        }

        Object type = invokeNoArg(target, "getType", "getAbilityType");
        if (type != null) {
            String raw = String.valueOf(type).toLowerCase(Locale.ROOT);
            String typeClassName = type.getClass().getName().toLowerCase(Locale.ROOT);
            String typeSimpleName = type.getClass().getSimpleName().toLowerCase(Locale.ROOT);
            if (raw.contains("hidden") || typeClassName.contains("hiddenability") || typeSimpleName.contains("hiddenability")) {
                return true;
            }
        }
        return null;
    }

    /**
     * For each name, looks for a declared no-arg method on the class and then on each superclass,
     * forcing access. The first successful invoke wins even if it returns null. Any failure,
     * including an exception thrown by the method, moves on, and null is returned when nothing
     * succeeds.
     */
    private static Object invokeNoArg(Object target, String... methodNames) {
        if (target == null || methodNames == null) return null;
        for (String methodName : methodNames) {
            Class<?> type = target.getClass();
            while (type != null) {
                try {
                    Method method = type.getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                    type = type.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * Invokes the first declared one-parameter method with this name, walking up superclasses. An
     * argument of the wrong type only fails that candidate, and the search continues.
     */
    private static Object invokeOneArg(Object target, String methodName, Object arg) {
        if (target == null || methodName == null || arg == null) return null;
        Class<?> type = target.getClass();
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() != 1) continue;
                try {
                    method.setAccessible(true);
                    return method.invoke(target, arg);
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    /**
     * Uses a public getString() when present and non-null, otherwise toString(); null becomes "".
     */
    private static String textToString(Object text) {
        if (text == null) return "";
        try {
            Method getString = text.getClass().getMethod("getString");
            Object value = getString.invoke(text);
            if (value != null) return String.valueOf(value);
        } catch (Throwable ignored) {
        }
        return String.valueOf(text);
    }

    /**
     * Drops text up to the first colon and up to the last dot, swaps hyphens for underscores, then
     * trims and lowercases, so "cobblemon:Mr-Mime" becomes "mr_mime". A trailing colon or dot
     * leaves the text unchanged.
     */
    private static String normalizeIdentifier(String value) {
        if (value == null) return "";
        String raw = value.trim();
        int colon = raw.indexOf(':');
        if (colon >= 0 && colon + 1 < raw.length()) raw = raw.substring(colon + 1);
        int dot = raw.lastIndexOf('.');
        if (dot >= 0 && dot + 1 < raw.length()) raw = raw.substring(dot + 1);
        return normalize(raw.replace('-', '_'));
    }

    /**
     * normalizeIdentifier already drops text up to the first colon, so the underscore forms matter
     * most here: "hidden_some_ability" becomes "some_ability".
     */
    private static String normalizeAbilityId(String value) {
        if (value == null) return "";
        String raw = normalizeIdentifier(value);
        if (raw.startsWith("h:")) raw = raw.substring(2);
        else if (raw.startsWith("hidden:")) raw = raw.substring(7);
        else if (raw.startsWith("h_")) raw = raw.substring(2);
        else if (raw.startsWith("hidden_")) raw = raw.substring(7);
        return raw;
    }

    /**
     * Trims and lowercases with the root locale; null gives "".
     */
    private static String normalize(String value) {
        if (value == null) return "";
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Numbers are truncated through intValue, a Character gives its char value, and strings are
     * parsed after trimming. Anything else, including null and unparsable text, gives the
     * fallback.
     */
    private static int asInt(Object value, int fallback) {
        if (value instanceof Number number) return number.intValue();
        if (value instanceof Character character) return character;
        if (value instanceof String string) {
            try {
                return Integer.parseInt(string.trim());
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }
}
