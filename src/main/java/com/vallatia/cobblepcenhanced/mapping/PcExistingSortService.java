/*
 * Re-sorts the Pokémon in a player's Cobblemon PC into the boxes the config assigns to each group:
 * alpha, radiant and shiny when enabled, and each mapped type. buildPlan gathers Pokémon from the
 * mapped boxes (and, with overflow, the recorded temporary boxes) and hands each the next slot of
 * its group; preview returns only that report. sortNow applies it: overflow state is saved and the
 * store grown, applyPlan moves Pokémon one at a time through Cobblemon's move and swap handlers,
 * then the store is resynced. Cobblemon is reached only by reflection, so stores, boxes, positions
 * and Pokémon are plain Object.
 */
package com.vallatia.cobblepcenhanced.mapping;

import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;
import com.vallatia.cobblepcenhanced.state.PcPlayerStateStore;

import java.lang.reflect.Array;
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

/**
 * Holds only static members behind a private constructor; each call starts from the given player
 * and reloads that player's config and state.
 */
public final class PcExistingSortService {
    /**
     * Slot count used whenever a box's slot array can't be read by reflection, and as the per-box
     * size when the store has no readable first box.
     */
    private static final int FALLBACK_SLOTS_PER_BOX = 30;

    private PcExistingSortService() {
    }

    /**
     * One report row per configured group. pokemonCount is how many collected Pokémon target the
     * group; capacity is the length of its position list, which includes temporary overflow slots
     * once overflow planning has added them.
     */
    public record TypeSortLine(
            String typeId,
            String displayName,
            int pokemonCount,
            int capacity
    ) {
    }

    /**
     * ok is true only when no Pokémon was left without a slot, and error is then empty. Otherwise
     * error holds a short code: open_pc_required, no_mapping, pending_shrink or internal_error
     * (all with zero counts and no lines), too_many_temporary_boxes or not_enough_space.
     * placeablePokemon plus blockedPokemon always equals totalPokemon.
     */
    public record SortReport(
            boolean ok,
            String error,
            int totalPokemon,
            int placeablePokemon,
            int blockedPokemon,
            int temporaryBoxesNeeded,
            List<TypeSortLine> lines
    ) {
    }

    /**
     * A Pokémon as read from a sortable box, the PCPosition it occupied when collected, and the
     * group id chosen for it by PcSpecialBoxService.targetGroupId.
     */
    private record StoredPokemon(
            Object pokemon,
            Object originalPosition,
            String typeId
    ) {
    }

    /**
     * Pairs a collected Pokémon with the PCPosition the plan assigns to it; applyPlan later
     * matches the Pokémon by its UUID, not by object identity.
     */
    private record PlannedPlacement(
            Object pokemon,
            Object newPosition
    ) {
    }

    /**
     * Everything sortNow and applyPlan need from planning. temporaryBoxes maps a one-based box
     * number, as a string, to a reason of the form overflow:<group>:<n>; it stays empty unless
     * overflow was allowed.
     */
    private record SortPlan(
            SortReport report,
            List<StoredPokemon> originalPokemon,
            List<PlannedPlacement> placements,
            Map<String, String> temporaryBoxes
    ) {
    }

    /**
     * Dry run without overflow: Pokémon that don't fit their group's mapped boxes are reported as
     * blocked.
     */
    public static SortReport preview(class_3222 player) {
        return preview(player, false);
    }

    /**
     * Runs the same guards as sortNow in the same order (PC store, non-empty config, then a
     * pending shrink only when overflow is asked for) and builds a plan, but saves nothing and
     * moves nothing. Any exception from planning is logged to stderr and turned into an
     * internal_error report.
     */
    public static SortReport preview(class_3222 player, boolean allowOverflow) {
        // Null only when Cobblemon's storage gives no PC and PcCobblemonPcSizer has no store
        // recorded for this player.
        Object pcStore = getPlayerPcStore(player);

        if (pcStore == null) {
            return new SortReport(
                    false,
                    "open_pc_required",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }

        // An empty config ends the call with no_mapping before the player state is loaded.
        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);

        if (config.isEmpty()) {
            return new SortReport(
                    false,
                    "no_mapping",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);

        // A pending shrink blocks overflow sorting only; a plain sort creates no temporary boxes
        // and still proceeds.
        if (allowOverflow && state.pendingShrink) {
            return new SortReport(
                    false,
                    "pending_shrink",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }

        try {
            // An empty existing-box map makes buildPlan compute overflow boxes afresh from the
            // current counts, so, given the same store and state, sortNow plans the same boxes.
            SortPlan plan = buildPlan(
                    pcStore,
                    config,
                    state,
                    allowOverflow,
                    Map.of()
            );

            return plan.report();
        } catch (Throwable throwable) {
            System.err.println("[CobblePCEnhanced] Failed to preview PC sort: "
                    + throwable.getClass().getSimpleName()
                    + ": "
                    + throwable.getMessage());

            throwable.printStackTrace();

            return new SortReport(
                    false,
                    "internal_error",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }
    }

    /**
     * Sort without overflow: if any group lacks room in its mapped boxes it fails with
     * not_enough_space and moves nothing.
     */
    public static SortReport sortNow(class_3222 player) {
        return sortNow(player, false);
    }

    /**
     * Same guards and planning as preview; only a plan whose report is ok is applied. The whole
     * plan is built before the first move, so a single blocked Pokémon stops the sort with the PC
     * untouched.
     */
    public static SortReport sortNow(class_3222 player, boolean allowOverflow) {
        Object pcStore = getPlayerPcStore(player);

        if (pcStore == null) {
            return new SortReport(
                    false,
                    "open_pc_required",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }

        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);

        if (config.isEmpty()) {
            return new SortReport(
                    false,
                    "no_mapping",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);

        if (allowOverflow && state.pendingShrink) {
            return new SortReport(
                    false,
                    "pending_shrink",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }

        try {
            SortPlan plan = buildPlan(
                    pcStore,
                    config,
                    state,
                    allowOverflow,
                    Map.of()
            );

            SortReport report = plan.report();

            // not_enough_space and too_many_temporary_boxes return here, before any state is saved
            // or the store is resized.
            if (!report.ok()) {
                return report;
            }

            // Overflow state is saved and the store is grown before any Pokémon moves. Planned
            // temporary positions point at boxes that exist only after the resize.
            if (allowOverflow) {
                // The plan's temporary boxes are added to the stored ones, which stay recorded
                // until applyPlan has moved their Pokémon (part of this plan) out.
                state.temporaryBoxes.putAll(plan.temporaryBoxes());

                // Taken over old and new temporary boxes together. For example, unlocked 30 with
                // new boxes "31" and "32" gives 32, so effectiveBoxes becomes 32; with no
                // temporary boxes it is 0 and effectiveBoxes stays at the unlocked count.
                int highestBox = highestTemporaryBox(state.temporaryBoxes);
                state.effectiveBoxes = Math.max(state.unlockedBoxes, highestBox);

                // Saved before the moves, so if applyPlan later throws, the catch below returns
                // internal_error while the merged temporary-box record stays saved.
                PcPlayerStateStore.save(player, state);

                // Never shrinks here: old temporary boxes still hold Pokémon that the plan moves.
                // The resync after applyPlan trims the store once they are empty.
                int requiredBoxes = Math.max(state.unlockedBoxes, highestBox);
                // The current count is included so an already larger store is never asked to
                // shrink; forceResizeStore returns early when the count already matches.
                forceResizeStore(pcStore, Math.max(requiredBoxes, getCurrentBoxCount(pcStore)));
            }

            // Throws if some planned Pokémon can't be brought to its target; the catch below then
            // reports internal_error and any moves already made stay in place.
            applyPlan(player, pcStore, plan);

            // Every Pokémon is placed: the plan's temporary boxes now replace the stored ones.
            if (allowOverflow) {
                state.temporaryBoxes.clear();
                state.temporaryBoxes.putAll(plan.temporaryBoxes());
                PcPlayerStateStore.save(player, state);
            }

            // Runs after every successful sort, overflow or not, and after the final state save.
            PcCobblemonPcSizer.resyncKnownStore(player, true);

            return report;
        } catch (Throwable throwable) {
            System.err.println("[CobblePCEnhanced] Failed to sort existing PC Pokémon: "
                    + throwable.getClass().getSimpleName()
                    + ": "
                    + throwable.getMessage());

            throwable.printStackTrace();

            return new SortReport(
                    false,
                    "internal_error",
                    0,
                    0,
                    0,
                    0,
                    List.of()
            );
        }
    }

    /**
     * Plans without touching the store: collects Pokémon, counts them per group, lists each
     * group's slots in its normal boxes, appends temporary slots when overflow is on, then hands
     * out slots in collection order. For example, fire mapped to one 30-slot box with 35 fire
     * Pokémon gives 30 placements and 5 blocked (not_enough_space); with overflow the surplus of 5
     * adds one temporary box, capacity becomes 60 and all 35 are placed.
     */
    private static SortPlan buildPlan(
            Object pcStore,
            PcPlayerBoxConfig config,
            PcPlayerState state,
            boolean allowOverflow,
            Map<String, String> existingTemporaryBoxes
    ) throws Exception {
        List<StoredPokemon> storedPokemon = collectStoredPokemon(
                pcStore,
                config,
                state,
                allowOverflow,
                existingTemporaryBoxes
        );

        // Taken from the first box only; every temporary box is assumed to hold this many slots.
        int slotsPerBox = detectSlotsPerBox(pcStore);

        Map<String, Integer> countsByType = new LinkedHashMap<>();

        for (StoredPokemon stored : storedPokemon) {
            countsByType.merge(stored.typeId(), 1, Integer::sum);
        }

        // Normal slots include occupied ones: every occupant of a configured box is itself
        // collected and re-placed, so each slot of those boxes can be assigned.
        Map<String, List<Object>> positionsByType = buildNormalPositionsByType(
                pcStore,
                config
        );

        // Captured before temporary slots are added, because the number of overflow boxes depends
        // on the surplus over normal capacity only.
        Map<String, Integer> normalCapacityByType = new LinkedHashMap<>();

        for (Map.Entry<String, List<Object>> entry : positionsByType.entrySet()) {
            normalCapacityByType.put(entry.getKey(), entry.getValue().size());
        }

        Map<String, String> temporaryBoxes = new LinkedHashMap<>();
        int temporaryBoxesNeeded = 0;

        if (allowOverflow) {
            // A non-empty map from the caller is reused as it stands instead of being recomputed.
            if (existingTemporaryBoxes != null && !existingTemporaryBoxes.isEmpty()) {
                temporaryBoxes.putAll(existingTemporaryBoxes);
            } else {
                temporaryBoxes.putAll(createOverflowTemporaryBoxes(
                        config,
                        state,
                        countsByType,
                        normalCapacityByType,
                        slotsPerBox
                ));
            }

            // Counts every temporary box in the plan, reused or new, and is what the limit below
            // compares.
            temporaryBoxesNeeded = temporaryBoxes.size();

            // Over MAX_TEMPORARY_BOXES temporary boxes, nothing is placed: the whole count is
            // reported as blocked and the plan has no placements.
            if (temporaryBoxesNeeded > PcCobblemonPcSizer.MAX_TEMPORARY_BOXES) {
                SortReport report = new SortReport(
                        false,
                        "too_many_temporary_boxes",
                        storedPokemon.size(),
                        0,
                        storedPokemon.size(),
                        temporaryBoxesNeeded,
                        buildLines(config, countsByType, normalCapacityByType)
                );

                return new SortPlan(
                        report,
                        storedPokemon,
                        List.of(),
                        temporaryBoxes
                );
            }

            // Temporary slots go after the normal ones in each group's list, so a group fills its
            // own mapped boxes first.
            addTemporaryPositionsByType(positionsByType, temporaryBoxes, slotsPerBox);
        }

        // Unlike normalCapacityByType this includes temporary slots, and it is what the report
        // lines show as capacity.
        Map<String, Integer> capacityByType = new LinkedHashMap<>();

        for (Map.Entry<String, List<Object>> entry : positionsByType.entrySet()) {
            capacityByType.put(entry.getKey(), entry.getValue().size());
        }

        // Next unused index into each group's position list; a missing entry means 0.
        Map<String, Integer> cursorByType = new LinkedHashMap<>();
        List<PlannedPlacement> placements = new ArrayList<>();
        int blocked = 0;

        // Pokémon are taken in collection order (box index, then slot), so earlier Pokémon get a
        // group's earlier slots. A planned position may equal the Pokémon's current one, and
        // applyPlan then leaves it alone.
        for (StoredPokemon stored : storedPokemon) {
            List<Object> positions = positionsByType.get(stored.typeId());

            // No positions for the group: an unmapped type, including the fallback unknown, or a
            // mapping whose boxes all lie outside the store. Every such Pokémon is blocked.
            if (positions == null || positions.isEmpty()) {
                blocked++;
                continue;
            }

            int cursor = cursorByType.getOrDefault(stored.typeId(), 0);

            // The group's slots are used up; with 30 positions the 31st Pokémon of that group is
            // blocked.
            if (cursor >= positions.size()) {
                blocked++;
                continue;
            }

            Object targetPosition = positions.get(cursor);

            cursorByType.put(stored.typeId(), cursor + 1);

            placements.add(new PlannedPlacement(
                    stored.pokemon(),
                    targetPosition
            ));
        }

        List<TypeSortLine> lines = buildLines(
                config,
                countsByType,
                capacityByType
        );

        int total = storedPokemon.size();
        int placeable = total - blocked;
        // A single blocked Pokémon fails the whole report, and sortNow then applies nothing.
        boolean ok = blocked == 0;

        SortReport report = new SortReport(
                ok,
                ok ? "" : "not_enough_space",
                total,
                placeable,
                blocked,
                temporaryBoxesNeeded,
                lines
        );

        return new SortPlan(
                report,
                storedPokemon,
                placements,
                temporaryBoxes
        );
    }

    /**
     * Creates just enough temporary boxes for each group's surplus over its normal capacity,
     * numbered consecutively in group order: alpha, radiant, shiny (each only when enabled), then
     * mapped types in sortedMappingEntries order. For example, unlocked 30, 30-slot boxes, a shiny
     * surplus of 40 and a fire surplus of 5 give 31 and 32 as overflow:shiny:1 and
     * overflow:shiny:2, then 33 as overflow:fire:1.
     */
    private static Map<String, String> createOverflowTemporaryBoxes(
            PcPlayerBoxConfig config,
            PcPlayerState state,
            Map<String, Integer> countsByType,
            Map<String, Integer> normalCapacityByType,
            int slotsPerBox
    ) {
        Map<String, String> result = new LinkedHashMap<>();

        // The first new box comes right after the unlocked boxes, with at least box 2. Boxes
        // already recorded as temporary are reused: their Pokémon are collected into this plan.
        // For example, unlocked 30 gives 31.
        int nextBox = Math.max(1, state.unlockedBoxes) + 1;

        if (PcSpecialBoxService.hasAlphaBoxes(config)) {
            String groupId = "alpha";
            int count = countsByType.getOrDefault(groupId, 0);
            int normalCapacity = normalCapacityByType.getOrDefault(groupId, 0);
            int surplus = Math.max(
                    0,
                    count - normalCapacity
            );

            if (surplus > 0) {
                // Ceiling division: a surplus of 31 with 30 slots per box needs 2 boxes, a surplus
                // of 1 needs 1.
                int neededBoxes = (int) Math.ceil((double) surplus / slotsPerBox);

                for (int i = 1; i <= neededBoxes; i++) {
                    result.put(
                            String.valueOf(nextBox),
                            "overflow:"
                                    + groupId
                                    + ":"
                                    + i
                    );

                    // nextBox is shared by all groups, so no two groups receive the same box
                    // number.
                    nextBox++;
                }
            }
        }

        // Same sizing as alpha, numbered after any alpha boxes.
        if (PcSpecialBoxService.hasRadiantBoxes(config)) {
            String groupId = "radiant";
            int count = countsByType.getOrDefault(groupId, 0);
            int normalCapacity = normalCapacityByType.getOrDefault(groupId, 0);
            int surplus = Math.max(
                    0,
                    count - normalCapacity
            );

            if (surplus > 0) {
                int neededBoxes = (int) Math.ceil((double) surplus / slotsPerBox);

                for (int i = 1; i <= neededBoxes; i++) {
                    result.put(
                            String.valueOf(nextBox),
                            "overflow:"
                                    + groupId
                                    + ":"
                                    + i
                    );

                    nextBox++;
                }
            }
        }

        // Same sizing again, numbered after the alpha and radiant boxes.
        if (PcSpecialBoxService.hasShinyBoxes(config)) {
            String groupId = "shiny";
            int count = countsByType.getOrDefault(groupId, 0);
            int normalCapacity = normalCapacityByType.getOrDefault(groupId, 0);
            int surplus = Math.max(
                    0,
                    count - normalCapacity
            );

            if (surplus > 0) {
                int neededBoxes = (int) Math.ceil(
                        (double) surplus / slotsPerBox
                );

                for (int i = 1; i <= neededBoxes; i++) {
                    result.put(
                            String.valueOf(nextBox),
                            "overflow:"
                                    + groupId
                                    + ":"
                                    + i
                    );

                    nextBox++;
                }
            }
        }

        // Mapped types follow the special groups and are sized the same way.
        for (Map.Entry<String, List<Integer>> mappingEntry : PcBoxMappingService.sortedMappingEntries(config)) {
            String groupId = mappingEntry.getKey();
            int count = countsByType.getOrDefault(groupId, 0);
            int normalCapacity = normalCapacityByType.getOrDefault(groupId, 0);
            int surplus = Math.max(
                    0,
                    count - normalCapacity
            );

            // A group that fits its normal boxes, or has no Pokémon, gets no temporary box.
            if (surplus <= 0) {
                continue;
            }

            int neededBoxes = (int) Math.ceil((double) surplus / slotsPerBox);

            for (int i = 1; i <= neededBoxes; i++) {
                result.put(
                        String.valueOf(nextBox),
                        "overflow:"
                                + groupId
                                + ":"
                                + i
                );

                nextBox++;
            }
        }

        return result;
    }

    /**
     * Turns each temporary box entry into slotsPerBox positions for the group named in its reason.
     * The box need not exist yet: sortNow grows the store only after planning and preview never
     * grows it. Entries whose key isn't a positive number or whose reason isn't
     * overflow:<group>:<n> add nothing.
     */
    private static void addTemporaryPositionsByType(
            Map<String, List<Object>> positionsByType,
            Map<String, String> temporaryBoxes,
            int slotsPerBox
    ) throws Exception {
        // PCPosition is built through its (int box, int slot) constructor; both values are
        // zero-based in this class.
        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> pcPositionConstructor = pcPositionClass.getConstructor(int.class, int.class);

        for (Map.Entry<String, String> entry : temporaryBoxes.entrySet()) {
            int oneBasedBox = asInt(entry.getKey(), -1);

            if (oneBasedBox <= 0) {
                continue;
            }

            String reason = entry.getValue();
            String typeId = typeIdFromReason(reason);

            if (typeId.isBlank()) {
                continue;
            }

            // Keys are one-based while PCPosition boxes are zero-based: key "31" becomes box index
            // 30.
            int boxIndex = oneBasedBox - 1;

            // Creates the list when the group had no normal boxes at all, so its Pokémon can still
            // be placed in overflow.
            List<Object> positions = positionsByType.computeIfAbsent(
                    typeId,
                    k -> new ArrayList<>()
            );

            for (int slot = 0; slot < slotsPerBox; slot++) {
                positions.add(pcPositionConstructor.newInstance(
                        boxIndex,
                        slot
                ));
            }
        }
    }

    /**
     * Reads the group from a reason such as overflow:fire:2, giving fire. The prefix is matched in
     * any case; fewer than three parts or another prefix gives an empty string, which makes the
     * caller skip the entry.
     */
    private static String typeIdFromReason(String reason) {
        if (reason == null || reason.isBlank()) {
            return "";
        }

        String[] parts = reason.split(":");

        if (parts.length >= 3 && "overflow".equalsIgnoreCase(parts[0])) {
            return parts[1];
        }

        return "";
    }

    /**
     * Report rows in the same group order as overflow box creation. Only configured groups get a
     * row, so Pokémon of an unmapped group such as unknown count in the report totals but appear
     * in no line.
     */
    private static List<TypeSortLine> buildLines(
            PcPlayerBoxConfig config,
            Map<String, Integer> countsByType,
            Map<String, Integer> capacityByType
    ) {
        List<TypeSortLine> lines = new ArrayList<>();

        if (PcSpecialBoxService.hasAlphaBoxes(config)) {
            String groupId = "alpha";
            String displayName = PcSpecialBoxService.groupDisplayName(
                    groupId,
                    config.namingLanguage
            );
            int count = countsByType.getOrDefault(groupId, 0);
            int capacity = capacityByType.getOrDefault(groupId, 0);

            lines.add(new TypeSortLine(
                    groupId,
                    displayName,
                    count,
                    capacity
            ));
        }

        if (PcSpecialBoxService.hasRadiantBoxes(config)) {
            String groupId = "radiant";
            String displayName = PcSpecialBoxService.groupDisplayName(
                    groupId,
                    config.namingLanguage
            );
            int count = countsByType.getOrDefault(groupId, 0);
            int capacity = capacityByType.getOrDefault(groupId, 0);

            lines.add(new TypeSortLine(
                    groupId,
                    displayName,
                    count,
                    capacity
            ));
        }

        if (PcSpecialBoxService.hasShinyBoxes(config)) {
            String groupId = "shiny";
            String displayName = PcSpecialBoxService.groupDisplayName(
                    groupId,
                    config.namingLanguage
            );
            int count = countsByType.getOrDefault(groupId, 0);
            int capacity = capacityByType.getOrDefault(groupId, 0);

            lines.add(new TypeSortLine(
                    groupId,
                    displayName,
                    count,
                    capacity
            ));
        }

        for (Map.Entry<String, List<Integer>> entry : PcBoxMappingService.sortedMappingEntries(config)) {
            String typeId = entry.getKey();
            String displayName = PcSpecialBoxService.groupDisplayName(
                    typeId,
                    config.namingLanguage
            );
            int count = countsByType.getOrDefault(typeId, 0);
            int capacity = capacityByType.getOrDefault(typeId, 0);

            lines.add(new TypeSortLine(
                    typeId,
                    displayName,
                    count,
                    capacity
            ));
        }

        return lines;
    }

    /**
     * Collects every Pokémon in the sortable boxes, ordered by box index and then slot number,
     * recording its current position and target group. Boxes outside the config and the temporary
     * boxes are never read, so their Pokémon get no placement.
     */
    private static List<StoredPokemon> collectStoredPokemon(
            Object pcStore,
            PcPlayerBoxConfig config,
            PcPlayerState state,
            boolean allowOverflow,
            Map<String, String> existingTemporaryBoxes
    ) throws Exception {
        List<StoredPokemon> result = new ArrayList<>();

        Map<Integer, Boolean> sortableBoxIndexes = sortableBoxIndexes(
                config,
                state,
                allowOverflow,
                existingTemporaryBoxes
        );

        Method getBoxes = pcStore.getClass().getMethod("getBoxes");
        Object boxesObj = getBoxes.invoke(pcStore);

        // If the boxes can't be read as a list, nothing is collected and the report becomes an ok
        // sort of zero Pokémon.
        if (!(boxesObj instanceof List<?> boxes)) {
            return result;
        }

        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> pcPositionConstructor = pcPositionClass.getConstructor(int.class, int.class);

        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            if (!sortableBoxIndexes.containsKey(boxIndex)) {
                continue;
            }

            Object box = boxes.get(boxIndex);

            if (box == null) {
                continue;
            }

            // getNonEmptySlots yields slot number to Pokémon for occupied slots only.
            Method getNonEmptySlots = box.getClass().getMethod("getNonEmptySlots");
            Object mapObj = getNonEmptySlots.invoke(box);

            if (!(mapObj instanceof Map<?, ?> slots)) {
                continue;
            }

            List<Map.Entry<?, ?>> slotEntries = new ArrayList<>(slots.entrySet());

            // Sorted by slot number so the collection order, and with it who gets a group's first
            // slots, does not depend on the map's iteration order.
            slotEntries.sort(Comparator.comparingInt(
                    e -> asInt(e.getKey(), 0)
            ));

            for (Map.Entry<?, ?> slotEntry : slotEntries) {
                int slot = asInt(slotEntry.getKey(), 0);
                Object pokemon = slotEntry.getValue();

                if (pokemon == null) {
                    continue;
                }

                Object position = pcPositionConstructor.newInstance(
                        boxIndex,
                        slot
                );

                // A Pokémon whose type can't be read is grouped as unknown before the final group
                // is chosen.
                String typeId = getFirstTypeId(pokemon);

                if (typeId.isBlank()) {
                    typeId = "unknown";
                }

                // Chooses the final group from the Pokémon, its first type and the config; the
                // result need not be the type itself.
                String targetGroupId = PcSpecialBoxService.targetGroupId(
                        pokemon,
                        typeId,
                        config);

                result.add(new StoredPokemon(
                        pokemon,
                        position,
                        targetGroupId
                ));
            }
        }

        return result;
    }

    /**
     * Returns the zero-based indexes of boxes whose Pokémon are collected, used as a set (every
     * value is true). It covers each mapped type's boxes and every non-null alpha, shiny and
     * radiant list. For example, config box 5 adds index 4; null and non-positive entries are
     * skipped.
     */
    private static Map<Integer, Boolean> sortableBoxIndexes(
            PcPlayerBoxConfig config,
            PcPlayerState state,
            boolean allowOverflow,
            Map<String, String> existingTemporaryBoxes
    ) {
        Map<Integer, Boolean> result = new LinkedHashMap<>();

        if (config != null && config.boxMappings != null) {
            for (List<Integer> oneBasedBoxes : config.boxMappings.values()) {
                if (oneBasedBoxes == null) {
                    continue;
                }

                for (Integer oneBasedBox : oneBasedBoxes) {
                    if (oneBasedBox != null && oneBasedBox > 0) {
                        result.put(
                                oneBasedBox - 1,
                                true
                        );
                    }
                }
            }
        }

        if (config != null && config.alphaBoxes != null) {
            for (Integer oneBasedBox : config.alphaBoxes) {
                if (oneBasedBox != null && oneBasedBox > 0) {
                    result.put(
                            oneBasedBox - 1,
                            true
                    );
                }
            }
        }

        if (config != null && config.shinyBoxes != null) {
            for (Integer oneBasedBox : config.shinyBoxes) {
                if (oneBasedBox != null && oneBasedBox > 0) {
                    result.put(
                            oneBasedBox - 1,
                            true
                    );
                }
            }
        }

        if (config != null && config.radiantBoxes != null) {
            for (Integer oneBasedBox : config.radiantBoxes) {
                if (oneBasedBox != null && oneBasedBox > 0) {
                    result.put(
                            oneBasedBox - 1,
                            true
                    );
                }
            }
        }

        // With overflow, previously recorded temporary boxes are included so their Pokémon are
        // collected and re-placed, which is how old temporary boxes get emptied.
        if (allowOverflow) {
            addTemporaryBoxIndexes(result, existingTemporaryBoxes);

            if (state != null) {
                addTemporaryBoxIndexes(result, state.temporaryBoxes);
            }
        }

        return result;
    }

    /**
     * Adds each parsable positive key as a zero-based index: "31" adds 30, a non-numeric key adds
     * nothing.
     */
    private static void addTemporaryBoxIndexes(
            Map<Integer, Boolean> result,
            Map<String, String> temporaryBoxes
    ) {
        if (temporaryBoxes == null || temporaryBoxes.isEmpty()) {
            return;
        }

        for (String key : temporaryBoxes.keySet()) {
            int oneBasedBox = asInt(key, -1);

            if (oneBasedBox > 0) {
                result.put(
                        oneBasedBox - 1,
                        true
                );
            }
        }
    }

    /**
     * Builds, for each group, the positions of every slot of each configured box that exists in
     * the store, in config list order and then slot order. Boxes numbered past the store's current
     * size, or null, are skipped, so each list's length is the group's normal capacity in boxes
     * that exist now.
     */
    private static Map<String, List<Object>> buildNormalPositionsByType(
            Object pcStore,
            PcPlayerBoxConfig config
    ) throws Exception {
        Map<String, List<Object>> result = new LinkedHashMap<>();

        Method getBoxes = pcStore.getClass().getMethod("getBoxes");
        Object boxesObj = getBoxes.invoke(pcStore);

        if (!(boxesObj instanceof List<?> boxes)) {
            return result;
        }

        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> pcPositionConstructor = pcPositionClass.getConstructor(int.class, int.class);

        if (PcSpecialBoxService.hasAlphaBoxes(config)) {
            List<Object> positions = new ArrayList<>();

            for (Integer oneBasedBox : config.alphaBoxes) {
                if (oneBasedBox == null) {
                    continue;
                }

                int boxIndex = oneBasedBox - 1;

                if (boxIndex < 0 || boxIndex >= boxes.size()) {
                    continue;
                }

                Object box = boxes.get(boxIndex);

                if (box == null) {
                    continue;
                }

                // Each box's own slot count is used here, whereas temporary boxes use slotsPerBox.
                int slotCount = getSlotCount(box);

                for (int slot = 0; slot < slotCount; slot++) {
                    positions.add(pcPositionConstructor.newInstance(
                            boxIndex,
                            slot
                    ));
                }
            }

            result.put(
                    "alpha",
                    positions
            );
        }

        if (PcSpecialBoxService.hasRadiantBoxes(config)) {
            List<Object> positions = new ArrayList<>();

            for (Integer oneBasedBox : config.radiantBoxes) {
                if (oneBasedBox == null) {
                    continue;
                }

                int boxIndex = oneBasedBox - 1;

                if (boxIndex < 0 || boxIndex >= boxes.size()) {
                    continue;
                }

                Object box = boxes.get(boxIndex);

                if (box == null) {
                    continue;
                }

                int slotCount = getSlotCount(box);

                for (int slot = 0; slot < slotCount; slot++) {
                    positions.add(pcPositionConstructor.newInstance(
                            boxIndex,
                            slot
                    ));
                }
            }

            result.put(
                    "radiant",
                    positions
            );
        }

        if (PcSpecialBoxService.hasShinyBoxes(config)) {
            List<Object> positions = new ArrayList<>();

            for (Integer oneBasedBox : config.shinyBoxes) {
                if (oneBasedBox == null) {
                    continue;
                }

                int boxIndex = oneBasedBox - 1;

                if (boxIndex < 0 || boxIndex >= boxes.size()) {
                    continue;
                }

                Object box = boxes.get(boxIndex);

                if (box == null) {
                    continue;
                }

                int slotCount = getSlotCount(box);

                for (int slot = 0; slot < slotCount; slot++) {
                    positions.add(pcPositionConstructor.newInstance(
                            boxIndex,
                            slot
                    ));
                }
            }

            result.put(
                    "shiny",
                    positions
            );
        }

        // Every mapping gets an entry, even an empty one, which buildPlan treats as no room for
        // that type.
        for (Map.Entry<String, List<Integer>> entry : config.boxMappings.entrySet()) {
            String typeId = entry.getKey();
            List<Integer> oneBasedBoxes = entry.getValue();
            List<Object> positions = new ArrayList<>();

            if (oneBasedBoxes != null) {
                for (Integer oneBasedBox : oneBasedBoxes) {
                    if (oneBasedBox == null) {
                        continue;
                    }

                    int boxIndex = oneBasedBox - 1;

                    if (boxIndex < 0 || boxIndex >= boxes.size()) {
                        continue;
                    }

                    Object box = boxes.get(boxIndex);

                    if (box == null) {
                        continue;
                    }

                    int slotCount = getSlotCount(box);

                    for (int slot = 0; slot < slotCount; slot++) {
                        positions.add(pcPositionConstructor.newInstance(
                                boxIndex,
                                slot
                        ));
                    }
                }
            }

            result.put(
                    typeId,
                    positions
            );
        }

        return result;
    }

    /**
     * Moves every planned Pokémon to its target by calling Cobblemon's move and swap handlers,
     * reading positions from the store again after each call. Each pass handles only the first
     * misplaced Pokémon: an empty target means a move, an occupied one a swap that sends the
     * occupant to the mover's old slot, where a later pass picks it up if it is planned too. It
     * returns once all are in place and throws if the loop ends with any still misplaced.
     */
    private static void applyPlan(
            class_3222 player,
            Object pcStore,
            SortPlan plan
    ) throws Exception {
        // A link is added only when the player has none and removed in finally only then, so a
        // link the player already had is left as it was.
        boolean hadLink = hasPcLink(player);

        if (!hadLink) {
            addTemporaryPcLink(player, pcStore);
        }

        try {
            // Targets are keyed by UUID string; a placement whose Pokémon has no readable UUID is
            // skipped here and in every later check, so it is neither moved nor verified.
            Map<String, Object> targetByPokemonUuid = new LinkedHashMap<>();

            for (PlannedPlacement placement : plan.placements()) {
                UUID uuid = pokemonUuid(placement.pokemon());

                if (uuid != null) {
                    targetByPokemonUuid.put(uuid.toString(), placement.newPosition());
                }
            }

            int moveCount = 0;
            // Pass limit of eight per placement plus 64, never below 64; 10 placements allow 144
            // passes.
            int maxMoves = Math.max(64, plan.placements().size() * 8 + 64);

            for (int iteration = 0; iteration < maxMoves; iteration++) {
                // Positions are read again each pass because every move or swap changes them.
                Map<String, Object> currentByPokemonUuid = currentPositionsByPokemonUuid(pcStore, plan.placements());
                boolean allPlaced = true;
                boolean movedOne = false;

                for (PlannedPlacement placement : plan.placements()) {
                    UUID desiredUuid = pokemonUuid(placement.pokemon());

                    if (desiredUuid == null) {
                        continue;
                    }

                    String desiredKey = desiredUuid.toString();
                    Object currentPosition = currentByPokemonUuid.get(desiredKey);
                    Object targetPosition = targetByPokemonUuid.get(desiredKey);

                    // A planned Pokémon no longer found in any box, or without a target, stops the
                    // sort with an exception.
                    if (currentPosition == null || targetPosition == null) {
                        throw new IllegalStateException("Missing current or target PC position for Pokémon " + desiredKey);
                    }

                    if (samePosition(currentPosition, targetPosition)) {
                        continue;
                    }

                    allPlaced = false;

                    Object targetPokemon = getPokemonAt(pcStore, targetPosition);

                    // Target slot empty: a plain move, which leaves the old slot empty.
                    if (targetPokemon == null) {
                        System.out.println(
                                "[CobblePCEnhanced SORT] Move "
                                        + desiredUuid
                                        + " from "
                                        + positionKey(currentPosition)
                                        + " to "
                                        + positionKey(targetPosition)
                        );

                        callOfficialMoveHandler(
                                player,
                                desiredUuid,
                                currentPosition,
                                targetPosition
                        );

                        moveCount++;
                        movedOne = true;
                    } else {
                        UUID targetUuid = pokemonUuid(targetPokemon);

                        if (targetUuid == null) {
                            throw new IllegalStateException(
                                    "Could not read target Pokémon UUID at "
                                            + positionKey(targetPosition));
                        }

                        // The store already reports this Pokémon at the target, so the pass counts
                        // as progress without a handler call.
                        if (desiredUuid.equals(targetUuid)) {
                            movedOne = true;
                        } else {
                            System.out.println(
                                    "[CobblePCEnhanced SORT] Swap "
                                            + desiredUuid
                                            + " at "
                                            + positionKey(currentPosition)
                                            + " with "
                                            + targetUuid
                                            + " at "
                                            + positionKey(targetPosition)
                            );

                            // Both Pokémon change places in one handler call; the displaced one
                            // lands in the mover's old slot.
                            callOfficialSwapHandler(
                                    player,
                                    desiredUuid,
                                    currentPosition,
                                    targetUuid,
                                    targetPosition
                            );

                            moveCount++;
                            movedOne = true;
                        }
                    }

                    // Only one action per pass: the position snapshot is stale after any handler
                    // call.
                    break;
                }

                if (allPlaced) {
                    System.out.println("[CobblePCEnhanced SORT] Persistent official sort completed with "
                            + moveCount + " handler calls.");
                    return;
                }

                if (!movedOne) {
                    break;
                }
            }

            // Reached only when the loop ends without every Pokémon in place; any planned Pokémon
            // missing or away from its target makes the sort fail.
            Map<String, Object> currentByPokemonUuid = currentPositionsByPokemonUuid(pcStore, plan.placements());

            for (Map.Entry<String, Object> entry : targetByPokemonUuid.entrySet()) {
                Object currentPosition = currentByPokemonUuid.get(entry.getKey());
                Object targetPosition = entry.getValue();

                if (currentPosition == null || !samePosition(currentPosition, targetPosition)) {
                    throw new IllegalStateException("Official sort did not converge for Pokémon "
                            + entry.getKey()
                            + " current="
                            + positionKey(currentPosition)
                            + " target="
                            + positionKey(targetPosition));
                }
            }
        } finally {
            // Runs even when a handler call throws, so a link added above never outlives this
            // call.
            if (!hadLink) {
                removePcLink(player);
            }
        }
    }

    /**
     * Scans boxes in index order and slots in order, asking the store for each position, and
     * returns the first empty one, or null when every slot is filled or the boxes can't be read.
     */
    private static Object findAnyEmptyPosition(Object pcStore) throws Exception {
        Method getBoxes = pcStore.getClass().getMethod("getBoxes");
        Object boxesObj = getBoxes.invoke(pcStore);

        if (!(boxesObj instanceof List<?> boxes)) {
            return null;
        }

        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> constructor = pcPositionClass.getConstructor(int.class, int.class);

        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            Object box = boxes.get(boxIndex);

            if (box == null) {
                continue;
            }

            int slotCount = getSlotCount(box);

            for (int slot = 0; slot < slotCount; slot++) {
                Object position = constructor.newInstance(
                        boxIndex,
                        slot
                );

                if (getPokemonAt(pcStore, position) == null) {
                    return position;
                }
            }
        }

        return null;
    }

    /**
     * Asks Cobblemon's storage manager for the player's PC; any reflection failure or null result
     * falls back to the store PcCobblemonPcSizer has recorded for the player, which may also be
     * null.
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

                if (pcStore != null) {
                    return pcStore;
                }
            }
        } catch (Throwable ignored) {
        }

        return PcCobblemonPcSizer.getKnownStore(player);
    }

    /**
     * Maps each planned Pokémon's UUID to where it now sits, scanning every box of the store, not
     * only the sortable ones. The map is pre-filled with null so a planned Pokémon found nowhere
     * stays null, which applyPlan treats as an error; Pokémon outside the plan are ignored.
     */
    private static Map<String, Object> currentPositionsByPokemonUuid(
            Object pcStore,
            List<PlannedPlacement> placements
    ) throws Exception {
        Map<String, Object> tracked = new LinkedHashMap<>();

        for (PlannedPlacement placement : placements) {
            UUID uuid = pokemonUuid(placement.pokemon());

            if (uuid != null) {
                tracked.put(uuid.toString(), null);
            }
        }

        Method getBoxes = pcStore.getClass().getMethod("getBoxes");
        Object boxesObj = getBoxes.invoke(pcStore);

        if (!(boxesObj instanceof List<?> boxes)) {
            return tracked;
        }

        Class<?> pcPositionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Constructor<?> pcPositionConstructor = pcPositionClass.getConstructor(int.class, int.class);

        for (int boxIndex = 0; boxIndex < boxes.size(); boxIndex++) {
            Object box = boxes.get(boxIndex);

            if (box == null) {
                continue;
            }

            Method getNonEmptySlots = box.getClass().getMethod("getNonEmptySlots");
            Object mapObj = getNonEmptySlots.invoke(box);

            if (!(mapObj instanceof Map<?, ?> slots)) {
                continue;
            }

            for (Map.Entry<?, ?> slotEntry : slots.entrySet()) {
                Object pokemon = slotEntry.getValue();
                UUID uuid = pokemonUuid(pokemon);

                if (uuid == null) {
                    continue;
                }

                String uuidKey = uuid.toString();

                if (!tracked.containsKey(uuidKey)) {
                    continue;
                }

                int slot = asInt(
                        slotEntry.getKey(),
                        0
                );

                tracked.put(
                        uuidKey,
                        pcPositionConstructor.newInstance(
                                boxIndex,
                                slot
                        ));
            }
        }

        return tracked;
    }

    /**
     * Looks up the occupant through the store's get(PCPosition); callers treat a null result as an
     * empty slot.
     */
    private static Object getPokemonAt(Object pcStore, Object position) throws Exception {
        Method get = pcStore.getClass().getMethod(
                "get",
                Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition")
        );

        return get.invoke(pcStore, position);
    }

    /**
     * A missing method, a failing call or a non-UUID result gives null instead of an exception.
     */
    private static UUID pokemonUuid(Object pokemon) {
        if (pokemon == null) {
            return null;
        }

        try {
            Method getUuid = pokemon.getClass().getMethod("getUuid");
            Object value = getUuid.invoke(pokemon);

            return value instanceof UUID uuid
                    ? uuid
                    : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Compares box and slot read through the getters rather than relying on PCPosition equality.
     */
    private static boolean samePosition(Object first, Object second) {
        if (first == second) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        return boxIndex(first) == boxIndex(second) && slotIndex(first) == slotIndex(second);
    }

    private static int boxIndex(Object position) {
        if (position == null) {
            return -1;
        }

        try {
            Method getBox = position.getClass().getMethod("getBox");
            return asInt(getBox.invoke(position), -1);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static int slotIndex(Object position) {
        if (position == null) {
            return -1;
        }

        try {
            Method getSlot = position.getClass().getMethod("getSlot");
            return asInt(getSlot.invoke(position), -1);
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * One-based box:slot text for logs: box index 30, slot 0 prints 31:1; a null position prints
     * null.
     */
    private static String positionKey(Object position) {
        if (position == null) {
            return "null";
        }

        return (boxIndex(position) + 1) + ":" + (slotIndex(position) + 1);
    }

    /**
     * Asks PCLinkManager for the player's linked PC; a non-null result means a link exists.
     */
    private static boolean hasPcLink(class_3222 player) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Method getPC = managerClass.getMethod("getPC", class_3222.class);

        return getPC.invoke(instance, player) != null;
    }

    /**
     * Registers this store as the player's linked PC through PCLinkManager.addLink, passing a
     * Kotlin Function1 proxy as the condition.
     */
    private static void addTemporaryPcLink(class_3222 player, Object pcStore) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");

        // The proxy answers invoke with true and toString with a fixed label; other calls return
        // null.
        Object alwaysTrueCondition = Proxy.newProxyInstance(
                function1Class.getClassLoader(),
                new Class<?>[]{
                        function1Class
                },
                (proxy, method, args) -> {
                    if ("invoke".equals(method.getName())) {
                        return Boolean.TRUE;
                    }

                    if ("toString".equals(method.getName())) {
                        return "CobblePCEnhancedOfficialSortPcLink";
                    }

                    return null;
                }
        );

        Method addLink = managerClass.getMethod(
                "addLink",
                UUID.class,
                Class.forName("com.cobblemon.mod.common.api.storage.pc.PCStore"),
                function1Class
        );

        // player.method_5667() is passed where addLink expects a UUID.
        addLink.invoke(
                instance,
                player.method_5667(),
                pcStore,
                alwaysTrueCondition
        );
    }

    /**
     * Removes whatever link the player has; applyPlan calls it only when it added the link itself.
     */
    private static void removePcLink(class_3222 player) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Method removeLink = managerClass.getMethod("removeLink", UUID.class);

        removeLink.invoke(
                instance,
                player.method_5667()
        );
    }

    /**
     * Builds a MovePCPokemonPacket and hands it straight to Cobblemon's server-side
     * MovePCPokemonHandler, with player.method_5682() as the MinecraftServer argument, so no
     * packet crosses the network.
     */
    private static void callOfficialMoveHandler(
            class_3222 player,
            UUID pokemonUuid,
            Object oldPosition,
            Object newPosition
    ) throws Exception {
        Object packet = newMovePacket(
                pokemonUuid,
                oldPosition,
                newPosition
        );

        Class<?> handlerClass = Class.forName("com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonHandler");

        Object instance = handlerClass.getField("INSTANCE").get(null);

        Method handle = handlerClass.getMethod(
                "handle",
                Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket"),
                Class.forName("net.minecraft.server.MinecraftServer"),
                class_3222.class
        );

        handle.invoke(
                instance,
                packet,
                player.method_5682(),
                player
        );
    }

    private static Object newMovePacket(
            UUID pokemonUuid,
            Object oldPosition,
            Object newPosition
    ) throws Exception {
        Class<?> positionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket");
        Constructor<?> constructor = packetClass.getConstructor(UUID.class, positionClass, positionClass);

        return constructor.newInstance(
                pokemonUuid,
                oldPosition,
                newPosition
        );
    }

    /**
     * Swap counterpart of callOfficialMoveHandler: the packet names both Pokémon by UUID with
     * their positions, mover first, occupant second.
     */
    private static void callOfficialSwapHandler(
            class_3222 player,
            UUID pokemon1Uuid,
            Object position1,
            UUID pokemon2Uuid,
            Object position2
    ) throws Exception {
        Object packet = newSwapPacket(
                pokemon1Uuid,
                position1,
                pokemon2Uuid,
                position2
        );

        Class<?> handlerClass = Class.forName("com.cobblemon.mod.common.net.serverhandling.storage.pc.SwapPCPokemonHandler");
        Object instance = handlerClass.getField("INSTANCE").get(null);

        Method handle = handlerClass.getMethod(
                "handle",
                Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket"),
                Class.forName("net.minecraft.server.MinecraftServer"),
                class_3222.class
        );

        handle.invoke(
                instance,
                packet,
                player.method_5682(),
                player
        );
    }

    private static Object newSwapPacket(
            UUID pokemon1Uuid,
            Object position1,
            UUID pokemon2Uuid,
            Object position2
    ) throws Exception {
        Class<?> positionClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
        Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.SwapPCPokemonPacket");
        Constructor<?> constructor = packetClass.getConstructor(UUID.class, positionClass, UUID.class, positionClass);

        return constructor.newInstance(
                pokemon1Uuid,
                position1,
                pokemon2Uuid,
                position2
        );
    }

    /**
     * Resizes the store through its resize method, doing nothing when the box count already
     * matches. The Function1 argument is a proxy whose invoke returns Kotlin Unit without acting
     * on what it receives; toString gives a label and other calls return null.
     */
    private static void forceResizeStore(Object pcStore, int targetBoxes) throws Exception {
        int current = getCurrentBoxCount(pcStore);

        if (current == targetBoxes) {
            return;
        }

        Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");

        Object overflowHandler = Proxy.newProxyInstance(
                function1Class.getClassLoader(),
                new Class<?>[]{
                        function1Class
                },
                (proxy, method, args) -> {
                    if ("invoke".equals(method.getName())) {
                        return kotlinUnit();
                    }

                    if ("toString".equals(method.getName())) {
                        return "CobblePCEnhancedSortOverflowResizeHandler";
                    }

                    return null;
                }
        );

        Method resize = pcStore.getClass().getMethod(
                "resize",
                int.class,
                boolean.class,
                function1Class
        );

        // sortNow only ever passes a size at least the current box count.
        resize.invoke(
                pcStore,
                targetBoxes,
                true,
                overflowHandler
        );
    }

    /**
     * -1 when the boxes can't be read as a list; sortNow's Math.max then ignores it.
     */
    private static int getCurrentBoxCount(Object pcStore) throws Exception {
        Method getBoxes = pcStore.getClass().getMethod("getBoxes");
        Object boxesObj = getBoxes.invoke(pcStore);

        if (boxesObj instanceof List<?> boxes) {
            return boxes.size();
        }

        return -1;
    }

    /**
     * Kotlin's Unit singleton, returned from the resize proxy's invoke; null if the class can't be
     * loaded.
     */
    private static Object kotlinUnit() {
        try {
            Class<?> unitClass = Class.forName("kotlin.Unit");
            return unitClass.getField("INSTANCE").get(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Slot count of the first box, assumed for all boxes; 30 when the store has no boxes, the
     * first one is null or reflection fails.
     */
    private static int detectSlotsPerBox(Object pcStore) {
        try {
            Method getBoxes = pcStore.getClass().getMethod("getBoxes");
            Object boxesObj = getBoxes.invoke(pcStore);

            if (!(boxesObj instanceof List<?> boxes) || boxes.isEmpty()) {
                return FALLBACK_SLOTS_PER_BOX;
            }

            Object firstBox = boxes.get(0);

            if (firstBox == null) {
                return FALLBACK_SLOTS_PER_BOX;
            }

            return getSlotCount(firstBox);
        } catch (Throwable ignored) {
            return FALLBACK_SLOTS_PER_BOX;
        }
    }

    /**
     * Length of the box's Pokémon array. getDeclaredMethod finds only a method declared on the
     * box's own class, and setAccessible allows a non-public one; any failure or non-array result
     * gives 30.
     */
    private static int getSlotCount(Object pcBox) {
        try {
            Method getPokemon = pcBox.getClass().getDeclaredMethod("getPokemon");

            getPokemon.setAccessible(true);

            Object array = getPokemon.invoke(pcBox);

            if (array == null || !array.getClass().isArray()) {
                return FALLBACK_SLOTS_PER_BOX;
            }

            return Array.getLength(array);
        } catch (Throwable ignored) {
            return FALLBACK_SLOTS_PER_BOX;
        }
    }

    /**
     * Numbers are truncated with intValue; anything else is parsed from its string form, so "31"
     * gives 31, while null (parsed as the text null) or "abc" gives the fallback.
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
     * Largest numeric key, or 0 for a null or empty map; non-numeric keys count as -1 and are
     * never the highest.
     */
    private static int highestTemporaryBox(Map<String, String> temporaryBoxes) {
        int highest = 0;

        if (temporaryBoxes != null) {
            for (String key : temporaryBoxes.keySet()) {
                int box = asInt(key, -1);

                if (box > highest) {
                    highest = box;
                }
            }
        }

        return highest;
    }

    /**
     * Takes the first entry of getTypes, accepting a List or any Iterable; an empty or unreadable
     * result falls through to getPrimaryType, and an empty string comes back when that fails as
     * well.
     */
    private static String getFirstTypeId(Object pokemon) {
        try {
            Method getTypes = pokemon.getClass().getMethod("getTypes");
            Object typesObj = getTypes.invoke(pokemon);

            if (typesObj instanceof List<?> types && !types.isEmpty()) {
                return normalizeTypeId(types.get(0));
            }

            if (typesObj instanceof Iterable<?> iterable) {
                var iterator = iterable.iterator();

                if (iterator.hasNext()) {
                    Object type = iterator.next();
                    return normalizeTypeId(type);
                }
            }
        } catch (Throwable ignored) {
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
     * Turns a type object into a lower-case id. The first listed getter that returns non-null
     * wins, else toString is used; a namespace before the first colon is cut off and wrapper text
     * is stripped. For example, "cobblemon:fire" becomes fire and "ElementalType(name=Fire)"
     * becomes fire.
     */
    private static String normalizeTypeId(Object type) {
        if (type == null) {
            return "";
        }

        Object value = null;

        String[] methods = {
                "getName",
                "getShowdownId",
                "getId",
                "getIdentifier",
                "getResourceIdentifier"
        };

        for (String methodName : methods) {
            try {
                Method method = type.getClass().getMethod(methodName);
                value = method.invoke(type);

                if (value != null) {
                    break;
                }
            } catch (Throwable ignored) {
            }
        }

        String raw = value != null
                ? String.valueOf(value)
                : String.valueOf(type);

        raw = raw.trim();

        int colon = raw.indexOf(':');

        // A colon as the last character is kept, so the text isn't cut down to nothing.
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

        // Locale.ROOT keeps lower-casing the same whatever the server's default locale is.
        return raw.toLowerCase(Locale.ROOT);
    }
}
