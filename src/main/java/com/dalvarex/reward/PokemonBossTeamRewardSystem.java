/*
 * Hands out loot when a battle ends with a boss team on the losing side. The constructor
 * subscribes to Cobblemon's BATTLE_VICTORY event, so nothing is rewarded until getInstance has
 * been called once. Each victory goes to handleBossTeamDefeat, which takes the first losing
 * WildTeamBattleActor whose team id resolves to a registered definition, averages that team's
 * levels and collects the winning players. For each such player calculateRewards rolls item and
 * pool rewards on a drop rate scaled by that level. Items then go to the inventory or the ground,
 * and commands run from a source built from the player's own. All rolls share the one Random held
 * by the single instance.
 */
package com.dalvarex.reward;

import com.dalvarex.battle.actor.WildTeamBattleActor;
import com.dalvarex.data.PokemonBossTeamDefinition;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.registry.BossTeamDefinitionRegistry;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class PokemonBossTeamRewardSystem {
    /**
     * Lazily created single instance. Because creating an instance is what subscribes the
     * listener, getInstance must stay the only way one is made, or each extra instance would
     * subscribe again.
     */
    private static PokemonBossTeamRewardSystem instance;
    private final Random random = new Random();

    private PokemonBossTeamRewardSystem() {
        registerBattleListener();
    }

    public static PokemonBossTeamRewardSystem getInstance() {
        if (instance == null) {
            instance = new PokemonBossTeamRewardSystem();
        }
        return instance;
    }

    private void registerBattleListener() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, new Function1<BattleVictoryEvent, Unit>() {
            @Override
            public Unit invoke(BattleVictoryEvent event) {
                handleBossTeamDefeat(event);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Rewards at most one boss team per battle: the flag ends the loop after the first loser that
     * passes every check and has at least one winning player. Losers that are not team actors, or
     * have no team id, or have an unregistered id, are skipped.
     */
    private void handleBossTeamDefeat(BattleVictoryEvent event) {
        boolean rewardGiven = false;
        for (BattleActor loser : event.getLosers()) {
            if (rewardGiven) break;

            if (loser instanceof WildTeamBattleActor) {
                WildTeamBattleActor teamActor = (WildTeamBattleActor) loser;
                class_2960 teamId = teamActor.getBossTeamId();
                if (teamId == null) continue;

                PokemonBossTeamDefinition teamDef = BossTeamDefinitionRegistry.getBossTeamDefinition(teamId);
                if (teamDef == null) continue;

                int teamAvgLevel = getTeamAverageLevel(teamActor);
                List<class_3222> winningPlayers = findWinningPlayers(event);

                if (winningPlayers.isEmpty()) continue;

                // Each player gets a separate call, so every player rolls on their own and may
                // receive different loot from the same defeat.
                for (class_3222 player : winningPlayers) {
                    giveTeamRewards(player, teamDef, teamAvgLevel);
                }

                rewardGiven = true;
            }
        }
    }

    /**
     * Averages the original levels with integer division; a slot whose original Pokemon is null
     * adds 0 but still counts in the divisor. Example: levels 40, 45 and 50 give 135 / 3 = 45. An
     * empty team yields 50, and the result is never below 1.
     */
    private int getTeamAverageLevel(WildTeamBattleActor teamActor) {
        List<BattlePokemon> battlePokemons = teamActor.getPokemonList();
        if (battlePokemons.isEmpty()) return 50;

        int totalLevel = 0;
        for (BattlePokemon battlePokemon : battlePokemons) {
            Pokemon pokemon = battlePokemon.getOriginalPokemon();
            if (pokemon != null) {
                totalLevel += pokemon.getLevel();
            }
        }
        return Math.max(1, totalLevel / battlePokemons.size());
    }

    /**
     * Collects the entities of PlayerBattleActor winners, skipping other actor types and null
     * entities; distinct() removes a player reached through more than one actor, so nobody is
     * rewarded twice.
     */
    private List<class_3222> findWinningPlayers(BattleVictoryEvent event) {
        List<class_3222> players = new ArrayList<>();
        for (BattleActor winner : event.getWinners()) {
            if (winner instanceof PlayerBattleActor) {
                PlayerBattleActor playerActor = (PlayerBattleActor) winner;
                class_3222 player = playerActor.getEntity();
                if (player != null) {
                    players.add(player);
                }
            }
        }
        return players.stream().distinct().collect(Collectors.toList());
    }

    private void giveTeamRewards(class_3222 player, PokemonBossTeamDefinition teamDef, int teamAvgLevel) {
        PokemonBossTeamDefinition.RewardDefinition rewards = teamDef.defeatRewards();
        // Nothing is rolled when the team has no reward definition, or when it lists neither items
        // nor pools.
        if (rewards == null || (rewards.getRewardItems().isEmpty() && rewards.getRewardPools().isEmpty())) {
            return;
        }

        List<class_1799> itemRewards = new ArrayList<>();
        List<String> commandRewards = new ArrayList<>();

        calculateRewards(teamAvgLevel, rewards, itemRewards, commandRewards);

        if (!itemRewards.isEmpty()) {
            giveRewardItems(player, itemRewards);
        }

        if (!commandRewards.isEmpty()) {
            executeCommandRewards(player, commandRewards);
        }
    }

    /**
     * Every direct reward item is rolled on its own. Each pool is rolled once as a whole and, if
     * it passes, makes getRolls weighted picks with replacement, so one entry can be granted
     * several times. Results are appended to the two output lists rather than returned.
     */
    private void calculateRewards(int teamAvgLevel, PokemonBossTeamDefinition.RewardDefinition rewards, List<class_1799> itemRewards, List<String> commandRewards) {
        double minDropRate = BossConfig.getMinDropRate();
        double maxDropRate = BossConfig.getMaxDropRate();
        int levelScale = BossConfig.getLevelScale();
        double levelDropRate = calculateLevelDropRate(teamAvgLevel, levelScale, minDropRate, maxDropRate);

        for (PokemonBossTeamDefinition.RewardItem rewardItem : rewards.getRewardItems()) {
            if (rollRewardItem(rewardItem, levelDropRate)) {
                grantRewardItem(rewardItem, itemRewards, commandRewards);
            }
        }

        for (PokemonBossTeamDefinition.RewardPool rewardPool : rewards.getRewardPools()) {
            if (!rollRewardPool(rewardPool, levelDropRate)) {
                continue;
            }
            for (int i = 0; i < rewardPool.getRolls(); i++) {
                PokemonBossTeamDefinition.RewardItem selectedReward = selectWeightedReward(rewardPool.getEntries());
                if (selectedReward != null) {
                    grantRewardItem(selectedReward, itemRewards, commandRewards);
                }
            }
        }
    }

    private boolean rollRewardItem(PokemonBossTeamDefinition.RewardItem rewardItem, double defaultDropRate) {
        // A positive per-item chance overrides the level-scaled rate; zero or negative falls back
        // to it. After clamping to [0, 1], nextDouble returns a value in [0, 1), so a rate of 1
        // always passes.
        double dropRate = rewardItem.getChance() > 0 ? rewardItem.getChance() : defaultDropRate;
        dropRate = Math.max(0, Math.min(1, dropRate));
        return random.nextDouble() <= dropRate;
    }

    private boolean rollRewardPool(PokemonBossTeamDefinition.RewardPool rewardPool, double defaultDropRate) {
        // Like items, pools use their own chance only when useCustomChance is set (a chance above
        // 0), so a chance of 0 also falls back to the level-scaled rate.
        double dropRate = rewardPool.useCustomChance() ? rewardPool.getChance() : defaultDropRate;
        dropRate = Math.max(0, Math.min(1, dropRate));
        return random.nextDouble() <= dropRate;
    }

    /**
     * Weights below 1 count as 1, and null entries are skipped in both passes so the two totals
     * agree. Example: weights 3, 0, 6 become 3, 1, 6 for a total of 10; rolls 0-2 pick the first
     * entry, 3 the second and 4-9 the third. A null, empty or all-null list gives null.
     */
    private PokemonBossTeamDefinition.RewardItem selectWeightedReward(List<PokemonBossTeamDefinition.RewardItem> entries) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }

        int totalWeight = 0;
        for (PokemonBossTeamDefinition.RewardItem entry : entries) {
            if (entry == null) continue;
            totalWeight += Math.max(1, entry.getWeight());
        }

        if (totalWeight <= 0) {
            return null;
        }

        int roll = random.nextInt(totalWeight);
        int cursor = 0;
        for (PokemonBossTeamDefinition.RewardItem entry : entries) {
            if (entry == null) continue;
            cursor += Math.max(1, entry.getWeight());
            if (roll < cursor) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Item rewards become stacks, and a stack for which method_7960 is true is dropped. Command
     * rewards only queue their raw string. An entry that is neither kind adds nothing.
     */
    private void grantRewardItem(PokemonBossTeamDefinition.RewardItem rewardItem, List<class_1799> itemRewards, List<String> commandRewards) {
        if (rewardItem == null) return;

        if (rewardItem.isItemReward()) {
            class_1799 stack = createItemStack(rewardItem.getItemId(), rewardItem.getCount());
            if (!stack.method_7960()) {
                itemRewards.add(stack);
            }
        } else if (rewardItem.isCommandReward()) {
            commandRewards.add(rewardItem.getCommand());
        }
    }

    private void executeCommandRewards(class_3222 player, List<String> commands) {
        class_3218 level = player.method_51469();

        for (String command : commands) {
            if (command != null && !command.isBlank()) {
                // Each {player} placeholder becomes the player's name before the command is
                // parsed.
                String finalCommand = command.replace("{player}", player.method_5477().getString());
                try {
                    // The source comes from the player's own via method_9206(4) and method_9217.
                    // Exceptions other than CommandSyntaxException are not caught here and stop
                    // the remaining commands.
                    class_2168 commandSource = player.method_5671().method_9206(4).method_9217();
                    level.method_8503().method_3734().method_9235().execute(finalCommand, commandSource);
                } catch (CommandSyntaxException e) {
                    // Invalid reward commands are skipped.
                }
            }
        }
    }

    /**
     * Interpolates linearly from minDropRate to maxDropRate and caps the level at levelScale.
     * Example: scale 100, min 0.1, max 0.5 and level 45 give ratio 0.45 and rate 0.1 + 0.4 * 0.45
     * = 0.28; level 120 gives 0.5.
     */
    private double calculateLevelDropRate(int teamLevel, int levelScale, double minDropRate, double maxDropRate) {
        double levelRatio = (double) Math.min(teamLevel, levelScale) / levelScale;
        return minDropRate + (maxDropRate - minDropRate) * levelRatio;
    }

    /**
     * Looks the id up in class_7923.field_41178. A null result, or class_1802.field_8162, yields
     * class_1799.field_8037 instead. Counts below 1 become 1.
     */
    private class_1799 createItemStack(class_2960 itemId, int count) {
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item != null && item != class_1802.field_8162) {
            int validCount = Math.max(1, count);
            return new class_1799(item, validCount);
        }
        return class_1799.field_8037;
    }

    /**
     * Each stack the inventory refuses is spawned as an entity one block above the player's
     * position. The notice is sent once after the loop, however many stacks overflowed.
     */
    private void giveRewardItems(class_3222 player, List<class_1799> rewards) {
        class_3218 level = player.method_51469();

        boolean inventoryFull = false;
        for (class_1799 reward : rewards) {
            if (reward.method_7960()) continue;
            boolean added = player.method_31548().method_7394(reward);
            if (!added) {
                class_243 pos = player.method_19538();
                class_1542 itemEntity = new class_1542(level, pos.field_1352, pos.field_1351 + 1.0, pos.field_1350, reward);
                level.method_8649(itemEntity);
                inventoryFull = true;
            }
        }

        if (inventoryFull) {
            sendInventoryFullMessage(player);
        }
    }

    private void sendInventoryFullMessage(class_3222 player) {
        String messageKey = "boss.rewards.inventory_full";
        class_2561 message = class_2561.method_43471(messageKey);
        player.method_43496(message);
    }
}
