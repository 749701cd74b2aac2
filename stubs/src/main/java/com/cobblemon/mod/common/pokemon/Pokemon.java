// Stand-in for Cobblemon's Pokemon: one Pokémon with its species, form, level, nature, IVs, ability, aspects and data.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_5250;

public class Pokemon {
    private final UUID uuid;
    private final Species species;
    private final FormData form;
    private final IVs ivs = new IVs();
    private final Set<String> forcedAspects = new LinkedHashSet<>();
    private final class_2487 persistentData = new class_2487();
    private int level = 1;
    private Nature nature;
    private Ability ability;
    private boolean shiny;
    private class_5250 nickname;

    public Pokemon(UUID uuid, Species species) {
        this.uuid = uuid;
        this.species = species;
        // The form stays the species' standard form for the object's whole life, whereas in
        // Cobblemon a Pokémon's form can change.
        this.form = species.getStandardForm();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public FormData getForm() {
        return form;
    }

    public List<ElementalType> getTypes() {
        return form.getTypes();
    }

    public ElementalType getPrimaryType() {
        return form.getTypes().get(0);
    }

    /** The nickname if there is one, else the translated species name. */
    public class_5250 getDisplayName() {
        return nickname != null ? nickname.method_27661() : species.getTranslatedName();
    }

    public class_5250 getNickname() {
        return nickname;
    }

    public void setNickname(class_5250 nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(100, level));
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public IVs getIvs() {
        return ivs;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    /** The aspects the Pokémon shows: the forced ones, plus "shiny" when it is shiny. */
    public Set<String> getAspects() {
        Set<String> aspects = new LinkedHashSet<>(forcedAspects);
        if (shiny) {
            aspects.add("shiny");
        }
        return aspects;
    }

    /** The aspects set from outside (e.g. "alpha"); mutable. */
    public Set<String> getForcedAspects() {
        return forcedAspects;
    }

    public class_2487 getPersistentData() {
        return persistentData;
    }
}
