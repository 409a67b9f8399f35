// Stand-in for Cobblemon's AbilityTemplate: an ability's data (Showdown's abilities).
package com.cobblemon.mod.common.api.abilities;

public class AbilityTemplate {
    private final String name;
    private final String displayName;

    public AbilityTemplate(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /** Showdown id, e.g. "solarpower". */
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Ability create() {
        return new Ability(this);
    }
}
