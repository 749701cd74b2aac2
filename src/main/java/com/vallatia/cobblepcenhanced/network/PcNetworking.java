/*
 * Registers the mod's client-to-server request payloads and server-to-client state payloads, and
 * handles each request on the server. Every receiver moves its work onto the server thread through
 * context.server().execute before it reads or writes player state, and most then push fresh state
 * back to the client. Box names and box types are built from two stores: the player's box config
 * (type mappings and the alpha, shiny, radiant and free lists) and the player state
 * (pending-shrink range and temporary boxes). Each source writes into one shared map, so a later
 * source overwrites an earlier one for the same box. sendBoxNames always ends by calling
 * sendBoxTypes, so clients get both maps together. The payload records at the end carry
 * hand-written codecs whose decode order must match their encode order field for field.
 */
package com.vallatia.cobblepcenhanced.network;

import com.vallatia.cobblepcenhanced.CobblePCEnhancedMod;
import com.vallatia.cobblepcenhanced.compat.cobblemon.PcCobblemonPcSizer;
import com.vallatia.cobblepcenhanced.mapping.PcBoxMappingService;
import com.vallatia.cobblepcenhanced.mapping.PcBoxNameService;
import com.vallatia.cobblepcenhanced.mapping.PcPlayerBoxConfig;
import com.vallatia.cobblepcenhanced.mapping.PcPlayerBoxConfigStore;
import com.vallatia.cobblepcenhanced.mapping.PcServerBoxSortService;
import com.vallatia.cobblepcenhanced.mapping.PcSpecialBoxService;
import com.vallatia.cobblepcenhanced.remote.RemotePcAccess;
import com.vallatia.cobblepcenhanced.state.PcPlayerState;
import com.vallatia.cobblepcenhanced.state.PcPlayerStateStore;
import com.vallatia.cobblepcenhanced.tier.PcCostItem;
import com.vallatia.cobblepcenhanced.tier.PcTier;
import com.vallatia.cobblepcenhanced.tier.PcTierService;
import com.vallatia.cobblepcenhanced.ui.PcUi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Holds only static members and nested records, and its private constructor keeps it from being
 * instantiated.
 */
public final class PcNetworking {
    private PcNetworking(){}

    /**
     * Six payload types go client-to-server and four go server-to-client; the client must register
     * the same IDs and codecs, or the payloads cannot be matched on either side.
     */
    public static void registerPayloads(){
        PayloadTypeRegistry.playC2S().register(UpgradeRequestPayload.ID, UpgradeRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestUiStatePayload.ID, RequestUiStatePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenUpgradeUiPayload.ID, OpenUpgradeUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenRemotePcPayload.ID, OpenRemotePcPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SortCurrentBoxPayload.ID, SortCurrentBoxPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SetBoxCustomNamePayload.ID, SetBoxCustomNamePayload.CODEC);

        PayloadTypeRegistry.playS2C().register(UiStatePayload.ID, UiStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoxNamesPayload.ID, BoxNamesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BoxTypesPayload.ID, BoxTypesPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SearchLanguagePayload.ID, SearchLanguagePayload.CODEC);
    }

    public static void registerServerReceivers(){
        // Upgrade request: the state is resent whether or not the upgrade succeeded, so a refused
        // or unaffordable upgrade still refreshes the client's tier and cost display.
        ServerPlayNetworking.registerGlobalReceiver(UpgradeRequestPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                boolean upgraded = handleUpgradeRequest(context.player());
                if(upgraded){
                    // Auto-equal mappings are regenerated only after a successful upgrade, when
                    // the unlocked box count has just changed.
                    PcBoxMappingService.regenerateAutoEqualIfConfigured(context.player());
                }
                sendUiState(context.player());
                sendBoxNames(context.player());
                sendSearchLanguage(context.player());
                // The known store is resynced on every upgrade request, including refused ones.
                PcCobblemonPcSizer.resyncKnownStore(context.player());
            });
        });

        // Sort request: the client's box index, criterion and direction go straight to the sort
        // service, and the report it returns decides which message the player gets.
        ServerPlayNetworking.registerGlobalReceiver(SortCurrentBoxPayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                PcServerBoxSortService.SortBoxReport report = PcServerBoxSortService.sortCurrentBox(
                        context.player(),
                        payload.boxIndex(),
                        payload.criterion(),
                        payload.ascending()
                );

                if(report.ok()){
                    // The sorted count is passed as an argument to the translation key.
                    context.player().method_7353(
                            class_2561.method_43469("cobblepcenhanced.server_sort.done", report.sortedPokemon()),
                            false
                    );
                    // The store resync runs before the reflective PC send, so the client receives
                    // the sorted box contents last.
                    PcCobblemonPcSizer.resyncKnownStore(context.player());
                    syncCobblemonPcToPlayer(context.player());
                } else {
                    // The error key is built by appending the report's error code, so an error of
                    // "x" gives the key "cobblepcenhanced.server_sort.error.x".
                    context.player().method_7353(
                            class_2561.method_43471("cobblepcenhanced.server_sort.error." + report.error()),
                            false
                    );
                }
            });
        });

        // Rename request: after saving, names are resent, and sendBoxNames resends the types as
        // well.
        ServerPlayNetworking.registerGlobalReceiver(SetBoxCustomNamePayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                handleSetBoxCustomName(context.player(), payload.boxNumber(), payload.customName());
                sendBoxNames(context.player());
            });
        });

        // Read-only refresh: nothing is changed; only the current UI state, box names, box types
        // and search language are resent.
        ServerPlayNetworking.registerGlobalReceiver(RequestUiStatePayload.ID, (payload, context) -> {
            context.server().execute(() -> {
                sendUiState(context.player());
                sendBoxNames(context.player());
                sendSearchLanguage(context.player());
            });
        });

        // Screen opening is also deferred to the server thread, like the state-changing handlers.
        ServerPlayNetworking.registerGlobalReceiver(OpenUpgradeUiPayload.ID, (payload, context) -> {
            context.server().execute(() -> PcUi.openUpgradeUi(context.player()));
        });

        ServerPlayNetworking.registerGlobalReceiver(OpenRemotePcPayload.ID, (payload, context) -> {
            context.server().execute(() -> RemotePcAccess.openFromRemoteRequest(context.player()));
        });
    }

    /**
     * Ignores a null player, a box number of zero or less, and any box above the player's current
     * box count. A valid request stores the sanitized name, or restores the default name when the
     * sanitized input is blank.
     */
    private static void handleSetBoxCustomName(class_3222 player, int boxNumber, String customName){
        if(player == null) return;
        if(boxNumber <= 0) return;

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        // The limit is effectiveBoxes when positive, otherwise unlockedBoxes, floored at 1; for
        // example, effective 0 and unlocked 12 give 12, so box 13 is ignored.
        int maxBoxNumber = Math.max(1, state.effectiveBoxes > 0 ? state.effectiveBoxes : state.unlockedBoxes);
        if(boxNumber > maxBoxNumber) return;

        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        String sanitized = sanitizeCustomBoxName(customName);

        // A blank name does not store an empty string; it rebuilds the default, and if no default
        // exists it removes the key so sendBoxNames no longer lists that box.
        if(sanitized.isBlank()){
            String defaultName = defaultBoxName(config, boxNumber);
            if(defaultName.isBlank()){
                // boxNames is keyed by the box number as a string, for example "7", which
                // sendBoxNames parses back to an int.
                config.boxNames.remove(String.valueOf(boxNumber));
            } else {
                config.boxNames.put(String.valueOf(boxNumber), defaultName);
            }
        } else {
            config.boxNames.put(String.valueOf(boxNumber), sanitized);
        }

        // Saved on every path that gets past the guards, including the removal path.
        PcPlayerBoxConfigStore.save(player, config);
    }

    /**
     * Rebuilds a box's default label by checking, in order, the type mappings, then the alpha,
     * shiny, radiant and free lists, and returns the first match. The suffix is the box's 1-based
     * position in its list, not the box number.
     */
    private static String defaultBoxName(PcPlayerBoxConfig config, int boxNumber){
        if(config == null || boxNumber <= 0) return "";

        // An unset or blank naming language falls back to "fr_fr".
        String language = config.namingLanguage == null || config.namingLanguage.isBlank()
                ? "fr_fr"
                : config.namingLanguage;

        // Reconstruit le nom par défaut de la case à partir des associations du joueur
        // lorsqu'aucun nom personnalisé n'a été envoyé.
        if(config.boxMappings != null){
            // If a box is listed under several type IDs, the first entry reached in the map's
            // iteration wins.
            for(Map.Entry<String, List<Integer>> entry : config.boxMappings.entrySet()){
                String typeId = entry.getKey();
                List<Integer> boxes = entry.getValue();
                if(typeId == null || typeId.isBlank() || boxes == null || boxes.isEmpty()) continue;

                for(int i = 0; i < boxes.size(); i++){
                    Integer mappedBox = boxes.get(i);
                    if(mappedBox != null && mappedBox.intValue() == boxNumber){
                        // For example, if "fire" maps to [4, 9], box 9 is at index 1 and becomes
                        // the fire type name followed by " 2".
                        return PcBoxNameService.typeName(typeId, language) + " " + (i + 1);
                    }
                }
            }
        }

        if(config.alphaBoxes != null && !config.alphaBoxes.isEmpty()){
            for(int i = 0; i < config.alphaBoxes.size(); i++){
                Integer alphaBox = config.alphaBoxes.get(i);
                if(alphaBox != null && alphaBox.intValue() == boxNumber){
                    // For example, if alphaBoxes is [20, 21], box 21 gets the alpha display name
                    // with ordinal 2.
                    return PcSpecialBoxService.alphaBoxDisplayName(i + 1, language);
                }
            }
        }

        if(config.shinyBoxes != null && !config.shinyBoxes.isEmpty()){
            for(int i = 0; i < config.shinyBoxes.size(); i++){
                Integer shinyBox = config.shinyBoxes.get(i);
                if(shinyBox != null && shinyBox.intValue() == boxNumber){
                    return PcSpecialBoxService.shinyBoxDisplayName(i + 1, language);
                }
            }
        }

        if(config.radiantBoxes != null && !config.radiantBoxes.isEmpty()){
            for(int i = 0; i < config.radiantBoxes.size(); i++){
                Integer radiantBox = config.radiantBoxes.get(i);
                if(radiantBox != null && radiantBox.intValue() == boxNumber){
                    return PcSpecialBoxService.radiantBoxDisplayName(i + 1, language);
                }
            }
        }

        if(config.freeBoxes != null && !config.freeBoxes.isEmpty()){
            for(int i = 0; i < config.freeBoxes.size(); i++){
                Integer freeBox = config.freeBoxes.get(i);
                if(freeBox != null && freeBox.intValue() == boxNumber){
                    // Free boxes are named only here; sendBoxTypes gives them no type entry.
                    return PcBoxNameService.freeName(language) + " " + (i + 1);
                }
            }
        }

        // An empty result tells the caller to remove the stored name.
        return "";
    }

    /**
     * Null becomes "". Other input is trimmed and cut to 48 characters, then trimmed again, so a
     * space left at the end by the cut is dropped.
     */
    private static String sanitizeCustomBoxName(String customName){
        if(customName == null) return "";
        String value = customName.trim();
        if(value.length() > 48) value = value.substring(0, 48).trim();
        return value;
    }

    /**
     * Pushes the player's whole Cobblemon PC to the client by reflection: Cobblemon.INSTANCE, then
     * getStorage(), then getPC(player), then sendTo(player). A null storage manager or PC store
     * ends it silently. Any Throwable, such as a missing class or method or an exception thrown
     * inside, is logged to stderr and swallowed, so the sort already done is kept.
     */
    private static void syncCobblemonPcToPlayer(class_3222 player){
        if(player == null) return;
        try{
            Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Object instance = cobblemonClass.getField("INSTANCE").get(null);
            Method getStorage = cobblemonClass.getMethod("getStorage");
            Object storageManager = getStorage.invoke(instance);
            if(storageManager == null) return;

            // getMethod looks on the runtime class and needs a public method whose parameter is
            // exactly this player class.
            Method getPC = storageManager.getClass().getMethod("getPC", class_3222.class);
            Object pcStore = getPC.invoke(storageManager, player);
            if(pcStore == null) return;

            Method sendTo = pcStore.getClass().getMethod("sendTo", class_3222.class);
            sendTo.invoke(pcStore, player);
        }catch(Throwable t){
            System.err.println("[CobblePCEnhanced] Failed to sync Cobblemon PC after current-box sort: "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Returns whether the tier upgrade went through. It is refused with a chat message while any
     * Pokémon sits in a temporary box, and on success it resets the shrink and temporary-box
     * bookkeeping.
     */
    private static boolean handleUpgradeRequest(class_3222 player){
        PcCobblemonPcSizer.TemporaryStatusResult tempStatus = PcCobblemonPcSizer.temporaryStatus(player);
        // When canCheck() is false, the guard is skipped and the upgrade is attempted anyway.
        if(tempStatus.canCheck() && tempStatus.pokemonInTemporaryBoxes() > 0){
            player.method_7353(class_2561.method_43471("cobblepcenhanced.temp.guard.blocked"), false);
            return false;
        }

        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        boolean ok = PcTierService.tryUpgrade(player, CobblePCEnhancedMod.SERVER_CONFIG, state);

        if(ok){
            // Après une amélioration réussie, la réduction en attente est annulée.
            state.pendingShrink = false;
            state.pendingShrinkTargetBoxes = 0;
            state.pendingShrinkOriginalBoxes = 0;
            // With no shrink pending, the effective box count goes back to matching the newly
            // unlocked count.
            state.effectiveBoxes = state.unlockedBoxes;
            // Les cases temporaires ne sont plus mémorisées.
            state.temporaryBoxes.clear();
            // The state is saved here only when the upgrade succeeded.
            PcPlayerStateStore.save(player, state);
        }
        return ok;
    }

    /**
     * Sends the current tier name, unlocked and maximum box counts, and, if a next tier exists,
     * one cost line per required item with the amount the player holds and the amount needed.
     */
    public static void sendUiState(class_3222 player){
        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        PcTier current = PcTierService.findTierForUi(CobblePCEnhancedMod.SERVER_CONFIG, state.tierId);
        PcTier next = PcTierService.findNextTierForUi(CobblePCEnhancedMod.SERVER_CONFIG, current);

        // If the stored tier ID matches no tier, the raw ID is shown as the name.
        String currentName = current != null ? current.displayName : state.tierId;
        boolean hasNext = next != null;
        String nextName = hasNext ? next.displayName : "";

        List<CostLine> costLines = new ArrayList<>();
        // With no next tier, the cost list stays empty and the next name is "".
        if(hasNext && next.cost != null){
            for(PcCostItem c : next.cost){
                if(c == null) continue;
                int have = PcTierService.countItem(player, c.item);
                // A negative configured count is sent as 0.
                int need = Math.max(0, c.count);
                costLines.add(new CostLine(c.item, have, need));
            }
        }

        ServerPlayNetworking.send(player, new UiStatePayload(
                currentName,
                state.unlockedBoxes,
                CobblePCEnhancedMod.SERVER_CONFIG.maxBoxes,
                hasNext,
                nextName,
                costLines
        ));
    }

    public static void sendSearchLanguage(class_3222 player){
        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        String language = normalizeSearchLanguage(state.searchLanguage);
        ServerPlayNetworking.send(player, new SearchLanguagePayload(language));
    }

    /**
     * Lowercases the value, turns hyphens into underscores, and maps known aliases onto "fr_fr",
     * "en_us" or "bilingual"; for example, "EN-GB" becomes "en_gb" and then "en_us". Null, blank
     * and unrecognized values all give "bilingual".
     */
    private static String normalizeSearchLanguage(String value){
        if(value == null || value.isBlank()) return "bilingual";
        String normalized = value.trim().toLowerCase().replace('-', '_');
        return switch(normalized){
            case "fr", "fr_fr", "french", "francais", "français" -> "fr_fr";
            case "en", "en_us", "en_gb", "english", "anglais" -> "en_us";
            case "bi", "bilingual", "bilingue", "both", "fr_en", "en_fr" -> "bilingual";
            default -> "bilingual";
        };
    }

    /**
     * Builds a map from box number to type ID in three layers: config mappings first, then the
     * special lists, then temporary overflow boxes, each overwriting earlier entries for the same
     * box. Box numbers of zero or less and null entries are skipped.
     */
    public static void sendBoxTypes(class_3222 player){
        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        Map<Integer, String> types = new LinkedHashMap<>();
        if(config.boxMappings != null){
            for(Map.Entry<String, List<Integer>> entry : config.boxMappings.entrySet()){
                String typeId = entry.getKey();
                List<Integer> boxes = entry.getValue();
                if(typeId == null || typeId.isBlank() || boxes == null) continue;
                for(Integer box : boxes){
                    if(box != null && box > 0) types.put(box, typeId);
                }
            }
        }
        addSpecialBoxTypes(types, config);
        addTemporaryBoxTypes(types, state);
        ServerPlayNetworking.send(player, new BoxTypesPayload(types));
    }

    /**
     * Written in the order alpha, shiny, radiant, so a box found in several lists ends up typed by
     * the last one, with radiant winning over shiny and shiny over alpha.
     */
    private static void addSpecialBoxTypes(Map<Integer, String> types, PcPlayerBoxConfig config){
        if(types == null || config == null) return;
        if(config.alphaBoxes != null){
            for(Integer box : config.alphaBoxes){
                if(box != null && box > 0) types.put(box, "alpha");
            }
        }
        if(config.shinyBoxes != null){
            for(Integer box : config.shinyBoxes){
                if(box != null && box > 0) types.put(box, "shiny");
            }
        }
        if(config.radiantBoxes != null){
            for(Integer box : config.radiantBoxes){
                if(box != null && box > 0) types.put(box, "radiant");
            }
        }
    }

    /**
     * Only temporary boxes whose reason has the form overflow:<typeId>:<...> get a type. For
     * example, "overflow:water:3" types the box as "water", while a reason with fewer than three
     * parts leaves any earlier type in place. Keys that do not parse to a positive number are
     * skipped.
     */
    private static void addTemporaryBoxTypes(Map<Integer, String> types, PcPlayerState state){
        if(types == null || state == null || state.temporaryBoxes == null || state.temporaryBoxes.isEmpty()) return;
        for(Map.Entry<String, String> entry : state.temporaryBoxes.entrySet()){
            int box = parseBoxNumber(entry.getKey());
            if(box <= 0) continue;
            String reason = entry.getValue();
            if(reason == null || reason.isBlank()) continue;
            String[] parts = reason.split(":");
            // Format attendu : overflow:<typeId>:<...>
            if(parts.length >= 3 && "overflow".equalsIgnoreCase(parts[0]) && parts[1] != null && !parts[1].isBlank()){
                types.put(box, parts[1]);
            }
        }
    }

    /**
     * Stored names are sent only for keys that parse to a positive number and have non-blank
     * values; other keys are dropped silently. Pending-shrink labels are then written over them,
     * and temporary-box labels after those, so temporary labels take priority. The names payload
     * goes out before the types payload.
     */
    public static void sendBoxNames(class_3222 player){
        PcPlayerBoxConfig config = PcPlayerBoxConfigStore.loadOrCreate(player);
        PcPlayerState state = PcPlayerStateStore.loadOrCreate(player);
        Map<Integer, String> names = new LinkedHashMap<>();
        if(config.boxNames != null){
            for(Map.Entry<String, String> entry : config.boxNames.entrySet()){
                try{
                    int box = Integer.parseInt(entry.getKey());
                    if(box > 0 && entry.getValue() != null && !entry.getValue().isBlank()){
                        names.put(box, entry.getValue());
                    }
                }catch(NumberFormatException ignored){
                }
            }
        }
        addPendingShrinkBoxNames(names, config, state);
        addTemporaryBoxNames(names, config, state);
        ServerPlayNetworking.send(player, new BoxNamesPayload(names));
        sendBoxTypes(player);
    }

    /**
     * While a shrink is pending, every box above the unlocked count up to the effective count gets
     * a placeholder name with its own 1-based counter. For example, unlocked 10 and effective 14
     * name boxes 11 to 14 with suffixes 1 to 4.
     */
    private static void addPendingShrinkBoxNames(Map<Integer, String> names, PcPlayerBoxConfig config, PcPlayerState state){
        if(names == null || state == null) return;
        if(!state.pendingShrink) return;

        int start = Math.max(1, state.unlockedBoxes + 1);
        // end is never below start - 1, so the early return happens exactly when the effective
        // count does not exceed the unlocked count.
        int end = Math.max(start - 1, state.effectiveBoxes);
        if(end < start) return;

        // The "fr_fr" fallback applies only when the whole config is null; otherwise the config's
        // naming language is passed on as it is.
        String lang = config != null ? config.namingLanguage : "fr_fr";
        String base = PcBoxNameService.toEmptyName(lang);
        int index = 1;
        for(int box = start; box <= end; box++){
            names.put(box, base + " " + index);
            index++;
        }
    }

    /**
     * Every temporary box with a positive number gets a display name derived from its stored
     * reason, replacing any stored or shrink name for that box.
     */
    private static void addTemporaryBoxNames(Map<Integer, String> names, PcPlayerBoxConfig config, PcPlayerState state){
        if(names == null || state == null || state.temporaryBoxes == null || state.temporaryBoxes.isEmpty()) return;
        String lang = config != null ? config.namingLanguage : "fr_fr";
        for(Map.Entry<String, String> entry : state.temporaryBoxes.entrySet()){
            int box = parseBoxNumber(entry.getKey());
            if(box <= 0) continue;
            // Le nom est normalisé avant envoi.
            names.put(box, PcBoxNameService.temporaryBoxDisplayName(entry.getValue(), lang));
        }
    }

    /**
     * Returns -1 for null or non-numeric input, which every caller treats as a box to skip.
     */
    private static int parseBoxNumber(String value){
        try{
            return Integer.parseInt(value);
        }catch(Throwable ignored){
            return -1;
        }
    }

    // -------- Payloads --------

    public record UpgradeRequestPayload() implements class_8710 {
        /**
         * Carries no fields; the payload's ID alone signals the request.
         */
        public static final class_8710.class_9154<UpgradeRequestPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "upgrade_request"));
        public static final class_9139<class_9129, UpgradeRequestPayload> CODEC = class_9139.method_56431(new UpgradeRequestPayload());
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    public record OpenUpgradeUiPayload() implements class_8710 {
        public static final class_8710.class_9154<OpenUpgradeUiPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "open_upgrade_ui"));
        public static final class_9139<class_9129, OpenUpgradeUiPayload> CODEC = class_9139.method_56431(new OpenUpgradeUiPayload());
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    public record OpenRemotePcPayload() implements class_8710 {
        public static final class_8710.class_9154<OpenRemotePcPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "open_remote_pc"));
        public static final class_9139<class_9129, OpenRemotePcPayload> CODEC = class_9139.method_56431(new OpenRemotePcPayload());
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    /**
     * Fields go on the wire in the order criterion, ascending, boxIndex, which differs from the
     * record's component order; decode reads them in that same wire order.
     */
    public record SortCurrentBoxPayload(String criterion, boolean ascending, int boxIndex) implements class_8710 {
        public static final class_8710.class_9154<SortCurrentBoxPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "sort_current_box"));
        public static final class_9139<class_9129, SortCurrentBoxPayload> CODEC = new class_9139<>() {
            @Override
            public SortCurrentBoxPayload decode(class_9129 buf){
                return new SortCurrentBoxPayload(buf.method_10800(32767), buf.readBoolean(), buf.method_10816());
            }
            @Override
            public void encode(class_9129 buf, SortCurrentBoxPayload v){
                // A null criterion is sent as "NAME".
                buf.method_10814(v.criterion() != null ? v.criterion() : "NAME");
                buf.method_52964(v.ascending());
                // A negative box index is sent as 0.
                buf.method_10804(Math.max(0, v.boxIndex()));
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    public record SetBoxCustomNamePayload(int boxNumber, String customName) implements class_8710 {
        public static final class_8710.class_9154<SetBoxCustomNamePayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "set_box_custom_name"));
        public static final class_9139<class_9129, SetBoxCustomNamePayload> CODEC = new class_9139<>() {
            @Override
            public SetBoxCustomNamePayload decode(class_9129 buf){
                // Reads the box number before the name, in the same order that encode writes them.
                return new SetBoxCustomNamePayload(buf.method_10816(), buf.method_10800(32767));
            }
            @Override
            public void encode(class_9129 buf, SetBoxCustomNamePayload v){
                // Encode raises the box number to at least 1, but the server still rejects numbers
                // of zero or less in case other clients send them.
                buf.method_10804(Math.max(1, v.boxNumber()));
                buf.method_10814(v.customName() != null ? v.customName() : "");
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    public record RequestUiStatePayload() implements class_8710 {
        public static final class_8710.class_9154<RequestUiStatePayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "request_ui_state"));
        public static final class_9139<class_9129, RequestUiStatePayload> CODEC = class_9139.method_56431(new RequestUiStatePayload());
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    /**
     * The encoded layout is: current name, unlocked count, max count, hasNext flag, next name,
     * then the cost-line count followed by that many cost lines.
     */
    public record UiStatePayload(
            String currentDisplayName,
            int unlockedBoxes,
            int maxBoxes,
            boolean hasNext,
            String nextDisplayName,
            List<CostLine> nextCost
    ) implements class_8710 {
        public static final class_8710.class_9154<UiStatePayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "ui_state"));
        public static final class_9139<class_9129, UiStatePayload> CODEC = new class_9139<>() {
            @Override
            public UiStatePayload decode(class_9129 buf){
                String cur = buf.method_10800(32767);
                int unlocked = buf.method_10816();
                int max = buf.method_10816();
                boolean hasNext = buf.readBoolean();
                String next = buf.method_10800(32767);
                int count = buf.method_10816();
                // The count read from the buffer is used as the list's initial capacity, and the
                // loop reads exactly that many lines.
                List<CostLine> lines = new ArrayList<>(count);
                for(int i = 0; i < count; i++){
                    lines.add(CostLine.CODEC.decode(buf));
                }
                return new UiStatePayload(cur, unlocked, max, hasNext, next, lines);
            }
            @Override
            public void encode(class_9129 buf, UiStatePayload v){
                buf.method_10814(v.currentDisplayName);
                buf.method_10804(v.unlockedBoxes);
                buf.method_10804(v.maxBoxes);
                buf.method_52964(v.hasNext);
                buf.method_10814(v.nextDisplayName);
                buf.method_10804(v.nextCost.size());
                for(CostLine line : v.nextCost){
                    CostLine.CODEC.encode(buf, line);
                }
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    /**
     * The encoded layout is an entry count followed by (box number, name) pairs; decoding into a
     * LinkedHashMap keeps the order the entries were sent in.
     */
    public record BoxNamesPayload(Map<Integer, String> names) implements class_8710 {
        public static final class_8710.class_9154<BoxNamesPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "box_names"));
        public static final class_9139<class_9129, BoxNamesPayload> CODEC = new class_9139<>() {
            @Override
            public BoxNamesPayload decode(class_9129 buf){
                int count = buf.method_10816();
                Map<Integer, String> names = new LinkedHashMap<>();
                for(int i = 0; i < count; i++){
                    int box = buf.method_10816();
                    String name = buf.method_10800(32767);
                    names.put(box, name);
                }
                return new BoxNamesPayload(names);
            }
            @Override
            public void encode(class_9129 buf, BoxNamesPayload v){
                buf.method_10804(v.names.size());
                for(Map.Entry<Integer, String> entry : v.names.entrySet()){
                    buf.method_10804(entry.getKey());
                    buf.method_10814(entry.getValue());
                }
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    /**
     * Uses the same count-then-pairs layout as BoxNamesPayload, except that a null type is encoded
     * as "".
     */
    public record BoxTypesPayload(Map<Integer, String> types) implements class_8710 {
        public static final class_8710.class_9154<BoxTypesPayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "box_types"));
        public static final class_9139<class_9129, BoxTypesPayload> CODEC = new class_9139<>() {
            @Override
            public BoxTypesPayload decode(class_9129 buf){
                int count = buf.method_10816();
                Map<Integer, String> types = new LinkedHashMap<>();
                for(int i = 0; i < count; i++){
                    int box = buf.method_10816();
                    String type = buf.method_10800(32767);
                    types.put(box, type);
                }
                return new BoxTypesPayload(types);
            }
            @Override
            public void encode(class_9129 buf, BoxTypesPayload v){
                buf.method_10804(v.types.size());
                for(Map.Entry<Integer, String> entry : v.types.entrySet()){
                    buf.method_10804(entry.getKey());
                    buf.method_10814(entry.getValue() != null ? entry.getValue() : "");
                }
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    /**
     * A null language is encoded as "bilingual", the same default that normalizeSearchLanguage
     * returns.
     */
    public record SearchLanguagePayload(String language) implements class_8710 {
        public static final class_8710.class_9154<SearchLanguagePayload> ID = new class_8710.class_9154(class_2960.method_60655("cobblepcenhanced", "search_language"));
        public static final class_9139<class_9129, SearchLanguagePayload> CODEC = new class_9139<>() {
            @Override
            public SearchLanguagePayload decode(class_9129 buf){
                return new SearchLanguagePayload(buf.method_10800(32767));
            }
            @Override
            public void encode(class_9129 buf, SearchLanguagePayload v){
                buf.method_10814(v.language() != null ? v.language() : "bilingual");
            }
        };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479(){ return ID; }
    }

    /**
     * Has no ID of its own; it is only encoded inside UiStatePayload, in the order itemId, have,
     * need.
     */
    public record CostLine(String itemId, int have, int need) {
        public static final class_9139<class_9129, CostLine> CODEC = new class_9139<>() {
            @Override
            public CostLine decode(class_9129 buf){
                return new CostLine(buf.method_10800(32767), buf.method_10816(), buf.method_10816());
            }
            @Override
            public void encode(class_9129 buf, CostLine v){
                buf.method_10814(v.itemId);
                buf.method_10804(v.have);
                buf.method_10804(v.need);
            }
        };
    }
}
