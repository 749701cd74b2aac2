// Stand-in for Cobblemon's PokemonSpecies registry: the species listed in data/cobblemon/species.json.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final List<Species> species = new ArrayList<>();

    private PokemonSpecies() {
        // Reads one bundled JSON resource once, when the class loads, unlike Cobblemon, which
        // loads species from data pack files and reloads them with the server's data; a missing
        // resource leaves the list empty without any error.
        try (InputStream in = PokemonSpecies.class.getClassLoader().getResourceAsStream("data/cobblemon/species.json")) {
            if (in == null) {
                return;
            }
            for (JsonElement element : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                List<ElementalType> types = types(entry);
                AbilityPool abilities = new AbilityPool(strings(entry.getAsJsonArray("abilities")));
                List<FormData> forms = new ArrayList<>();
                if (entry.has("forms")) {
                    for (JsonElement formElement : entry.getAsJsonArray("forms")) {
                        JsonObject form = formElement.getAsJsonObject();
                        forms.add(new FormData(form.get("name").getAsString(), types(form),
                                form.has("abilities") ? new AbilityPool(strings(form.getAsJsonArray("abilities"))) : abilities));
                    }
                }
                species.add(new Species(entry.get("name").getAsString(), entry.get("dex").getAsInt(), types, abilities, forms));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<Species> getSpecies() {
        return species;
    }

    /** The species with this id ("pikachu"), or null. */
    public Species getByName(String id) {
        String wanted = id.toLowerCase(Locale.ROOT);
        for (Species candidate : species) {
            if (candidate.getShowdownId().equals(wanted)) {
                return candidate;
            }
        }
        return null;
    }

    private static List<ElementalType> types(JsonObject entry) {
        List<ElementalType> types = new ArrayList<>();
        for (String name : strings(entry.getAsJsonArray("types"))) {
            types.add(ElementalTypes.INSTANCE.getOrException(name));
        }
        return types;
    }

    private static List<String> strings(JsonArray array) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            values.add(element.getAsString());
        }
        return values;
    }
}
