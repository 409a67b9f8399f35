/*
 * Keeps a list of side slots for each pokemonId in a static concurrent map shared by all callers.
 * Registering normalizes the slots and stores them, or removes the entry when nothing usable
 * remains. get, remove and clear act directly on the map.
 */
package com.dalvarex.showdown.patch.runtime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class BossAsymmetricRuntimeRegistry {
    private static final ConcurrentMap<UUID, AsymmetricData> DATA = new ConcurrentHashMap<>();

    private BossAsymmetricRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, List<Integer> sideSlots) {
        if (pokemonId == null) {
            return;
        }
        // A new registration replaces any earlier list for the same pokemonId.
        List<Integer> normalized = normalize(sideSlots);
        if (normalized.isEmpty()) {
            DATA.remove(pokemonId);
            return;
        }
        DATA.put(pokemonId, new AsymmetricData(normalized));
    }

    /**
     * Copies the int array into a list. A null array gives an empty list, which removes the entry.
     */
    public static void register(UUID pokemonId, int... sideSlots) {
        if (pokemonId == null) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        if (sideSlots != null) {
            for (int slot : sideSlots) {
                list.add(slot);
            }
        }
        register(pokemonId, list);
    }

    public static AsymmetricData get(UUID pokemonId) {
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

    /**
     * Skips nulls, clamps each value to 1..6 and keeps at most the first four kept values; e.g.
     * [0, 9, null, 3, 2, 5] becomes [1, 6, 3, 2].
     */
    private static List<Integer> normalize(List<Integer> sideSlots) {
        if (sideSlots == null || sideSlots.isEmpty()) {
            return Collections.emptyList();
        }

        List<Integer> result = new ArrayList<>();
        for (Integer value : sideSlots) {
            if (value == null) {
                continue;
            }
            int clamped = Math.max(1, Math.min(6, value));
            result.add(clamped);
            if (result.size() >= 4) {
                break;
            }
        }
        return result;
    }

    public record AsymmetricData(List<Integer> sideSlots) {
    }
}
