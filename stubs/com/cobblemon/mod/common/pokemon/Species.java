// Stand-in for Cobblemon's Species: a species of Showdown's Pokédex, with its standard form and other forms.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public class Species {
    private final String name;
    private final String showdownId;
    private final int nationalPokedexNumber;
    private final FormData standardForm;
    private final List<FormData> forms;
    private ExperienceGroup experienceGroup = ExperienceGroup.MEDIUM_FAST;

    public Species(String name, String showdownId, int nationalPokedexNumber, FormData standardForm, List<FormData> forms) {
        this.name = name;
        this.showdownId = showdownId;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.standardForm = standardForm;
        this.forms = List.copyOf(forms);
    }

    public String getName() {
        return name;
    }

    public String showdownId() {
        return showdownId;
    }

    public class_2960 getResourceIdentifier() {
        return class_2960.method_60655("cobblemon", showdownId);
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    public List<FormData> getForms() {
        return forms;
    }

    /** The growth rate; Showdown's data has none, so it is medium fast unless set. */
    public ExperienceGroup getExperienceGroup() {
        return experienceGroup;
    }

    public void setExperienceGroup(ExperienceGroup experienceGroup) {
        this.experienceGroup = experienceGroup;
    }

    public Map<Stat, Integer> getBaseStats() {
        return standardForm.getBaseStats();
    }

    public ElementalType getPrimaryType() {
        return standardForm.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return standardForm.getSecondaryType();
    }

    public Iterable<ElementalType> getTypes() {
        return standardForm.getTypes();
    }

    @Override
    public String toString() {
        return name;
    }
}
