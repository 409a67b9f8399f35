/*
 * Restores boss Pokémon entities when a battle ends with a player losing or fleeing. A singleton
 * subscribes to Cobblemon's victory and fled events once, in its constructor, so getInstance must
 * be called before battles end for any cleanup to run. Boss entities for a battle are stored by
 * battle id through cacheBattleBossEntities. At battle end that entry is consumed, or the battle's
 * WildTeamBattleActor teams are scanned if it is missing or empty. Each boss found has its battle
 * id cleared and its battle busy locks removed, then every wild team actor's virtual entity is
 * removed.
 */
package com.dalvarex.battle.team;

import com.dalvarex.battle.actor.WildTeamBattleActor;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_1297;

/**
 * 对战结束清理监听器
 * <p>
 * 负责在对战结束时清理相关资源
 */
public class PokemonBossTeamBattleCleanupListener {

    private static PokemonBossTeamBattleCleanupListener INSTANCE;

    /**
     * 缓存：battleId -> 参与对战的Boss实体列表
     */
    private final Map<UUID, List<PokemonEntity>> battleIdToBossEntities = new ConcurrentHashMap<>();

    /**
     * Exact busy-lock string stripped from bosses, in addition to any lock starting with the
     * team-battle prefix.
     */
    private static final String BATTLE_LOCK = "battle";

    /**
     * Runs only once, from getInstance, so each event gets a single subscription from this class.
     */
    private PokemonBossTeamBattleCleanupListener() {
        registerBattleVictoryListener();
        registerBattleFledListener();
    }

    public static PokemonBossTeamBattleCleanupListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossTeamBattleCleanupListener();
        }
        return INSTANCE;
    }


    private void registerBattleVictoryListener() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, new Function1<>() {
            @Override
            public Unit invoke(BattleVictoryEvent event) {
                // Victory only triggers cleanup when a player actor is among the losers; a battle
                // the player wins only drops its cached entity list.
                boolean isPlayerLose = event.getLosers().stream()
                        .anyMatch(actor -> actor.getType() == ActorType.PLAYER);
                if (isPlayerLose) {
                    handleBattleEnd(event.getBattle());
                } else {
                    // A player win skips entity cleanup entirely; removing the entry just keeps
                    // the map from growing.
                    battleIdToBossEntities.remove(event.getBattle().getBattleId());
                }
                return Unit.INSTANCE;
            }
        });
    }

    private void registerBattleFledListener() {
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, new Function1<>() {
            @Override
            public Unit invoke(BattleFledEvent event) {
                // Fleeing always runs the full cleanup, whichever actor fled.
                handleBattleEnd(event.getBattle());
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * 处理对战结束
     */
    private void handleBattleEnd(PokemonBattle battle) {
        UUID battleId = battle.getBattleId();
        // The entry is removed, not read, so a second end event for the same battle id finds
        // nothing cached and falls back to scanning.
        List<PokemonEntity> bossEntities = battleIdToBossEntities.remove(battleId);

        // Scanning also covers battles cached with an empty list, because cacheBattleBossEntities
        // stores an empty list when no boss passes its filter.
        if (bossEntities == null || bossEntities.isEmpty()) {
            bossEntities = scanBattleForBossEntities(battle);
        }

        if (bossEntities != null && !bossEntities.isEmpty()) {
            cleanupBossEntities(bossEntities);
        }

        // 清理 WildTeamBattleActor 的虚拟实体
        cleanupWildTeamActorVirtualEntities(battle);
    }

    /**
     * 扫描对战中的实体（补充机制）
     */
    private List<PokemonEntity> scanBattleForBossEntities(PokemonBattle battle) {
        // Never returns null; with no matching team members the result is an empty list and boss
        // cleanup is skipped.
        List<PokemonEntity> bossEntities = new ArrayList<>();

        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof WildTeamBattleActor wildTeamActor) {
                for (BattlePokemon battlePokemon : wildTeamActor.getTeamPokemons()) {
                    // Only team members whose original Pokémon counts as a boss are collected;
                    // entities that are null or fail the two entity checks are left out.
                    if (BossPokemonUtil.isBoss(battlePokemon.getOriginalPokemon())) {
                        PokemonEntity entity = battlePokemon.getEntity();
                        if (entity != null && !entity.method_31481() && entity.method_5805()) {
                            bossEntities.add(entity);
                        }
                    }
                }
            }
        }

        return bossEntities;
    }

    /**
     * 清理 WildTeamBattleActor 的虚拟实体
     */
    private void cleanupWildTeamActorVirtualEntities(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (actor instanceof WildTeamBattleActor wildTeamActor) {
                class_1297 virtualEntity = wildTeamActor.getEntity();
                if (virtualEntity != null && !virtualEntity.method_31481() && virtualEntity.method_5805()) {
                    // Applied only to virtual entities that pass the same two checks used for boss
                    // entities.
                    virtualEntity.method_5650(class_1297.class_5529.field_26999);
                }
            }
        }
    }

    /**
     * 清理Boss实体
     */
    public void cleanupBossEntities(List<PokemonEntity> bossEntities) {
        for (PokemonEntity entity : bossEntities) {
            // The same filter as the scan, repeated because this method is public and may receive
            // lists from other callers.
            if (entity == null || entity.method_31481() || !entity.method_5805()) {
                continue;
            }

            // Non-boss entities in a passed-in list are left untouched, including their locks and
            // battle id.
            if (!BossPokemonUtil.isBoss(entity.getPokemon())) {
                continue;
            }

            entity.setBattleId(null);

            // An explicit iterator is used so locks can be removed while traversing. For example,
            // locks {"pokemon_boss_team_battle:abc", "battle", someObject} become {someObject};
            // non-string locks are never removed.
            Iterator<Object> lockIterator = entity.getBusyLocks().iterator();
            while (lockIterator.hasNext()) {
                Object lockObj = lockIterator.next();
                if (lockObj instanceof String) {
                    String lockStr = (String) lockObj;
                    if (lockStr.startsWith("pokemon_boss_team_battle:")) {
                        lockIterator.remove();
                    } else if (lockStr.equals(BATTLE_LOCK)) {
                        lockIterator.remove();
                    }
                }
            }

            // These three calls run only after the battle id and locks have been cleared.
            entity.method_5684(false);
            entity.method_6033(entity.method_6063());
            entity.method_31472();
        }
    }

    /**
     * Drops nulls and non-bosses before storing. put replaces any earlier list for the same battle
     * id.
     */
    public void cacheBattleBossEntities(UUID battleId, List<PokemonEntity> bossEntities) {
        List<PokemonEntity> filteredBossEntities = new ArrayList<>();
        for (PokemonEntity entity : bossEntities) {
            if (entity != null && BossPokemonUtil.isBoss(entity.getPokemon())) {
                filteredBossEntities.add(entity);
            }
        }
        battleIdToBossEntities.put(battleId, filteredBossEntities);
    }
}
