/*
 * Shows a player their PC tier status in chat and upgrades them to the next tier by removing cost
 * items from their inventory. The order of config.tiers sets the tier order. findTierForUi
 * resolves the stored id to a tier, falling back to the first one. findNextTierForUi returns the
 * entry after it, and null means the top. tryUpgrade checks the whole cost with hasCost before
 * consumeCost removes anything, then rewrites the given PcPlayerState without saving it.
 */
package com.vallatia.cobblepcenhanced.tier;

import com.vallatia.cobblepcenhanced.config.PcServerConfig;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class PcTierService {
    private PcTierService() {
    }

    public static void sendStatus(class_3222 player, PcServerConfig config, PcPlayerState state) {
        PcTier current = findTierForUi(config, state.tierId);
        PcTier next = findNextTierForUi(config, current);

        String currentName = current != null ? current.displayName : state.tierId;
        // The displayed maximum is raised to the unlocked count when maxBoxes is smaller, e.g. 82
        // unlocked with maxBoxes 60 shows 82 of 82.
        int unlocked = Math.max(1, state.unlockedBoxes);
        int max = Math.max(unlocked, config.maxBoxes);

        player.method_7353(class_2561.method_43471("cobblepcenhanced.status.header"), false);
        player.method_7353(class_2561.method_43469("cobblepcenhanced.status.tier", currentName), false);
        player.method_7353(class_2561.method_43469("cobblepcenhanced.status.boxes", unlocked, max), false);

        if (state.pendingShrink) {
            // A target of 0 means none was recorded, so the unlocked count is shown instead.
            player.method_7353(class_2561.method_43469(
                    "cobblepcenhanced.status.pending_shrink",
                    state.effectiveBoxes,
                    state.pendingShrinkTargetBoxes > 0 ? state.pendingShrinkTargetBoxes : state.unlockedBoxes
            ), false);
        }

        // Null means the player is on the last configured tier, or no tiers are configured.
        if (next == null) {
            player.method_7353(class_2561.method_43471("cobblepcenhanced.status.max"), false);
            return;
        }

        player.method_7353(class_2561.method_43469("cobblepcenhanced.status.next", next.displayName), false);

        if (next.cost == null || next.cost.length == 0) {
            player.method_7353(class_2561.method_43471("cobblepcenhanced.status.no_cost"), false);
            return;
        }

        player.method_7353(class_2561.method_43471("cobblepcenhanced.status.cost"), false);

        for (PcCostItem cost : next.cost) {
            if (cost == null || cost.item == null || cost.item.isBlank()) {
                continue;
            }

            // The message arguments are need, item name, have and need, in that order; a negative
            // count shows as 0.
            int have = countItem(player, cost.item);
            int need = Math.max(0, cost.count);
            player.method_7353(class_2561.method_43469(
                    "cobblepcenhanced.status.cost_line",
                    need,
                    readableItemName(cost.item),
                    have,
                    need
            ), false);
        }
    }

    public static boolean tryUpgrade(class_3222 player, PcServerConfig config, PcPlayerState state) {
        PcTier current = findTierForUi(config, state.tierId);
        PcTier next = findNextTierForUi(config, current);

        if (next == null) {
            player.method_7353(class_2561.method_43471("cobblepcenhanced.upgrade.already_max"), false);
            return false;
        }

        if (!hasCost(player, next)) {
            player.method_7353(class_2561.method_43471("cobblepcenhanced.upgrade.missing_cost"), false);
            return false;
        }

        // Nothing is removed unless hasCost passed for every entry, so a failed upgrade takes no
        // items.
        consumeCost(player, next);

        state.tierId = next.id;
        // The new tier's size is capped by maxBoxes and floored at 1, e.g. gold at 136 with
        // maxBoxes 100 gives 100. effectiveBoxes is set to match and any pending shrink is
        // cancelled.
        state.unlockedBoxes = Math.max(1, Math.min(next.unlockedBoxes, config.maxBoxes));
        state.effectiveBoxes = state.unlockedBoxes;
        state.pendingShrink = false;
        state.pendingShrinkTargetBoxes = 0;
        state.pendingShrinkOriginalBoxes = 0;

        player.method_7353(class_2561.method_43469("cobblepcenhanced.upgrade.success", next.displayName), false);
        return true;
    }

    public static PcTier findTierForUi(PcServerConfig config, String tierId) {
        if (config == null || config.tiers == null || config.tiers.length == 0) {
            return null;
        }

        if (tierId != null && !tierId.isBlank()) {
            for (PcTier tier : config.tiers) {
                if (tier != null && tier.id != null && (tier.id.equalsIgnoreCase(tierId)
                        || ("star".equalsIgnoreCase(tierId) && "nether_star".equalsIgnoreCase(tier.id)))) {
                    return tier;
                }
            }
        }

        // A blank or unmatched id falls back to the first configured tier, which is null if that
        // array slot is null.
        return config.tiers[0];
    }

    /**
     * Finds current by id in config.tiers and returns the following slot. The last tier gives
     * null, and a null or unlisted current is treated as the first tier, giving tiers[1].
     */
    public static PcTier findNextTierForUi(PcServerConfig config, PcTier current) {
        if (config == null || config.tiers == null || config.tiers.length == 0) {
            return null;
        }

        if (current == null || current.id == null) {
            return config.tiers.length > 1 ? config.tiers[1] : null;
        }

        for (int i = 0; i < config.tiers.length; i++) {
            PcTier tier = config.tiers[i];
            if (tier == null || tier.id == null) {
                continue;
            }
            // Matching is by id rather than by object, so if ids repeat, the first occurrence
            // decides the next tier.
            if (tier.id.equalsIgnoreCase(current.id)) {
                int nextIndex = i + 1;
                return nextIndex < config.tiers.length ? config.tiers[nextIndex] : null;
            }
        }

        return config.tiers.length > 1 ? config.tiers[1] : null;
    }

    /**
     * Adds up the stack counts of each non-empty slot that matches the resolved item. An id that
     * does not resolve counts as 0, so hasCost fails for any positive amount of it.
     */
    public static int countItem(class_3222 player, String itemId) {
        class_1792 item = resolveItem(itemId);
        if (item == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (!stack.method_7960() && stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    /**
     * Each entry is checked on its own against the full inventory count. Null or blank entries are
     * skipped, and a negative count requires nothing.
     */
    private static boolean hasCost(class_3222 player, PcTier tier) {
        if (tier.cost == null || tier.cost.length == 0) {
            return true;
        }

        for (PcCostItem cost : tier.cost) {
            if (cost == null || cost.item == null || cost.item.isBlank()) {
                continue;
            }
            int have = countItem(player, cost.item);
            int need = Math.max(0, cost.count);
            if (have < need) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks the slots from index 0 and takes from each matching stack until the entry's count is
     * met, e.g. 8 needed from stacks of 5 and 6 takes 5, then 3, leaving 3.
     */
    private static void consumeCost(class_3222 player, PcTier tier) {
        if (tier.cost == null || tier.cost.length == 0) {
            return;
        }

        for (PcCostItem cost : tier.cost) {
            if (cost == null || cost.item == null || cost.item.isBlank()) {
                continue;
            }

            class_1792 item = resolveItem(cost.item);
            // Unresolvable ids are skipped here; hasCost has already refused them whenever their
            // count is positive.
            if (item == null) {
                continue;
            }

            int remaining = Math.max(0, cost.count);
            for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_7960() || !stack.method_31574(item)) {
                    continue;
                }

                int taken = Math.min(remaining, stack.method_7947());
                stack.method_7934(taken);
                remaining -= taken;
            }
        }

        player.method_31548().method_5431();
    }

    /**
     * Returns null when the id does not parse or the registry lookup gives the same item as
     * minecraft:air, so air never counts as a cost item.
     */
    private static class_1792 resolveItem(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        if (id == null) {
            return null;
        }

        class_1792 item = class_7923.field_41178.method_10223(id);
        return item == class_7923.field_41178.method_10223(class_2960.method_60655("minecraft", "air")) ? null : item;
    }

    private static String readableItemName(String itemId) {
        class_1792 item = resolveItem(itemId);
        if (item == null) {
            // Falls back to the raw id string when the item cannot be resolved.
            return itemId;
        }

        return item.method_7848().getString();
    }
}
