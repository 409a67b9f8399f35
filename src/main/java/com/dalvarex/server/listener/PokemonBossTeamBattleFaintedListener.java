/*
 * Punishes players who lose to, or flee from, a wild boss team battle by weakening their Pokémon
 * that fainted in it. recordFaintedPokemon collects each fainted player-owned battler per battle
 * and per player. When the battle ends in victory or flight, the matching handler looks up the
 * boss team's definition. If penalties are enabled in BossConfig and the definition has a punish
 * rule, each punish item is rolled against each fainted Pokémon. A successful roll may lower
 * level, EVs or IVs and run a command, then the party store is notified and the player gets one
 * message. A battle's fainted records are dropped once its end is handled, and its id stays in
 * processedBattles so a second end event is ignored.
 */
package com.dalvarex.server.listener;

import com.dalvarex.battle.actor.WildTeamBattleActor;
import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossTeamDefinitionRegistry;
import com.dalvarex.util.boss.PenaltyChanceCalculator;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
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

import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PokemonBossTeamBattleFaintedListener {
    // Battles already handled, so a battle ending is punished at most once
    private final Set<UUID> processedBattles = ConcurrentHashMap.newKeySet();
    /**
     * Maps battle id to player UUID to that player's battlers that fainted in that battle; it is
     * filled during the battle and read once when the battle ends.
     */
    private final Map<UUID, Map<UUID, List<BattlePokemon>>> faintedPokemonInBattle = new ConcurrentHashMap<>();

    /**
     * Created on the first getInstance call; construction subscribes the event handlers, so each
     * new instance would subscribe them again.
     */
    private static PokemonBossTeamBattleFaintedListener INSTANCE;

    private static final String PENALTY_MESSAGE_KEY = "boss.penalty.injured";

    /**
     * One generator serves every penalty roll, so each punish item on each fainted Pokémon gets
     * its own draw.
     */
    private final Random random = new Random();

    private PokemonBossTeamBattleFaintedListener() {
        registerBattleListeners();
    }

    /**
     * Creates the instance, and so subscribes the handlers, only when none exists yet.
     */
    public static PokemonBossTeamBattleFaintedListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PokemonBossTeamBattleFaintedListener();
        }
        return INSTANCE;
    }

    private void registerBattleListeners() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, this::recordFaintedPokemon);
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, this::handleBattleVictory);
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, this::handleBattleFled);
    }

    /**
     * Only a win by the boss team punishes: the team actor is searched among the winners, and
     * every loser is passed on, so several losing players can each be punished.
     */
    private void handleBattleVictory(BattleVictoryEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);
        // Set.add returns false for an id already seen, so the first end event for a battle
        // handles it and any later one returns here.
        if (battleId == null || !processedBattles.add(battleId)) {
            return;
        }

        try {
            if (!BossConfig.isPenaltyEnabled()) {
                return;
            }
            WildTeamBattleActor teamWinner = findTeamActor(event.getWinners());
            if (teamWinner == null) {
                return;
            }
            PokemonBossTeamDefinition teamDef = getTeamDefinition(teamWinner);
            if (teamDef == null || !teamDef.hasPunishRule()) {
                return;
            }
            handleLoserPlayersPunish(battleId, event.getLosers(), teamDef);
        } finally {
            // Runs on every path past the id check, including the early returns, so fainted
            // records never outlive the battle's end.
            cleanBattleData(battleId);
        }
    }

    /**
     * Unlike a victory, the team actor may be anywhere among the battle's actors, and only the
     * player named by the flee event is punished.
     */
    private void handleBattleFled(BattleFledEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);
        if (battleId == null || !processedBattles.add(battleId)) {
            return;
        }

        try {
            if (!BossConfig.isPenaltyEnabled()) {
                return;
            }

            WildTeamBattleActor teamActor = findTeamActor(battle.getActors());
            if (teamActor == null) {
                return;
            }
            PokemonBossTeamDefinition teamDef = getTeamDefinition(teamActor);
            if (teamDef == null || !teamDef.hasPunishRule()) {
                return;
            }

            List<BattleActor> losers = Collections.singletonList(event.getPlayer());
            handleLoserPlayersPunish(battleId, losers, teamDef);
        } finally {
            cleanBattleData(battleId);
        }
    }

    /**
     * Non-player losers, players without an entity and players with no recorded faints are
     * skipped; a punished player gets at most one message however many penalties landed.
     */
    private void handleLoserPlayersPunish(UUID battleId, List<BattleActor> losers, PokemonBossTeamDefinition teamDef) {
        for (BattleActor loser : losers) {
            if (loser instanceof PlayerBattleActor playerActor) {
                class_3222 player = playerActor.getEntity();
                if (player == null) {
                    continue;
                }

                List<BattlePokemon> faintedPokemons = getFaintedPokemons(battleId, player.method_5667());
                if (faintedPokemons.isEmpty()) {
                    continue;
                }

                boolean hasPenalty = handlePlayerFaintedPokemon(player, faintedPokemons, teamDef);
                if (hasPenalty) {
                    sendPenaltyMessage(player);
                }
            }
        }
    }

    private UUID getBattleId(PokemonBattle battle) {
        return battle != null ? battle.getBattleId() : null;
    }

    /**
     * Returns an empty list when either the battle or the player has no recorded faints, so
     * callers need no null checks.
     */
    private List<BattlePokemon> getFaintedPokemons(UUID battleId, UUID playerId) {
        Map<UUID, List<BattlePokemon>> playerFaintedMap = faintedPokemonInBattle.get(battleId);
        if (playerFaintedMap == null) {
            return Collections.emptyList();
        }
        List<BattlePokemon> list = playerFaintedMap.get(playerId);
        return list != null ? list : Collections.emptyList();
    }

    /**
     * Null when the actor has no boss team id or the registry returns null; callers treat both as
     * no punishment.
     */
    private PokemonBossTeamDefinition getTeamDefinition(WildTeamBattleActor teamActor) {
        if (teamActor == null || teamActor.getBossTeamId() == null) {
            return null;
        }
        return BossTeamDefinitionRegistry.getBossTeamDefinition(teamActor.getBossTeamId());
    }

    /**
     * Returns the first WildTeamBattleActor found, or null, so a battle is judged by one boss team
     * only.
     */
    private WildTeamBattleActor findTeamActor(Iterable<BattleActor> actors) {
        for (BattleActor actor : actors) {
            if (actor instanceof WildTeamBattleActor teamActor) {
                return teamActor;
            }
        }
        return null;
    }

    /**
     * Only battlers owned by a player with an entity are kept; other actors' faints are ignored.
     * Both map levels are created on demand the first time a battle or player appears.
     */
    private void recordFaintedPokemon(BattleFaintedEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID battleId = getBattleId(battle);
        if (battleId == null) {
            return;
        }
        BattlePokemon faintedPokemon = event.getKilled();
        if (faintedPokemon == null) {
            return;
        }
        BattleActor owner = faintedPokemon.getActor();
        if (owner instanceof PlayerBattleActor playerActor) {
            class_3222 player = playerActor.getEntity();
            if (player == null) {
                return;
            }
            faintedPokemonInBattle
                    .computeIfAbsent(battleId, ignored -> new ConcurrentHashMap<>())
                    .computeIfAbsent(player.method_5667(), ignored -> new ArrayList<>())
                    .add(faintedPokemon);
        }
    }


    /**
     * Loops punish items outer and Pokémon inner, so two items and three fainted Pokémon give six
     * rolls; changes go to each battler's getOriginalPokemon result.
     */
    private boolean handlePlayerFaintedPokemon(class_3222 player, List<BattlePokemon> faintedPokemons, PokemonBossTeamDefinition teamDef) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // A missing party or punish rule means no penalty and no message.
        if (party == null || faintedPokemons.isEmpty() || teamDef.getPunishRule() == null) {
            return false;
        }

        boolean hasPenalty = false;
        for (PokemonBossTeamDefinition.PunishItem punishItem : teamDef.getPunishRule().punishItems()) {
            for (BattlePokemon battlePokemon : faintedPokemons) {
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon == null) {
                    continue;
                }
                if (applyPunishItemToPokemon(player, party, pokemon, punishItem)) {
                    hasPenalty = true;
                }
            }
        }
        return hasPenalty;
    }

    private boolean applyPunishItemToPokemon(class_3222 player,
                                             PlayerPartyStore party,
                                             Pokemon pokemon,
                                             PokemonBossTeamDefinition.PunishItem punishItem) {
        double finalChance = resolvePenaltyChance(pokemon, punishItem);
        // nextDouble lies in [0, 1), so a chance of 1.0 always applies; with 0.25, a draw of 0.3
        // skips the item while 0.2 applies it.
        if (random.nextDouble() > finalChance) {
            return false;
        }

        // The non-short-circuit |= makes all three stat penalties run even after an earlier one
        // changed something.
        boolean changed = false;
        changed |= applyLevelPenalty(pokemon, punishItem);
        changed |= applyEffortPenalty(pokemon, punishItem);
        changed |= applyIndividualPenalty(pokemon, punishItem);

        // A command item counts as a change even if the command is blank or fails, which still
        // triggers persisting and the message.
        if (punishItem.isCommandPunish()) {
            executePunishCommand(player, punishItem.command());
            changed = true;
        }

        if (changed) {
            persistPokemon(player, party, pokemon);
        }
        return changed;
    }

    private double resolvePenaltyChance(Pokemon pokemon,
                                        PokemonBossTeamDefinition.PunishItem punishItem) {
        // A custom chance is clamped to 0..1; otherwise the chance comes from the Pokémon's level
        // and the configured minimum, maximum and level scale.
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

    private boolean applyLevelPenalty(Pokemon pokemon,
                                      PokemonBossTeamDefinition.PunishItem punishItem) {
        if (!punishItem.hasLevelPenalty()) {
            return false;
        }

        int originalLevel = pokemon.getLevel();
        // Levels never drop below 1: level 5 with a penalty of 10 becomes 1, while a level-1
        // Pokémon or a non-positive penalty reports no change.
        int newLevel = Math.max(1, originalLevel - punishItem.level());
        if (newLevel >= originalLevel) {
            return false;
        }

        pokemon.setLevel(newLevel);
        return true;
    }

    private boolean applyEffortPenalty(Pokemon pokemon,
                                       PokemonBossTeamDefinition.PunishItem punishItem) {
        if (!punishItem.hasEffortPenalty()) {
            return false;
        }

        boolean changed = false;
        EVs evs = pokemon.getEvs();
        for (Map.Entry<PokemonBossTeamDefinition.EffortValueType, Integer> entry : punishItem.evs().entrySet()) {
            Stats stat = mapEffortValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();
            // Zero or negative amounts are skipped; each EV floors at 0, so 30 with a penalty of
            // 50 becomes 0, and an EV already at 0 reports no change.
            if (stat == null || penalty <= 0) {
                continue;
            }

            int currentEv = evs.get(stat);
            int newEv = Math.max(0, currentEv - penalty);
            if (newEv < currentEv) {
                evs.set(stat, newEv);
                changed = true;
            }
        }
        return changed;
    }

    private boolean applyIndividualPenalty(Pokemon pokemon,
                                           PokemonBossTeamDefinition.PunishItem punishItem) {
        if (!punishItem.hasIndividualPenalty()) {
            return false;
        }

        boolean changed = false;
        IVs ivs = pokemon.getIvs();
        for (Map.Entry<PokemonBossTeamDefinition.IndividualValueType, Integer> entry : punishItem.ivs().entrySet()) {
            Stats stat = mapIndividualValueTypeToStat(entry.getKey());
            int penalty = entry.getValue();
            // IVs follow the same rule as EVs: positive amounts only, floored at 0, and a change
            // is reported only when a value actually drops.
            if (stat == null || penalty <= 0) {
                continue;
            }

            int currentIv = ivs.get(stat);
            int newIv = Math.max(0, currentIv - penalty);
            if (newIv < currentIv) {
                ivs.set(stat, newIv);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Any exception here is swallowed, so a failed save leaves the in-memory change and the
     * player's penalty message in place.
     */
    private void persistPokemon(class_3222 player, PlayerPartyStore party, Pokemon pokemon) {
        try {
            MinecraftServer server = player.method_5682();
            if (server == null) {
                return;
            }
            // The written compound is not kept; onPokemonChanged then notifies the party store of
            // the edited Pokémon.
            pokemon.saveToNBT(server.method_30611(), new class_2487());
            party.onPokemonChanged(pokemon);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps each configured stat name to Cobblemon's Stats constant, whose defence names use the
     * British spelling.
     */
    private Stats mapEffortValueTypeToStat(PokemonBossTeamDefinition.EffortValueType type) {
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
     * Same mapping as for EVs, kept separate because IV entries use their own enum type.
     */
    private Stats mapIndividualValueTypeToStat(PokemonBossTeamDefinition.IndividualValueType type) {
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
     * Blank commands and players without a server do nothing; a command that fails to parse is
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
        // "{player}" is replaced by the punished player's name; runs at permission level 4
        String finalCommand = command.replace("{player}", player.method_5477().getString());
        class_2168 sourceStack = player.method_5671().method_9206(4).method_9217();
        try {
            server.method_3734().method_9235().execute(finalCommand, sourceStack);
        } catch (CommandSyntaxException ignored) {
        }
    }

    private void cleanBattleData(UUID battleId) {
        faintedPokemonInBattle.remove(battleId);
    }

    /**
     * The message is built from PENALTY_MESSAGE_KEY rather than fixed text.
     */
    private void sendPenaltyMessage(class_3222 player) {
        player.method_43496(class_2561.method_43471(PENALTY_MESSAGE_KEY));
    }

    /**
     * Bounds a configured chance to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    private double clampChance(double chance) {
        return Math.max(0.0, Math.min(1.0, chance));
    }
}
