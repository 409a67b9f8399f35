// Stand-in for Cobblemon's TeraType: the type a Pokémon takes when it terastallises, by Showdown id.
package com.cobblemon.mod.common.api.types.tera;

public class TeraType {
    private final String showdownId;

    public TeraType(String showdownId) {
        this.showdownId = showdownId;
    }

    /** Showdown id, e.g. "fire" or "stellar". */
    public String showdownId() {
        return showdownId;
    }
}
