/*
 * A Fabric event that listeners can hook when a boss spawns, carrying the player, the boss
 * definition, the spawn position and the spawned entity. Listeners return a boolean, and the
 * combined invoker reports false as soon as any listener does.
 */
package com.dalvarex.api.event;

import com.dalvarex.data.PokemonBossDefinition;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public class PokemonBossSpawnEvent {
    /**
     * The combined invoker calls listeners in registration order and returns false at the first
     * one that returns false, so later listeners are skipped; with no listeners registered it
     * returns true.
     */
    public static final Event<BossSpawnCallback> EVENT = EventFactory.createArrayBacked(
        BossSpawnCallback.class,
        (listeners) -> (event) -> {
            for (BossSpawnCallback listener : listeners) {
                if (!listener.onBossSpawn(event)) {
                    return false;
                }
            }
            return true;
        }
    );
    
    /**
     * All four fields are final and set only in the constructor, so an event object never changes
     * after it is created.
     */
    private final class_3222 player;
    private final PokemonBossDefinition bossDefinition;
    private final class_2338 spawnPosition;
    private final PokemonEntity bossEntity;
    
    public PokemonBossSpawnEvent(class_3222 player, PokemonBossDefinition bossDefinition, 
                                 class_2338 spawnPosition, PokemonEntity bossEntity) {
        this.player = player;
        this.bossDefinition = bossDefinition;
        this.spawnPosition = spawnPosition;
        this.bossEntity = bossEntity;
    }
    
    public class_3222 getPlayer() {
        return player;
    }
    
    public PokemonBossDefinition getBossDefinition() {
        return bossDefinition;
    }
    
    public class_2338 getSpawnPosition() {
        return spawnPosition;
    }
    
    public PokemonEntity getBossEntity() {
        return bossEntity;
    }
    
    /**
     * Returning false makes the combined result false and stops the remaining listeners from being
     * called.
     */
    public interface BossSpawnCallback {
        boolean onBossSpawn(PokemonBossSpawnEvent event);
    }
}
