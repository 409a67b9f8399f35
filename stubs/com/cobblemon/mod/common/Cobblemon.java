// Stand-in for Cobblemon's main class Cobblemon: its logger, loaded config and the storage of parties and PCs.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.config.CobblemonConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Cobblemon {
    public static final Logger LOGGER = LoggerFactory.getLogger("Cobblemon");
    public static CobblemonConfig config = new CobblemonConfig();
    public static final Cobblemon INSTANCE = new Cobblemon();

    private final PokemonStoreManager storage = new PokemonStoreManager();

    private Cobblemon() {
    }

    /** The players' parties and PCs. */
    public PokemonStoreManager getStorage() {
        return storage;
    }
}
