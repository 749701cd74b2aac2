// Stand-in for Cobblemon's PC sync packet: a copy of every box of a PC, sent from the server to the client.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** boxes: per box its slots, null = empty. */
public record SendPCPacket(List<List<Pokemon>> boxes) implements class_8710 {
    public static final class_8710.class_9154<SendPCPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("cobblemon", "send_pc"));
    /** Writes each Pokémon's data and reads it into new Pokémon, so the client's copy shares nothing with the server. */
    public static final class_9139<class_9129, SendPCPacket> CODEC = new class_9139<>() {
        @Override
        public void encode(class_9129 buf, SendPCPacket packet) {
            buf.method_10804(packet.boxes().size());
            for (List<Pokemon> box : packet.boxes()) {
                buf.method_10804(box.size());
                for (Pokemon pokemon : box) {
                    buf.method_52964(pokemon != null);
                    if (pokemon != null) {
                        writePokemon(buf, pokemon);
                    }
                }
            }
        }

        @Override
        public SendPCPacket decode(class_9129 buf) {
            List<List<Pokemon>> boxes = new ArrayList<>();
            for (int box = buf.method_10816(); box > 0; box--) {
                List<Pokemon> slots = new ArrayList<>();
                for (int slot = buf.method_10816(); slot > 0; slot--) {
                    slots.add(buf.readBoolean() ? readPokemon(buf) : null);
                }
                boxes.add(slots);
            }
            return new SendPCPacket(boxes);
        }
    };

    public static SendPCPacket of(PCStore pc) {
        List<List<Pokemon>> boxes = new ArrayList<>();
        for (PCBox box : pc.getBoxes()) {
            boxes.add(Arrays.asList(box.getPokemon().clone()));
        }
        return new SendPCPacket(boxes);
    }

    @Override
    public class_8710.class_9154<SendPCPacket> method_56479() {
        return ID;
    }

    /**
     * Writes only uuid, species, level, nature, IVs, ability, shininess, forced aspects and
     * nickname. The moves, EVs, held item and friendship that a Cobblemon Pokémon also carries are
     * not sent, so the client's copies lack them.
     */
    private static void writePokemon(class_9129 buf, Pokemon pokemon) {
        buf.method_10814(pokemon.getUuid().toString());
        buf.method_10814(pokemon.getSpecies().getShowdownId());
        buf.method_10804(pokemon.getLevel());
        buf.method_10814(pokemon.getNature() == null ? "" : pokemon.getNature().getName().method_12832());
        for (Stats stat : Stats.values()) {
            buf.method_10804(pokemon.getIvs().get(stat));
        }
        buf.method_10814(pokemon.getAbility() == null ? "" : pokemon.getAbility().getName());
        buf.method_52964(pokemon.getShiny());
        buf.method_10804(pokemon.getForcedAspects().size());
        pokemon.getForcedAspects().forEach(buf::method_10814);
        buf.method_10814(pokemon.getNickname() == null ? "" : pokemon.getNickname().getString());
    }

    private static Pokemon readPokemon(class_9129 buf) {
        UUID uuid = UUID.fromString(buf.method_10800(36));
        String species = buf.method_10800(64);
        Pokemon pokemon = new Pokemon(uuid, PokemonSpecies.INSTANCE.getByName(species));
        pokemon.setLevel(buf.method_10816());
        String nature = buf.method_10800(64);
        Natures.INSTANCE.all().stream().filter(n -> n.getName().method_12832().equals(nature)).findFirst().ifPresent(pokemon::setNature);
        for (Stats stat : Stats.values()) {
            pokemon.getIvs().set(stat, buf.method_10816());
        }
        String ability = buf.method_10800(64);
        if (!ability.isEmpty()) {
            pokemon.setAbility(new AbilityTemplate(ability).create());
        }
        pokemon.setShiny(buf.readBoolean());
        for (int aspects = buf.method_10816(); aspects > 0; aspects--) {
            pokemon.getForcedAspects().add(buf.method_10800(64));
        }
        String nickname = buf.method_10800(64);
        if (!nickname.isEmpty()) {
            pokemon.setNickname(class_2561.method_43470(nickname));
        }
        return pokemon;
    }
}
