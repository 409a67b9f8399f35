/*
 * Parses one boss team from a JSON object into a record holding its team id, Pokémon unique ids,
 * spawn structures, defeat rewards and an optional punish rule. fromJson requires team_id, then
 * hands off to the nested RewardDefinition, RewardPool and RewardItem factories and to
 * parsePunishRule with its EV and IV helpers. Parsing drops entries that would do nothing (rewards
 * with neither item nor command, pools left empty, punish items with no effect) and raises counts,
 * rolls and weights to at least 1. The instance methods then answer membership, structure
 * eligibility, reward count and punish-rule questions.
 */
package com.dalvarex.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * punishRule is null when the JSON has no rule or none of its items does anything, so callers
 * should test hasPunishRule before using it.
 */
public record PokemonBossTeamDefinition(
        class_2960 teamId,
        List<String> pokemonUniqueIds,
        List<class_2960> spawnStructures,
        PokemonBossTeamDefinition.RewardDefinition defeatRewards,
        PokemonBossTeamDefinition.PunishRule punishRule
) {

    /**
     * One reward entry that may grant an item, run a command, or both; a chance of -1.0 marks an
     * entry with no chance of its own.
     */
    public static class RewardItem {
        private final class_2960 itemId;
        private final int count;
        private final String command;
        private final double chance;
        private final int weight;

        public RewardItem(class_2960 itemId, int count, String command, double chance) {
            this(itemId, count, command, chance, 1);
        }

        public RewardItem(class_2960 itemId, int count, String command, double chance, int weight) {
            this.itemId = itemId;
            // Count and weight are raised to at least 1, so 0 or -5 become 1; chance and command
            // are stored as given.
            this.count = Math.max(1, count);
            this.command = command;
            this.chance = chance;
            this.weight = Math.max(1, weight);
        }

        public class_2960 getItemId() {
            return itemId;
        }

        public int getCount() {
            return count;
        }

        public String getCommand() {
            return command;
        }

        public double getChance() {
            return chance;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItemReward() {
            return itemId != null;
        }

        public boolean isCommandReward() {
            // A blank or whitespace-only command counts as no command.
            return command != null && !command.isBlank();
        }

        /**
         * count is read only when item_id is present, so a command-only entry keeps count 1;
         * chance defaults to -1.0 and weight to 1 when absent or JSON null. Values of the wrong
         * JSON type raise Gson conversion errors instead of being skipped.
         */
        public static RewardItem fromJson(JsonObject json) {
            class_2960 itemId = null;
            int count = 1;
            int weight = 1;
            if (json.has("item_id") && !json.get("item_id").isJsonNull()) {
                itemId = class_2960.method_60654(json.get("item_id").getAsString());
                count = json.has("count") ? json.get("count").getAsInt() : 1;
            }
            String command = null;
            if (json.has("command") && !json.get("command").isJsonNull()) {
                // Trimming means a command of only spaces becomes empty, and the entry then is not
                // treated as a command reward.
                command = json.get("command").getAsString().trim();
            }
            double chance = -1.0;
            if (json.has("chance") && !json.get("chance").isJsonNull()) {
                chance = json.get("chance").getAsDouble();
            }
            if (json.has("weight") && !json.get("weight").isJsonNull()) {
                weight = json.get("weight").getAsInt();
            }
            return new RewardItem(itemId, count, command, chance, weight);
        }
    }

    /**
     * A group of reward entries handled together, with its own optional chance and a roll count of
     * at least 1.
     */
    public static class RewardPool {
        private final double chance;
        private final int rolls;
        private final List<RewardItem> entries;

        public RewardPool(double chance, int rolls, List<RewardItem> entries) {
            this.chance = chance;
            this.rolls = Math.max(1, rolls);
            // The copy detaches the pool from the caller's list; a null list throws here, so
            // entries is never null afterwards.
            this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        }

        public double getChance() {
            return chance;
        }

        public int getRolls() {
            return rolls;
        }

        public List<RewardItem> getEntries() {
            return entries;
        }

        public boolean useCustomChance() {
            // Only a positive chance counts, so the default -1.0 and an explicit 0 both mean no
            // custom chance.
            return chance > 0.0;
        }

        public boolean hasEntries() {
            return entries != null && !entries.isEmpty();
        }

        public static RewardPool fromJson(JsonObject json) {
            double chance = json.has("chance") && !json.get("chance").isJsonNull() ? json.get("chance").getAsDouble() : -1.0;
            // A missing rolls becomes 1, and 0 or less is raised to 1 by the constructor.
            int rolls = json.has("rolls") && !json.get("rolls").isJsonNull() ? json.get("rolls").getAsInt() : 1;
            List<RewardItem> entries = new ArrayList<>();
            if (json.has("entries") && !json.get("entries").isJsonNull()) {
                JsonArray array = json.getAsJsonArray("entries");
                for (JsonElement element : array) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    RewardItem rewardItem = RewardItem.fromJson(element.getAsJsonObject());
                    // Entries granting neither an item nor a command are dropped, as are array
                    // elements that are not objects.
                    if (rewardItem.isItemReward() || rewardItem.isCommandReward()) {
                        entries.add(rewardItem);
                    }
                }
            }
            return new RewardPool(chance, rolls, entries);
        }
    }

    /**
     * The full defeat reward set: rewards listed directly plus reward pools, both copied into
     * read-only lists.
     */
    public static class RewardDefinition {
        private final List<RewardItem> rewardItems;
        private final List<RewardPool> rewardPools;

        public RewardDefinition(List<RewardItem> rewardItems) {
            this(rewardItems, Collections.emptyList());
        }

        public RewardDefinition(List<RewardItem> rewardItems, List<RewardPool> rewardPools) {
            this.rewardItems = Collections.unmodifiableList(new ArrayList<>(rewardItems));
            this.rewardPools = Collections.unmodifiableList(new ArrayList<>(rewardPools));
        }

        public List<RewardItem> getRewardItems() {
            return rewardItems;
        }

        public List<RewardPool> getRewardPools() {
            return rewardPools;
        }

        public static RewardDefinition fromJson(JsonObject json) {
            List<RewardItem> rewardItems = new ArrayList<>();
            List<RewardPool> rewardPools = new ArrayList<>();
            if (json.has("reward_items") && !json.get("reward_items").isJsonNull()) {
                JsonArray array = json.getAsJsonArray("reward_items");
                for (JsonElement element : array) {
                    if (element.isJsonObject()) {
                        RewardItem rewardItem = RewardItem.fromJson(element.getAsJsonObject());
                        if (rewardItem.isItemReward() || rewardItem.isCommandReward()) {
                            rewardItems.add(rewardItem);
                        }
                    }
                }
            }
            if (json.has("reward_pools") && !json.get("reward_pools").isJsonNull()) {
                JsonArray array = json.getAsJsonArray("reward_pools");
                for (JsonElement element : array) {
                    if (!element.isJsonObject()) {
                        continue;
                    }
                    RewardPool rewardPool = RewardPool.fromJson(element.getAsJsonObject());
                    // Pools whose entries were all filtered out are not kept, so every pool in the
                    // result has at least one entry.
                    if (rewardPool.hasEntries()) {
                        rewardPools.add(rewardPool);
                    }
                }
            }
            return new RewardDefinition(rewardItems, rewardPools);
        }
    }

    /**
     * Constant names must match the keys under evs exactly, because parseEvsPenalty looks them up
     * with valueOf, e.g. "special_attack".
     */
    public enum EffortValueType {
        hp,
        attack,
        defense,
        special_attack,
        special_defense,
        speed
    }

    public enum IndividualValueType {
        hp,
        attack,
        defense,
        special_attack,
        special_defense,
        speed
    }

    /**
     * One penalty: level 0 means no level loss, empty or all-zero maps mean no EV or IV change,
     * and chance uses the same -1.0 default as rewards.
     */
    public record PunishItem(
            int level,
            Map<EffortValueType, Integer> evs,
            Map<IndividualValueType, Integer> ivs,
            String command,
            double chance
    ) {
        public boolean hasLevelPenalty() {
            return level > 0;
        }

        public boolean hasEffortPenalty() {
            // True only when at least one stat has a positive amount, so a map holding only zeros
            // counts as no penalty.
            return evs != null && !evs.isEmpty() && evs.values().stream().anyMatch(v -> v > 0);
        }

        public boolean hasIndividualPenalty() {
            return ivs != null && !ivs.isEmpty() && ivs.values().stream().anyMatch(v -> v > 0);
        }

        public boolean isCommandPunish() {
            return command != null && !command.isBlank();
        }

        public boolean useCustomChance() {
            return chance > 0.0;
        }
    }

    public record PunishRule(
            List<PunishItem> punishItems
    ) {
        /**
         * A null list is replaced with an empty one so hasPunish and iteration need no null
         * checks.
         */
        public PunishRule {
            if (punishItems == null) {
                punishItems = new ArrayList<>();
            }
        }

        public boolean hasPunish() {
            return punishItems != null && !punishItems.isEmpty();
        }
    }

    public static PokemonBossTeamDefinition fromJson(JsonObject json) {
        // team_id is the one required field; its absence or a JSON null aborts parsing with an
        // IllegalArgumentException.
        if (!json.has("team_id") || json.get("team_id").isJsonNull()) {
            throw new IllegalArgumentException("Boss team config missing required field: team_id");
        }

        String teamIdStr = json.get("team_id").getAsString();
        class_2960 teamId;
        // An id without a namespace is placed in the "dalvarex" namespace. For example, "dragon"
        // becomes dalvarex:dragon.
        if (teamIdStr.contains(":")) {
            teamId = class_2960.method_60654(teamIdStr);
        } else {
            teamId = class_2960.method_60655("dalvarex", teamIdStr);
        }

        // Missing lists become empty lists; with no spawn_structures the team is eligible for no
        // structure at all.
        List<String> pokemonUniqueIds = parseStringList(json, "pokemon_unique_ids");
        List<class_2960> spawnStructures = parseResourceLocationList(json, "spawn_structures");
        // Without defeat_rewards an empty definition is used, so defeatRewards is non-null for
        // teams built here.
        RewardDefinition rewards = json.has("defeat_rewards") && !json.get("defeat_rewards").isJsonNull()
                ? RewardDefinition.fromJson(json.getAsJsonObject("defeat_rewards"))
                : new RewardDefinition(Collections.emptyList());
        PunishRule punishRule = null;
        if (json.has("punish_rule") && !json.get("punish_rule").isJsonNull()) {
            punishRule = parsePunishRule(json.getAsJsonObject("punish_rule"));
            // A rule with no items left after filtering is stored as null, so for parsed teams
            // hasPunishRule comes down to the null check.
            if (punishRule != null && !punishRule.hasPunish()) {
                punishRule = null;
            }
        }

        return new PokemonBossTeamDefinition(teamId, pokemonUniqueIds, spawnStructures, rewards, punishRule);
    }

    private static List<String> parseStringList(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        if (json.has(key) && !json.get(key).isJsonNull()) {
            JsonArray array = json.getAsJsonArray(key);
            for (JsonElement element : array) {
                // Values are taken as they are from getAsString, with no trimming, deduplication
                // or checking.
                list.add(element.getAsString());
            }
        }
        return list;
    }

    private static List<class_2960> parseResourceLocationList(JsonObject json, String key) {
        List<class_2960> list = new ArrayList<>();
        if (json.has(key) && !json.get(key).isJsonNull()) {
            JsonArray array = json.getAsJsonArray(key);
            for (JsonElement element : array) {
                // Unlike team_id, no namespace is supplied here; each string is passed to
                // method_60654 unchanged.
                list.add(class_2960.method_60654(element.getAsString()));
            }
        }
        return list;
    }

    private static PunishRule parsePunishRule(JsonObject punishRuleJson) {
        List<PunishItem> punishItems = new ArrayList<>();
        
        if (punishRuleJson.has("punish_items") && !punishRuleJson.get("punish_items").isJsonNull()) {
            JsonArray itemsArray = punishRuleJson.getAsJsonArray("punish_items");
            for (JsonElement itemElement : itemsArray) {
                if (!itemElement.isJsonObject()) {
                    continue;
                }
                JsonObject itemJson = itemElement.getAsJsonObject();
                // The defaults describe an item with no effect; each field is overwritten only
                // when present and not JSON null.
                int level = 0;
                Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
                Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
                String command = null;
                double chance = -1.0;

                if (itemJson.has("level") && !itemJson.get("level").isJsonNull()) {
                    // Negative levels are raised to 0, so -3 becomes 0 and adds nothing to
                    // validity.
                    level = Math.max(0, itemJson.get("level").getAsInt());
                }
                if (itemJson.has("evs") && !itemJson.get("evs").isJsonNull()) {
                    evs = parseEvsPenalty(itemJson.getAsJsonObject("evs"));
                }
                if (itemJson.has("ivs") && !itemJson.get("ivs").isJsonNull()) {
                    ivs = parseIvsPenalty(itemJson.getAsJsonObject("ivs"));
                }
                if (itemJson.has("command") && !itemJson.get("command").isJsonNull()) {
                    command = itemJson.get("command").getAsString().trim();
                }
                if (itemJson.has("chance") && !itemJson.get("chance").isJsonNull()) {
                    chance = itemJson.get("chance").getAsDouble();
                }

                // An item is kept only if it does something; chance alone does not count, so
                // {"chance":0.5} is dropped. The maps hold only positive values because the
                // parsers drop the rest.
                boolean valid = level > 0
                        || (evs != null && !evs.isEmpty())
                        || (ivs != null && !ivs.isEmpty())
                        || (command != null && !command.isBlank());
                if (valid) {
                    punishItems.add(new PunishItem(level, evs, ivs, command, chance));
                }
            }
        }

        return new PunishRule(punishItems);
    }

    private static Map<EffortValueType, Integer> parseEvsPenalty(JsonObject evsJson) {
        Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
        for (Map.Entry<String, JsonElement> entry : evsJson.entrySet()) {
            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown key
            // such as "HP", which propagates out of fromJson.
            EffortValueType type = EffortValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            // Zero and negative amounts are left out, so {"hp":0,"speed":4} yields only speed=4.
            if (value > 0) {
                evs.put(type, value);
            }
        }
        return evs;
    }

    private static Map<IndividualValueType, Integer> parseIvsPenalty(JsonObject ivsJson) {
        Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
        for (Map.Entry<String, JsonElement> entry : ivsJson.entrySet()) {
            // Same rules as for EVs: exact constant names and positive values only.
            IndividualValueType type = IndividualValueType.valueOf(entry.getKey());
            int value = entry.getValue().getAsInt();
            if (value > 0) {
                ivs.put(type, value);
            }
        }
        return ivs;
    }

    public boolean containsPokemonByUniqueId(String uniqueId) {
        // Exact, case-sensitive match against the configured unique ids.
        return pokemonUniqueIds.contains(uniqueId);
    }

    public int getPokemonCount() {
        return pokemonUniqueIds.size();
    }

    public boolean canSpawnInStructure(class_2960 structureId) {
        // An empty structure list means the team can spawn in no structure, not in all of them.
        return !spawnStructures.isEmpty() && spawnStructures.contains(structureId);
    }

    public List<String> getPokemonUniqueIds() {
        // Returns a copy, so callers cannot change the team's list through it.
        return new ArrayList<>(pokemonUniqueIds);
    }

    /**
     * Searches the direct reward items first and returns the count of the first item with this id;
     * only if none matches are the pools searched in order. Counts are at least 1, so a result
     * above 0 means found: a direct entry with count 3 wins over a pool entry with count 5 for the
     * same item, and an item found nowhere gives 0.
     */
    public int getRewardCountForItem(class_2960 itemId) {
        if (defeatRewards == null || itemId == null) {
            return 0;
        }
        int directCount = getRewardCountForItem(defeatRewards.getRewardItems(), itemId);
        if (directCount > 0) {
            return directCount;
        }
        if (defeatRewards.getRewardPools() == null) {
            return 0;
        }
        for (RewardPool rewardPool : defeatRewards.getRewardPools()) {
            if (rewardPool == null) {
                continue;
            }
            int poolCount = getRewardCountForItem(rewardPool.getEntries(), itemId);
            if (poolCount > 0) {
                return poolCount;
            }
        }
        return 0;
    }

    private static int getRewardCountForItem(List<RewardItem> rewardItems, class_2960 itemId) {
        if (rewardItems == null || itemId == null) {
            return 0;
        }
        // Only the first match in list order counts; later entries for the same item are not added
        // up.
        return rewardItems.stream()
                .filter(rewardItem -> rewardItem != null
                        && rewardItem.getItemId() != null
                        && rewardItem.getItemId().equals(itemId))
                .findFirst()
                .map(RewardItem::getCount)
                .orElse(0);
    }

    public PunishRule getPunishRule() {
        return punishRule;
    }

    public boolean hasPunishRule() {
        // Also checks hasPunish, so a rule built elsewhere with an empty list reports false.
        return punishRule != null && punishRule.hasPunish();
    }

    public String getTeamIdPath() {
        return teamId.method_12832();
    }
}
