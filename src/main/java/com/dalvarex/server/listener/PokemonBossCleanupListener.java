/*
 * On server start and again on server stop, walks every loaded world and removes two kinds of
 * leftover entities. The first is Pokémon entities that BossPokemonUtil marks as bosses; the
 * second is armor stands whose saved data carries a true BossBattleVirtualController flag. On each
 * event the boss pass runs before the controller pass. No state is kept between calls.
 */
package com.dalvarex.server.listener;

import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1531;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class PokemonBossCleanupListener {
    
    private static final String VIRTUAL_CONTROLLER_NBT_KEY = "BossBattleVirtualController";
    
    public static void register() {
        // register is static, so it is called on the class rather than on an instance.
        ServerLifecycleEvents.SERVER_STARTED.register(PokemonBossCleanupListener::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(PokemonBossCleanupListener::onServerStopping);
    }
    
    private static void onServerStarted(MinecraftServer server) {
        cleanupAllBossPokemon(server);
        cleanupVirtualControllers(server);
    }
    
    private static void onServerStopping(MinecraftServer server) {
        cleanupAllBossPokemon(server);
        cleanupVirtualControllers(server);
    }
    
    private static void cleanupAllBossPokemon(MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            cleanupWorldAllBossEntities(world);
        }
    }
    
    private static void cleanupWorldAllBossEntities(class_3218 world) {
        // Entities are first copied into a list, so removing them does not happen while the
        // world's entity iterable is being walked.
        List<class_1297> entities = new ArrayList<>();
        for (class_1297 entity : world.method_27909()) {
            entities.add(entity);
        }
        
        for (class_1297 entity : entities) {
            if (entity instanceof PokemonEntity pokemonEntity) {
                Pokemon pokemon = pokemonEntity.getPokemon();
                
                if (BossPokemonUtil.isBoss(pokemon)) {
                    
                    // Before removal, the boss's battle id is set to empty and its busy locks are
                    // cleared, so the entity no longer carries battle state.
                    pokemonEntity.method_5841().method_12778(PokemonEntity.getBATTLE_ID(), Optional.empty());
                    pokemonEntity.getBusyLocks().clear();
                    pokemonEntity.method_5650(class_1297.class_5529.field_26999);
                }
            }
        }
    }
    
   
    private static void cleanupVirtualControllers(MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            cleanupWorldVirtualControllers(world);
        }
    }
    
    
    private static void cleanupWorldVirtualControllers(class_3218 world) {
        List<class_1297> entities = new ArrayList<>();
        
        for (class_1297 entity : world.method_27909()) {
            entities.add(entity);
        }
        
        for (class_1297 entity : entities) {
            if (entity instanceof class_1531 armorStand) {
                // Stands already marked as removed are skipped, so each one is removed only once.
                if (isVirtualController(armorStand) && !armorStand.method_31481()) {
                    armorStand.method_5650(class_1297.class_5529.field_26999);
                }
            }
        }
    }
    
    
    private static boolean isVirtualController(class_1531 armorStand) {
        class_2487 tempNbt = new class_2487();
        // The flag is read by writing the stand's full data into a fresh compound; it counts only
        // if the key exists and its boolean value is true.
        class_2487 entityNbt = armorStand.method_5647(tempNbt);
        return entityNbt.method_10545(VIRTUAL_CONTROLLER_NBT_KEY) && 
               entityNbt.method_10577(VIRTUAL_CONTROLLER_NBT_KEY);
    }
}
