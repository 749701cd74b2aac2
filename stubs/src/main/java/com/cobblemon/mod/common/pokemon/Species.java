// Stand-in for Cobblemon's Species: name, dex number, types, abilities and forms, from the species data.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class Species {
    private final String name;
    private final int nationalPokedexNumber;
    private final FormData standardForm;
    private final List<FormData> forms;

    public Species(String name, int nationalPokedexNumber, List<ElementalType> types, AbilityPool abilities, List<FormData> forms) {
        this.name = name;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.standardForm = new FormData("Normal", types, abilities);
        this.forms = forms;
    }

    /** The English name, e.g. "Mr. Mime". */
    public String getName() {
        return name;
    }

    /** The lower-case id, letters and digits only, e.g. "mrmime". */
    public String getShowdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public class_5250 getTranslatedName() {
        return class_2561.method_43471("cobblemon.species." + getShowdownId() + ".name");
    }

    public List<ElementalType> getTypes() {
        return standardForm.getTypes();
    }

    public AbilityPool getAbilities() {
        return standardForm.getAbilities();
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /** The alternate forms; the standard form is not among them. */
    public List<FormData> getForms() {
        return forms;
    }
}
