// Stand-in for Cobblemon's PokemonSpecies: every species of Showdown's Pokédex (numbered ones), by id, with its formes as forms.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.ShowdownData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class PokemonSpecies {
    private static Map<String, Species> species;

    private PokemonSpecies() {
    }

    private static synchronized Map<String, Species> species() {
        if (species == null) {
            // This stub builds its species from Showdown's Pokédex data the first time one is
            // looked up, unlike Cobblemon, which loads species from its own species data files
            // when data packs are reloaded.
            JsonObject pokedex = ShowdownData.read("pokedex");
            Map<String, List<FormData>> formsByBase = new LinkedHashMap<>();
            for (var entry : pokedex.entrySet()) {
                JsonObject data = entry.getValue().getAsJsonObject();
                if (data.has("baseSpecies") && data.has("forme")) {
                    String baseId = ShowdownData.toId(data.get("baseSpecies").getAsString());
                    // Cosmetic formes list only what differs; the rest is the base species'.
                    JsonObject merged = pokedex.getAsJsonObject(baseId).deepCopy();
                    data.entrySet().forEach(e -> merged.add(e.getKey(), e.getValue()));
                    formsByBase.computeIfAbsent(baseId, k -> new ArrayList<>()).add(form(data.get("forme").getAsString(), merged));
                }
            }
            Map<String, Species> loaded = new LinkedHashMap<>();
            for (var entry : pokedex.entrySet()) {
                JsonObject data = entry.getValue().getAsJsonObject();
                if (data.has("baseSpecies") || !data.has("num")) {
                    continue;
                }
                int number = data.get("num").getAsInt();
                if (number <= 0) {
                    continue;
                }
                FormData standard = form("Normal", data);
                List<FormData> forms = new ArrayList<>();
                forms.add(standard);
                forms.addAll(formsByBase.getOrDefault(entry.getKey(), List.of()));
                loaded.put(entry.getKey(), new Species(data.get("name").getAsString(), entry.getKey(), number, standard, forms));
            }
            species = loaded;
        }
        return species;
    }

    private static FormData form(String name, JsonObject data) {
        List<ElementalType> types = new ArrayList<>();
        for (JsonElement type : data.getAsJsonArray("types")) {
            types.add(ElementalTypes.get(type.getAsString()));
        }
        Map<Stat, Integer> baseStats = new LinkedHashMap<>();
        Map<Stats, Integer> ordered = new EnumMap<>(Stats.class);
        for (var stat : data.getAsJsonObject("baseStats").entrySet()) {
            ordered.put(Stats.getStat(stat.getKey()), stat.getValue().getAsInt());
        }
        baseStats.putAll(ordered);
        List<String> abilities = new ArrayList<>();
        for (var ability : data.getAsJsonObject("abilities").entrySet()) {
            abilities.add(ShowdownData.toId(ability.getValue().getAsString()));
        }
        return new FormData(name, List.copyOf(types), Collections.unmodifiableMap(baseStats), List.copyOf(abilities));
    }

    /** The species with that id, e.g. cobblemon:charizard (Cobblemon species live in its namespace). */
    public static Species getByIdentifier(class_2960 identifier) {
        if (identifier == null || !identifier.method_12836().equals("cobblemon")) {
            return null;
        }
        return species().get(identifier.method_12832());
    }

    /** The species with that Showdown id or name ("charizard", "Mr. Mime"). */
    public static Species getByName(String name) {
        return species().get(ShowdownData.toId(name));
    }

    public static Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(species().values());
    }
}
