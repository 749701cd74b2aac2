// Host glue for the Cobblemon stand-in: the console lines "catch ..." and "boxes".
package host.game;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.Natures;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class CobblemonHost {
    /** Seeded, so the same lines catch the same Pokémon on every run. */
    private static final Random RANDOM = new Random(20240611L);
    private static MinecraftServer server;

    private CobblemonHost() {
    }

    public static void install() {
        ServerLifecycleEvents.SERVER_STARTED.register(started -> server = started);
        Hooks.cobblemonConsole = CobblemonHost::run;
    }

    private static boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        if (!words[0].equals("catch") && !words[0].equals("boxes")) {
            return false;
        }
        class_3222 player = server == null || server.method_3760().method_14571().isEmpty()
                ? null : server.method_3760().method_14571().get(0);
        if (player == null) {
            Console.print("[host] no player online");
        } else if (words[0].equals("catch")) {
            catchPokemon(player, words);
        } else {
            printBoxes(player);
        }
        return true;
    }

    /** catch <species> [level=N] [shiny] [alpha] [nick=Name] */
    private static void catchPokemon(class_3222 player, String[] words) {
        if (words.length < 2) {
            Console.print("[host] usage: catch <species> [level=N] [shiny] [alpha] [nick=Name]");
            return;
        }
        Species species = PokemonSpecies.INSTANCE.getByName(words[1]);
        if (species == null) {
            Console.print("[host] unknown species: " + words[1]);
            return;
        }
        Pokemon pokemon = new Pokemon(new UUID(RANDOM.nextLong(), RANDOM.nextLong()), species);
        pokemon.setLevel(5 + RANDOM.nextInt(46));
        for (Stats stat : Stats.values()) {
            pokemon.getIvs().set(stat, RANDOM.nextInt(32));
        }
        pokemon.setNature(Natures.INSTANCE.all().get(RANDOM.nextInt(Natures.INSTANCE.all().size())));
        List<PotentialAbility> abilities = new ArrayList<>();
        species.getAbilities().forEach(abilities::add);
        pokemon.setAbility(abilities.get(RANDOM.nextInt(abilities.size())).getTemplate().create());
        for (int i = 2; i < words.length; i++) {
            String word = words[i];
            if (word.matches("level=\\d{1,3}")) {
                pokemon.setLevel(Integer.parseInt(word.substring(6)));
            } else if (word.equals("shiny")) {
                pokemon.setShiny(true);
            } else if (word.equals("alpha")) {
                pokemon.getForcedAspects().add("alpha");
            } else if (word.startsWith("nick=")) {
                pokemon.setNickname(class_2561.method_43470(word.substring(5)));
            } else {
                Console.print("[host] unknown catch option: " + word);
                return;
            }
        }

        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        boolean stored = party.add(pokemon);
        Console.print("[host] caught " + describe(pokemon) + " -> " + (stored ? where(player, party, pokemon) : "not stored"));
    }

    private static String describe(Pokemon pokemon) {
        StringBuilder out = new StringBuilder(pokemon.getSpecies().getName());
        out.append(" (level ").append(pokemon.getLevel())
                .append(", ").append(pokemon.getNature().getName().method_12832())
                .append(", ability ").append(pokemon.getAbility().getName());
        for (String aspect : pokemon.getAspects()) {
            out.append(", ").append(aspect);
        }
        if (pokemon.getNickname() != null) {
            out.append(", nick ").append(pokemon.getNickname().getString());
        }
        return out.append(")").toString();
    }

    private static String where(class_3222 player, PlayerPartyStore party, Pokemon pokemon) {
        for (int slot = 0; slot < PlayerPartyStore.SLOTS; slot++) {
            if (party.get(new PartyPosition(slot)) == pokemon) {
                return "party slot " + (slot + 1);
            }
        }
        List<PCBox> boxes = Cobblemon.INSTANCE.getStorage().getPC(player).getBoxes();
        for (int box = 0; box < boxes.size(); box++) {
            for (Map.Entry<Integer, Pokemon> entry : boxes.get(box).getNonEmptySlots().entrySet()) {
                if (entry.getValue() == pokemon) {
                    return "PC box " + (box + 1) + " slot " + (entry.getKey() + 1);
                }
            }
        }
        return "stored, but not found in the party or the PC";
    }

    /** Every occupied PC slot, one-based, then the total. */
    private static void printBoxes(class_3222 player) {
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
        Console.print("[host] PC of " + player.method_5477().getString() + ": " + pc.getBoxes().size() + " boxes");
        int total = 0;
        for (int box = 0; box < pc.getBoxes().size(); box++) {
            for (Map.Entry<Integer, Pokemon> entry : pc.getBoxes().get(box).getNonEmptySlots().entrySet()) {
                Pokemon pokemon = entry.getValue();
                String aspects = pokemon.getAspects().isEmpty() ? "" : " " + pokemon.getAspects();
                Console.print("[host] box " + (box + 1) + " slot " + (entry.getKey() + 1) + ": "
                        + pokemon.getSpecies().getShowdownId() + aspects);
                total++;
            }
        }
        Console.print("[host] total: " + total);
    }
}
