// Stand-in for Cobblemon's AbilityTemplate: an ability as a species can have it, named by its lower-case id.
package com.cobblemon.mod.common.api.abilities;

public final class AbilityTemplate {
    private final String name;

    public AbilityTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The translation key, e.g. cobblemon.ability.overgrow. */
    public String getDisplayName() {
        return "cobblemon.ability." + name;
    }

    public Ability create() {
        return new Ability(this);
    }
}
