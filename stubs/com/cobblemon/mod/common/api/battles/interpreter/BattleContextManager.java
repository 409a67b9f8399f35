// Stand-in for Cobblemon's BattleContextManager: the effects recorded on a Pokémon or a battle, by type.
package com.cobblemon.mod.common.api.battles.interpreter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BattleContextManager {
    private final Map<BattleContext.Type, List<BattleContext>> contexts = new EnumMap<>(BattleContext.Type.class);

    /** The effects of one type, or null when none was ever recorded. */
    public Collection<BattleContext> get(BattleContext.Type type) {
        List<BattleContext> list = contexts.get(type);
        return list == null ? null : List.copyOf(list);
    }

    public void add(BattleContext context) {
        contexts.computeIfAbsent(context.getType(), k -> new ArrayList<>()).add(context);
    }
}
