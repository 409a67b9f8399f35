package com.dalvarex.battle.ai.util;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.PassActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.SwitchActionResponse;
import com.cobblemon.mod.common.battles.Targetable;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Builds one AI response: suggesters turn the usable move/target pairs into weighted choices, and
 * the response is drawn among the best ones.
 */
public class ResponseBuilder {
    private final ActiveBattlePokemon pkmn;
    private final ShowdownMoveset moveset;
    private final boolean forceSwitch;
    /**
     * Applied in the order they were added.
     */
    private final List<Function<Stream<Pair<InBattleMove, Targetable>>, Stream<Choice<ShowdownActionResponse>>>> moveSuggesters = new ArrayList<>();
    private double margin;
    /**
     * A private source unless random(...) passes another, such as the shared
     * BossAICommonConstants.RNG.
     */
    private Random random = new Random();

    private ResponseBuilder(ActiveBattlePokemon pkmn, ShowdownMoveset moveset, boolean forceSwitch) {
        this.pkmn = pkmn;
        this.moveset = moveset;
        this.forceSwitch = forceSwitch;
    }

    public static ResponseBuilder create(ActiveBattlePokemon pkmn, ShowdownMoveset moveset, boolean forceSwitch) {
        return new ResponseBuilder(pkmn, moveset, forceSwitch);
    }

    /**
     * Choices whose weight is within this distance of the best weight stay in the draw.
     */
    public ResponseBuilder margin(double margin) {
        // A negative margin becomes 0, which keeps only the choices tied with the best weight.
        this.margin = Math.max(0.0, margin);
        return this;
    }

    public ResponseBuilder random(Random random) {
        this.random = random;
        return this;
    }

    /**
     * Adds a suggester; it receives every usable move paired with each target it may take (or
     * with null when it takes none) and returns its weighted choices.
     */
    public ResponseBuilder suggestMoves(Function<Stream<Pair<InBattleMove, Targetable>>, Stream<Choice<ShowdownActionResponse>>> suggester) {
        moveSuggesters.add(suggester);
        return this;
    }

    /**
     * A forced switch brings in a benched Pokémon (or passes without one). Otherwise the choices
     * within the margin of the best weight are drawn in proportion to their weight; with no
     * choice at all, a switch or a pass.
     */
    public ShowdownActionResponse response() {
        if (forceSwitch) {
            return switchOrPass();
        }

        List<Choice<ShowdownActionResponse>> choices = new ArrayList<>();
        for (Function<Stream<Pair<InBattleMove, Targetable>>, Stream<Choice<ShowdownActionResponse>>> suggester : moveSuggesters) {
            // Candidates are rebuilt for each suggester because a Stream can be consumed only
            // once.
            Stream<Choice<ShowdownActionResponse>> suggested = suggester.apply(candidates().stream());
            if (suggested != null) {
                // A suggester returning null, or a choice with a null value, adds nothing.
                suggested.filter(c -> c != null && c.getValue() != null).forEach(choices::add);
            }
        }
        if (choices.isEmpty()) {
            return switchOrPass();
        }

        double best = choices.stream().mapToDouble(Choice::getWeight).max().orElse(0.0);
        // For example weights 1.0, 0.9 and 0.5 with margin 0.2 keep 1.0 and 0.9.
        List<Choice<ShowdownActionResponse>> top = choices.stream()
                .filter(c -> c.getWeight() >= best - margin)
                .toList();
        // Negative weights count as 0 in the draw.
        double total = top.stream().mapToDouble(c -> Math.max(0.0, c.getWeight())).sum();
        if (total <= 0.0) {
            // When no kept choice has a positive weight, the pick is uniform.
            return top.get(random.nextInt(top.size())).getValue();
        }
        // The roll is in [0, total). With weights 1.0 and 0.9 the total is 1.9, and a roll of 1.2
        // passes the first choice and lands on the second.
        double roll = random.nextDouble() * total;
        for (Choice<ShowdownActionResponse> choice : top) {
            roll -= Math.max(0.0, choice.getWeight());
            if (roll < 0.0) {
                return choice.getValue();
            }
        }
        // Reached only if rounding leaves the roll at or above 0 after the last weight.
        return top.get(top.size() - 1).getValue();
    }

    private List<Pair<InBattleMove, Targetable>> candidates() {
        List<Pair<InBattleMove, Targetable>> candidates = new ArrayList<>();
        if (moveset == null || moveset.moves == null) {
            return candidates;
        }
        for (InBattleMove move : moveset.moves) {
            if (move == null || !move.canBeUsed()) {
                continue;
            }
            // A move with no targets still yields one candidate, paired with null.
            List<Targetable> targets = move.getTargets(pkmn);
            if (targets == null || targets.isEmpty()) {
                candidates.add(new Pair<>(move, null));
            } else {
                for (Targetable target : targets) {
                    candidates.add(new Pair<>(move, target));
                }
            }
        }
        return candidates;
    }

    private ShowdownActionResponse switchOrPass() {
        if (pkmn != null && pkmn.getActor() != null) {
            for (BattlePokemon benched : pkmn.getActor().getPokemonList()) {
                // Picks the first Pokémon in list order that is not active, has health and is not
                // gone.
                boolean active = pkmn.getActor().getActivePokemon().stream().anyMatch(a -> a.getBattlePokemon() == benched);
                if (!active && benched.getHealth() > 0 && !benched.getGone()) {
                    return new SwitchActionResponse(benched.getUuid());
                }
            }
        }
        return PassActionResponse.INSTANCE;
    }

    /**
     * One weighted option: a label for logs, the value chosen and its weight.
     */
    public static class Choice<T> {
        private final String label;
        private final T value;
        private final double weight;

        public Choice(String label, T value, double weight) {
            this.label = label;
            this.value = value;
            this.weight = weight;
        }

        public T getValue() {
            return value;
        }

        public double getWeight() {
            return weight;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public static class Pair<A, B> {
        private final A first;
        private final B second;

        public Pair(A first, B second) {
            this.first = first;
            this.second = second;
        }

        public A getFirst() {
            return first;
        }

        public B getSecond() {
            return second;
        }
    }
}
