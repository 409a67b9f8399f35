package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Moves and type effectiveness for the AI. The type chart is Showdown's own, read from
 * {@code data/typechart.js} of the Showdown folder that Cobblemon unpacks ({@code ./showdown}, or
 * the folder named by the {@code showdown.dist} system property).
 */
public final class TypeChart {
    /**
     * A two-space-indented lowercase key opening a block, e.g. "  fire: {".
     */
    private static final Pattern TYPE_START = Pattern.compile("^  ([a-z]+): \\{\\s*$");
    /**
     * Only capitalised keys with codes 0-3 match, so lowercase status and weather keys are
     * skipped.
     */
    private static final Pattern DAMAGE_ENTRY = Pattern.compile("^\\s+([A-Z][a-z]+): ([0-3]),?\\s*$");
    /** Hidden Power's types in the order of its IV formula. */
    private static final String[] HIDDEN_POWER_TYPES = {"fighting", "flying", "poison", "ground", "rock", "bug", "ghost",
            "steel", "fire", "water", "grass", "ice", "electric", "psychic", "dragon", "dark"};
    /**
     * Volatile so the unlocked first read in chart() sees a fully built map.
     */
    private static volatile Map<String, Map<String, Integer>> damageTaken;

    private TypeChart() {
    }

    /**
     * The move behind a request's move, or null when the move is unknown.
     */
    public static Move getMove(InBattleMove move) {
        if (move == null || move.id == null) {
            return null;
        }
        // An id with no known move gives null.
        MoveTemplate template = Moves.getByName(move.id);
        return template != null ? template.create() : null;
    }

    /**
     * The damage multiplier of an attack of the given type against the Pokémon: the product over
     * its types (its Tera type alone once it has terastallised), 0 for an immunity.
     */
    public static double getEffectiveness(ElementalType type, BattlePokemon pokemon) {
        // A missing type or Pokémon counts as neutral.
        if (type == null || pokemon == null) {
            return 1.0;
        }
        List<String> defending = new ArrayList<>();
        TeraType teraType = pokemon.getEffectedPokemon().getTeraType();
        boolean terastal = BattleStates.get(pokemon.getActor() != null ? pokemon.getActor().getBattle() : null)
                .getPokemonState(pokemon).has(BattleEffects.Custom.TERA);
        // A Stellar Tera type keeps the original types for defence.
        if (terastal && teraType != null && !"stellar".equals(teraType.showdownId())) {
            defending.add(teraType.showdownId());
        } else {
            for (ElementalType defType : BattleStates.getTransformationOrEffected(pokemon).getTypes()) {
                defending.add(defType.getName());
            }
        }

        // Loaded on the first call. A read failure throws from here, and later calls try the load
        // again.
        Map<String, Map<String, Integer>> chart = chart();
        String attacking = type.getName().toLowerCase(Locale.ROOT);
        double result = 1.0;
        for (String defType : defending) {
            Map<String, Integer> taken = chart.get(defType.toLowerCase(Locale.ROOT));
            Integer code = taken != null ? taken.get(attacking) : null;
            // A defending or attacking type missing from the chart leaves the result unchanged.
            if (code == null) {
                continue;
            }
            // Showdown's codes: 0 neutral, 1 weak (x2), 2 resists (x0.5), 3 immune.
            result *= switch (code) {
                case 1 -> 2.0;
                case 2 -> 0.5;
                case 3 -> 0.0;
                default -> 1.0;
            };
        }
        return result;
    }

    /**
     * Hidden Power's type from the parity of the Pokémon's IVs (HP, Atk, Def, Spe, SpA, SpD).
     */
    public static ElementalType getHiddenPowerType(BattlePokemon pokemon) {
        // A transformed Pokémon uses the IVs of the Pokémon it copied.
        Pokemon effected = BattleStates.getTransformationOrEffected(pokemon);
        IVs ivs = effected.getIvs();
        Stats[] order = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE};
        int sum = 0;
        for (int i = 0; i < order.length; i++) {
            // Bit i is the parity of the i-th IV in this order. All odd gives 63, and all even
            // gives 0.
            sum += (ivs.getOrDefault(order[i]) % 2) << i;
        }
        // Integer division maps 0..63 onto 0..15: 63 × 15 / 63 = 15 gives "dark", and 0 gives
        // "fighting".
        return ElementalTypes.get(HIDDEN_POWER_TYPES[sum * 15 / 63]);
    }

    private static Map<String, Map<String, Integer>> chart() {
        // Reads the volatile field once on the fast path.
        Map<String, Map<String, Integer>> chart = damageTaken;
        if (chart == null) {
            synchronized (TypeChart.class) {
                if (damageTaken == null) {
                    damageTaken = load();
                }
                chart = damageTaken;
            }
        }
        return chart;
    }

    private static Map<String, Map<String, Integer>> load() {
        String dist = System.getProperty("showdown.dist");
        // A relative path resolves against the working directory.
        Path file = (dist != null ? Path.of(dist) : Path.of("showdown")).resolve("data").resolve("typechart.js");
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read Showdown's type chart " + file, e);
        }
        // typechart.js holds one object per defending type, each with a damageTaken block whose
        // capitalised keys are attacking types (lowercase keys are statuses and weathers).
        Map<String, Map<String, Integer>> chart = new HashMap<>();
        Map<String, Integer> current = null;
        for (String line : lines) {
            Matcher start = TYPE_START.matcher(line);
            if (start.matches()) {
                current = new HashMap<>();
                // Entry lines before the first type block are ignored, and a repeated type name
                // replaces its earlier entries.
                chart.put(start.group(1), current);
                continue;
            }
            Matcher entry = DAMAGE_ENTRY.matcher(line);
            if (current != null && entry.matches()) {
                current.put(entry.group(1).toLowerCase(Locale.ROOT), Integer.parseInt(entry.group(2)));
            }
        }
        // A file in another layout fails loudly here, instead of every matchup reading as neutral.
        if (chart.isEmpty()) {
            throw new IllegalStateException("No types found in " + file);
        }
        return chart;
    }
}
