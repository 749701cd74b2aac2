/*
 * Keeps a player's Cobblemon PC store at the box count derived from their saved state, reaching
 * Cobblemon only through reflection. rememberStore caches the last store seen per player UUID, and
 * the resync, status and shrink-check methods all read that cache. ensureSizeForPlayer loads the
 * player's state and first tries to finish a pending shrink. It then recomputes the effective box
 * count from unlocked boxes, any pending shrink and temporary boxes, and calls the store's resize
 * with a Kotlin Function1 proxy that relocates evicted Pokémon. Reflection failures are mostly
 * caught, printed to stderr and turned into a failure-shaped result.
 */
package com.vallatia.cobblepcenhanced.compat.cobblemon;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.network.PcNetworking;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;
import com.vallatia.cobblepcenhanced.state.PcPlayerStateStore;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class PcCobblemonPcSizer {
	/**
	 * Added on top of max(config maxBoxes, unlockedBoxes) to cap the effective size in
	 * recomputeEffectiveBoxes; with maxBoxes 30 and 20 unlocked, the cap is 94.
	 */
	public static final int MAX_TEMPORARY_BOXES = 64;

	/**
	 * canCheck is false when no store is cached or its box list can't be read; safe is true when
	 * the target is not below the current count or no Pokémon sit above it.
	 */
	public record ShrinkCheck(
		boolean canCheck,
		boolean safe,
		int currentBoxes,
		int targetBoxes,
		int nonEmptyBoxesAboveTarget,
		int pokemonAboveTarget
	) {
	}

	public record TemporaryCleanupResult(
		boolean canCheck,
		int removedBoxes,
		int remainingTemporaryBoxes,
		int effectiveBoxes
	) {
	}

	/**
	 * One temporary box: its one-based number, the reason string stored as the state map value,
	 * and its current Pokémon count.
	 */
	public record TemporaryStatusLine(
		int boxNumber,
		String reason,
		int pokemonCount
	) {
	}

	public record TemporaryStatusResult(
		boolean canCheck,
		int temporaryBoxCount,
		int emptyTemporaryBoxCount,
		int pokemonInTemporaryBoxes,
		int effectiveBoxes,
		List<TemporaryStatusLine> lines
	) {
	}

	private PcCobblemonPcSizer() {
	}

	// Last Cobblemon PC store seen for each player.
	private static final Map<UUID, Object> LAST_PC_STORE_BY_PLAYER = new ConcurrentHashMap<>();

	/**
	 * A null player or store is ignored; otherwise any earlier store cached for the same UUID is
	 * replaced.
	 */
	public static void rememberStore(class_3222 player, Object pcStore) {
		if (player == null || pcStore == null) {
			return;
		}
		LAST_PC_STORE_BY_PLAYER.put(player.method_5667(), pcStore);
	}

	public static Object getKnownStore(class_3222 player) {
		if (player == null) {
			return null;
		}
		return LAST_PC_STORE_BY_PLAYER.get(player.method_5667());
	}

	public static void ensureSizeForPlayer(class_3222 player, Object pcStore) {
		ensureSizeForPlayer(player, pcStore, false);
	}

	/**
	 * The pending shrink is tried before the target is computed, so a shrink that finishes here
	 * lowers the size in this same call. State is saved and UI state and box names are resent only
	 * when that finalization returned true.
	 */
	public static void ensureSizeForPlayer(class_3222 player, Object pcStore, boolean cleanupTemporaryBoxes) {
		if (player == null || pcStore == null) {
			return;
		}

		try {
			PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
			boolean changed = false;

			changed |= tryFinalizePendingShrink(player, pcStore, state);

			int targetBoxes = getTargetBoxes(state);

			int currentBoxes = getCurrentBoxCount(pcStore);
			boolean lockedSize = isLockedSize(pcStore);
			// With 30 boxes, a target of 30 and a locked store, nothing is resized; if the store
			// is not locked, or isLockedSize can't read the flag, resize runs even at the same
			// size.
			if (currentBoxes != targetBoxes || !lockedSize) {
				resizePcStore(pcStore, targetBoxes);
			}

			if (changed) {
				PcPlayerStateStore.save(player, state);
				PcNetworking.sendUiState(player);
				PcNetworking.sendBoxNames(player);
			}
		} catch (Throwable t) {
			System.err.println("[CobblePCEnhanced] Failed to resize Cobblemon PC store: "
				+ t.getClass().getSimpleName() + ": " + t.getMessage());
			t.printStackTrace();
		}
	}

	public static boolean resyncKnownStore(class_3222 player) {
		return resyncKnownStore(player, false);
	}

	/**
	 * Resizes the cached store, then calls its sendTo(player) reflectively to push it to the
	 * client. Returns false for a null player, no cached store or any failure.
	 */
	public static boolean resyncKnownStore(class_3222 player, boolean cleanupTemporaryBoxes) {
		if (player == null) {
			return false;
		}

		Object pcStore = LAST_PC_STORE_BY_PLAYER.get(player.method_5667());
		if (pcStore == null) {
			return false;
		}

		try {
			ensureSizeForPlayer(player, pcStore, false);
			Method sendTo = pcStore.getClass().getMethod("sendTo", class_3222.class);
			sendTo.invoke(pcStore, player);
			return true;
		} catch (Throwable t) {
			System.err.println("[CobblePCEnhanced] Failed to resend Cobblemon PC store: "
				+ t.getClass().getSimpleName() + ": " + t.getMessage());
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * Reads only the saved state: removedBoxes is reported as 0, and remaining is the temporary
	 * map's size, or 0 when the map is null.
	 */
	public static TemporaryCleanupResult cleanupTemporaryBoxesForPlayer(class_3222 player) {
		if (player == null) {
			return new TemporaryCleanupResult(false, 0, 0, 0);
		}

		PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
		int remaining = state.temporaryBoxes != null ? state.temporaryBoxes.size() : 0;
		return new TemporaryCleanupResult(true, 0, remaining, state.effectiveBoxes);
	}

	public static TemporaryStatusResult temporaryStatus(class_3222 player) {
		if (player == null) {
			return new TemporaryStatusResult(false, 0, 0, 0, 0, List.of());
		}

		Object pcStore = LAST_PC_STORE_BY_PLAYER.get(player.method_5667());
		if (pcStore == null) {
			return new TemporaryStatusResult(false, 0, 0, 0, 0, List.of());
		}

		try {
			PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
			// A null or empty map still counts as checkable, with zero counts and the current
			// effectiveBoxes.
			if (state.temporaryBoxes == null || state.temporaryBoxes.isEmpty()) {
				return new TemporaryStatusResult(true, 0, 0, 0, state.effectiveBoxes, List.of());
			}

			List<TemporaryStatusLine> lines = new ArrayList<>();
			int emptyCount = 0;
			int pokemonCount = 0;

			for (Map.Entry<String, String> entry : state.temporaryBoxes.entrySet()) {
				int boxNumber = parseBoxNumber(entry.getKey());
				// Keys that parse to zero, a negative number or nothing (parseBoxNumber gives -1)
				// are skipped and add no line.
				if (boxNumber <= 0) {
					continue;
				}

				int count = countPokemonInOneBasedBox(pcStore, boxNumber);
				// A box number past the end of the store's list also counts as empty, because
				// countPokemonInOneBasedBox returns 0 for it.
				if (count <= 0) {
					emptyCount++;
				}
				pokemonCount += count;
				lines.add(new TemporaryStatusLine(boxNumber, entry.getValue(), count));
			}

			// Sorted so lines come out in ascending box order whatever order the map yields.
			lines.sort(Comparator.comparingInt(TemporaryStatusLine::boxNumber));
			return new TemporaryStatusResult(true, lines.size(), emptyCount, pokemonCount, state.effectiveBoxes, lines);
		} catch (Throwable t) {
			System.err.println("[CobblePCEnhanced] Failed to read temporary box status: "
				+ t.getClass().getSimpleName() + ": " + t.getMessage());
			t.printStackTrace();
			return new TemporaryStatusResult(false, 0, 0, 0, 0, List.of());
		}
	}

	/**
	 * Boxes at zero-based index targetBoxes and above count as above the target; with 30 boxes and
	 * a target of 24, boxes 25 to 30 are checked.
	 */
	public static ShrinkCheck checkShrinkSafety(class_3222 player, int targetBoxes) {
		if (player == null) {
			return new ShrinkCheck(false, false, 0, targetBoxes, 0, 0);
		}

		Object pcStore = LAST_PC_STORE_BY_PLAYER.get(player.method_5667());
		if (pcStore == null) {
			return new ShrinkCheck(false, false, 0, targetBoxes, 0, 0);
		}

		try {
			int currentBoxes = getCurrentBoxCount(pcStore);
			// getCurrentBoxCount gives -1 when getBoxes is not a List; an empty store also can't
			// be checked.
			if (currentBoxes <= 0) {
				return new ShrinkCheck(false, false, currentBoxes, targetBoxes, 0, 0);
			}
			if (targetBoxes >= currentBoxes) {
				return new ShrinkCheck(true, true, currentBoxes, targetBoxes, 0, 0);
			}

			CountAboveResult count = countPokemonAboveTarget(pcStore, targetBoxes);
			return new ShrinkCheck(true, count.pokemonAboveTarget == 0, currentBoxes, targetBoxes,
				count.nonEmptyBoxesAboveTarget, count.pokemonAboveTarget);
		} catch (Throwable t) {
			System.err.println("[CobblePCEnhanced] Failed to check shrink safety: "
				+ t.getClass().getSimpleName() + ": " + t.getMessage());
			t.printStackTrace();
			return new ShrinkCheck(false, false, 0, targetBoxes, 0, 0);
		}
	}

	/**
	 * Returns true only when the shrink is finalized. While Pokémon remain above the target, it
	 * widens effectiveBoxes but returns false, so the caller saves nothing.
	 */
	private static boolean tryFinalizePendingShrink(class_3222 player, Object pcStore, PcPlayerState state) {
		if (!state.pendingShrink) {
			return false;
		}

		// The shrink is finalized only once no Pokémon remain in the boxes
		// above the requested limit.
		int targetBoxes = state.pendingShrinkTargetBoxes > 0 ? state.pendingShrinkTargetBoxes : state.unlockedBoxes;
		targetBoxes = Math.max(1, targetBoxes);

		try {
			CountAboveResult count = countPokemonAboveTarget(pcStore, targetBoxes);
			if (count.pokemonAboveTarget > 0) {
				// Keep every box that still holds Pokémon within the effective size.
				int neededEffectiveBoxes = findLastNonEmptyBoxIndexPlusOne(pcStore, targetBoxes);
				// With a target of 20 and a Pokémon in box 23, neededEffectiveBoxes is 23. The
				// recompute keeps 23 because pendingShrink is still true.
				state.effectiveBoxes = Math.max(targetBoxes, neededEffectiveBoxes);
				recomputeEffectiveBoxes(state);
				return false;
			}

			state.effectiveBoxes = targetBoxes;
			state.pendingShrink = false;
			state.pendingShrinkTargetBoxes = 0;
			state.pendingShrinkOriginalBoxes = 0;
			recomputeEffectiveBoxes(state);

			player.method_7353(class_2561.method_43469(
				"cobblepcenhanced.shrink.finalized", new Object[]{state.unlockedBoxes}), false);
			return true;
		} catch (Throwable t) {
			System.err.println("[CobblePCEnhanced] Failed to finalize pending shrink: "
				+ t.getClass().getSimpleName() + ": " + t.getMessage());
			return false;
		}
	}

	/**
	 * With 20 unlocked, a pending shrink holding effectiveBoxes 23 and a temporary box "26", the
	 * result is 26, unless the cap is lower.
	 */
	private static void recomputeEffectiveBoxes(PcPlayerState state) {
		// Unlocked boxes, widened by a pending shrink and by temporary boxes, then capped.
		int effective = Math.max(1, state.unlockedBoxes);

		// A previous effectiveBoxes value is kept only while a shrink is pending; otherwise it is
		// rebuilt from unlocked and temporary boxes alone.
		if (state.pendingShrink) {
			effective = Math.max(effective, state.effectiveBoxes);
		}

		if (state.temporaryBoxes != null) {
			for (String key : state.temporaryBoxes.keySet()) {
				int box = parseBoxNumber(key);
				if (box > 0) {
					effective = Math.max(effective, box);
				}
			}
		}

		int maxAllowed = Math.max(CobblePCEnhancedMod.SERVER_CONFIG.maxBoxes, state.unlockedBoxes) + MAX_TEMPORARY_BOXES;
		state.effectiveBoxes = Math.min(effective, maxAllowed);
	}

	private static int getTargetBoxes(PcPlayerState state) {
		// Recomputes into the state first, so the returned target always matches
		// state.effectiveBoxes.
		recomputeEffectiveBoxes(state);
		return Math.max(1, state.effectiveBoxes);
	}

	/**
	 * Converts the one-based number to a list index; a non-List result, an out-of-range index or a
	 * null box all give 0.
	 */
	private static int countPokemonInOneBasedBox(Object pcStore, int oneBasedBoxNumber) throws Exception {
		Method getBoxes = pcStore.getClass().getMethod("getBoxes");
		Object boxesObj = getBoxes.invoke(pcStore);
		if (!(boxesObj instanceof List<?> boxes)) {
			return 0;
		}
		int index = oneBasedBoxNumber - 1;
		if (index < 0 || index >= boxes.size()) {
			return 0;
		}
		Object box = boxes.get(index);
		if (box == null) {
			return 0;
		}
		return countPokemonInBox(box);
	}

	// Returns one-based effective size required to keep all Pokémon visible.
	private static int findLastNonEmptyBoxIndexPlusOne(Object pcStore, int targetBoxes) throws Exception {
		Method getBoxes = pcStore.getClass().getMethod("getBoxes");
		Object boxesObj = getBoxes.invoke(pcStore);
		if (!(boxesObj instanceof List<?> boxes)) {
			return targetBoxes;
		}
		// Starting at targetBoxes - 1 makes the result exactly targetBoxes when nothing is stored
		// above it. With a target of 20 and Pokémon at indices 21 and 24, the result is 25.
		int lastNonEmpty = targetBoxes - 1;
		for (int i = targetBoxes; i < boxes.size(); i++) {
			Object box = boxes.get(i);
			if (box == null) {
				continue;
			}
			int count = countPokemonInBox(box);
			if (count > 0) {
				lastNonEmpty = i;
			}
		}
		return lastNonEmpty + 1;
	}

	private record CountAboveResult(
		int nonEmptyBoxesAboveTarget,
		int pokemonAboveTarget
	) {
	}

	private static CountAboveResult countPokemonAboveTarget(Object pcStore, int targetBoxes) throws Exception {
		Method getBoxes = pcStore.getClass().getMethod("getBoxes");
		Object boxesObj = getBoxes.invoke(pcStore);
		if (!(boxesObj instanceof List<?> boxes)) {
			return new CountAboveResult(0, 0);
		}

		int nonEmptyBoxes = 0;
		int pokemonCount = 0;
		// Clamps a negative target to 0, so the whole store is then scanned.
		int startIndex = Math.max(0, targetBoxes);
		for (int i = startIndex; i < boxes.size(); i++) {
			Object box = boxes.get(i);
			if (box == null) {
				continue;
			}
			int countInBox = countPokemonInBox(box);
			if (countInBox > 0) {
				nonEmptyBoxes++;
				pokemonCount += countInBox;
			}
		}

		return new CountAboveResult(nonEmptyBoxes, pokemonCount);
	}

	/**
	 * Prefers the size of the map returned by getNonEmptySlots. If that method is missing or
	 * returns no Map, it falls back to iterating, and any failure there counts as 0.
	 */
	private static int countPokemonInBox(Object pcBox) {
		try {
			Method getNonEmptySlots = pcBox.getClass().getMethod("getNonEmptySlots");
			Object result = getNonEmptySlots.invoke(pcBox);
			if (result instanceof Map<?, ?> map) {
				return map.size();
			}
		} catch (Throwable ignored) {
			// Fallback below.
		}

		try {
			// Fallback: iterate over the box and count non-null entries.
			if (!(pcBox instanceof Iterable<?> iterable)) {
				return 0;
			}
			int count = 0;
			for (Object pokemon : iterable) {
				if (pokemon != null) {
					count++;
				}
			}
			return count;
		} catch (Throwable ignored) {
			return 0;
		}
	}

	/**
	 * Returns -1 as a sentinel when getBoxes does not return a List; callers treat counts of 0 or
	 * less as unreadable.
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
	 * getDeclaredMethod finds only a method declared on the store's own runtime class, not an
	 * inherited one; setAccessible lets a non-public getter be called. Any failure reads as
	 * unlocked.
	 */
	private static boolean isLockedSize(Object pcStore) {
		if (pcStore == null) {
			return false;
		}
		try {
			Method getLockedSize = pcStore.getClass().getDeclaredMethod("getLockedSize");
			getLockedSize.setAccessible(true);
			Object value = getLockedSize.invoke(pcStore);
			return value instanceof Boolean locked && locked;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * The proxy stands in for a Kotlin Function1. A one-argument invoke relocates the evicted
	 * Pokémon and returns Kotlin's Unit, toString returns a fixed label, and any other call
	 * returns null.
	 */
	private static void resizePcStore(Object pcStore, int targetBoxes) throws Exception {
		Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");
		Object overflowHandler = Proxy.newProxyInstance(
			function1Class.getClassLoader(),
			new Class[]{function1Class},
			(proxy, method, args) -> {
				if ("invoke".equals(method.getName()) && args != null && args.length == 1) {
					Object pokemon = args[0];
					relocateEvictedPokemon(pcStore, pokemon);
					return kotlinUnit();
				}
				if ("toString".equals(method.getName())) {
					return "CobblePCEnhancedOverflowHandler";
				}
				return null;
			}
		);

		// Looked up by the exact signature (int, boolean, Function1), so the proxy's interface
		// class must be the one loaded from kotlin.jvm.functions.
		Method resize = pcStore.getClass().getMethod("resize", int.class, boolean.class, function1Class);
		resize.invoke(pcStore, targetBoxes, true, overflowHandler);
	}

	/**
	 * Failures are printed but not rethrown, so one Pokémon that can't be placed does not abort
	 * the resize that called the handler.
	 */
	private static void relocateEvictedPokemon(Object pcStore, Object pokemon) {
		if (pokemon == null) {
			return;
		}
		try {
			Method relocate = pcStore.getClass().getMethod(
				"relocateEvictedBoxPokemon",
				Class.forName("com.cobblemon.mod.common.pokemon.Pokemon")
			);
			relocate.invoke(pcStore, pokemon);
		} catch (Throwable t) {
			System.err.println("[CobblePCEnhanced] Failed to relocate evicted Pokémon: "
				+ t.getClass().getSimpleName() + ": " + t.getMessage());
		}
	}

	/**
	 * Reads the Kotlin Unit singleton through its INSTANCE field, giving null if the class can't
	 * be loaded.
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
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text, and this maps
	 * that to -1; callers also reject "0" since they accept only positive numbers.
	 */
	private static int parseBoxNumber(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Throwable ignored) {
			return -1;
		}
	}
}
