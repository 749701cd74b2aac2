/*
 * Moves one Pokémon into an empty PC slot by calling Cobblemon's own MovePCPokemonHandler through
 * reflection, and reports the outcome as chat text. moveOne checks the one-based arguments, reads
 * the player's PC store, requires an occupied source and an empty target, and reads the Pokémon's
 * UUID before acting. If the player has no PC link, it adds a temporary link whose condition
 * always passes, builds a MovePCPokemonPacket, invokes the handler, re-reads both slots and
 * removes the link again. Cobblemon classes are looked up by name at call time, so a missing class
 * or method becomes an exception that moveOne turns into error text.
 */
package com.vallatia.cobblepcenhanced.debug;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Debug comando: usa o handler OFICIAL do Cobblemon para mover 1 Pokémon.
 *
 * Objetivo:
 * - Separar problemas nativos do Cobblemon (PCLink/MovePCPokemonHandler) de problemas causados
 *   pelos marcadores/ordenadores do CobblePCEnhanced.
 * - Este comando NÃO registra um packet novo. Ele chama diretamente
 *   com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonHandler.
 * - Como o handler oficial exige um PC link, o comando cria temporariamente um link always-true,
 *   executa o move, remove o link e deixa o resultado no log/chat.
 */
public final class PcMoveOneDebugService {
    private PcMoveOneDebugService() {}

    /**
     * Each rejected case returns error text instead of throwing. The success text lists the
     * Pokémon, both positions, what each slot holds afterwards and whether a link existed before.
     */
    public static class_2561 moveOne(class_3222 player, int fromBoxOneBased, int fromSlotOneBased, int toBoxOneBased, int toSlotOneBased) {
        if (player == null) return error("player=null");
        if (fromBoxOneBased <= 0 || fromSlotOneBased <= 0 || toBoxOneBased <= 0 || toSlotOneBased <= 0) {
            return error("boxes and slots are one-based and must be >= 1");
        }
        // PCPosition is zero-based, so the arguments (2, 5) address box index 1 and slot index 4.
        int fromBox = fromBoxOneBased - 1;
        int fromSlot = fromSlotOneBased - 1;
        int toBox = toBoxOneBased - 1;
        int toSlot = toSlotOneBased - 1;

        try {
            Object pcStore = getStoragePc(player);
            if (pcStore == null) return error("Cobblemon.storage.getPC(player) returned null");

            Object fromPosition = newPcPosition(fromBox, fromSlot);
            Object toPosition = newPcPosition(toBox, toSlot);

            // Method lookup needs the exact parameter type, so PCPosition is passed explicitly for
            // each get call.
            Object pokemon = invoke(pcStore, "get", new Class<?>[]{pcPositionClass()}, fromPosition);
            if (pokemon == null) return error("source slot is empty: box " + fromBoxOneBased + ", slot " + fromSlotOneBased);

            Object target = invoke(pcStore, "get", new Class<?>[]{pcPositionClass()}, toPosition);
            // Only moves into an empty slot are tested, and swaps are refused before anything
            // changes.
            if (target != null) return error("target slot is not empty: box " + toBoxOneBased + ", slot " + toSlotOneBased + ". This debug command only tests move-to-empty.");

            UUID pokemonUuid = pokemonUuid(pokemon);
            if (pokemonUuid == null) return error("could not read source Pok\u00e9mon UUID");

            // Checked before adding, so a link the player already had is neither replaced nor
            // removed afterwards.
            boolean hadLink = hasPcLink(player);
            if (!hadLink) addTemporaryPcLink(player, pcStore);

            Object packet = newMovePacket(pokemonUuid, fromPosition, toPosition);
            // The server argument is whatever method_5682 returns on the player.
            callMoveHandler(packet, player.method_5682(), player);

            // Read after the handler so the report shows the real result: a successful move leaves
            // the source "empty" and the target holding the Pokémon.
            Object afterSource = invoke(pcStore, "get", new Class<?>[]{pcPositionClass()}, fromPosition);
            Object afterTarget = invoke(pcStore, "get", new Class<?>[]{pcPositionClass()}, toPosition);

            if (!hadLink) removePcLink(player);

            String result = "moveone official handler: " + describePokemon(pokemon)
                    + " from " + fromBoxOneBased + ":" + fromSlotOneBased
                    + " to " + toBoxOneBased + ":" + toSlotOneBased
                    + " | sourceAfter=" + describePokemon(afterSource)
                    + " | targetAfter=" + describePokemon(afterTarget)
                    + " | hadLinkBefore=" + hadLink;
            System.out.println("[CobblePCEnhanced DEBUG] " + result);
            return ok(result);
        } catch (Throwable t) {
            // The stack trace goes to standard error, while the chat gets only the exception type
            // and message.
            t.printStackTrace();
            return error(t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Follows Cobblemon.INSTANCE, then getStorage, then getPC with the player, finding each by
     * reflection.
     */
    private static Object getStoragePc(class_3222 player) throws Exception {
        Class<?> cobblemonClass = Class.forName("com.cobblemon.mod.common.Cobblemon");
        Object instance = cobblemonClass.getField("INSTANCE").get(null);
        Method getStorage = cobblemonClass.getMethod("getStorage");
        Object storageManager = getStorage.invoke(instance);
        Method getPC = storageManager.getClass().getMethod("getPC", class_3222.class);
        return getPC.invoke(storageManager, player);
    }

    /**
     * A non-null result from PCLinkManager.getPC counts as an existing link.
     */
    private static boolean hasPcLink(class_3222 player) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Method getPC = managerClass.getMethod("getPC", class_3222.class);
        return getPC.invoke(instance, player) != null;
    }

    private static void addTemporaryPcLink(class_3222 player, Object pcStore) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Class<?> function1Class = Class.forName("kotlin.jvm.functions.Function1");

        // The Kotlin Function1 proxy answers every invoke with true whatever the argument, which
        // is what makes the link always-true. toString gives a readable label.
        Object alwaysTrueCondition = Proxy.newProxyInstance(
                function1Class.getClassLoader(),
                new Class<?>[]{function1Class},
                (proxy, method, args) -> {
                    if ("invoke".equals(method.getName())) return Boolean.TRUE;
                    if ("toString".equals(method.getName())) return "CobblePCEnhancedDebugAlwaysTruePcLink";
                    return null;
                }
        );

        Method addLink = managerClass.getMethod("addLink", UUID.class, Class.forName("com.cobblemon.mod.common.api.storage.pc.PCStore"), function1Class);
        // The link is keyed by the UUID from method_5667, which is the same key removePcLink uses.
        addLink.invoke(instance, player.method_5667(), pcStore, alwaysTrueCondition);
    }

    private static void removePcLink(class_3222 player) throws Exception {
        Class<?> managerClass = Class.forName("com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager");
        Object instance = managerClass.getField("INSTANCE").get(null);
        Method removeLink = managerClass.getMethod("removeLink", UUID.class);
        removeLink.invoke(instance, player.method_5667());
    }

    private static Object newPcPosition(int box, int slot) throws Exception {
        // Uses the public (int, int) constructor, so newPcPosition(0, 0) is the first slot of the
        // first box.
        Constructor<?> constructor = pcPositionClass().getConstructor(int.class, int.class);
        return constructor.newInstance(box, slot);
    }

    private static Class<?> pcPositionClass() throws Exception {
        return Class.forName("com.cobblemon.mod.common.api.storage.pc.PCPosition");
    }

    private static Object newMovePacket(UUID pokemonUuid, Object fromPosition, Object toPosition) throws Exception {
        Class<?> packetClass = Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket");
        // The argument order UUID, from, to must match the packet constructor found here.
        Constructor<?> constructor = packetClass.getConstructor(UUID.class, pcPositionClass(), pcPositionClass());
        return constructor.newInstance(pokemonUuid, fromPosition, toPosition);
    }

    private static void callMoveHandler(Object packet, MinecraftServer server, class_3222 player) throws Exception {
        Class<?> handlerClass = Class.forName("com.cobblemon.mod.common.net.serverhandling.storage.pc.MovePCPokemonHandler");
        Object instance = handlerClass.getField("INSTANCE").get(null);
        Method handle = handlerClass.getMethod("handle", Class.forName("com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket"), MinecraftServer.class, class_3222.class);
        handle.invoke(instance, packet, server, player);
    }

    private static Object invoke(Object target, String methodName, Class<?>[] parameterTypes, Object... args) throws Exception {
        // getMethod searches the public methods of the target's runtime class, including inherited
        // ones.
        Method method = target.getClass().getMethod(methodName, parameterTypes);
        return method.invoke(target, args);
    }

    /**
     * Any reflection failure or a non-UUID result gives null, which moveOne reports as an
     * unreadable UUID.
     */
    private static UUID pokemonUuid(Object pokemon) {
        try {
            Method getUuid = pokemon.getClass().getMethod("getUuid");
            Object value = getUuid.invoke(pokemon);
            return value instanceof UUID ? (UUID) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds "name/uuid". Without a usable display name it uses the runtime class's simple name,
     * and an unreadable UUID prints as "null".
     */
    private static String describePokemon(Object pokemon) {
        if (pokemon == null) return "empty";
        String uuid = String.valueOf(pokemonUuid(pokemon));
        String name = "";
        try {
            Method getDisplayName = pokemon.getClass().getMethod("getDisplayName");
            Object text = getDisplayName.invoke(pokemon);
            if (text != null) {
                Method getString = text.getClass().getMethod("getString");
                Object value = getString.invoke(text);
                if (value != null) name = String.valueOf(value);
            }
        } catch (Throwable ignored) {
        }
        if (name == null || name.isBlank()) name = pokemon.getClass().getSimpleName();
        return name + "/" + uuid;
    }

    /**
     * Both helpers prefix "[CPE DEBUG]" and apply a different class_124 field, and error also adds
     * "moveone failed:".
     */
    private static class_5250 ok(String message) {
        return class_2561.method_43470("[CPE DEBUG] " + message).method_27692(class_124.field_1060);
    }

    private static class_5250 error(String message) {
        return class_2561.method_43470("[CPE DEBUG] moveone failed: " + message).method_27692(class_124.field_1061);
    }
}
