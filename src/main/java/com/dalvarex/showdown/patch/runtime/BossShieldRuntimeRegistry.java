/*
 * Tracks a layered shield per pokemonId in a static concurrent map. register clamps negative
 * inputs to zero. It then either stores fresh shield data with every layer up, or removes the
 * entry when the layer count is zero. The layer count lives in an AtomicInteger, so consume and
 * restore can change it from several threads without losing updates.
 */
package com.dalvarex.showdown.patch.runtime;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BossShieldRuntimeRegistry {
    private static final ConcurrentMap<UUID, BossShieldData> DATA = new ConcurrentHashMap<>();

    private BossShieldRuntimeRegistry() {
    }

    public static void register(UUID pokemonId, int shieldLayers, int recoverPerTurn, int weakenTurns) {
        if (pokemonId == null) {
            return;
        }

        int maxLayers = Math.max(0, shieldLayers);
        int recovery = Math.max(0, recoverPerTurn);
        int weak = Math.max(0, weakenTurns);

        if (maxLayers <= 0) {
            DATA.remove(pokemonId);
            return;
        }

        // Registering again replaces the old data, so a partly broken shield comes back full.
        DATA.put(pokemonId, new BossShieldData(maxLayers, recovery, weak));
    }

    public static BossShieldData get(UUID pokemonId) {
        return pokemonId == null ? null : DATA.get(pokemonId);
    }

    /**
     * Returns 0 for an unknown or null pokemonId, the same as a shield with no layers left.
     */
    public static int getCurrentLayers(UUID pokemonId) {
        BossShieldData data = get(pokemonId);
        return data == null ? 0 : data.currentLayers();
    }

    public static void remove(UUID pokemonId) {
        if (pokemonId != null) {
            DATA.remove(pokemonId);
        }
    }

    public static void clear() {
        DATA.clear();
    }

    public static final class BossShieldData {
        private final int maxLayers;
        private final int recoverPerTurn;
        private final int weakenTurns;
        private final AtomicInteger currentLayers;

        private BossShieldData(int maxLayers, int recoverPerTurn, int weakenTurns) {
            this.maxLayers = Math.max(0, maxLayers);
            this.recoverPerTurn = Math.max(0, recoverPerTurn);
            this.weakenTurns = Math.max(0, weakenTurns);
            this.currentLayers = new AtomicInteger(this.maxLayers);
        }

        public int maxLayers() {
            return maxLayers;
        }

        public int recoverPerTurn() {
            return recoverPerTurn;
        }

        public int weakenTurns() {
            return weakenTurns;
        }

        public int currentLayers() {
            return currentLayers.get();
        }

        public boolean hasAtLeast(int amount) {
            return currentLayers() >= Math.max(0, amount);
        }

        /**
         * All-or-nothing: with 3 layers, consume(2) leaves 1 and returns true, then a second
         * consume(2) returns false and leaves 1. The compare-and-set retries if another thread
         * changed the count in between. Zero or negative amounts succeed without change.
         */
        public boolean consume(int amount) {
            int need = Math.max(0, amount);
            if (need <= 0) {
                return true;
            }

            while (true) {
                int now = currentLayers.get();
                if (now < need) {
                    return false;
                }
                int next = now - need;
                if (currentLayers.compareAndSet(now, next)) {
                    return true;
                }
            }
        }

        /**
         * Adds layers capped at maxLayers and returns the new count: with a maximum of 5 and 4 up,
         * restore(3) gives 5. The compare-and-set loop retries on concurrent changes.
         */
        public int restore(int amount) {
            int add = Math.max(0, amount);
            if (add <= 0) {
                return currentLayers();
            }

            while (true) {
                int now = currentLayers.get();
                int next = Math.min(maxLayers, now + add);
                if (currentLayers.compareAndSet(now, next)) {
                    return next;
                }
            }
        }

        public void reset() {
            currentLayers.set(maxLayers);
        }
    }
}
