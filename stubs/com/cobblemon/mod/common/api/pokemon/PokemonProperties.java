// Stand-in for Cobblemon's PokemonProperties: a description of a Pokémon (species, level, nickname, nature, ability, EVs, moves, held item...) that creates it.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

public class PokemonProperties {
    private String species;
    private Integer level;
    private class_5250 nickname;
    private Boolean shiny;
    private String form;
    private String nature;
    private String ability;
    private EVs evs;
    private List<String> moves;
    private String heldItem;
    private final Set<String> aspects = new LinkedHashSet<>();

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setNickname(class_5250 nickname) {
        this.nickname = nickname;
    }

    public void setShiny(Boolean shiny) {
        this.shiny = shiny;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public void setEvs(EVs evs) {
        this.evs = evs;
    }

    public void setMoves(List<String> moves) {
        this.moves = moves == null ? null : new ArrayList<>(moves);
    }

    public void setHeldItem(String heldItem) {
        this.heldItem = heldItem;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    /** True when the species names one that exists ("cobblemon:charizard" or "charizard"). */
    public boolean hasSpecies() {
        return resolveSpecies() != null;
    }

    private Species resolveSpecies() {
        if (species == null || species.isBlank()) {
            return null;
        }
        if (species.contains(":")) {
            class_2960 id = class_2960.method_12829(species);
            return id == null ? null : PokemonSpecies.getByIdentifier(id);
        }
        return PokemonSpecies.getByName(species);
    }

    /** Recomputes the aspects the properties give: "shiny" and the form. */
    public void updateAspects() {
        aspects.clear();
        if (Boolean.TRUE.equals(shiny)) {
            aspects.add("shiny");
        }
        if (form != null && !form.isBlank()) {
            aspects.add(form);
        }
    }

    /** A new Pokémon with these properties (null when the species is unknown); the player is its would-be owner. */
    public Pokemon create(class_3222 player) {
        // Returns null when the species is blank or unknown, whereas Cobblemon's create is
        // declared to return a non-null Pokémon; the player argument is never read in this stub.
        Species resolved = resolveSpecies();
        if (resolved == null) {
            return null;
        }
        Pokemon pokemon = new Pokemon(resolved);
        List<String> abilities = resolved.getStandardForm().getAbilities();
        if (!abilities.isEmpty() && Abilities.get(abilities.get(0)) != null) {
            pokemon.setAbility(Abilities.get(abilities.get(0)).create());
        }
        apply(pokemon);
        pokemon.heal();
        return pokemon;
    }

    /** Applies each property that is set; names that match nothing are left unapplied. */
    public void apply(Pokemon pokemon) {
        if (form != null && !form.isBlank()) {
            Set<String> forced = new LinkedHashSet<>(pokemon.getForcedAspects());
            forced.add(form);
            pokemon.setForcedAspects(forced);
            pokemon.updateForm();
        }
        if (level != null) {
            pokemon.setLevel(level);
        }
        if (nickname != null) {
            pokemon.setNickname(nickname.method_27661());
        }
        if (shiny != null) {
            pokemon.setShiny(shiny);
        }
        if (nature != null) {
            Nature found = Natures.getNature(nature);
            if (found != null) {
                pokemon.setNature(found);
            }
        }
        if (ability != null) {
            AbilityTemplate template = Abilities.get(ability);
            if (template != null) {
                pokemon.setAbility(template.create());
            }
        }
        if (evs != null) {
            pokemon.setEvs(evs);
        }
        if (moves != null) {
            MoveSet moveSet = pokemon.getMoveSet();
            moveSet.clear();
            for (String name : moves) {
                MoveTemplate template = Moves.getByName(name == null ? null : name.trim().toLowerCase(java.util.Locale.ROOT));
                if (template != null && moveSet.hasSpace()) {
                    moveSet.add(template.create());
                }
            }
        }
        if (heldItem != null) {
            class_2960 id = class_2960.method_12829(heldItem);
            class_1792 item = id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
            if (item != class_1802.field_8162) {
                pokemon.swapHeldItem(new class_1799(item), false, false);
            }
        }
    }
}
