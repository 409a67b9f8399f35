/*
 * Hands out rewards when a battle ends with a boss among the losers. The constructor subscribes to
 * Cobblemon's battle-victory event, so the first getInstance call is what switches the system on.
 * On each victory, the system gathers the winning players and the owners of winning Pokémon. It
 * then looks up a boss definition for each losing wild Pokémon, and every such player gets an
 * independent set of rolls from that boss's reward rule. Fixed items and weighted pools use a
 * level-based chance unless they set their own. Item stacks are collected and given at the end,
 * while command rewards run as soon as they are drawn.
 */
package com.dalvarex.reward;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.data.PokemonBossDefinition.RewardItem;
import com.dalvarex.data.PokemonBossDefinition.RewardPool;
import com.dalvarex.data.PokemonBossDefinition.RewardRule;
import com.dalvarex.registry.BossConfig;
import com.dalvarex.util.boss.BossPokemonUtil;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.actor.PokemonBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

import kotlin.Unit;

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

public class PokemonBossRewardSystem {
    /**
     * Created lazily by getInstance, which builds it only while this is null; the constructor is
     * private, so this is the one place an instance and its event subscription come from.
     */
    private static PokemonBossRewardSystem instance;
    /**
     * Shared by every drop-chance roll and every weighted draw.
     */
    private final Random random = new Random();

    public static PokemonBossRewardSystem getInstance() {
        if (instance == null) {
            instance = new PokemonBossRewardSystem();
        }
        return instance;
    }

    /**
     * Registration is tied to construction, so each construction would add another victory
     * listener.
     */
    private PokemonBossRewardSystem() {
        registerBattleListener();
    }

    private void registerBattleListener() {
        // The callback returns Unit.INSTANCE because the subscribe API takes a Kotlin function
        // returning Unit.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            handleBossDefeat(event);
            return Unit.INSTANCE;
        });
    }

    /**
     * Rewards are granted per boss loser and per player. A battle with two boss losers and two
     * players runs giveRewards four times, each with its own rolls.
     */
    private void handleBossDefeat(BattleVictoryEvent event) {
        // 1. 找出所有击败boss的玩家
        List<class_3222> defeatingPlayers = findDefeatingPlayers(event);
        if (defeatingPlayers.isEmpty()) {
            return;
        }

        // 2. 检查所有输家，看是否有boss
        for (BattleActor loser : event.getLosers()) {
            // 获取boss定义
            PokemonBossDefinition bossDef = getBossDefinitionFromActor(loser);
            if (bossDef == null) {
                continue;
            }

            // 获取boss对应的Pokemon
            Pokemon bossPokemon = getPokemonFromActor(loser);
            if (bossPokemon == null) {
                continue;
            }

            // 3. 为每个击败boss的玩家给予奖励
            for (class_3222 player : defeatingPlayers) {
                giveRewards(player, bossPokemon, bossDef);
            }
        }
    }

    /**
     * Returns null for anything other than a PokemonBattleActor of type WILD, so an owned Pokémon
     * is never treated as a boss even if it carries boss data. The definition itself comes from
     * BossPokemonUtil.
     */
    private PokemonBossDefinition getBossDefinitionFromActor(BattleActor actor) {
        if (actor instanceof PokemonBattleActor pokemonActor) {
            // 只有野生宝可梦才有boss定义
            if (pokemonActor.getType() != ActorType.WILD) {
                return null;
            }
            // 从宝可梦获取boss定义
            Pokemon pokemon = getPokemonFromActor(actor);
            if (pokemon == null) {
                return null;
            }
            return BossPokemonUtil.getBossDefinition(pokemon);
        }
        return null;
    }

    /**
     * Returns the original Pokémon behind the battle wrapper; the boss definition and the level
     * used for drop rates are both read from it.
     */
    private Pokemon getPokemonFromActor(BattleActor actor) {
        if (actor instanceof PokemonBattleActor pokemonActor) {
            BattlePokemon battlePokemon = pokemonActor.getPokemon();
            if (battlePokemon == null) {
                return null;
            }
            return battlePokemon.getOriginalPokemon();
        }
        return null;
    }

    /**
     * Players come from two kinds of winners: player actors directly, and Pokémon actors through
     * their owner. Null entities and owners are skipped. The final distinct() stops a player found
     * both ways from being rewarded twice.
     */
    private List<class_3222> findDefeatingPlayers(BattleVictoryEvent event) {
        List<class_3222> players = new ArrayList<>();

        // 检查所有赢家，找出其中的玩家
        for (BattleActor winner : event.getWinners()) {
            if (winner instanceof PlayerBattleActor playerActor) {
                class_3222 player = playerActor.getEntity();
                if (player != null) {
                    players.add(player);
                }
            } else if (winner instanceof PokemonBattleActor pokemonActor) {
                // 如果是玩家的宝可梦获胜，也算作玩家获胜
                BattlePokemon battlePokemon = pokemonActor.getPokemon();
                if (battlePokemon == null) {
                    continue;
                }
                Pokemon pokemon = battlePokemon.getOriginalPokemon();
                if (pokemon == null) {
                    continue;
                }
                class_3222 owner = pokemon.getOwnerPlayer();
                if (owner != null) {
                    players.add(owner);
                }
            }
        }

        // 去重
        return players.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Nothing is granted when the rule is missing or has neither usable items nor non-empty pools.
     */
    private void giveRewards(class_3222 player, Pokemon bossPokemon, PokemonBossDefinition bossDef) {
        if (player == null || bossPokemon == null || bossDef == null) {
            return;
        }

        RewardRule rewardRule = getValidRewardRule(bossDef);
        if (rewardRule == null) {
            return;
        }

        List<RewardItem> rewardItems = getValidRewardItems(rewardRule);
        List<RewardPool> rewardPools = getValidRewardPools(rewardRule);

        if (rewardItems.isEmpty() && rewardPools.isEmpty()) {
            return;
        }

        // The default chance depends on the boss's level and is shared by every item and pool that
        // does not set its own chance.
        int bossLevel = bossPokemon.getLevel();
        double defaultDropRate = calculateDefaultDropRate(bossLevel);
        List<class_1799> itemRewards = new ArrayList<>();

        // 1. 处理固定道具掉落
        for (RewardItem rewardItem : rewardItems) {
            // Each fixed item is rolled on its own, so one defeat can drop none, some or all of
            // them.
            if (!rollReward(rewardItem, defaultDropRate)) {
                continue;
            }
            grantRewardItem(player, rewardItem, itemRewards);
        }

        // 2. 处理奖池加权掉落
        for (RewardPool rewardPool : rewardPools) {
            // A pool is first gated by a single chance roll. Only when that passes does it draw
            // rolls() times with replacement, so the same entry can come out more than once. A
            // rolls() of zero or less draws nothing.
            if (!rollRewardPool(rewardPool, defaultDropRate)) {
                continue;
            }

            // 根据 rolls 决定抽取次数
            for (int i = 0; i < rewardPool.rolls(); i++) {
                RewardItem selectedReward = selectWeightedReward(rewardPool.entries());
                if (selectedReward == null) {
                    continue;
                }
                grantRewardItem(player, selectedReward, itemRewards);
            }
        }

        // 发放所有奖励物品
        if (!itemRewards.isEmpty()) {
            // Items are delivered in one batch after all rolls, so a single inventory-full message
            // covers every dropped stack.
            giveRewardItems(player, itemRewards);
        }
    }

    private RewardRule getValidRewardRule(PokemonBossDefinition bossDef) {
        // A rule counts only when hasRewardRule() is true and the rule itself is non-null.
        if (bossDef == null || !bossDef.hasRewardRule() || bossDef.rewardRule() == null) {
            return null;
        }
        return bossDef.rewardRule();
    }

    /**
     * Null entries are filtered out, and the result is never null, so giveRewards can loop over it
     * without checks.
     */
    private List<RewardItem> getValidRewardItems(RewardRule rewardRule) {
        if (rewardRule == null || rewardRule.rewardItems() == null || rewardRule.rewardItems().isEmpty()) {
            return Collections.emptyList();
        }
        return rewardRule.rewardItems().stream()
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Besides nulls, pools that report no entries are removed, so they never use up a chance roll.
     */
    private List<RewardPool> getValidRewardPools(RewardRule rewardRule) {
        if (rewardRule == null || rewardRule.rewardPools() == null || rewardRule.rewardPools().isEmpty()) {
            return Collections.emptyList();
        }
        return rewardRule.rewardPools().stream()
                .filter(Objects::nonNull)
                .filter(RewardPool::hasEntries)
                .toList();
    }

    private boolean rollReward(RewardItem rewardItem, double defaultDropRate) {
        double dropRate = rewardItem.useCustomChance() ? rewardItem.chance() : defaultDropRate;
        dropRate = clampChance(dropRate);
        // nextDouble() lies in [0, 1), so a clamped chance of 1 always drops. A chance of 0.25
        // drops about one time in four.
        return random.nextDouble() <= dropRate;
    }

    private boolean rollRewardPool(RewardPool rewardPool, double defaultDropRate) {
        double dropRate = rewardPool.useCustomChance() ? rewardPool.chance() : defaultDropRate;
        dropRate = clampChance(dropRate);
        return random.nextDouble() <= dropRate;
    }

    /**
     * Every non-null entry weighs at least 1, so zero or negative weights still get a minimal
     * share. Example: weights 3, 0 and 2 count as 3, 1 and 2, for a total of 6. A roll of 0 to 2
     * picks the first entry, 3 picks the second, and 4 or 5 picks the third.
     */
    private RewardItem selectWeightedReward(List<RewardItem> entries) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }

        int totalWeight = entries.stream()
                .filter(Objects::nonNull)
                .mapToInt(item -> Math.max(1, item.weight()))
                .sum();

        // Reached only when every entry is null, since each non-null entry adds at least 1.
        if (totalWeight <= 0) {
            return null;
        }

        int roll = random.nextInt(totalWeight);
        int cursor = 0;

        // The walk must skip nulls and clamp weights exactly as the sum did; otherwise the cursor
        // would not line up with totalWeight.
        for (RewardItem entry : entries) {
            if (entry == null) {
                continue;
            }
            cursor += Math.max(1, entry.weight());
            if (roll < cursor) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Item rewards are only collected into itemRewards for later delivery, while command rewards
     * run immediately. An entry that is neither kind does nothing.
     */
    private void grantRewardItem(class_3222 player, RewardItem rewardItem, List<class_1799> itemRewards) {
        if (rewardItem == null) {
            return;
        }

        if (rewardItem.isItemReward()) {
            class_1799 itemStack = createItemStack(rewardItem.itemId(), rewardItem.count());
            if (!itemStack.method_7960()) {
                itemRewards.add(itemStack);
            }
        } else if (rewardItem.isCommandReward()) {
            executeCommandReward(player, rewardItem.command());
        }
    }

    /**
     * Example: 1.5 becomes 1.0 and -0.2 becomes 0.0, keeping every chance inside the range that
     * nextDouble() is compared against.
     */
    private double clampChance(double chance) {
        return Math.max(0.0D, Math.min(1.0D, chance));
    }

    /**
     * Interpolates linearly between the configured minimum and maximum rates by level, with the
     * level capped at levelScale. levelScale is forced to at least 1, so the division never
     * divides by zero. Example: with min 0.1, max 0.5 and scale 100, level 50 gives 0.1 + 0.4 ×
     * 0.5 = 0.3. Level 120 is capped to a ratio of 1 and gives 0.5.
     */
    private double calculateDefaultDropRate(int bossLevel) {
        double minDropRate = BossConfig.getMinDropRate();
        double maxDropRate = BossConfig.getMaxDropRate();
        int levelScale = Math.max(1, BossConfig.getLevelScale());

        double levelRatio = (double) Math.min(bossLevel, levelScale) / (double) levelScale;
        return minDropRate + (maxDropRate - minDropRate) * levelRatio;
    }

    private void executeCommandReward(class_3222 player, String command) {
        // Null or blank commands, and a missing player, run nothing.
        if (player == null || command == null || command.isBlank()) {
            return;
        }

        class_3218 level = player.method_51469();
        // Every "{player}" placeholder is replaced with the rewarded player's name before the
        // command is dispatched.
        String finalCommand = command.replace("{player}", player.method_5477().getString());

        try {
            // Player's own command source, raised to permission level 4 and silenced
            class_2168 source = player.method_5671()
                    .method_9206(4)
                    .method_9217();

            CommandDispatcher<class_2168> dispatcher = level.method_8503()
                    .method_3734()
                    .method_9235();

            // Only CommandSyntaxException is caught, so a malformed command just yields no reward
            // while the remaining rewards are still handed out.
            dispatcher.execute(finalCommand, source);
        } catch (CommandSyntaxException ignored) {
            // Command execution failed, but continue
        }
    }

    /**
     * Returns the shared class_1799.field_8037 stack when the id is null, or when it resolves to
     * null or to class_1802.field_8162. Otherwise it returns a new stack whose count is raised to
     * at least 1, so a configured count of 0 gives one item.
     */
    private class_1799 createItemStack(class_2960 itemId, int count) {
        if (itemId == null) {
            return class_1799.field_8037;
        }

        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item == null || item == class_1802.field_8162) {
            return class_1799.field_8037;
        }

        return new class_1799(item, Math.max(1, count));
    }

    /**
     * Each stack is first offered to the player's inventory. A stack that is not accepted is
     * spawned as an item entity at the player's position. One message is sent at the end if any
     * stack had to be dropped.
     */
    private void giveRewardItems(class_3222 player, List<class_1799> rewards) {
        class_3218 level = player.method_51469();
        boolean inventoryFull = false;

        for (class_1799 reward : rewards) {
            if (reward == null || reward.method_7960()) {
                continue;
            }

            boolean addedToInventory = player.method_31548().method_7394(reward);
            if (addedToInventory) {
                continue;
            }

            class_243 pos = player.method_19538();
            class_1542 itemEntity = new class_1542(level, pos.field_1352, pos.field_1351, pos.field_1350, reward);
            level.method_8649(itemEntity);
            inventoryFull = true;
        }

        if (inventoryFull) {
            sendInventoryFullMessage(player);
        }
    }

    private void sendInventoryFullMessage(class_3222 player) {
        player.method_43496(class_2561.method_43471("boss.rewards.inventory_full"));
    }
}
