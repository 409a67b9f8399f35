/*
 * Builds a boss Pokémon from a PokemonBossDefinition. It picks one of the definition's random
 * configs at random and validates it. It then turns the definition and config into
 * PokemonProperties, creates the Pokémon for the given player, and applies level, scale, maximum
 * IVs, form, held item and moves directly on the result. Finally it tags the Pokémon's persistent
 * data so the boss can be recognised later. The factory's own checks report problems as a
 * CreateResult carrying a field path such as random_configs[2].moves[1] and a reason. Shape checks
 * run before any registry lookup, and both run before the Pokémon is created.
 */
package com.dalvarex.util.boss;

import com.dalvarex.data.PokemonBossDefinition;
import com.cobblemon.mod.common.api.abilities.Abilities;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public class BossPokemonFactory {
    /**
     * Bounds used by clampLevel; MIN_LEVEL and MAX_LEVEL are also the end points of the
     * level-to-scale mapping in setScaleByLevel.
     */
    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 900;
    /**
     * Range enforced by clampScale; a level at MIN_LEVEL maps to MIN_SCALE and a level at
     * MAX_LEVEL maps to MAX_SCALE.
     */
    public static final float MIN_SCALE = 1.0f;
    public static final float MAX_SCALE = 18.0f;
    /**
     * setMaxIVs writes this value to every stat in ALL_STATS.
     */
    public static final int MAX_IV = 31;
    public static final List<Stat> ALL_STATS = List.of(
            Stats.HP,
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
    );

    /**
     * Outcome of createBossPokemon. Success is decided only by a non-null pokemon; on success
     * fieldPath and reason are empty. A configIndex of -1 means no random config was used.
     */
    public record CreateResult(Pokemon pokemon, String fieldPath, String reason,
                               PokemonBossDefinition.RandomBossConfig randomConfig,
                               int configIndex) {
        public static CreateResult success(Pokemon pokemon,
                                           PokemonBossDefinition.RandomBossConfig randomConfig,
                                           int configIndex) {
            return new CreateResult(pokemon, "", "", randomConfig, configIndex);
        }

        /**
         * Null or blank inputs become "unknown" and "unknown error", so a failed result always has
         * printable text.
         */
        public static CreateResult fail(String fieldPath, String reason) {
            return new CreateResult(null,
                    fieldPath == null || fieldPath.isBlank() ? "unknown" : fieldPath,
                    reason == null || reason.isBlank() ? "unknown error" : reason,
                    null,
                    -1);
        }

        public boolean isSuccess() {
            return pokemon != null;
        }
    }

    /**
     * Internal counterpart to CreateResult that carries built properties. Its fail keeps fieldPath
     * and reason exactly as given; the defaults are only applied once createBossPokemon copies
     * them into CreateResult.fail.
     */
    private record PropertiesBuildResult(PokemonProperties properties, String fieldPath, String reason) {
        public static PropertiesBuildResult success(PokemonProperties properties) {
            return new PropertiesBuildResult(properties, "", "");
        }

        public static PropertiesBuildResult fail(String fieldPath, String reason) {
            return new PropertiesBuildResult(null, fieldPath, reason);
        }

        public boolean isSuccess() {
            return properties != null;
        }
    }

    /**
     * The level may be out of range here; it is clamped while building properties and clamped
     * again afterwards. The player is passed straight to properties.create.
     */
    public static CreateResult createBossPokemon(PokemonBossDefinition definition, int level, Random random, class_3222 player) {
        if (definition == null) {
            return CreateResult.fail("definition", "definition is null");
        }
        // The same Random is used for choosing the config and later for choosing the held item, so
        // a seeded Random makes both choices repeatable.
        Random actualRandom = random == null ? new Random() : random;
        PokemonBossDefinition.RandomBossConfig randomConfig = null;
        int configIndex = -1;
        // With no configs, randomConfig stays null and the index stays -1. Validation is then
        // skipped, and only species, level and nickname are set before the common boss setup.
        if (definition.randomConfigs() != null && !definition.randomConfigs().isEmpty()) {
            // For example, with three configs nextInt(3) yields 0, 1 or 2, each equally likely.
            configIndex = actualRandom.nextInt(definition.randomConfigs().size());
            randomConfig = definition.randomConfigs().get(configIndex);
        }

        // Validation must run before buildBossPokemonProperties. The EV loop there unboxes each
        // value and reads type.name(), and it relies on this step having rejected null keys and
        // values.
        CreateResult validationFailure = validateRandomConfig(randomConfig, configIndex);
        if (validationFailure != null) {
            return validationFailure;
        }

        PropertiesBuildResult buildResult = buildBossPokemonProperties(definition, level, randomConfig, configIndex);
        if (!buildResult.isSuccess()) {
            return CreateResult.fail(buildResult.fieldPath(), buildResult.reason());
        }

        PokemonProperties properties = buildResult.properties();
        // Rejects a species_id string that left the properties without a species, before creation
        // is attempted.
        if (!properties.hasSpecies()) {
            return CreateResult.fail("species_id", "invalid species_id: " + definition.speciesId());
        }

        Pokemon pokemon = properties.create(player);
        if (pokemon == null) {
            return CreateResult.fail("species_id", "failed to create pokemon from species_id: " + definition.speciesId());
        }

        // randomConfig was read from configIndex in this method, so this normally returns
        // configIndex unchanged.
        int resolvedConfigIndex = resolveConfigIndex(definition, randomConfig, configIndex);
        configureBossExclusiveExtensions(
                pokemon,
                definition,
                randomConfig,
                resolvedConfigIndex,
                actualRandom
        );
        return CreateResult.success(pokemon, randomConfig, resolvedConfigIndex);
    }

    /**
     * Returns null when the config is acceptable or absent; otherwise it returns the first rule
     * broken, in the order checked. Move names, ability and held items are not looked up here;
     * that happens during property building.
     */
    private static CreateResult validateRandomConfig(PokemonBossDefinition.RandomBossConfig randomConfig, int configIndex) {
        if (randomConfig == null) {
            return null;
        }

        Map<PokemonBossDefinition.EffortValueType, Integer> effortValues = randomConfig.effortValues();
        if (effortValues != null && !effortValues.isEmpty()) {
            int total = 0;
            for (Map.Entry<PokemonBossDefinition.EffortValueType, Integer> entry : effortValues.entrySet()) {
                PokemonBossDefinition.EffortValueType type = entry.getKey();
                Integer value = entry.getValue();
                if (type == null) {
                    return CreateResult.fail(cfgField(configIndex, "effort_values"), "effort_values contains a null stat key");
                }
                if (value == null) {
                    return CreateResult.fail(cfgField(configIndex, "effort_values." + type.name()), "EV value must not be null");
                }
                // Each EV must be 0 to 252 and the sum at most 510. For example, 252 + 252 + 6 =
                // 510 passes, while 252 + 252 + 8 = 512 fails on the total.
                if (value < 0 || value > 252) {
                    return CreateResult.fail(cfgField(configIndex, "effort_values." + type.name()), "EV value must be between 0 and 252, got " + value);
                }
                total += value;
            }
            if (total > 510) {
                return CreateResult.fail(cfgField(configIndex, "effort_values"), "total EVs must be <= 510, got " + total);
            }
        }

        if (randomConfig.moves() != null && randomConfig.moves().size() > 4) {
            return CreateResult.fail(cfgField(configIndex, "moves"), "moves can contain at most 4 entries");
        }
        if (randomConfig.actionsPerTurn() < 1) {
            return CreateResult.fail(cfgField(configIndex, "actions_per_turn"), "actions_per_turn must be >= 1");
        }
        if (randomConfig.shieldLayers() < 0) {
            return CreateResult.fail(cfgField(configIndex, "shield_layers"), "shield_layers must be >= 0");
        }
        if (randomConfig.shieldRecoverPerTurn() < 0) {
            return CreateResult.fail(cfgField(configIndex, "shield_recover_per_turn"), "shield_recover_per_turn must be >= 0");
        }
        if (randomConfig.shieldWeakenTurns() < 0) {
            return CreateResult.fail(cfgField(configIndex, "shield_weaken_turns"), "shield_weaken_turns must be >= 0");
        }
        // A null scale means none was configured. Only an explicit non-positive value is rejected;
        // a positive value outside 1 to 18 is clamped later by setScale.
        if (randomConfig.scale() != null && randomConfig.scale() <= 0.0f) {
            return CreateResult.fail(cfgField(configIndex, "scale"), "scale must be > 0");
        }

        // Each phase needs an hp_percent from 1 to 100 that no earlier phase used, and 1 to 4
        // non-blank move names. For example, if phases 0 and 1 both use 50, the HashSet add fails
        // on phase 1 and the path is random_configs[i].phase_skills[1].hp_percent.
        if (randomConfig.phaseSkills() != null) {
            Set<Integer> usedHpPercents = new HashSet<>();
            for (int i = 0; i < randomConfig.phaseSkills().size(); i++) {
                PokemonBossDefinition.PhaseSkillConfig phase = randomConfig.phaseSkills().get(i);
                String phaseBase = cfgField(configIndex, "phase_skills[" + i + "]");
                if (phase == null) {
                    return CreateResult.fail(phaseBase, "phase skill entry must not be null");
                }
                if (phase.hpPercent() < 1 || phase.hpPercent() > 100) {
                    return CreateResult.fail(phaseBase + ".hp_percent", "hp_percent must be between 1 and 100, got " + phase.hpPercent());
                }
                if (!usedHpPercents.add(phase.hpPercent())) {
                    return CreateResult.fail(phaseBase + ".hp_percent", "duplicate hp_percent: " + phase.hpPercent());
                }
                if (phase.moves() == null || phase.moves().isEmpty()) {
                    return CreateResult.fail(phaseBase + ".moves", "moves must not be empty");
                }
                if (phase.moves().size() > 4) {
                    return CreateResult.fail(phaseBase + ".moves", "moves can contain at most 4 entries");
                }
                for (int j = 0; j < phase.moves().size(); j++) {
                    String moveName = phase.moves().get(j);
                    if (moveName == null || moveName.isBlank()) {
                        return CreateResult.fail(phaseBase + ".moves[" + j + "]", "move name must not be blank");
                    }
                }
            }
        }

        return null;
    }

    /**
     * Keeps the given index when the list still holds an equal config at that position. Otherwise
     * it falls back to indexOf, which finds the first equal config or returns -1. The fast path
     * matters when several configs are equal, because indexOf would report the first one rather
     * than the one actually chosen.
     */
    private static int resolveConfigIndex(PokemonBossDefinition definition,
                                          PokemonBossDefinition.RandomBossConfig randomConfig,
                                          int configIndex) {
        if (definition == null || definition.randomConfigs() == null || randomConfig == null) {
            return -1;
        }
        if (configIndex >= 0
                && configIndex < definition.randomConfigs().size()
                && randomConfig.equals(definition.randomConfigs().get(configIndex))) {
            return configIndex;
        }
        return definition.randomConfigs().indexOf(randomConfig);
    }

    /**
     * Sets species, clamped level and, if the display name is non-blank, a nickname.
     * Config-specific fields are added only when a config was chosen. Any unknown ability, EV
     * stat, move or item fails with a field path built by cfgField.
     */
    private static PropertiesBuildResult buildBossPokemonProperties(PokemonBossDefinition definition,
                                                                    int level,
                                                                    PokemonBossDefinition.RandomBossConfig randomConfig,
                                                                    int configIndex) {
        if (definition.speciesId() == null) {
            return PropertiesBuildResult.fail("species_id", "species_id is null");
        }

        PokemonProperties properties = new PokemonProperties();
        properties.setSpecies(definition.speciesId().toString());
        properties.setLevel(clampLevel(level));

        if (definition.displayName() != null && !definition.displayName().isBlank()) {
            properties.setNickname(class_2561.method_43470(definition.displayName()));
        }

        if (randomConfig != null) {
            properties.setShiny(randomConfig.shiny());
            if (randomConfig.form() != null && !randomConfig.form().isBlank()) {
                properties.setForm(randomConfig.form());
            }
            // Nature is trimmed and lowercased, and a missing or blank nature becomes "hardy". The
            // name itself is not checked against any registry here.
            String natureName = normalizeLower(randomConfig.nature());
            if (natureName.isBlank()) {
                natureName = "hardy";
            }
            properties.setNature(natureName);

            String abilityName = normalizeLower(randomConfig.ability());
            if (!abilityName.isBlank()) {
                // The lookup uses the lowercased name, but the properties store the template's own
                // name, and the error message shows the name as configured.
                AbilityTemplate abilityTemplate = Abilities.get(abilityName);
                if (abilityTemplate == null) {
                    return PropertiesBuildResult.fail(cfgField(configIndex, "ability"), "ability not found: " + randomConfig.ability());
                }
                properties.setAbility(abilityTemplate.getName());
            }

            if (randomConfig.effortValues() != null && !randomConfig.effortValues().isEmpty()) {
                EVs evs = new EVs();
                for (Map.Entry<PokemonBossDefinition.EffortValueType, Integer> entry : randomConfig.effortValues().entrySet()) {
                    PokemonBossDefinition.EffortValueType type = entry.getKey();
                    int value = entry.getValue();
                    // Zero entries are skipped. Negatives were already rejected by
                    // validateRandomConfig, so only positive values reach evs.set.
                    if (value <= 0) {
                        continue;
                    }
                    Stat stat = getCobblemonStatByCustomType(type);
                    if (stat == null) {
                        return PropertiesBuildResult.fail(cfgField(configIndex, "effort_values." + type.name()), "unsupported EV stat: " + type.name());
                    }
                    evs.set(stat, value);
                }
                properties.setEvs(evs);
            }

            if (randomConfig.moves() != null && !randomConfig.moves().isEmpty()) {
                for (int i = 0; i < randomConfig.moves().size(); i++) {
                    String moveName = randomConfig.moves().get(i);
                    if (moveName == null || moveName.isBlank()) {
                        return PropertiesBuildResult.fail(cfgField(configIndex, "moves[" + i + "]"), "move name must not be blank");
                    }
                    // Every move is checked against the registry using its lowercased name, but
                    // setMoves receives the list as configured. setPokemonMoves later replaces
                    // these moves anyway.
                    MoveTemplate moveTemplate = Moves.getByName(normalizeLower(moveName));
                    if (moveTemplate == null) {
                        return PropertiesBuildResult.fail(cfgField(configIndex, "moves[" + i + "]"), "move not found: " + moveName);
                    }
                }
                properties.setMoves(randomConfig.moves());
            }

            // Every listed item must resolve, with the class_1802.field_8162 result treated as not
            // found. Only the first item goes into the properties; setPokemonHeldItem later swaps
            // in a randomly chosen entry from the same list.
            if (randomConfig.heldItems() != null && !randomConfig.heldItems().isEmpty()) {
                for (int i = 0; i < randomConfig.heldItems().size(); i++) {
                    class_2960 heldItemId = randomConfig.heldItems().get(i);
                    if (heldItemId == null) {
                        return PropertiesBuildResult.fail(cfgField(configIndex, "held_items[" + i + "]"), "held item must not be null");
                    }
                    class_1792 item = class_7923.field_41178.method_10223(heldItemId);
                    if (item == class_1802.field_8162) {
                        return PropertiesBuildResult.fail(cfgField(configIndex, "held_items[" + i + "]"), "item not found: " + heldItemId);
                    }
                }
                class_2960 firstHeldItem = randomConfig.heldItems().get(0);
                properties.setHeldItem(firstHeldItem.toString());
            }
        }
        // Runs once, after all setters, so the aspects reflect the final shiny and form values.
        properties.updateAspects();

        return PropertiesBuildResult.success(properties);
    }

    /**
     * Runs in a fixed order. The level is re-clamped first, because the scale-by-level path and
     * the identifier tag read it. Scale and IVs follow, then the config-only changes, and the
     * tagging comes last. The form is forced again here even though properties.setForm was already
     * applied during building.
     */
    private static void configureBossExclusiveExtensions(Pokemon pokemon,
                                                          PokemonBossDefinition definition,
                                                          PokemonBossDefinition.RandomBossConfig randomConfig,
                                                          int configIndex,
                                                          Random random) {
        int targetLevel = pokemon.getLevel();
        setLevel(pokemon, targetLevel);
        // A custom scale is used clamped to 1 to 18; otherwise the scale is derived from the
        // level.
        if (randomConfig != null && randomConfig.hasCustomScale()) {
            setScale(pokemon, randomConfig.scale());
        } else {
            setScaleByLevel(pokemon, targetLevel);
        }
        setMaxIVs(pokemon);

        if (randomConfig != null) {
            setPokemonForm(pokemon, randomConfig.form());
            setPokemonHeldItem(pokemon, randomConfig, random);
            setPokemonMoves(pokemon, randomConfig.moves());
        }

        addBossIdentifier(
                pokemon,
                definition.uniqueId(),
                pokemon.getSpecies().getResourceIdentifier(),
                pokemon.getLevel(),
                randomConfig != null && randomConfig.shiny(),
                configIndex
        );
    }

    /**
     * Writes boss_type, boss_level, boss_shiny and is_boss into persistent data. boss_config_index
     * is written only for a non-negative index, so a boss without a config has no such key.
     * BossPokemonUtil then adds the boss and boss_unique_id keys.
     */
    private static void addBossIdentifier(Pokemon pokemon, String bossUniqueId, class_2960 speciesId, int level,
                                          boolean isShiny, int configIndex) {
        pokemon.getPersistentData().method_10582("boss_type", speciesId.toString());
        pokemon.getPersistentData().method_10569("boss_level", level);
        pokemon.getPersistentData().method_10556("boss_shiny", isShiny);
        pokemon.getPersistentData().method_10556("is_boss", true);
        if (configIndex >= 0) {
            pokemon.getPersistentData().method_10569("boss_config_index", configIndex);
        }

        BossPokemonUtil.addBossFieldWithProperties(pokemon, bossUniqueId, level, isShiny);
    }

    /**
     * For example, 0 becomes 1, 1000 becomes 900, and 450 stays 450.
     */
    public static int clampLevel(int inputLevel) {
        return Math.max(MIN_LEVEL, Math.min(inputLevel, MAX_LEVEL));
    }

    public static void setLevel(Pokemon pokemon, int targetLevel) {
        if (pokemon == null) {
            return;
        }
        pokemon.setLevel(clampLevel(targetLevel));
    }

    public static float clampScale(float inputScale) {
        return Math.max(MIN_SCALE, Math.min(inputScale, MAX_SCALE));
    }

    public static void setScale(Pokemon pokemon, float targetScale) {
        if (pokemon == null) {
            return;
        }
        pokemon.setScaleModifier(clampScale(targetScale));
    }

    /**
     * Maps the level linearly onto the scale range. The cast before dividing matters: integer
     * division would give 0 for every level below 900. For example, level 450 gives a ratio of
     * 449/899 ≈ 0.4994, and 1 + 0.4994 × 17 ≈ 9.49.
     */
    public static void setScaleByLevel(Pokemon pokemon, int level) {
        if (pokemon == null) {
            return;
        }
        int clampedLevel = clampLevel(level);
        float scaleRatio = (float) (clampedLevel - MIN_LEVEL) / (MAX_LEVEL - MIN_LEVEL);
        float targetScale = MIN_SCALE + scaleRatio * (MAX_SCALE - MIN_SCALE);
        setScale(pokemon, targetScale);
    }

    /**
     * Overwrites whatever IVs creation produced, giving all six stats the value 31.
     */
    public static void setMaxIVs(Pokemon pokemon) {
        if (pokemon == null) {
            return;
        }
        for (Stat stat : ALL_STATS) {
            pokemon.setIV(stat, MAX_IV);
        }
    }

    /**
     * Skips null, blank and the literal text "null". Otherwise it forces a set holding only this
     * form and recomputes the form.
     */
    private static void setPokemonForm(Pokemon pokemon, String form) {
        if (form == null || form.isBlank() || "null".equals(form)) {
            return;
        }
        Set<String> aspects = new HashSet<>();
        aspects.add(form);
        pokemon.setForcedAspects(aspects);
        pokemon.updateForm();
    }

    /**
     * Clears the moveset and fills slots 0 to 3 in list order, silently skipping blank or unknown
     * names. Property building has already failed on those, so none normally reach this point.
     * Moves are added only after four slots are used or no space is left.
     */
    private static void setPokemonMoves(Pokemon pokemon, List<String> moves) {
        if (moves == null || moves.isEmpty()) {
            return;
        }
        MoveSet moveSet = pokemon.getMoveSet();
        moveSet.clear();
        int moveIndex = 0;
        for (String moveName : moves) {
            if (moveName == null || moveName.isBlank()) {
                continue;
            }
            MoveTemplate moveTemplate = Moves.getByName(normalizeLower(moveName));
            if (moveTemplate == null) {
                continue;
            }
            Move move = moveTemplate.create();
            if (moveIndex < 4 && moveSet.hasSpace()) {
                moveSet.setMove(moveIndex, move);
                moveIndex++;
            } else {
                moveSet.add(move);
            }
        }
        moveSet.update();
        pokemon.validateMoveset(true);
    }

    /**
     * Picks one entry uniformly from heldItems with the shared Random; with three items the index
     * is 0, 1 or 2. A null entry, or an id that resolves to class_1802.field_8162, leaves the held
     * item as set during property building.
     */
    private static void setPokemonHeldItem(Pokemon pokemon,
                                          PokemonBossDefinition.RandomBossConfig randomConfig,
                                          Random random) {
        if (randomConfig == null) {
            return;
        }
        List<class_2960> heldItems = randomConfig.heldItems();
        if (heldItems == null || heldItems.isEmpty()) {
            return;
        }
        int randomIndex = random.nextInt(heldItems.size());
        class_2960 heldItemId = heldItems.get(randomIndex);
        if (heldItemId == null) {
            return;
        }
        class_1799 heldItemStack = class_1799.field_8037;
        class_1792 targetItem = class_7923.field_41178.method_10223(heldItemId);
        if (targetItem != class_1802.field_8162) {
            heldItemStack = new class_1799(targetItem);
        }
        if (heldItemStack.method_7960()) {
            return;
        }
        pokemon.swapHeldItem(heldItemStack, true, false);
    }

    /**
     * Null maps to null. Property building then reports that as an unsupported EV stat.
     */
    private static Stat getCobblemonStatByCustomType(PokemonBossDefinition.EffortValueType customType) {
        if (customType == null) {
            return null;
        }
        return switch (customType) {
            case hp -> Stats.HP;
            case attack -> Stats.ATTACK;
            case defense -> Stats.DEFENCE;
            case special_attack -> Stats.SPECIAL_ATTACK;
            case special_defense -> Stats.SPECIAL_DEFENCE;
            case speed -> Stats.SPEED;
        };
    }

    /**
     * For example, (2, "moves[1]") gives "random_configs[2].moves[1]", and (-1, "scale") gives
     * "scale".
     */
    private static String cfgField(int configIndex, String field) {
        return configIndex >= 0 ? "random_configs[" + configIndex + "]." + field : field;
    }

    private static String normalizeLower(String input) {
        return input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
    }
}
