package com.dalvarex.battle.ai.util;

import java.util.List;
import java.util.Random;

/**
 * Constants shared by the boss AIs.
 */
public final class BossAICommonConstants {
    /**
     * One random source for every AI decision (selection margins, weighted picks, unscored moves).
     */
    public static final Random RNG = new Random();

    /**
     * Partial-trapping effects that deal damage every turn; matched as substrings of lowercase
     * volatile ids, so "partiallytrapped" and the trapping moves' own ids both count.
     */
    public static final List<String> BINDING_EFFECTS = List.of(
            "partiallytrapped", "bind", "wrap", "firespin", "clamp", "whirlpool", "sandtomb",
            "magmastorm", "infestation", "snaptrap", "thundercage");

    /**
     * Holds only constants. The shared Random is unseeded, so AI picks differ from run to run.
     */
    private BossAICommonConstants() {
    }
}
