// Stand-in for Cobblemon's EffectTracker: the effects (shoulder, moves) running on a Pokémon entity.
package com.cobblemon.mod.common.entity.pokemon.effects;

import java.util.ArrayList;
import java.util.List;

public class EffectTracker {
    private final List<Object> effects = new ArrayList<>();

    /** Ends every running effect. */
    public void wipe() {
        effects.clear();
    }
}
