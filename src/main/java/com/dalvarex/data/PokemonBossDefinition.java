/*
 * Turns a Gson JsonObject describing one boss into an immutable record tree, and answers spawn,
 * reward, punishment and per-battle setup queries from it at runtime. fromJson reads the required
 * unique_id and species_id, then the optional glow, spawn_rule, reward_rule, punish_rule and
 * random_configs sections, handing each to a private parse helper. Each helper receives a dotted
 * path such as "random_configs[0].moves[2]", and every validation failure surfaces as an
 * IllegalArgumentException whose message starts with that path. The compact constructors replace
 * null lists and maps with empty ones, so the query methods iterate without null checks. Sections
 * that parse to nothing are stored as null, and the has* methods treat null and empty alike.
 */
package com.dalvarex.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * spawnRule, rewardRule, punishRule, displayName and glow may be null; randomConfigs is never null
 * after construction. The lists inside are whatever the caller passed, and no code here changes
 * them afterwards.
 */
public record PokemonBossDefinition(
        String uniqueId,
        String displayName,
        class_2960 speciesId,
        String glow,
        SpawnRule spawnRule,
        RewardRule rewardRule,
        PunishRule punishRule,
        List<RandomBossConfig> randomConfigs
) {
    /**
     * These checks also run for direct construction, not only through fromJson, and use the same
     * "path: message" error format as the parser.
     */
    public PokemonBossDefinition {
        if (uniqueId == null || uniqueId.isBlank()) {
            throw fieldError("unique_id", "must not be blank");
        }
        if (speciesId == null) {
            throw fieldError("species_id", "must not be null");
        }
        if (randomConfigs == null) {
            randomConfigs = new ArrayList<>();
        }
    }

    /**
     * The constant names are the exact JSON keys: parseEffortValueType calls valueOf without
     * changing case, so "HP" or "Attack" is rejected.
     */
    public enum EffortValueType { hp, attack, defense, special_attack, special_defense, speed }
    /**
     * Parsed case-insensitively through parseSpawnTime; all_day acts as a wildcard in
     * canSpawnAtTime.
     */
    public enum SpawnTime { all_day, early_morning, morning, noon, afternoon, dusk, night, midnight }
    /**
     * Parsed case-insensitively through parseSpawnLocation; getPrioritizedLocations keeps the
     * configured order of these values.
     */
    public enum SpawnLocation { land, water_surface, underwater, cave, sky, lava }
    /**
     * Uses the same key spelling as EffortValueType and is likewise matched case-sensitively in
     * parseIndividualValueType.
     */
    public enum IndividualValueType { hp, attack, defense, special_attack, special_defense, speed }

    /**
     * Each constant carries the number of player and boss slots; every constant shown has one boss
     * slot.
     */
    public enum BattleMode {
        one_vs_one(1, 1),
        two_vs_one(2, 1),
        three_vs_one(3, 1),
        four_vs_one(4, 1),
        five_vs_one(5, 1),
        six_vs_one(6, 1);

        private final int playerSlots;
        private final int bossSlots;

        BattleMode(int playerSlots, int bossSlots) {
            this.playerSlots = playerSlots;
            this.bossSlots = bossSlots;
        }

        public int playerSlots() {
            return playerSlots;
        }

        public int bossSlots() {
            return bossSlots;
        }

        public int maxActionsPerTurn() {
            return Integer.MAX_VALUE;
        }

        /**
         * Null or blank input falls back to one_vs_one. Input is trimmed and lowercased, so " 3V1
         * " and "three_vs_one" both give three_vs_one. Any other text throws, and
         * parseRandomConfigs rewraps that exception with the field path.
         */
        public static BattleMode fromString(String raw) {
            if (raw == null || raw.isBlank()) {
                return one_vs_one;
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "1v1", "one_vs_one" -> BattleMode.one_vs_one;
                case "2v1", "two_vs_one" -> two_vs_one;
                case "3v1", "three_vs_one" -> three_vs_one;
                case "4v1", "four_vs_one" -> four_vs_one;
                case "5v1", "five_vs_one" -> five_vs_one;
                case "6v1", "six_vs_one" -> six_vs_one;
                default -> throw new IllegalArgumentException("unknown battle mode: " + raw);
            };
        }
    }

    /**
     * Chooses how a configured stat value is combined with the value the battle would otherwise
     * use.
     */
    public enum BattleStatMode {
        exact,
        minimum,
        maximum;

        /**
         * Null or blank means exact; other text is trimmed and lowercased before matching.
         */
        public static BattleStatMode fromString(String raw) {
            if (raw == null || raw.isBlank()) {
                return exact;
            }
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "exact" -> exact;
                case "minimum" -> minimum;
                case "maximum" -> maximum;
                default -> throw new IllegalArgumentException("unknown battle stat mode: " + raw);
            };
        }

        /**
         * exact always takes the configured value. minimum acts as a floor: actual 80 with
         * configured 100 gives 100, actual 120 gives 120. maximum acts as a cap: actual 120 with
         * configured 100 gives 100.
         */
        public int resolve(int actualValue, int configuredValue) {
            return switch (this) {
                case exact -> configuredValue;
                case minimum -> Math.max(actualValue, configuredValue);
                case maximum -> Math.min(actualValue, configuredValue);
            };
        }
    }

    /**
     * A null mode becomes exact. value is not range-checked here; the parser only supplies values
     * above zero.
     */
    public record BattleStatRule(int value, BattleStatMode mode) {
        public BattleStatRule {
            mode = mode == null ? BattleStatMode.exact : mode;
        }

        /**
         * Delegates to the mode, passing the configured value as the second argument.
         */
        public int resolve(int actualValue) {
            return mode.resolve(actualValue, value);
        }
    }

    /**
     * A null field means that stat has no rule. RandomBossConfig stores either null or an instance
     * with at least one rule.
     */
    public record CustomBattleStats(
            BattleStatRule hp,
            BattleStatRule attack,
            BattleStatRule defense,
            BattleStatRule specialAttack,
            BattleStatRule specialDefense,
            BattleStatRule speed
    ) {
        public boolean hasAnyRule() {
            return hp != null || attack != null || defense != null || specialAttack != null || specialDefense != null || speed != null;
        }
    }

    /**
     * Spawn conditions. Biome ids are kept as strings and compared as text, while tags, structures
     * and other ids are class_2960 values.
     */
    public record SpawnRule(
            List<SpawnLocation> spawnLocations,
            List<SpawnTime> spawnTimes,
            List<String> spawnBiomeIds,
            List<class_2960> spawnBiomeTags,
            List<class_2960> spawnStructures,
            int spawnWeight
    ) {
        /**
         * A negative weight is clamped to 0 for direct construction; the parser rejects negatives
         * before this point.
         */
        public SpawnRule {
            if (spawnLocations == null) {
                spawnLocations = new ArrayList<>();
            }
            if (spawnTimes == null) {
                spawnTimes = new ArrayList<>();
            }
            if (spawnBiomeIds == null) {
                spawnBiomeIds = new ArrayList<>();
            }
            if (spawnBiomeTags == null) {
                spawnBiomeTags = new ArrayList<>();
            }
            if (spawnStructures == null) {
                spawnStructures = new ArrayList<>();
            }
            if (spawnWeight < 0) {
                spawnWeight = 0;
            }
        }

        /**
         * An empty list means never, not any time. all_day matches whatever time is passed;
         * otherwise the exact value must be listed.
         */
        public boolean canSpawnAtTime(SpawnTime time) {
            if (spawnTimes.isEmpty()) {
                return false;
            }
            return spawnTimes.contains(SpawnTime.all_day) || spawnTimes.contains(time);
        }

        /**
         * Explicit biome ids are checked first by exact string equality; tags are tried only if no
         * id matched. With no ids and no tags configured, the result is false.
         */
        public boolean canSpawnInBiome(String biomeId, class_6880<class_1959> biomeHolder) {
            boolean hasBiomeIds = !spawnBiomeIds.isEmpty();
            boolean hasBiomeTags = !spawnBiomeTags.isEmpty();

            if (!hasBiomeIds && !hasBiomeTags) {
                return false;
            }

            if (hasBiomeIds && spawnBiomeIds.contains(biomeId)) {
                return true;
            }

            // A null holder skips tag matching entirely, so only explicit ids can match.
            if (hasBiomeTags && biomeHolder != null) {
                for (class_2960 tagId : spawnBiomeTags) {
                    // The tag key is rebuilt from the stored id for each tag on every call.
                    class_6862<class_1959> tag = class_6862.method_40092(class_7924.field_41236, tagId);
                    if (biomeHolder.method_40220(tag)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * True as soon as any configured structure appears in the given set. An empty
         * configuration, or a null or empty set, gives false.
         */
        public boolean canSpawnInStructure(Set<class_2960> structureIds) {
            if (spawnStructures.isEmpty() || structureIds == null || structureIds.isEmpty()) {
                return false;
            }

            for (class_2960 structureId : spawnStructures) {
                if (structureIds.contains(structureId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Either condition is enough; the biome check runs first and short-circuits.
         */
        public boolean canSpawnInBiomeOrStructure(String biomeId, class_6880<class_1959> biomeHolder, Set<class_2960> structureIds) {
            return canSpawnInBiome(biomeId, biomeHolder) || canSpawnInStructure(structureIds);
        }

        /**
         * Returns a fresh list in configured order, so a caller can reorder or trim it without
         * touching the rule.
         */
        public List<SpawnLocation> getPrioritizedLocations() {
            return new ArrayList<>(spawnLocations);
        }

        /**
         * With the parser's default weight of 1, any spawn_rule object counts as configured.
         * Example: {} gives weight 1 and is configured; {"spawn_weight":0} with no lists is not,
         * and fromJson drops it to null.
         */
        public boolean isConfigured() {
            return !spawnLocations.isEmpty()
                    || !spawnTimes.isEmpty()
                    || !spawnBiomeIds.isEmpty()
                    || !spawnBiomeTags.isEmpty()
                    || !spawnStructures.isEmpty()
                    || spawnWeight > 0;
        }
    }

    /**
     * An entry grants an item, runs a command, or both; the parser permits both at once. chance
     * and weight are stored for the code that rolls rewards.
     */
    public record RewardItem(class_2960 itemId, int count, String command, double chance, int weight) {
        /**
         * Convenience form with a weight of 1.
         */
        public RewardItem(class_2960 itemId, int count, String command, double chance) {
            this(itemId, count, command, chance, 1);
        }

        /**
         * Clamps only directly built values, so count 0 becomes 1; parsed input with count or
         * weight at or below zero is rejected earlier.
         */
        public RewardItem {
            if (count < 1) {
                count = 1;
            }
            if (weight < 1) {
                weight = 1;
            }
        }

        public boolean isItemReward() {
            return itemId != null;
        }

        public boolean isCommandReward() {
            return command != null && !command.isBlank();
        }

        /**
         * The parser default of -1.0 gives false, and an explicit 0.0 also gives false, so only
         * positive values count as a custom chance.
         */
        public boolean useCustomChance() {
            return chance > 0.0;
        }
    }

    /**
     * rolls is at least 1 and entries is never null. Parsed pools always have at least one entry.
     */
    public record RewardPool(double chance, int rolls, List<RewardItem> entries) {
        public RewardPool {
            if (rolls < 1) {
                rolls = 1;
            }
            if (entries == null) {
                entries = new ArrayList<>();
            }
        }

        /**
         * Same rule as RewardItem: only a positive chance counts as custom; the parser default is
         * -1.0.
         */
        public boolean useCustomChance() {
            return chance > 0.0;
        }

        public boolean hasEntries() {
            return entries != null && !entries.isEmpty();
        }
    }

    /**
     * Holds loose reward items and weighted pools side by side; either list may be empty.
     */
    public record RewardRule(List<RewardItem> rewardItems, List<RewardPool> rewardPools) {
        public RewardRule {
            if (rewardItems == null) {
                rewardItems = new ArrayList<>();
            }
            if (rewardPools == null) {
                rewardPools = new ArrayList<>();
            }
        }

        /**
         * True if either list has content; fromJson stores null instead of a rule for which this
         * is false.
         */
        public boolean hasReward() {
            return (rewardItems != null && !rewardItems.isEmpty())
                    || (rewardPools != null && !rewardPools.isEmpty());
        }
    }

    /**
     * One penalty entry. Parsed evs and ivs maps hold only values above zero, and level is never
     * negative when parsed.
     */
    public record PunishItem(
            int level,
            Map<EffortValueType, Integer> evs,
            Map<IndividualValueType, Integer> ivs,
            String command,
            double chance
    ) {
        /**
         * Level 0, the parser default, means no level penalty.
         */
        public boolean hasLevelPenalty() {
            return level > 0;
        }

        /**
         * Requires at least one value above zero, so a map holding only zeros counts as no
         * penalty.
         */
        public boolean hasEffortPenalty() {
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

    /**
     * An empty list means no punishment; fromJson then stores null.
     */
    public record PunishRule(List<PunishItem> punishItems) {
        public PunishRule {
            if (punishItems == null) {
                punishItems = new ArrayList<>();
            }
        }

        public boolean hasPunish() {
            return punishItems != null && !punishItems.isEmpty();
        }
    }

    /**
     * hpPercent is 1 to 100 and unique within one config, with 1 to 4 moves, when built by
     * parsePhaseSkills; the constructor itself only fills a null move list.
     */
    public record PhaseSkillConfig(int hpPercent, List<String> moves) {
        public PhaseSkillConfig {
            if (moves == null) {
                moves = new ArrayList<>();
            }
        }
    }

    /**
     * One possible setup for a boss battle; getRandomConfig picks one per call. scale is boxed so
     * that an absent value stays null.
     */
    public record RandomBossConfig(
            boolean shiny,
            Map<EffortValueType, Integer> effortValues,
            CustomBattleStats customBattleStats,
            List<String> moves,
            String nature,
            String ability,
            String form,
            List<class_2960> heldItems,
            List<PhaseSkillConfig> phaseSkills,
            BattleMode battleMode,
            int actionsPerTurn,
            int shieldLayers,
            int shieldRecoverPerTurn,
            int shieldWeakenTurns,
            Float scale
    ) {
        /**
         * Defaults match those of parseRandomConfigs: nature "hardy", empty ability and form,
         * one_vs_one mode. A stats object with no rules becomes null, so a non-null
         * customBattleStats always has at least one rule.
         */
        public RandomBossConfig {
            if (effortValues == null) {
                effortValues = new EnumMap<>(EffortValueType.class);
            }
            if (moves == null) {
                moves = new ArrayList<>();
            }
            if (heldItems == null) {
                heldItems = new ArrayList<>();
            }
            if (phaseSkills == null) {
                phaseSkills = new ArrayList<>();
            }
            if (battleMode == null) {
                battleMode = BattleMode.one_vs_one;
            }
            if (customBattleStats != null && !customBattleStats.hasAnyRule()) {
                customBattleStats = null;
            }
            if (nature == null) {
                nature = "hardy";
            }
            if (ability == null) {
                ability = "";
            }
            if (form == null) {
                form = "";
            }
        }

        /**
         * Same limits as the parser. Example: 252 + 252 + 6 = 510 passes, 252 + 252 + 7 = 511
         * fails, and any single value above 252 fails.
         */
        public boolean isEffortValuesValid() {
            int total = effortValues.values().stream().mapToInt(Integer::intValue).sum();
            if (total > 510) {
                return false;
            }
            for (var entry : effortValues.entrySet()) {
                if (entry.getValue() < 0 || entry.getValue() > 252) {
                    return false;
                }
            }
            return true;
        }

        /**
         * The parser only stores values above zero, so a non-null scale from JSON is positive.
         */
        public boolean hasCustomScale() {
            return scale != null;
        }
    }

    /**
     * Required fields are read first, so a missing unique_id fails before any section is looked
     * at. Each optional section may be absent or JSON null; if present it must be the right JSON
     * type, otherwise parsing fails.
     */
    public static PokemonBossDefinition fromJson(JsonObject json) {
        if (json == null) {
            throw fieldError("root", "must not be null");
        }

        // The key doubles as the error path because these fields sit at the top level.
        String uniqueId = getRequiredString(json, "unique_id", "unique_id");
        String speciesRaw = getRequiredString(json, "species_id", "species_id");
        class_2960 speciesId = parseRequiredResourceLocation(speciesRaw, "species_id");

        // A blank display_name becomes null, which hasCustomDisplayName reports as false.
        String displayName = getOptionalNullableString(json, "display_name");
        String glow = parseOptionalGlowColor(json, "glow");

        SpawnRule spawnRule = null;
        if (json.has("spawn_rule") && !json.get("spawn_rule").isJsonNull()) {
            JsonObject spawnRuleJson = requireObject(json.get("spawn_rule"), "spawn_rule");
            spawnRule = parseSpawnRule(spawnRuleJson, "spawn_rule");
            // The spawn rule is kept only if isConfigured is true; see that method for when the
            // parser default weight makes this matter.
            if (spawnRule != null && !spawnRule.isConfigured()) {
                spawnRule = null;
            }
        }

        RewardRule rewardRule = null;
        if (json.has("reward_rule") && !json.get("reward_rule").isJsonNull()) {
            JsonObject rewardRuleJson = requireObject(json.get("reward_rule"), "reward_rule");
            rewardRule = parseRewardRule(rewardRuleJson, "reward_rule");
            // Example: "reward_rule": {} or one with two empty arrays yields a rule with no
            // rewards, which is stored as null.
            if (rewardRule != null && !rewardRule.hasReward()) {
                rewardRule = null;
            }
        }

        PunishRule punishRule = null;
        if (json.has("punish_rule") && !json.get("punish_rule").isJsonNull()) {
            JsonObject punishRuleJson = requireObject(json.get("punish_rule"), "punish_rule");
            punishRule = parsePunishRule(punishRuleJson, "punish_rule");
            // A punish_rule whose punish_items is absent or empty is stored as null.
            if (punishRule != null && !punishRule.hasPunish()) {
                punishRule = null;
            }
        }

        // Left empty when the key is absent; getRandomConfig then returns null.
        List<RandomBossConfig> randomConfigs = new ArrayList<>();
        if (json.has("random_configs") && !json.get("random_configs").isJsonNull()) {
            JsonArray configsArray = requireArray(json.get("random_configs"), "random_configs");
            randomConfigs = parseRandomConfigs(configsArray, "random_configs");
        }

        return new PokemonBossDefinition(
                uniqueId,
                displayName,
                speciesId,
                glow,
                spawnRule,
                rewardRule,
                punishRule,
                randomConfigs
        );
    }

    /**
     * Every list key is optional and entries keep their JSON order; duplicates are not removed.
     */
    private static SpawnRule parseSpawnRule(JsonObject spawnRuleJson, String basePath) {
        List<SpawnLocation> spawnLocations = new ArrayList<>();
        if (spawnRuleJson.has("spawn_locations") && !spawnRuleJson.get("spawn_locations").isJsonNull()) {
            JsonArray locationsArray = requireArray(spawnRuleJson.get("spawn_locations"), basePath + ".spawn_locations");
            for (int i = 0; i < locationsArray.size(); i++) {
                // The location text is lowercased before lookup, so "Cave" is accepted;
                // surrounding spaces are not trimmed here.
                String raw = getArrayString(locationsArray, i, basePath + ".spawn_locations[" + i + "]");
                spawnLocations.add(parseSpawnLocation(raw, basePath + ".spawn_locations[" + i + "]"));
            }
        }

        List<SpawnTime> spawnTimes = new ArrayList<>();
        if (spawnRuleJson.has("spawn_times") && !spawnRuleJson.get("spawn_times").isJsonNull()) {
            JsonArray timesArray = requireArray(spawnRuleJson.get("spawn_times"), basePath + ".spawn_times");
            for (int i = 0; i < timesArray.size(); i++) {
                String raw = getArrayString(timesArray, i, basePath + ".spawn_times[" + i + "]");
                spawnTimes.add(parseSpawnTime(raw, basePath + ".spawn_times[" + i + "]"));
            }
        }

        List<String> spawnBiomeIds = new ArrayList<>();
        List<class_2960> spawnBiomeTags = new ArrayList<>();
        if (spawnRuleJson.has("spawn_biomes") && !spawnRuleJson.get("spawn_biomes").isJsonNull()) {
            JsonArray biomesArray = requireArray(spawnRuleJson.get("spawn_biomes"), basePath + ".spawn_biomes");
            for (int i = 0; i < biomesArray.size(); i++) {
                // The entry is trimmed first, so "  #a:b " is read as a tag; an entry that is
                // blank after trimming is rejected.
                String entry = getArrayString(biomesArray, i, basePath + ".spawn_biomes[" + i + "]").trim();
                if (entry.isBlank()) {
                    throw fieldError(basePath + ".spawn_biomes[" + i + "]", "must not be blank");
                }

                // A leading "#" marks a tag. The text after it must parse as an id, so
                // "#namespace:path" yields a tag id of namespace:path.
                if (entry.startsWith("#")) {
                    String tagPath = entry.substring(1);
                    class_2960 tagId = class_2960.method_12829(tagPath);
                    if (tagId == null) {
                        throw fieldError(basePath + ".spawn_biomes[" + i + "]", "invalid biome tag resource location: " + entry);
                    }
                    spawnBiomeTags.add(tagId);
                } else {
                    class_2960 biomeId = class_2960.method_12829(entry);
                    if (biomeId == null) {
                        throw fieldError(basePath + ".spawn_biomes[" + i + "]", "invalid biome resource location: " + entry);
                    }
                    // The trimmed string is stored rather than the parsed id, so canSpawnInBiome
                    // matches only this exact text.
                    spawnBiomeIds.add(entry);
                }
            }
        }

        List<class_2960> spawnStructures = new ArrayList<>();
        if (spawnRuleJson.has("spawn_structures") && !spawnRuleJson.get("spawn_structures").isJsonNull()) {
            JsonArray structuresArray = requireArray(spawnRuleJson.get("spawn_structures"), basePath + ".spawn_structures");
            for (int i = 0; i < structuresArray.size(); i++) {
                String raw = getArrayString(structuresArray, i, basePath + ".spawn_structures[" + i + "]");
                spawnStructures.add(parseRequiredResourceLocation(raw, basePath + ".spawn_structures[" + i + "]"));
            }
        }

        // Defaults to 1 when absent; 0 is allowed, and negatives are rejected.
        int spawnWeight = 1;
        if (spawnRuleJson.has("spawn_weight") && !spawnRuleJson.get("spawn_weight").isJsonNull()) {
            spawnWeight = spawnRuleJson.get("spawn_weight").getAsInt();
            if (spawnWeight < 0) {
                throw fieldError(basePath + ".spawn_weight", "must be >= 0");
            }
        }

        return new SpawnRule(spawnLocations, spawnTimes, spawnBiomeIds, spawnBiomeTags, spawnStructures, spawnWeight);
    }

    /**
     * Items and pools are both optional; each element must be a JSON object.
     */
    private static RewardRule parseRewardRule(JsonObject rewardRuleJson, String basePath) {
        List<RewardItem> rewardItems = new ArrayList<>();
        List<RewardPool> rewardPools = new ArrayList<>();

        if (rewardRuleJson.has("reward_items") && !rewardRuleJson.get("reward_items").isJsonNull()) {
            JsonArray itemsArray = requireArray(rewardRuleJson.get("reward_items"), basePath + ".reward_items");
            for (int i = 0; i < itemsArray.size(); i++) {
                String itemPath = basePath + ".reward_items[" + i + "]";
                JsonObject itemJson = requireObject(itemsArray.get(i), itemPath);
                rewardItems.add(parseRewardItem(itemJson, itemPath));
            }
        }

        if (rewardRuleJson.has("reward_pools") && !rewardRuleJson.get("reward_pools").isJsonNull()) {
            JsonArray poolsArray = requireArray(rewardRuleJson.get("reward_pools"), basePath + ".reward_pools");
            for (int i = 0; i < poolsArray.size(); i++) {
                String poolPath = basePath + ".reward_pools[" + i + "]";
                JsonObject poolJson = requireObject(poolsArray.get(i), poolPath);
                rewardPools.add(parseRewardPool(poolJson, poolPath));
            }
        }

        return new RewardRule(rewardItems, rewardPools);
    }

    /**
     * chance defaults to -1.0, meaning no custom chance. rolls must be above zero. entries is
     * required, non-empty, and parsed with the same rules as top-level reward items.
     */
    private static RewardPool parseRewardPool(JsonObject poolJson, String poolPath) {
        double chance = -1.0;
        int rolls = 1;

        if (poolJson.has("chance") && !poolJson.get("chance").isJsonNull()) {
            chance = poolJson.get("chance").getAsDouble();
        }

        if (poolJson.has("rolls") && !poolJson.get("rolls").isJsonNull()) {
            rolls = poolJson.get("rolls").getAsInt();
            if (rolls <= 0) {
                throw fieldError(poolPath + ".rolls", "must be > 0");
            }
        }

        if (!poolJson.has("entries") || poolJson.get("entries").isJsonNull()) {
            throw fieldError(poolPath + ".entries", "is required");
        }

        JsonArray entriesArray = requireArray(poolJson.get("entries"), poolPath + ".entries");
        if (entriesArray.size() == 0) {
            throw fieldError(poolPath + ".entries", "must not be empty");
        }

        List<RewardItem> entries = new ArrayList<>();
        for (int i = 0; i < entriesArray.size(); i++) {
            String entryPath = poolPath + ".entries[" + i + "]";
            JsonObject entryJson = requireObject(entriesArray.get(i), entryPath);
            entries.add(parseRewardItem(entryJson, entryPath));
        }

        return new RewardPool(chance, rolls, entries);
    }

    /**
     * Parses one reward entry. item_id, count, command, chance and weight are all optional, but at
     * least one of item_id and command must be present.
     */
    private static RewardItem parseRewardItem(JsonObject itemJson, String itemPath) {
        class_2960 itemId = null;
        int count = 1;
        String command = null;
        double chance = -1.0;
        int weight = 1;

        if (itemJson.has("item_id") && !itemJson.get("item_id").isJsonNull()) {
            String itemIdStr = itemJson.get("item_id").getAsString();
            itemId = parseRequiredResourceLocation(itemIdStr, itemPath + ".item_id");
        }

        if (itemJson.has("count") && !itemJson.get("count").isJsonNull()) {
            count = itemJson.get("count").getAsInt();
            if (count <= 0) {
                throw fieldError(itemPath + ".count", "must be > 0");
            }
        }

        if (itemJson.has("command") && !itemJson.get("command").isJsonNull()) {
            // The command is trimmed before storing, and a command that is blank after trimming is
            // rejected rather than ignored.
            command = itemJson.get("command").getAsString().trim();
            if (command.isBlank()) {
                throw fieldError(itemPath + ".command", "must not be blank");
            }
        }

        if (itemJson.has("chance") && !itemJson.get("chance").isJsonNull()) {
            chance = itemJson.get("chance").getAsDouble();
        }

        if (itemJson.has("weight") && !itemJson.get("weight").isJsonNull()) {
            weight = itemJson.get("weight").getAsInt();
            if (weight <= 0) {
                throw fieldError(itemPath + ".weight", "must be > 0");
            }
        }

        // Blank commands have already thrown, so only a missing command reaches this check.
        // Example: {"count":3} alone fails with "must define item_id or command".
        if (itemId == null && (command == null || command.isBlank())) {
            throw fieldError(itemPath, "must define item_id or command");
        }

        return new RewardItem(itemId, count, command, chance, weight);
    }

    /**
     * Each punish item must be an object. Its level, evs, ivs, command and chance are optional,
     * but at least one effective penalty is required.
     */
    private static PunishRule parsePunishRule(JsonObject punishRuleJson, String basePath) {
        List<PunishItem> punishItems = new ArrayList<>();

        if (punishRuleJson.has("punish_items") && !punishRuleJson.get("punish_items").isJsonNull()) {
            JsonArray itemsArray = requireArray(punishRuleJson.get("punish_items"), basePath + ".punish_items");
            for (int i = 0; i < itemsArray.size(); i++) {
                String itemPath = basePath + ".punish_items[" + i + "]";
                JsonObject itemJson = requireObject(itemsArray.get(i), itemPath);

                int level = 0;
                Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
                Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
                String command = null;
                double chance = -1.0;

                if (itemJson.has("level") && !itemJson.get("level").isJsonNull()) {
                    level = itemJson.get("level").getAsInt();
                    // 0 is accepted, but on its own it does not count as a penalty.
                    if (level < 0) {
                        throw fieldError(itemPath + ".level", "must be >= 0");
                    }
                }

                if (itemJson.has("evs") && !itemJson.get("evs").isJsonNull()) {
                    JsonObject evsJson = requireObject(itemJson.get("evs"), itemPath + ".evs");
                    evs = parseEvsPenalty(evsJson, itemPath + ".evs");
                }

                if (itemJson.has("ivs") && !itemJson.get("ivs").isJsonNull()) {
                    JsonObject ivsJson = requireObject(itemJson.get("ivs"), itemPath + ".ivs");
                    ivs = parseIvsPenalty(ivsJson, itemPath + ".ivs");
                }

                if (itemJson.has("command") && !itemJson.get("command").isJsonNull()) {
                    command = itemJson.get("command").getAsString().trim();
                    if (command.isBlank()) {
                        throw fieldError(itemPath + ".command", "must not be blank");
                    }
                }

                if (itemJson.has("chance") && !itemJson.get("chance").isJsonNull()) {
                    chance = itemJson.get("chance").getAsDouble();
                }

                // Zero EV and IV values are dropped during parsing, so {"evs":{"hp":0}} leaves evs
                // empty and fails this check.
                if (level <= 0 && evs.isEmpty() && ivs.isEmpty() && (command == null || command.isBlank())) {
                    throw fieldError(itemPath, "must define level, evs, ivs, or command");
                }

                punishItems.add(new PunishItem(level, evs, ivs, command, chance));
            }
        }

        return new PunishRule(punishItems);
    }

    /**
     * Keys must match EffortValueType exactly. Negative values throw, zeros are dropped, and there
     * is no 252 cap here, unlike parseEffortValues.
     */
    private static Map<EffortValueType, Integer> parseEvsPenalty(JsonObject evsJson, String basePath) {
        Map<EffortValueType, Integer> evs = new EnumMap<>(EffortValueType.class);
        for (var entry : evsJson.entrySet()) {
            String keyPath = basePath + "." + entry.getKey();
            EffortValueType type = parseEffortValueType(entry.getKey(), keyPath);
            int value = entry.getValue().getAsInt();
            if (value < 0) {
                throw fieldError(keyPath, "must be >= 0");
            }
            if (value > 0) {
                evs.put(type, value);
            }
        }
        return evs;
    }

    /**
     * Same handling as parseEvsPenalty for IV keys: exact key names, negatives rejected, zeros
     * dropped, no upper bound.
     */
    private static Map<IndividualValueType, Integer> parseIvsPenalty(JsonObject ivsJson, String basePath) {
        Map<IndividualValueType, Integer> ivs = new EnumMap<>(IndividualValueType.class);
        for (var entry : ivsJson.entrySet()) {
            String keyPath = basePath + "." + entry.getKey();
            IndividualValueType type = parseIndividualValueType(entry.getKey(), keyPath);
            int value = entry.getValue().getAsInt();
            if (value < 0) {
                throw fieldError(keyPath, "must be >= 0");
            }
            if (value > 0) {
                ivs.put(type, value);
            }
        }
        return ivs;
    }

    /**
     * Builds one RandomBossConfig per array element, with the element index in each error path,
     * such as "random_configs[1].scale".
     */
    private static List<RandomBossConfig> parseRandomConfigs(JsonArray configsArray, String basePath) {
        List<RandomBossConfig> configs = new ArrayList<>();

        for (int i = 0; i < configsArray.size(); i++) {
            String configPath = basePath + "[" + i + "]";
            JsonObject configJson = requireObject(configsArray.get(i), configPath);

            boolean shiny = false;
            if (configJson.has("shiny") && !configJson.get("shiny").isJsonNull()) {
                shiny = configJson.get("shiny").getAsBoolean();
            }

            Map<EffortValueType, Integer> effortValues = new EnumMap<>(EffortValueType.class);
            if (configJson.has("effort_values") && !configJson.get("effort_values").isJsonNull()) {
                JsonObject effortJson = requireObject(configJson.get("effort_values"), configPath + ".effort_values");
                effortValues = parseEffortValues(effortJson, configPath + ".effort_values");
            }

            // Each stat has already passed its own 0 to 252 check; the total is checked
            // afterwards, so 252 + 252 + 7 is rejected here.
            int totalEv = effortValues.values().stream().mapToInt(Integer::intValue).sum();
            if (totalEv > 510) {
                throw fieldError(configPath + ".effort_values", "total EVs must be <= 510, got " + totalEv);
            }

            CustomBattleStats customBattleStats = null;
            if (configJson.has("custom_battle_stats") && !configJson.get("custom_battle_stats").isJsonNull()) {
                JsonObject statsJson = requireObject(configJson.get("custom_battle_stats"), configPath + ".custom_battle_stats");
                customBattleStats = parseCustomBattleStats(statsJson, configPath + ".custom_battle_stats");
            }

            List<String> moves = new ArrayList<>();
            if (configJson.has("moves") && !configJson.get("moves").isJsonNull()) {
                JsonArray movesArray = requireArray(configJson.get("moves"), configPath + ".moves");
                for (int j = 0; j < movesArray.size(); j++) {
                    String moveName = getArrayString(movesArray, j, configPath + ".moves[" + j + "]");
                    if (moveName.isBlank()) {
                        throw fieldError(configPath + ".moves[" + j + "]", "must not be blank");
                    }
                    moves.add(moveName);
                }
            }

            // Checked after every entry is validated; an empty or missing moves array is accepted
            // here, unlike in phase skills.
            if (moves.size() > 4) {
                throw fieldError(configPath + ".moves", "can contain at most 4 entries");
            }

            // nature, ability and form are taken as given, without trimming or checking against
            // known values.
            String nature = configJson.has("nature") && !configJson.get("nature").isJsonNull()
                    ? configJson.get("nature").getAsString()
                    : "hardy";

            String ability = configJson.has("ability") && !configJson.get("ability").isJsonNull()
                    ? configJson.get("ability").getAsString()
                    : "";

            String form = configJson.has("form") && !configJson.get("form").isJsonNull()
                    ? configJson.get("form").getAsString()
                    : "";

            List<class_2960> heldItems = new ArrayList<>();
            if (configJson.has("held_items") && !configJson.get("held_items").isJsonNull()) {
                JsonArray itemsArray = requireArray(configJson.get("held_items"), configPath + ".held_items");
                for (int j = 0; j < itemsArray.size(); j++) {
                    String raw = getArrayString(itemsArray, j, configPath + ".held_items[" + j + "]");
                    heldItems.add(parseRequiredResourceLocation(raw, configPath + ".held_items[" + j + "]"));
                }
            }

            List<PhaseSkillConfig> phaseSkills = new ArrayList<>();
            if (configJson.has("phase_skills") && !configJson.get("phase_skills").isJsonNull()) {
                JsonArray phaseArray = requireArray(configJson.get("phase_skills"), configPath + ".phase_skills");
                phaseSkills = parsePhaseSkills(phaseArray, configPath + ".phase_skills");
            }

            // fromString's message is kept and prefixed with the field path, so the error reads
            // "random_configs[0].battle_mode: unknown battle mode: ...".
            BattleMode battleMode = BattleMode.one_vs_one;
            if (configJson.has("battle_mode") && !configJson.get("battle_mode").isJsonNull()) {
                String raw = configJson.get("battle_mode").getAsString();
                try {
                    battleMode = BattleMode.fromString(raw);
                } catch (IllegalArgumentException e) {
                    throw fieldError(configPath + ".battle_mode", e.getMessage());
                }
            }

            // Defaults to 1 when absent; values below 1 are rejected.
            int actionsPerTurn = 1;
            if (configJson.has("actions_per_turn") && !configJson.get("actions_per_turn").isJsonNull()) {
                actionsPerTurn = configJson.get("actions_per_turn").getAsInt();
                if (actionsPerTurn < 1) {
                    throw fieldError(configPath + ".actions_per_turn", "must be >= 1");
                }
            }

            // The three shield settings default to 0 and reject negatives; the parser does not
            // check how they relate to each other.
            int shieldLayers = 0;
            if (configJson.has("shield_layers") && !configJson.get("shield_layers").isJsonNull()) {
                shieldLayers = configJson.get("shield_layers").getAsInt();
                if (shieldLayers < 0) {
                    throw fieldError(configPath + ".shield_layers", "must be >= 0");
                }
            }

            int shieldRecoverPerTurn = 0;
            if (configJson.has("shield_recover_per_turn") && !configJson.get("shield_recover_per_turn").isJsonNull()) {
                shieldRecoverPerTurn = configJson.get("shield_recover_per_turn").getAsInt();
                if (shieldRecoverPerTurn < 0) {
                    throw fieldError(configPath + ".shield_recover_per_turn", "must be >= 0");
                }
            }

            int shieldWeakenTurns = 0;
            if (configJson.has("shield_weaken_turns") && !configJson.get("shield_weaken_turns").isJsonNull()) {
                shieldWeakenTurns = configJson.get("shield_weaken_turns").getAsInt();
                if (shieldWeakenTurns < 0) {
                    throw fieldError(configPath + ".shield_weaken_turns", "must be >= 0");
                }
            }

            // Stays null when absent, so hasCustomScale can tell absence apart from a set value;
            // zero or negative values are rejected.
            Float scale = null;
            if (configJson.has("scale") && !configJson.get("scale").isJsonNull()) {
                scale = configJson.get("scale").getAsFloat();
                if (scale <= 0) {
                    throw fieldError(configPath + ".scale", "must be > 0");
                }
            }

            configs.add(new RandomBossConfig(
                    shiny,
                    effortValues,
                    customBattleStats,
                    moves,
                    nature,
                    ability,
                    form,
                    heldItems,
                    phaseSkills,
                    battleMode,
                    actionsPerTurn,
                    shieldLayers,
                    shieldRecoverPerTurn,
                    shieldWeakenTurns,
                    scale
            ));
        }

        return configs;
    }

    /**
     * Only the six known keys are read and any others are ignored. An object with none of them
     * yields null rather than an empty stats record.
     */
    private static CustomBattleStats parseCustomBattleStats(JsonObject statsJson, String basePath) {
        CustomBattleStats stats = new CustomBattleStats(
                parseOptionalBattleStatRule(statsJson, "hp", basePath + ".hp"),
                parseOptionalBattleStatRule(statsJson, "attack", basePath + ".attack"),
                parseOptionalBattleStatRule(statsJson, "defense", basePath + ".defense"),
                parseOptionalBattleStatRule(statsJson, "special_attack", basePath + ".special_attack"),
                parseOptionalBattleStatRule(statsJson, "special_defense", basePath + ".special_defense"),
                parseOptionalBattleStatRule(statsJson, "speed", basePath + ".speed")
        );
        return stats.hasAnyRule() ? stats : null;
    }

    /**
     * An absent or null stat means no rule. A present stat must be an object with a "value" above
     * zero and may add a "mode", which defaults to exact.
     */
    private static BattleStatRule parseOptionalBattleStatRule(JsonObject statsJson, String key, String path) {
        if (!statsJson.has(key) || statsJson.get(key).isJsonNull()) {
            return null;
        }

        JsonObject statObject = requireObject(statsJson.get(key), path);
        int value = getRequiredPositiveInt(statObject, "value", path + ".value");

        BattleStatMode mode = BattleStatMode.exact;
        if (statObject.has("mode") && !statObject.get("mode").isJsonNull()) {
            String raw = statObject.get("mode").getAsString();
            try {
                mode = BattleStatMode.fromString(raw);
            } catch (IllegalArgumentException e) {
                throw fieldError(path + ".mode", e.getMessage());
            }
        }

        return new BattleStatRule(value, mode);
    }

    /**
     * A missing value and a value at or below zero get different messages at the same path.
     */
    private static int getRequiredPositiveInt(JsonObject json, String key, String path) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            throw fieldError(path, "is required");
        }

        int value = json.get(key).getAsInt();
        if (value <= 0) {
            throw fieldError(path, "must be > 0");
        }
        return value;
    }

    /**
     * Each phase needs an hp_percent from 1 to 100 and 1 to 4 non-blank moves. Phases are kept in
     * JSON order, not sorted by percent.
     */
    private static List<PhaseSkillConfig> parsePhaseSkills(JsonArray phaseArray, String basePath) {
        List<PhaseSkillConfig> result = new ArrayList<>();
        Set<Integer> usedPercents = new HashSet<>();

        for (int i = 0; i < phaseArray.size(); i++) {
            String phasePath = basePath + "[" + i + "]";
            JsonObject phaseJson = requireObject(phaseArray.get(i), phasePath);

            if (!phaseJson.has("hp_percent") || phaseJson.get("hp_percent").isJsonNull()) {
                throw fieldError(phasePath + ".hp_percent", "is required");
            }
            int hpPercent = phaseJson.get("hp_percent").getAsInt();
            if (hpPercent < 1 || hpPercent > 100) {
                throw fieldError(phasePath + ".hp_percent", "must be between 1 and 100");
            }
            // Set.add returns false for a repeated value, so hp_percent 50 appearing twice fails
            // on the second occurrence.
            if (!usedPercents.add(hpPercent)) {
                throw fieldError(phasePath + ".hp_percent", "duplicate hp_percent: " + hpPercent);
            }

            if (!phaseJson.has("moves") || phaseJson.get("moves").isJsonNull()) {
                throw fieldError(phasePath + ".moves", "is required");
            }

            JsonArray movesArray = requireArray(phaseJson.get("moves"), phasePath + ".moves");
            List<String> moves = new ArrayList<>();
            for (int j = 0; j < movesArray.size(); j++) {
                String moveName = getArrayString(movesArray, j, phasePath + ".moves[" + j + "]");
                if (moveName.isBlank()) {
                    throw fieldError(phasePath + ".moves[" + j + "]", "must not be blank");
                }
                moves.add(moveName);
            }

            // Unlike a config's own move list, a phase must name at least one move.
            if (moves.isEmpty()) {
                throw fieldError(phasePath + ".moves", "must not be empty");
            }
            if (moves.size() > 4) {
                throw fieldError(phasePath + ".moves", "can contain at most 4 entries");
            }

            result.add(new PhaseSkillConfig(hpPercent, moves));
        }

        return result;
    }

    /**
     * Unlike penalty parsing, zeros are kept in the map. Each value must lie between 0 and 252;
     * the 510 total is enforced by the caller.
     */
    private static Map<EffortValueType, Integer> parseEffortValues(JsonObject effortJson, String basePath) {
        Map<EffortValueType, Integer> effortValues = new EnumMap<>(EffortValueType.class);

        for (var entry : effortJson.entrySet()) {
            String fieldPath = basePath + "." + entry.getKey();
            EffortValueType type = parseEffortValueType(entry.getKey(), fieldPath);
            int value = entry.getValue().getAsInt();

            if (value < 0 || value > 252) {
                throw fieldError(fieldPath, "must be between 0 and 252");
            }

            effortValues.put(type, value);
        }

        return effortValues;
    }

    /**
     * The value is returned untrimmed, so " boss " keeps its spaces; only an all-blank value is
     * rejected.
     */
    private static String getRequiredString(JsonObject json, String key, String path) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            throw fieldError(path, "is required");
        }

        String value = json.get(key).getAsString();
        if (value == null || value.isBlank()) {
            throw fieldError(path, "must not be blank");
        }

        return value;
    }

    /**
     * Absent, JSON null and blank all collapse to null.
     */
    private static String getOptionalNullableString(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }

        String value = json.get(key).getAsString();
        return value == null || value.isBlank() ? null : value;
    }

    /**
     * The text is trimmed and lowercased before lookup, and the normalized form is what gets
     * stored, so " Gold " is stored as "gold". It must resolve through class_124.method_533 to a
     * non-null result for which method_543 is true.
     */
    private static String parseOptionalGlowColor(JsonObject json, String key) {
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }

        String raw = json.get(key).getAsString();
        if (raw == null || raw.isBlank()) {
            return null;
        }

        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        class_124 formatting = class_124.method_533(normalized);
        if (formatting == null || !formatting.method_543()) {
            throw fieldError(
                    key,
                    "invalid glow color: " + raw + ". Use a Minecraft color name such as red, gold, aqua, dark_purple, or light_purple"
            );
        }

        return normalized;
    }

    /**
     * JSON null and non-object elements get the same "must be an object" message.
     */
    private static JsonObject requireObject(JsonElement element, String path) {
        if (element == null || element.isJsonNull() || !element.isJsonObject()) {
            throw fieldError(path, "must be an object");
        }
        return element.getAsJsonObject();
    }

    /**
     * Same pattern as requireObject, for arrays.
     */
    private static JsonArray requireArray(JsonElement element, String path) {
        if (element == null || element.isJsonNull() || !element.isJsonArray()) {
            throw fieldError(path, "must be an array");
        }
        return element.getAsJsonArray();
    }

    /**
     * Callers loop below array.size(), so the index is always in range; a JSON null element is
     * rejected with its own path.
     */
    private static String getArrayString(JsonArray array, int index, String path) {
        JsonElement element = array.get(index);
        if (element == null || element.isJsonNull()) {
            throw fieldError(path, "must not be null");
        }

        String value = element.getAsString();
        if (value == null) {
            throw fieldError(path, "must be a string");
        }
        return value;
    }

    /**
     * A null result from method_12829 is treated as invalid input and reported with the raw text.
     */
    private static class_2960 parseRequiredResourceLocation(String raw, String path) {
        if (raw == null || raw.isBlank()) {
            throw fieldError(path, "must not be blank");
        }

        class_2960 id = class_2960.method_12829(raw);
        if (id == null) {
            throw fieldError(path, "invalid resource location: " + raw);
        }

        return id;
    }

    /**
     * Lowercased but not trimmed, so "LAVA" is accepted and " lava" is not.
     */
    private static SpawnLocation parseSpawnLocation(String raw, String path) {
        try {
            return SpawnLocation.valueOf(raw.toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw fieldError(path, "invalid spawn location: " + raw);
        }
    }

    private static SpawnTime parseSpawnTime(String raw, String path) {
        try {
            return SpawnTime.valueOf(raw.toLowerCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw fieldError(path, "invalid spawn time: " + raw);
        }
    }

    /**
     * No case change is applied, so the key must match a constant name exactly.
     */
    private static EffortValueType parseEffortValueType(String raw, String path) {
        try {
            return EffortValueType.valueOf(raw);
        } catch (IllegalArgumentException e) {
            throw fieldError(path, "invalid EV stat key: " + raw);
        }
    }

    private static IndividualValueType parseIndividualValueType(String raw, String path) {
        try {
            return IndividualValueType.valueOf(raw);
        } catch (IllegalArgumentException e) {
            throw fieldError(path, "invalid IV stat key: " + raw);
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write "throw fieldError(...)" and
     * the compiler sees that branch end. Example message: "spawn_rule.spawn_times[2]: invalid
     * spawn time: dawn".
     */
    private static IllegalArgumentException fieldError(String path, String message) {
        return new IllegalArgumentException(path + ": " + message);
    }

    /**
     * Picks uniformly: with three configs, nextInt(3) gives index 0, 1 or 2 with equal odds.
     * Returns null when no configs were given.
     */
    public RandomBossConfig getRandomConfig(Random random) {
        if (randomConfigs == null || randomConfigs.isEmpty()) {
            return null;
        }
        return randomConfigs.get(random.nextInt(randomConfigs.size()));
    }

    /**
     * Both the time and the place must match. A definition without a spawn rule never spawns, and
     * neither does one whose spawn_times list is empty.
     */
    public boolean canSpawn(String biomeId, class_6880<class_1959> biomeHolder, Set<class_2960> structureIds, SpawnTime time) {
        if (spawnRule == null) {
            return false;
        }
        return spawnRule.canSpawnAtTime(time) && spawnRule.canSpawnInBiomeOrStructure(biomeId, biomeHolder, structureIds);
    }

    /**
     * For a definition built by fromJson, a non-null rule is already configured; the extra check
     * covers direct construction.
     */
    public boolean hasSpawnRule() {
        return spawnRule != null && spawnRule.isConfigured();
    }

    public RewardRule getRewardRule() {
        return rewardRule;
    }

    /**
     * Same pattern as hasSpawnRule: null and an empty rule both count as no reward.
     */
    public boolean hasRewardRule() {
        return rewardRule != null && rewardRule.hasReward();
    }

    public PunishRule getPunishRule() {
        return punishRule;
    }

    public boolean hasPunishRule() {
        return punishRule != null && punishRule.hasPunish();
    }

    public boolean hasRandomConfigs() {
        return randomConfigs != null && !randomConfigs.isEmpty();
    }

    public boolean hasCustomDisplayName() {
        return displayName != null && !displayName.isBlank();
    }
}
