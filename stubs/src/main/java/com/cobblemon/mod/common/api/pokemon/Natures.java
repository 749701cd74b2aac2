// Stand-in for Cobblemon's Natures registry: the 25 natures.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Nature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public final class Natures {
    public static final Natures INSTANCE = new Natures();

    private final List<Nature> natures = new ArrayList<>();

    private Natures() {
        for (String id : new String[] {"hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed",
                "impish", "lax", "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful",
                "rash", "calm", "gentle", "sassy", "careful", "quirky"}) {
            natures.add(new Nature(class_2960.method_60655("cobblemon", id)));
        }
    }

    public List<Nature> all() {
        return natures;
    }
}
