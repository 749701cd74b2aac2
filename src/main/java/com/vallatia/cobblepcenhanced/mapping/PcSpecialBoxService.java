/*
 * Sizes the special PC box groups (alpha, shiny, radiant and a fixed free group) from the shared
 * server config, and routes a Pokemon to one of them or to its type. Layout counts form a chain:
 * alpha first, then shiny given alpha, then radiant given both, then free given all three. Each
 * step is clamped so that at least one type box, or typeCount boxes, always remains, and the three
 * special groups also leave room for the fixed free count. targetGroupId chooses a group id, and
 * mappedBoxesForGroup resolves that id to the player's box indices. Pokemon traits are read
 * reflectively, by method names, aspect collections and persistent data, so any lookup failure
 * counts as "not present".
 */
package com.vallatia.cobblepcenhanced.mapping;

import static com.vallatia.cobblepcenhanced.CobblePCEnhancedMod.SERVER_CONFIG;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2487;

/**
 * 特殊盒子配置服务。
 *
 * <p>由本类统一负责：配置容量计算、固定Free盒、Alpha/Shiny/Radiant/Type盒容量压缩、
 * Pokemon是否Alpha/Shiny/Radiant判断、盒子名称生成。</p>
 */
public final class PcSpecialBoxService
{
    /**
     * These ids share one namespace with type ids; in mappedBoxesForGroup and groupDisplayName a
     * type id equal to one of them resolves to the special group, not to boxMappings or a type
     * name.
     */
    public static final String ALPHA_GROUP_ID = "alpha";
    public static final String SHINY_GROUP_ID = "shiny";
    public static final String RADIANT_GROUP_ID = "radiant";

    private PcSpecialBoxService()
    {
    }

    /**
     * All four conditions must hold, so a count of zero or less disables the group even when
     * enabled is true.
     */
    public static boolean alphaBoxesEnabled()
    {
        return SERVER_CONFIG != null
            && SERVER_CONFIG.alphaBoxes != null
            && SERVER_CONFIG.alphaBoxes.enabled
            && SERVER_CONFIG.alphaBoxes.count > 0;
    }

    public static boolean shinyBoxesEnabled()
    {
        return SERVER_CONFIG != null
            && SERVER_CONFIG.shinyBoxes != null
            && SERVER_CONFIG.shinyBoxes.enabled
            && SERVER_CONFIG.shinyBoxes.count > 0;
    }

    public static boolean radiantBoxesEnabled()
    {
        return SERVER_CONFIG != null
            && SERVER_CONFIG.radiantBoxes != null
            && SERVER_CONFIG.radiantBoxes.enabled
            && SERVER_CONFIG.radiantBoxes.count > 0;
    }

    /**
     * Falls back to 16 when the config or its free section is missing, and clamps a negative
     * configured count to 0.
     */
    public static int fixedFreeBoxCount()
    {
        if (SERVER_CONFIG == null || SERVER_CONFIG.freeBoxes == null)
        {
            return 16;
        }

        return Math.max(0, SERVER_CONFIG.freeBoxes.fixedCount);
    }

    /**
     * Example: 40 unlocked boxes, 18 types, 16 fixed free and 10 requested give maxSafe
     * 40-18-16=6, so 6 alpha boxes. A typeCount of 0 still reserves one box through Math.max(1,
     * typeCount).
     */
    public static int alphaBoxCountForLayout(int unlockedBoxes, int typeCount)
    {
        if (!alphaBoxesEnabled())
        {
            return 0;
        }

        int requested = Math.max(0, SERVER_CONFIG.alphaBoxes.count);
        int reservedFree = fixedFreeBoxCount();
        int maxSafe = Math.max(0, unlockedBoxes - Math.max(1, typeCount) - reservedFree);
        return Math.min(requested, maxSafe);
    }

    /**
     * Pass the result of alphaBoxCountForLayout, so that shiny boxes only take what alpha left.
     * With the numbers above and 6 alpha boxes, maxSafe is 40-18-6-16=0, and shiny gets none.
     */
    public static int shinyBoxCountForLayout(int unlockedBoxes, int typeCount, int alphaBoxCount)
    {
        if (!shinyBoxesEnabled())
        {
            return 0;
        }

        int requested = Math.max(0, SERVER_CONFIG.shinyBoxes.count);
        int alreadyReserved = Math.max(0, alphaBoxCount);
        int reservedFree = fixedFreeBoxCount();
        int maxSafe = Math.max(0, unlockedBoxes - Math.max(1, typeCount) - alreadyReserved - reservedFree);
        return Math.min(requested, maxSafe);
    }

    /**
     * Called after alpha and shiny, with both of their results, so radiant boxes are carved from
     * what remains after both groups.
     */
    public static int radiantBoxCountForLayout(int unlockedBoxes, int typeCount, int alphaBoxCount, int shinyBoxCount)
    {
        if (!radiantBoxesEnabled())
        {
            return 0;
        }

        int requested = Math.max(0, SERVER_CONFIG.radiantBoxes.count);
        int alreadyReserved = Math.max(0, alphaBoxCount) + Math.max(0, shinyBoxCount);
        int reservedFree = fixedFreeBoxCount();
        int maxSafe = Math.max(0, unlockedBoxes - Math.max(1, typeCount) - alreadyReserved - reservedFree);
        return Math.min(requested, maxSafe);
    }

    /**
     * Computed last, and it does not reserve space for itself: it takes up to the fixed count from
     * what the other groups left. Example: 30 unlocked, 18 types and no special boxes give min(16,
     * 12)=12 free boxes.
     */
    public static int freeBoxCountForLayout(int unlockedBoxes, int typeCount, int alphaBoxCount, int shinyBoxCount, int radiantBoxCount)
    {
        int requested = fixedFreeBoxCount();
        int alreadyReserved = Math.max(0, alphaBoxCount) + Math.max(0, shinyBoxCount) + Math.max(0, radiantBoxCount);
        int maxSafe = Math.max(0, unlockedBoxes - Math.max(1, typeCount) - alreadyReserved);
        return Math.min(requested, maxSafe);
    }

    /**
     * Checks the player's own layout, not the server config; targetGroupId routes to a group only
     * when that player actually has boxes for it.
     */
    public static boolean hasAlphaBoxes(PcPlayerBoxConfig config)
    {
        return config != null
            && config.alphaBoxes != null
            && !config.alphaBoxes.isEmpty();
    }

    public static boolean hasShinyBoxes(PcPlayerBoxConfig config)
    {
        return config != null
            && config.shinyBoxes != null
            && !config.shinyBoxes.isEmpty();
    }

    public static boolean hasRadiantBoxes(PcPlayerBoxConfig config)
    {
        return config != null
            && config.radiantBoxes != null
            && !config.radiantBoxes.isEmpty();
    }

    /**
     * Priority is alpha, then radiant, then shiny. A radiant shiny Pokemon therefore goes to
     * radiant when the player has radiant boxes, and to shiny only otherwise. A null or blank
     * fallback becomes "unknown".
     */
    public static String targetGroupId(Object pokemon, String fallbackTypeId, PcPlayerBoxConfig config)
    {
        String safeFallback = fallbackTypeId == null || fallbackTypeId.isBlank()
            ? "unknown"
            : fallbackTypeId;

        if (hasAlphaBoxes(config) && isAlphaPokemon(pokemon))
        {
            return ALPHA_GROUP_ID;
        }

        if (hasRadiantBoxes(config) && isRadiantPokemon(pokemon))
        {
            return RADIANT_GROUP_ID;
        }

        if (hasShinyBoxes(config) && isShinyPokemon(pokemon))
        {
            return SHINY_GROUP_ID;
        }

        return safeFallback;
    }

    /**
     * Returns the list held by the config itself when it is present. It returns an immutable empty
     * list for a null config, a blank id, or a missing entry.
     */
    public static List<Integer> mappedBoxesForGroup(PcPlayerBoxConfig config, String groupId)
    {
        if (config == null || groupId == null || groupId.isBlank())
        {
            return List.of();
        }

        if (ALPHA_GROUP_ID.equals(groupId))
        {
            return config.alphaBoxes != null
                ? config.alphaBoxes
                : List.of();
        }

        if (RADIANT_GROUP_ID.equals(groupId))
        {
            return config.radiantBoxes != null
                ? config.radiantBoxes
                : List.of();
        }

        if (SHINY_GROUP_ID.equals(groupId))
        {
            return config.shinyBoxes != null
                ? config.shinyBoxes
                : List.of();
        }

        // Any id other than the three special ones is treated as a type id and looked up in
        // boxMappings.
        if (config.boxMappings == null)
        {
            return List.of();
        }

        List<Integer> boxes = config.boxMappings.get(groupId);
        return boxes != null
            ? boxes
            : List.of();
    }

    /**
     * Non-special ids are named through PcBoxNameService.typeName.
     */
    public static String groupDisplayName(String groupId, String language)
    {
        if (ALPHA_GROUP_ID.equals(groupId))
        {
            return alphaName(language);
        }

        if (RADIANT_GROUP_ID.equals(groupId))
        {
            return radiantName(language);
        }

        if (SHINY_GROUP_ID.equals(groupId))
        {
            return shinyName(language);
        }

        return PcBoxNameService.typeName(groupId, language);
    }

    public static String alphaName(String language)
    {
        return "Alpha";
    }

    public static String shinyName(String language)
    {
        return "Shiny";
    }

    public static String radiantName(String language)
    {
        return "Radiant";
    }

    /**
     * Example: the format "{name} #{index}" with index 3 gives "Alpha #3". A missing config
     * section or a blank format gives "Alpha 3". The index is inserted as passed, with no offset.
     */
    public static String alphaBoxDisplayName(int index, String language)
    {
        String fallback = alphaName(language) + " " + index;

        if (SERVER_CONFIG == null || SERVER_CONFIG.alphaBoxes == null)
        {
            return fallback;
        }

        String format = SERVER_CONFIG.alphaBoxes.nameFormat;
        if (format == null || format.isBlank())
        {
            return fallback;
        }

        return format
            .replace("{index}", String.valueOf(index))
            .replace("{name}", alphaName(language));
    }

    /**
     * Follows the same format and fallback rules as alphaBoxDisplayName, using the shiny label and
     * the shinyBoxes section.
     */
    public static String shinyBoxDisplayName(int index, String language)
    {
        String fallback = shinyName(language) + " " + index;

        if (SERVER_CONFIG == null || SERVER_CONFIG.shinyBoxes == null)
        {
            return fallback;
        }

        String format = SERVER_CONFIG.shinyBoxes.nameFormat;
        if (format == null || format.isBlank())
        {
            return fallback;
        }

        return format
            .replace("{index}", String.valueOf(index))
            .replace("{name}", shinyName(language));
    }

    /**
     * Follows the same format and fallback rules as alphaBoxDisplayName, using the radiant label
     * and the radiantBoxes section.
     */
    public static String radiantBoxDisplayName(int index, String language)
    {
        String fallback = radiantName(language) + " " + index;

        if (SERVER_CONFIG == null || SERVER_CONFIG.radiantBoxes == null)
        {
            return fallback;
        }

        String format = SERVER_CONFIG.radiantBoxes.nameFormat;
        if (format == null || format.isBlank())
        {
            return fallback;
        }

        return format
            .replace("{index}", String.valueOf(index))
            .replace("{name}", radiantName(language));
    }

    public static boolean isAlphaPokemon(Object pokemon)
    {
        if (pokemon == null)
        {
            return false;
        }

        // The aspect lookup is tried first, and the IS_ALPHA persistent flag is used only when no
        // matching aspect is found.
        return hasAspect(pokemon, "alpha")
            || hasAlphaPersistentData(pokemon);
    }

    public static boolean isRadiantPokemon(Object pokemon)
    {
        if (pokemon == null)
        {
            return false;
        }

        // Each check runs in turn until one returns true: the two aspect spellings first, then the
        // two persistent-data keys.
        return hasAspect(pokemon, "radiant")
            || hasAspect(pokemon, "cobblemonradiants:radiant")
            || hasPersistentFlag(pokemon, "IS_RADIANT")
            || hasPersistentFlag(pokemon, "radiant");
    }

    public static boolean isShinyPokemon(Object pokemon)
    {
        if (pokemon == null)
        {
            return false;
        }

        // Only a Boolean TRUE counts. A missing method, an exception or a non-Boolean result falls
        // through to isShiny, and then to the "shiny" aspect.
        Boolean shiny = callBooleanNoArgs(pokemon, "getShiny");
        if (Boolean.TRUE.equals(shiny))
        {
            return true;
        }

        shiny = callBooleanNoArgs(pokemon, "isShiny");
        if (Boolean.TRUE.equals(shiny))
        {
            return true;
        }

        return hasAspect(pokemon, "shiny");
    }

    private static boolean hasAspect(Object pokemon, String expected)
    {
        // Regular aspects are checked before forced aspects, and a match in either one is enough.
        return hasAspectInCollection(pokemon, "getAspects", expected)
            || hasAspectInCollection(pokemon, "getForcedAspects", expected);
    }

    private static boolean hasAspectInCollection(Object pokemon, String methodName, String expected)
    {
        try
        {
            Method aspectsGetter = pokemon.getClass().getMethod(methodName);
            Object aspectsObj = aspectsGetter.invoke(pokemon);

            if (aspectsObj instanceof Collection<?> collection)
            {
                for (Object aspect : collection)
                {
                    if (isAspectValue(aspect, expected))
                    {
                        return true;
                    }
                }
            }

            // Lets a getter result that is only Iterable, not a Collection, be scanned too.
            if (aspectsObj instanceof Iterable<?> iterable)
            {
                for (Object aspect : iterable)
                {
                    if (isAspectValue(aspect, expected))
                    {
                        return true;
                    }
                }
            }
        }
        catch (Throwable ignored)
        {
        }

        // Reached when the getter is missing or throws, when its result is not iterable, or when
        // no element matches.
        return false;
    }

    private static boolean hasAlphaPersistentData(Object pokemon)
    {
        return hasPersistentFlag(pokemon, "IS_ALPHA");
    }

    /**
     * Reads getPersistentData reflectively. A class_2487 needs method_10545 and method_10577 both
     * true for the key; any other data object goes through the reflective probes below, in order.
     */
    private static boolean hasPersistentFlag(Object pokemon, String key)
    {
        try
        {
            Method getPersistentData = pokemon.getClass().getMethod("getPersistentData");
            Object data = getPersistentData.invoke(pokemon);

            if (data == null)
            {
                return false;
            }

            if (data instanceof class_2487 nbt)
            {
                return nbt.method_10545(key) && nbt.method_10577(key);
            }

            /*
             * persistent data 可能不是 NBT 复合标签，
             * 关键标记可能以 byte(1) 形式存在：IS_RADIANT: byte(1b)。
             * 这里优先读取布尔字段，再做 toString 兜底。
             */
            Boolean directBoolean = callBoolean(data, "getBoolean", key);
            if (Boolean.TRUE.equals(directBoolean))
            {
                return true;
            }

            // A key reported as present counts as set even when get returns null. Because
            // callObject turns a missing or failing get method into null, that case also counts as
            // set.
            Boolean contains = callBoolean(data, "contains", key);
            if (Boolean.TRUE.equals(contains))
            {
                Object value = callObject(data, "get", key);
                if (value == null || isTruthyValue(value))
                {
                    return true;
                }
            }

            // Repeats the contains probe for map-like data that offers containsKey instead.
            Boolean containsKey = callBoolean(data, "containsKey", key);
            if (Boolean.TRUE.equals(containsKey))
            {
                Object value = callObject(data, "get", key);
                if (value == null || isTruthyValue(value))
                {
                    return true;
                }
            }

            // Last resort: the raw value of get(key) is judged by isTruthyValue, so a null or
            // absent value gives false.
            Object raw = callObject(data, "get", key);
            return isTruthyValue(raw);
        }
        catch (Throwable ignored)
        {
        }

        return false;
    }

    /**
     * Returns null, not false, for a missing public method, an exception or a non-Boolean result,
     * so callers can tell "no answer" apart from an explicit false.
     */
    private static Boolean callBooleanNoArgs(Object target, String methodName)
    {
        try
        {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Boolean bool ? bool : null;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * getMethod needs a public method whose one parameter is exactly String. Any other signature
     * yields null.
     */
    private static Boolean callBoolean(Object target, String methodName, String key)
    {
        try
        {
            Method method = target.getClass().getMethod(methodName, String.class);
            Object value = method.invoke(target, key);
            return value instanceof Boolean bool ? bool : null;
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    private static Object callObject(Object target, String methodName, String key)
    {
        try
        {
            Method method = target.getClass().getMethod(methodName, String.class);
            return method.invoke(target, key);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Both sides are trimmed and lowercased, and non-string aspects are compared through
     * String.valueOf. A namespace matches in either direction: "cobblemonradiants:radiant" matches
     * the expected value "radiant", and an expected "cobblemonradiants:radiant" matches an actual
     * "radiant".
     */
    private static boolean isAspectValue(Object value, String expected)
    {
        if (value == null || expected == null)
        {
            return false;
        }

        String actual = normalizeAspectValue(String.valueOf(value));
        String target = normalizeAspectValue(expected);

        return actual.equals(target)
            || actual.endsWith(":" + target)
            || target.endsWith(":" + actual);
    }

    private static String normalizeAspectValue(String value)
    {
        if (value == null)
        {
            return "";
        }

        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A Boolean is used as is, and a Number is true when intValue is non-zero, so 0.5 truncates to
     * 0 and is false. Any other value is true if its lowercased text equals or contains one of the
     * listed tokens; for example "byte(1b)" passes through "byte(1".
     */
    private static boolean isTruthyValue(Object value)
    {
        if (value == null)
        {
            return false;
        }

        if (value instanceof Boolean bool)
        {
            return bool;
        }

        if (value instanceof Number number)
        {
            return number.intValue() != 0;
        }

        String raw = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
        return raw.equals("true")
            || raw.equals("1")
            || raw.equals("1b")
            || raw.contains("true")
            || raw.contains("byte(1")
            || raw.contains("is_alpha")
            || raw.contains("is_radiant")
            || raw.contains("radiant");
    }
}
