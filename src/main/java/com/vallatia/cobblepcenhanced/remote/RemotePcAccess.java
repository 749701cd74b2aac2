/*
 * Decides whether a server player may open their Cobblemon PC remotely and, if so, opens it. There
 * are two entry points, item use and a remote request. Each checks switches in the server config,
 * using defaults when the config is absent, and then a tier requirement read from stored player
 * state. The request path also demands a Remote PC on the player, or worn via Trinkets when
 * allowed. Opening dispatches the "pc" command and then registers a PC link for the player's own
 * store. Cobblemon and Trinkets classes are reached only by reflection, and refusals are sent as
 * red translatable messages.
 */
package com.vallatia.cobblepcenhanced.remote;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.config.PcServerConfig;
import com.vallatia.cobblepcenhanced.item.CPEItems;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;
import com.vallatia.cobblepcenhanced.state.PcPlayerStateStore;
import com.vallatia.cobblepcenhanced.tier.PcTier;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class RemotePcAccess {
    /**
     * Required tier id used when the config names none; it is matched case-insensitively against
     * the configured tiers.
     */
    private static final String DEFAULT_REQUIRED_TIER_ID = "nether_star";
    /**
     * Unlocked-box count a player needs when the required tier id matches no configured tier.
     */
    private static final int FALLBACK_REQUIRED_BOXES = 280;

    private static final int COOLDOWN_TICKS = 20 * 0;

    private RemotePcAccess() {
    }

    /**
     * Entry point for using the item; it returns true only if the PC opened. A null item falls
     * back to the Remote PC item for the cooldown step. Unlike the request path, it never checks
     * whether the player carries the item.
     */
    public static boolean openFromItemUse(class_3222 player, class_1792 itemForCooldown) {
        if (player == null) {
            return false;
        }

        PcServerConfig.RemotePc remotePc = remotePcConfig();

        if (!remotePc.enabled) {
            sendBlockedMessage(player, "cobblepcenhanced.remote_pc.disabled", remotePc);
            applyCooldown(player, itemForCooldown != null ? itemForCooldown : CPEItems.REMOTE_PC);
            return false;
        }

        if (!remotePc.allowItemUse) {
            sendBlockedMessage(player, "cobblepcenhanced.remote_pc.item_use_disabled", remotePc);
            applyCooldown(player, itemForCooldown != null ? itemForCooldown : CPEItems.REMOTE_PC);
            return false;
        }

        if (!hasRequiredTier(player, remotePc)) {
            sendRequiresTierMessage(player, remotePc);
            applyCooldown(player, itemForCooldown != null ? itemForCooldown : CPEItems.REMOTE_PC);
            return false;
        }

        return openPc(player, itemForCooldown != null ? itemForCooldown : CPEItems.REMOTE_PC);
    }

    /**
     * Entry point for a remote request. It checks keybind permission and access to the item before
     * the tier. The missing-item refusal is sent directly, so it appears even when
     * showBlockedMessage is off.
     */
    public static boolean openFromRemoteRequest(class_3222 player) {
        if (player == null) {
            return false;
        }

        PcServerConfig.RemotePc remotePc = remotePcConfig();

        if (!remotePc.enabled) {
            sendBlockedMessage(player, "cobblepcenhanced.remote_pc.disabled", remotePc);
            return false;
        }

        if (!remotePc.allowKeybind) {
            sendBlockedMessage(player, "cobblepcenhanced.remote_pc.keybind_disabled", remotePc);
            return false;
        }

        if (!hasRemotePcAccess(player, remotePc)) {
            player.method_7353(
                    class_2561.method_43471("cobblepcenhanced.remote_pc.requires_item")
                            .method_27692(class_124.field_1061),
                    false
            );
            return false;
        }

        if (!hasRequiredTier(player, remotePc)) {
            sendRequiresTierMessage(player, remotePc);
            applyCooldown(player, CPEItems.REMOTE_PC);
            return false;
        }

        return openPc(player, CPEItems.REMOTE_PC);
    }

    /**
     * Public overload that reads the current config. It returns false for a null player.
     */
    public static boolean hasRemotePcAccess(class_3222 player) {
        return hasRemotePcAccess(player, remotePcConfig());
    }

    private static boolean hasRemotePcAccess(class_3222 player, PcServerConfig.RemotePc remotePc) {
        if (player == null) {
            return false;
        }

        // Access is granted if either stack read from the player is a Remote PC. Trinkets are
        // consulted only when both miss and the config allows it.
        if (isRemotePc(player.method_6047()) || isRemotePc(player.method_6079())) {
            return true;
        }

        return remotePc.allowTrinket && isRemotePcEquippedInTrinkets(player);
    }

    private static boolean openPc(class_3222 player, class_1792 itemForCooldown) {
        try {
            // Hands the "pc" command string to the server together with a command source derived
            // from the player, adjusted with the argument 4.
            player.method_5682()
                    .method_3734()
                    .method_44252(
                            player.method_5671().method_9206(4),
                            "pc"
                    );

            // Link the player's own PCStore to their UUID so the opened PC stays accessible.
            // This never links another player's PC.
            relinkOwnPcForRemoteAccess(player);

            applyCooldown(player, itemForCooldown);
            return true;
        } catch (Throwable throwable) {
            // Any failure is logged, reported to the player as open_failed, and makes the method
            // return false. This includes reflection errors from relinking that happen after the
            // command has already run.
            CobblePCEnhancedMod.LOGGER.error("Failed to open Cobblemon PC from the Remote PC.", throwable);
            player.method_7353(
                    class_2561.method_43471("cobblepcenhanced.remote_pc.open_failed")
                            .method_27692(class_124.field_1061),
                    false
            );
            return false;
        }
    }

    /**
     * Builds a PCLink from the player's own PC store and UUID and passes it to
     * PCLinkManager.INSTANCE.addLink. A null store throws, so openPc reports failure.
     */
    private static void relinkOwnPcForRemoteAccess(class_3222 player) throws ReflectiveOperationException {
        Object pcStore = getCobblemonPcStore(player);

        if (pcStore == null) {
            throw new IllegalStateException("Cobblemon returned a null PC store for " + player.method_7334().getName());
        }

        Class<?> pcLinkClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLink");
        Object pcLink = createPcLink(pcLinkClass, pcStore, player);

        Class<?> pcLinkManagerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        // INSTANCE is read as a static field, hence the null receiver.
        Object pcLinkManager = pcLinkManagerClass.getField("INSTANCE").get(null);
        // Matching by assignability instead of exact types also accepts an addLink whose parameter
        // is declared as a supertype of PCLink.
        Method addLink = findCompatibleMethod(pcLinkManagerClass, "addLink", pcLinkClass);
        addLink.invoke(pcLinkManager, pcLink);
    }

    private static Object getCobblemonPcStore(class_3222 player) throws ReflectiveOperationException {
        // Reaches Cobblemon.INSTANCE.getStorage() reflectively. A null storage manager yields
        // null, which the caller turns into an exception.
        Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
        Object instance = cobblemonClass.getField("INSTANCE").get(null);
        Method getStorage = cobblemonClass.getMethod("getStorage");
        Object storageManager = getStorage.invoke(instance);

        if (storageManager == null) {
            return null;
        }

        // getPC is looked up on the storage manager's runtime class. Any single-parameter overload
        // that can take a class_3222 is accepted.
        Method getPC = findCompatibleMethod(storageManager.getClass(), "getPC", class_3222.class);
        return getPC.invoke(storageManager, player);
    }

    private static Object createPcLink(Class<?> pcLinkClass, Object pcStore, class_3222 player) throws ReflectiveOperationException {
        // Picks the first public two-parameter constructor that accepts the store's runtime class
        // and the UUID's class, in that order.
        for (Constructor<?> constructor : pcLinkClass.getConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();

            if (parameterTypes.length == 2
                    && parameterTypes[0].isAssignableFrom(pcStore.getClass())
                    && parameterTypes[1].isAssignableFrom(player.method_5667().getClass())) {
                return constructor.newInstance(pcStore, player.method_5667());
            }
        }

        throw new NoSuchMethodException("No compatible PCLink(PCStore, UUID) constructor was found.");
    }

    /**
     * Returns the first public method, inherited ones included, with the given name and arity
     * whose parameters are each assignable from the matching argument type. It throws
     * NoSuchMethodException if none matches. For example, a parameter declared as Object matches
     * any argument type.
     */
    private static Method findCompatibleMethod(Class<?> ownerClass, String methodName, Class<?>... argumentTypes) throws NoSuchMethodException {
        for (Method method : ownerClass.getMethods()) {
            if (!method.getName().equals(methodName)) {
                continue;
            }

            Class<?>[] parameterTypes = method.getParameterTypes();

            if (parameterTypes.length != argumentTypes.length) {
                continue;
            }

            boolean compatible = true;

            for (int i = 0; i < parameterTypes.length; i++) {
                if (!parameterTypes[i].isAssignableFrom(argumentTypes[i])) {
                    compatible = false;
                    break;
                }
            }

            if (compatible) {
                return method;
            }
        }

        throw new NoSuchMethodException("No compatible method " + methodName + " was found on " + ownerClass.getName() + ".");
    }

    private static boolean hasRequiredTier(class_3222 player, PcServerConfig.RemotePc remotePc) {
        PcServerConfig config = CobblePCEnhancedMod.SERVER_CONFIG;
        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);

        return hasRequiredTier(config, state, requiredTierId(remotePc));
    }

    /**
     * Applies a three-step rule. Compare positions in the tiers array when both ids are found;
     * otherwise compare box counts with the required tier if it exists; otherwise require
     * FALLBACK_REQUIRED_BOXES.
     */
    private static boolean hasRequiredTier(PcServerConfig config, PcPlayerState state, String requiredTierId) {
        if (state == null) {
            return false;
        }

        int currentIndex = tierIndex(config, state.tierId);
        int requiredIndex = tierIndex(config, requiredTierId);

        // Tier rank is the array order. For example, current index 3 against required index 2
        // passes, while 1 against 2 fails.
        if (currentIndex >= 0 && requiredIndex >= 0) {
            return currentIndex >= requiredIndex;
        }

        PcTier currentTier = tierById(config, state.tierId);
        PcTier requiredTier = tierById(config, requiredTierId);

        if (requiredTier != null) {
            // This is reached only when the required tier resolves but the current id does not, so
            // the stored unlockedBoxes is used. For example, a required tier with 100 boxes and a
            // state with 120 boxes passes.
            int currentBoxes = currentTier != null ? currentTier.unlockedBoxes : state.unlockedBoxes;
            return currentBoxes >= requiredTier.unlockedBoxes || state.unlockedBoxes >= requiredTier.unlockedBoxes;
        }

        // Used when the required id is not among the configured tiers or there is no config. For
        // example, 280 or more unlocked boxes passes.
        return state.unlockedBoxes >= FALLBACK_REQUIRED_BOXES;
    }

    /**
     * Returns the case-insensitive position of the id in config.tiers, skipping null entries. It
     * returns -1 for a missing config, array or blank id, or when nothing matches.
     */
    private static int tierIndex(PcServerConfig config, String tierId) {
        if (config == null || config.tiers == null || tierId == null || tierId.isBlank()) {
            return -1;
        }

        for (int i = 0; i < config.tiers.length; i++) {
            PcTier tier = config.tiers[i];

            if (tier == null || tier.id == null) {
                continue;
            }

            if (tier.id.equalsIgnoreCase(tierId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Uses the same matching as tierIndex but returns the tier itself, or null.
     */
    private static PcTier tierById(PcServerConfig config, String tierId) {
        if (config == null || config.tiers == null || tierId == null || tierId.isBlank()) {
            return null;
        }

        for (PcTier tier : config.tiers) {
            if (tier == null || tier.id == null) {
                continue;
            }

            if (tier.id.equalsIgnoreCase(tierId)) {
                return tier;
            }
        }

        return null;
    }

    /**
     * Prefers the tier's non-blank displayName. Otherwise it shows the normalized id in upper
     * case, so a configured " Nether_Star " becomes "NETHER_STAR".
     */
    private static String requiredTierDisplayName(PcServerConfig config, PcServerConfig.RemotePc remotePc) {
        PcTier requiredTier = tierById(config, requiredTierId(remotePc));

        if (requiredTier != null && requiredTier.displayName != null && !requiredTier.displayName.isBlank()) {
            return requiredTier.displayName;
        }

        return requiredTierId(remotePc).toUpperCase();
    }

    private static void sendRequiresTierMessage(class_3222 player, PcServerConfig.RemotePc remotePc) {
        sendBlockedMessage(
                player,
                class_2561.method_43469(
                        "cobblepcenhanced.remote_pc.requires_tier",
                        requiredTierDisplayName(CobblePCEnhancedMod.SERVER_CONFIG, remotePc)
                ),
                remotePc
        );
    }

    private static void sendBlockedMessage(class_3222 player, String translationKey, PcServerConfig.RemotePc remotePc) {
        sendBlockedMessage(player, class_2561.method_43471(translationKey), remotePc);
    }

    /**
     * A null player or message is ignored. The derived text is coloured and sent only when
     * showBlockedMessage is set.
     */
    private static void sendBlockedMessage(class_3222 player, class_2561 message, PcServerConfig.RemotePc remotePc) {
        if (player == null || message == null) {
            return;
        }

        if (remotePc.showBlockedMessage) {
            player.method_7353(
                    message.method_27661().method_27692(class_124.field_1061),
                    false
            );
        }
    }

    private static void applyCooldown(class_3222 player, class_1792 item) {
        // No cooldown is currently applied.
    }

    /**
     * Never returns null: a missing server config or remote section yields a new RemotePc with its
     * default field values.
     */
    private static PcServerConfig.RemotePc remotePcConfig() {
        PcServerConfig config = CobblePCEnhancedMod.SERVER_CONFIG;

        if (config == null || config.remotePc == null) {
            return new PcServerConfig.RemotePc();
        }

        return config.remotePc;
    }

    /**
     * A blank or absent requiredTier gives the default id. Otherwise the value is trimmed and
     * lower-cased, although the tier lookups ignore case anyway.
     */
    private static String requiredTierId(PcServerConfig.RemotePc remotePc) {
        if (remotePc == null
                || remotePc.requiredTier == null
                || remotePc.requiredTier.isBlank()) {
            return DEFAULT_REQUIRED_TIER_ID;
        }

        return remotePc.requiredTier.trim().toLowerCase();
    }

    private static boolean isRemotePc(class_1799 stack) {
        return stack != null && stack.method_31574(CPEItems.REMOTE_PC);
    }

    /**
     * Calls TrinketsApi.getTrinketComponent reflectively. A missing Trinkets class, a non-Optional
     * or empty result, or any other error counts as not equipped; errors are only logged at debug
     * level.
     */
    private static boolean isRemotePcEquippedInTrinkets(class_1309 entity) {
        try {
            Class<?> trinketsApiClass = Class.forName("dev.emi.trinkets.api.TrinketsApi");
            Method getTrinketComponent = trinketsApiClass.getMethod("getTrinketComponent", class_1309.class);
            Object optionalObject = getTrinketComponent.invoke(null, entity);

            if (!(optionalObject instanceof Optional<?> optional) || optional.isEmpty()) {
                return false;
            }

            Object component = optional.get();
            return isRemotePcEquippedByTrinketsComponent(component);
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (Throwable throwable) {
            CobblePCEnhancedMod.LOGGER.debug("Failed to inspect Trinkets inventory for Remote PC access.", throwable);
            return false;
        }
    }

    /**
     * Tries isEquipped, then isEquiped, then a non-empty getEquipped result, each called with the
     * Remote PC item. The first method that exists and returns the expected type decides.
     */
    private static boolean isRemotePcEquippedByTrinketsComponent(Object component) {
        if (component == null) {
            return false;
        }

        Boolean equipped = invokeBooleanItemMethod(component, "isEquipped", CPEItems.REMOTE_PC);

        if (equipped != null) {
            return equipped;
        }

        equipped = invokeBooleanItemMethod(component, "isEquiped", CPEItems.REMOTE_PC);

        if (equipped != null) {
            return equipped;
        }

        Collection<?> equippedStacks = invokeCollectionItemMethod(component, "getEquipped", CPEItems.REMOTE_PC);
        return equippedStacks != null && !equippedStacks.isEmpty();
    }

    /**
     * Returns null when the method is absent, returns something other than a Boolean, or throws,
     * so the caller can move on to the next candidate.
     */
    private static Boolean invokeBooleanItemMethod(Object target, String methodName, class_1792 item) {
        try {
            Method method = target.getClass().getMethod(methodName, class_1792.class);
            Object result = method.invoke(target, item);

            if (!(result instanceof Boolean booleanResult)) {
                return null;
            }

            return booleanResult;
        } catch (NoSuchMethodException ignored) {
            return null;
        } catch (Throwable throwable) {
            CobblePCEnhancedMod.LOGGER.debug("Failed to call Trinkets method {}.", methodName, throwable);
            return null;
        }
    }

    /**
     * Follows the same contract as invokeBooleanItemMethod, but for a Collection result.
     */
    private static Collection<?> invokeCollectionItemMethod(Object target, String methodName, class_1792 item) {
        try {
            Method method = target.getClass().getMethod(methodName, class_1792.class);
            Object result = method.invoke(target, item);

            if (!(result instanceof Collection<?> collection)) {
                return null;
            }

            return collection;
        } catch (NoSuchMethodException ignored) {
            return null;
        } catch (Throwable throwable) {
            CobblePCEnhancedMod.LOGGER.debug("Failed to call Trinkets method {}.", methodName, throwable);
            return null;
        }
    }
}
