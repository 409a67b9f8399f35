/*
 * Records how many actions per turn each pokemonId gets, in a static concurrent map. A count of
 * zero or less removes the entry, so get then returns null rather than a zero-action record.
 */
package com.dalvarex.showdown.patch.runtime;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BossMultiActionRuntimeRegistry {
    private static final ConcurrentMap<UUID, MultiActionData> DATA = new ConcurrentHashMap<>();

    private BossMultiActionRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, int actionsPerTurn) {
        if (pokemonId == null) {
            return;
        }
        if (actionsPerTurn <= 0) {
            DATA.remove(pokemonId);
            return;
        }
        // Only positive counts reach here, so the effect is a cap at 6: 9 is stored as 6, and 3
        // stays 3.
        int normalized = Math.max(1, Math.min(6, actionsPerTurn));
        DATA.put(pokemonId, new MultiActionData(normalized));
    }

    public static MultiActionData get(UUID pokemonId) {
        return pokemonId == null ? null : DATA.get(pokemonId);
    }

    public static void remove(UUID pokemonId) {
        if (pokemonId != null) {
            DATA.remove(pokemonId);
        }
    }

    public static void clear() {
        DATA.clear();
    }

    public record MultiActionData(int actionsPerTurn) {
    }
}
