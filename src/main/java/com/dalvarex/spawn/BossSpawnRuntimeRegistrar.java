/*
 * Hooks the shared boss spawn point ticker into the end of every server tick and registers the
 * spawn point listener, with a static flag so that later calls to register add no duplicate
 * handlers.
 */
package com.dalvarex.spawn;

import com.dalvarex.server.listener.PokemonBossSpawnPointListener;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Pokémon-boss spawn runtime; registers the spawn point ticker and listener once.
 */
public final class BossSpawnRuntimeRegistrar {
    private static boolean registered;

    private static final PokemonBossSpawnPointTicker TICKER = new PokemonBossSpawnPointTicker();

    private BossSpawnRuntimeRegistrar() {}

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        // The cast fixes the method reference to the EndTick interface, and the single static
        // TICKER instance handles every tick.
        ServerTickEvents.END_SERVER_TICK.register((ServerTickEvents.EndTick) TICKER::onServerTick);
        PokemonBossSpawnPointListener.register();
    }
}
