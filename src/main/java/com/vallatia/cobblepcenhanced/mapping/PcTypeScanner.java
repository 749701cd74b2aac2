/*
 * Scans the loaded Cobblemon species registry by reflection and counts, for each elemental type
 * id, how many species and how many form entries carry it. scan() reads the registry singleton,
 * pulls the species through a chain of candidate accessors, and collects the types of each
 * species' base entry and of each of its forms. Every typed entry adds to formCount, while
 * speciesCount grows once per species over the union of its types. The TreeMap yields results
 * sorted by type id, and ScanResult carries either that list with the species total or an error
 * message; exceptions are turned into error results.
 */
package com.vallatia.cobblepcenhanced.mapping;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;

public final class PcTypeScanner
{
    private PcTypeScanner()
    {
    }

    /**
     * Example: a species whose base is water, with forms [water] and [water, fire], gives water
     * speciesCount 1 and formCount 3, and fire speciesCount 1 and formCount 1.
     */
    public record TypeInfo(String id, int speciesCount, int formCount)
    {
    }

    public static ScanResult scan()
    {
        // Checked before Class.forName, so a server without Cobblemon gets a readable error result
        // instead of a class-loading failure.
        if (!FabricLoader.getInstance().isModLoaded("cobblemon"))
        {
            return ScanResult.error("Cobblemon is not loaded.");
        }

        try
        {
            Class<?> pokemonSpeciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Field instanceField = pokemonSpeciesClass.getField("INSTANCE");
            Object registry = instanceField.get(null);

            Collection<?> speciesList = readSpeciesCollection(pokemonSpeciesClass, registry);
            // An empty or unreadable registry is reported as an error, not as an empty success.
            if (speciesList == null || speciesList.isEmpty())
            {
                return ScanResult.error("No Cobblemon species found.");
            }

            Map<String, MutableTypeInfo> map = new TreeMap<>();

            for (Object species : speciesList)
            {
                if (species == null)
                {
                    continue;
                }

                // The TreeSet removes duplicates, so a type shared by the base entry and several
                // forms adds only one to speciesCount.
                Set<String> speciesTypes = new TreeSet<>();
                Set<String> baseTypes = readTypes(species);
                speciesTypes.addAll(baseTypes);

                for (String type : baseTypes)
                {
                    // The base entry counts as a form, so formCount includes it along with every
                    // entry returned by readForms.
                    map.computeIfAbsent(type, MutableTypeInfo::new).formCount++;
                }

                Collection<?> forms = readForms(species);
                if (forms != null)
                {
                    for (Object form : forms)
                    {
                        if (form == null)
                        {
                            continue;
                        }

                        Set<String> formTypes = readTypes(form);
                        speciesTypes.addAll(formTypes);

                        for (String type : formTypes)
                        {
                            map.computeIfAbsent(type, MutableTypeInfo::new).formCount++;
                        }
                    }
                }

                for (String type : speciesTypes)
                {
                    map.computeIfAbsent(type, MutableTypeInfo::new).speciesCount++;
                }
            }

            List<TypeInfo> infos = new ArrayList<>();
            for (MutableTypeInfo mutableTypeInfo : map.values())
            {
                infos.add(new TypeInfo(
                    mutableTypeInfo.id,
                    mutableTypeInfo.speciesCount,
                    mutableTypeInfo.formCount
                ));
            }

            // scannedSpecies is the registry collection's size, including any null entries skipped
            // above.
            return ScanResult.success(infos, speciesList.size());
        }
        catch (Throwable throwable)
        {
            // The message may read "null" when the throwable carries no message.
            return ScanResult.error(throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Tries the accessors in order, and the first usable result wins. getSpecies, getAll and all
     * accept a Collection, a Map or an Iterable; the last two accept only a Map. Methods are
     * looked up on the class and invoked on the registry instance.
     */
    private static Collection<?> readSpeciesCollection(Class<?> pokemonSpeciesClass, Object registry)
    {
        Object value;
        Collection<?> collection;

        value = tryInvokeNoArgs(pokemonSpeciesClass, registry, "getSpecies");
        collection = asCollection(value);
        if (collection != null)
        {
            return collection;
        }

        value = tryInvokeNoArgs(pokemonSpeciesClass, registry, "getAll");
        collection = asCollection(value);
        if (collection != null)
        {
            return collection;
        }

        value = tryInvokeNoArgs(pokemonSpeciesClass, registry, "all");
        collection = asCollection(value);
        if (collection != null)
        {
            return collection;
        }

        value = tryInvokeNoArgs(pokemonSpeciesClass, registry, "getSpeciesByIdentifier");
        if (value instanceof Map<?, ?> byIdentifier)
        {
            return byIdentifier.values();
        }

        value = tryInvokeNoArgs(pokemonSpeciesClass, registry, "getSpeciesMap");
        if (value instanceof Map<?, ?> speciesMap)
        {
            return speciesMap.values();
        }

        return null;
    }

    /**
     * Returns null when neither accessor yields a collection; scan then counts only the base
     * entry's types for that species.
     */
    private static Collection<?> readForms(Object species)
    {
        Object value;
        Collection<?> collection;

        value = tryInvokeNoArgs(species.getClass(), species, "getForms");
        collection = asCollection(value);
        if (collection != null)
        {
            return collection;
        }

        value = tryInvokeNoArgs(species.getClass(), species, "getStandardForms");
        collection = asCollection(value);
        if (collection != null)
        {
            return collection;
        }

        return null;
    }

    /**
     * Accepts a getTypes result that is an Iterable or an array; anything else gives an empty set.
     * Blank ids are dropped, and the set stays sorted and free of duplicates.
     */
    private static Set<String> readTypes(Object object)
    {
        Set<String> out = new TreeSet<>();

        Object value = tryInvokeNoArgs(object.getClass(), object, "getTypes");

        if (value instanceof Iterable<?> iterable)
        {
            for (Object type : iterable)
            {
                String id = normalizeTypeId(type);
                if (!id.isBlank())
                {
                    out.add(id);
                }
            }
        }
        else if (value != null && value.getClass().isArray())
        {
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++)
            {
                Object type = Array.get(value, i);
                String id = normalizeTypeId(type);
                if (!id.isBlank())
                {
                    out.add(id);
                }
            }
        }

        return out;
    }

    /**
     * getMethod sees public methods only, including inherited ones. Any failure returns null,
     * which cannot be told apart from a method that returned null.
     */
    private static Object tryInvokeNoArgs(Class<?> cls, Object instance, String methodName)
    {
        try
        {
            Method m = cls.getMethod(methodName);
            return m.invoke(instance);
        }
        catch (Throwable ignored)
        {
            return null;
        }
    }

    /**
     * An Iterable that is not a Collection is copied into a list so it can be checked for
     * emptiness, sized and iterated again; a Map yields its values.
     */
    private static Collection<?> asCollection(Object value)
    {
        if (value == null)
        {
            return null;
        }

        if (value instanceof Collection<?> collection)
        {
            return collection;
        }

        if (value instanceof Map<?, ?> map)
        {
            return map.values();
        }

        if (value instanceof Iterable<?> iterable)
        {
            List<Object> list = new ArrayList<>();
            for (Object o : iterable)
            {
                list.add(o);
            }
            return list;
        }

        return null;
    }

    /**
     * Uses the first non-null result from the accessor list, or else the object's toString. It
     * drops any namespace, strips wrapper text and lowercases the rest. Example: "cobblemon:water"
     * becomes "water", and "ElementalType(name=Fire)" becomes "fire".
     */
    private static String normalizeTypeId(Object type)
    {
        if (type == null)
        {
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

        for (String method : methods)
        {
            value = tryInvokeNoArgs(type.getClass(), type, method);
            if (value != null)
            {
                break;
            }
        }

        String raw = value != null ? String.valueOf(value) : String.valueOf(type);

        raw = raw.trim();

        /*
         * 兼容 cobblemon:water 这类资源 ID。
         */
        int colon = raw.indexOf(':');
        // Cuts only when text follows the colon, so a value such as "water:" is kept whole.
        if (colon >= 0 && colon < raw.length() - 1)
        {
            raw = raw.substring(colon + 1);
        }

        raw = raw
            .replace("ElementalType", "")
            .replace("type=", "")
            .replace("name=", "")
            .replace("{", "")
            .replace("}", "")
            .replace("(", "")
            .replace(")", "")
            .trim();

        return raw.toLowerCase(Locale.ROOT);
    }

    /**
     * Mutable accumulator keyed by type id during the scan, copied into immutable TypeInfo records
     * at the end.
     */
    private static final class MutableTypeInfo
    {
        final String id;
        int speciesCount;
        int formCount;

        MutableTypeInfo(String id)
        {
            this.id = id;
        }
    }

    /**
     * When ok is true, error is "". When ok is false, types is empty and scannedSpecies is 0, so
     * callers should check ok first.
     */
    public static final class ScanResult
    {
        public final boolean ok;
        public final String error;
        public final List<TypeInfo> types;
        public final int scannedSpecies;

        private ScanResult(boolean ok, String error, List<TypeInfo> types, int scannedSpecies)
        {
            this.ok = ok;
            this.error = error;
            this.types = types;
            this.scannedSpecies = scannedSpecies;
        }

        public static ScanResult success(List<TypeInfo> types, int scannedSpecies)
        {
            return new ScanResult(true, "", types, scannedSpecies);
        }

        public static ScanResult error(String error)
        {
            return new ScanResult(false, error, List.of(), 0);
        }
    }
}
