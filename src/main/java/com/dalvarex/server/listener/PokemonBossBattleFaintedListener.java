/*
 * Applies configured penalties to a player's Pokémon that fainted in a battle against a wild boss,
 * once that battle ends in a win, a loss or a flee. Faint events fill a per-battle, per-player
 * record. The end-of-battle handler then finds the boss definition among the wild actors and makes
 * a chance roll for each punish item against each recorded Pokémon. Successful rolls lower level,
 * EVs or IVs, or run a command, and then the party is notified. The record and the duplicate guard
 * for a battle are cleared when that handling finishes, whatever its outcome.
 */
package com.dalvarex.server.listener;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.dalvarex.util.boss.PenaltyChanceCalculator;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PokemonBossBattleFaintedListener {
    
    /**
     * Holds ids of battles whose result is being handled, so a second result event for the same
     * battle returns at once while the first is still running. The id is removed again in the
     * finally block.
     */
    private final Set<UUID> processedBattles = ConcurrentHashMap.newKeySet();
    /**
     * Maps battle id to the fainted player's UUID to the Pokémon that fainted, in event order. One
     * entry is added per faint event, so a Pokémon that faints twice appears twice and gets two
     * rolls per punish item.
     */
    private final Map<UUID, Map<UUID, List<BattlePokemon>>> faintedPokemonInBattle = new ConcurrentHashMap<>();
    private static PokemonBossBattleFaintedListener INSTANCE;
    private static final String PENALTY_MESSAGE_KEY = "boss.penalty.injured";
    
    private final Random random = new Random();
    
    private PokemonBossBattleFaintedListener() {
        registerBattleListeners();
    }
    
    /**
     * The first call creates the instance, and its constructor subscribes the three event
     * handlers; later calls return that same instance.
     */
    public static PokemonBossBattleFaintedListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossBattleFaintedListener();
        }
        return INSTANCE;
    }
    
    private void registerBattleListeners() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, (Consumer<BattleFaintedEvent>) this::recordFaintedPokemon);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, (Consumer<BattleVictoryEvent>) this::onBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, (Consumer<BattleFledEvent>) this::onBattleFled);
    }
    
    private void onBattleVictory(BattleVictoryEvent event) {
        handleBattleResult(event.getBattle(), event.getLosers());
    }
    
    /**
     * The fleeing actor is treated as the only loser, so only that player can be penalised.
     */
    private void onBattleFled(BattleFledEvent event) {
        var battle = event.getBattle();
        if (battle == null) return;
        
        List<BattleActor> losers = Collections.singletonList(event.getPlayer());
        handleBattleResult(battle, losers);
    }
    
    /**
     * Penalties are checked only for losers that are players with a live entity and at least one
     * recorded faint. The finally block also runs on the early returns for disabled penalties or
     * non-boss battles, so those battles' faint records are freed too.
     */
    private void handleBattleResult(PokemonBattle battle, List<BattleActor> losers) {
        UUID battleId = getBattleId(battle);
        if (battleId == null || !processedBattles.add(battleId)) {
            return;
        }
        
        try {
            if (!BossConfig.isPenaltyEnabled()) {
                return;
            }
            
            PokemonBossDefinition bossDef = getBossDefinitionFromBattle(battle);
            if (bossDef == null || !bossDef.hasPunishRule()) {
                return;
            }
            
            for (BattleActor loser : losers) {
                if (!(loser instanceof PlayerBattleActor playerActor)) {
                    continue;
                }
                
                var player = playerActor.getEntity();
                if (player == null) {
                    continue;
                }
                
                UUID playerId = player.method_5667();
                // Returns an empty list when nothing was recorded for this battle or player, which
                // skips that player.
                List<BattlePokemon> faintedPokemons = getFaintedPokemons(battleId, playerId);
                if (faintedPokemons.isEmpty()) {
                    continue;
                }
                
                // The message is sent at most once per player per battle, however many penalties
                // landed.
                boolean hasPenalty = handlePlayerFaintedPokemon(player, faintedPokemons, bossDef);
                if (hasPenalty) {
                    sendPenaltyMessage(player);
                }
            }
        } finally {
            cleanBattleData(battleId);
        }
    }
    
    private UUID getBattleId(PokemonBattle battle) {
        return battle != null ? battle.getBattleId() : null;
    }
    
    private List<BattlePokemon> getFaintedPokemons(UUID battleId, UUID playerId) {
        Map<UUID, List<BattlePokemon>> playerFaintedMap = faintedPokemonInBattle.get(battleId);
        if (playerFaintedMap == null) {
            return Collections.emptyList();
        }
        
        List<BattlePokemon> list = playerFaintedMap.get(playerId);
        return list != null ? list : Collections.emptyList();
    }
    
    /**
     * Returns the definition from the first actor, in the battle's actor order, that yields one,
     * or null if none do.
     */
    private PokemonBossDefinition getBossDefinitionFromBattle(PokemonBattle battle) {
        if (battle == null) return null;
        
        for (BattleActor actor : battle.getActors()) {
            PokemonBossDefinition bossDef = getBossDefinitionFromActor(actor);
            if (bossDef != null) {
                return bossDef;
            }
        }
        
        return null;
    }
    
    /**
     * Only wild Pokémon actors can carry a boss definition; the lookup uses the original Pokémon,
     * not the battle copy.
     */
    private PokemonBossDefinition getBossDefinitionFromActor(BattleActor actor) {
        if (!(actor instanceof PokemonBattleActor pokemonActor)) {
            return null;
        }
        
        if (pokemonActor.getType() != ActorType.WILD) {
            return null;
        }
        
        BattlePokemon battlePokemon = pokemonActor.getPokemon();
        if (battlePokemon == null) return null;
        
        Pokemon pokemon = battlePokemon.getOriginalPokemon();
        if (pokemon == null) return null;
        
        return BossPokemonUtil.getBossDefinition(pokemon);
    }
    
    /**
     * Only Pokémon owned by a player with a live entity are recorded; wild or NPC faints are
     * ignored.
     */
    private void recordFaintedPokemon(BattleFaintedEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);
        if (battleId == null) return;
        
        BattlePokemon faintedPokemon = event.getKilled();
        if (faintedPokemon == null) return;
        
        BattleActor owner = faintedPokemon.getActor();
        if (!(owner instanceof PlayerBattleActor playerActor)) {
            return;
        }
        
        var player = playerActor.getEntity();
        if (player == null) return;
        
        UUID playerId = player.method_5667();
        // The outer map is concurrent and the inner list is a plain ArrayList, created on the
        // first faint for each battle and player pair.
        faintedPokemonInBattle
                .computeIfAbsent(battleId, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(playerId, k -> new ArrayList<>())
                .add(faintedPokemon);
    }
    
    private boolean handlePlayerFaintedPokemon(
            class_3222 player,
            List<BattlePokemon> faintedPokemons,
            PokemonBossDefinition bossDef
    ) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // Returns false when the party can't be found or the boss has no punish rule.
        if (party == null || faintedPokemons.isEmpty() || bossDef.getPunishRule() == null) {
            return false;
        }
        
        boolean hasPenalty = false;
        // Every punish item is tried against every fainted Pokémon with its own roll, so two items
        // and three fainted Pokémon make six independent rolls.
        for (PokemonBossDefinition.PunishItem punishItem : bossDef.getPunishRule().punishItems()) {
            for (BattlePokemon battlePokemon : faintedPokemons) {
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon == null) continue;
                
                if (applyPunishItemToPokemon(player, party, pokemon, punishItem)) {
                    hasPenalty = true;
                }
            }
        }
        return hasPenalty;
    }
    
    private boolean applyPunishItemToPokemon(
            class_3222 player,
            PlayerPartyStore party,
            Pokemon pokemon,
            PokemonBossDefinition.PunishItem punishItem
    ) {
        // The roll is uniform in [0, 1) and succeeds unless it exceeds the chance; with a chance
        // of 0.3, a roll of 0.25 applies the item and a roll of 0.5 does not.
        double finalChance = resolvePenaltyChance(pokemon, punishItem);
        if (random.nextDouble() > finalChance) {
            return false;
        }
        
        boolean changed = false;
        // The non-short-circuit OR runs all three stat penalties even after one has already
        // changed something.
        changed |= applyLevelPenalty(pokemon, punishItem);
        changed |= applyEffortPenalty(pokemon, punishItem);
        changed |= applyIndividualPenalty(pokemon, punishItem);
        
        // A command counts as a change even if it fails, so the Pokémon is still persisted and the
        // message is still sent.
        if (punishItem.isCommandPunish()) {
            executePunishCommand(player, punishItem.command());
            changed = true;
        }
        
        if (changed) {
            persistPokemon(player, party, pokemon);
        }
        
        return changed;
    }
    
    /**
     * A custom chance is clamped to [0, 1], so 1.5 becomes 1.0 and -0.2 becomes 0.0. Otherwise the
     * chance comes from the Pokémon's level and the configured minimum, maximum and level scale.
     */
    private double resolvePenaltyChance(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (punishItem.useCustomChance()) {
            return clampChance(punishItem.chance());
        }
        
        return PenaltyChanceCalculator.calculate(
                pokemon.getLevel(),
                BossConfig.getMinPenaltyChance(),
                BossConfig.getMaxPenaltyChance(),
                BossConfig.getPenaltyLevelScale()
        );
    }
    
    private boolean applyLevelPenalty(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (!punishItem.hasLevelPenalty()) return false;
        
        int originalLevel = pokemon.getLevel();
        // Level never drops below 1: level 10 with a penalty of 3 becomes 7, and level 2 with a
        // penalty of 5 becomes 1. A zero or negative penalty leaves newLevel at or above the old
        // level and reports no change.
        int newLevel = Math.max(1, originalLevel - punishItem.level());
        if (newLevel >= originalLevel) return false;
        
        pokemon.setLevel(newLevel);
        return true;
    }
    
    private boolean applyEffortPenalty(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (!punishItem.hasEffortPenalty()) return false;
        
        boolean changed = false;
        EVs evs = pokemon.getEvs();
        
        for (Map.Entry<PokemonBossDefinition.EffortValueType, Integer> entry : punishItem.evs().entrySet()) {
            Stats stat = mapEffortValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();
            if (stat == null || penalty <= 0) continue;
            
            int currentEv = evs.get(stat);
            // EVs floor at 0: 20 minus a penalty of 50 becomes 0. A stat already at 0 is left
            // alone and doesn't count as a change.
            int newEv = Math.max(0, currentEv - penalty);
            if (newEv < currentEv) {
                evs.set(stat, newEv);
                changed = true;
            }
        }
        
        return changed;
    }
    
    private boolean applyIndividualPenalty(Pokemon pokemon, PokemonBossDefinition.PunishItem punishItem) {
        if (!punishItem.hasIndividualPenalty()) return false;
        
        boolean changed = false;
        IVs ivs = pokemon.getIvs();
        
        for (Map.Entry<PokemonBossDefinition.IndividualValueType, Integer> entry : punishItem.ivs().entrySet()) {
            Stats stat = mapIndividualValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();
            if (stat == null || penalty <= 0) continue;
            
            int currentIv = ivs.get(stat);
            // Same floor-at-zero rule as EVs: an IV of 31 with a penalty of 10 becomes 21.
            int newIv = Math.max(0, currentIv - penalty);
            if (newIv < currentIv) {
                ivs.set(stat, newIv);
                changed = true;
            }
        }
        
        return changed;
    }
    
    /**
     * Serializes the Pokémon into a new empty compound using the server's method_30611 value, then
     * reports the change to the party store. Returns early without a server, and any exception
     * leaves the method without reporting the change.
     */
    private void persistPokemon(class_3222 player, PlayerPartyStore party, Pokemon pokemon) {
        try {
            MinecraftServer server = player.method_5682();
            if (server == null) return;
            
            pokemon.saveToNBT(server.method_30611(), new class_2487());
            party.onPokemonChanged(pokemon);
        } catch (Exception e) {
        }
    }
    
    private Stats mapEffortValueTypeToStat(PokemonBossDefinition.EffortValueType type) {
        // Each of the six enum constants maps to a stat, so this switch never returns null; the
        // library spells the defence stats with a c.
        return switch (type) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }
    
    private Stats mapIndividualValueTypeToStat(PokemonBossDefinition.IndividualValueType type) {
        return switch (type) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }
    
    /**
     * Blank or null commands and a missing server do nothing. A command with a syntax error is
     * dropped silently.
     */
    private void executePunishCommand(class_3222 player, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        
        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }
        
        // Every {player} placeholder is replaced with the player's name string before the command
        // runs.
        String finalCommand = command.replace("{player}", player.method_5477().getString());
        
        // Player's command source raised to permission level 4 and silenced
        class_2168 sourceStack = player.method_5671().method_9206(4).method_9217();
        
        try {
            server.method_3734().method_9235().execute(finalCommand, sourceStack);
        } catch (CommandSyntaxException e) {
        }
    }
    
    /**
     * Removes both the faint record and the guard id, so a later result event carrying the same
     * battle id would be handled again from an empty record.
     */
    private void cleanBattleData(UUID battleId) {
        faintedPokemonInBattle.remove(battleId);
        processedBattles.remove(battleId);
    }
    
    private void sendPenaltyMessage(class_3222 player) {
        player.method_43496(class_2561.method_43471(PENALTY_MESSAGE_KEY));
    }
    
    /**
     * Limits the value to the range 0.0 to 1.0 inclusive.
     */
    private double clampChance(double chance) {
        return Math.max(0.0, Math.min(1.0, chance));
    }
}
