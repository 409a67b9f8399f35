package com.dalvarex.battle.ai.util;

/**
 * Classifies a Pokémon by its combat role.
 */
public enum TargetType {
    /**
     * Roles classify a Pokémon; any switch over them must cover all five values.
     */
    PHYSICAL_ATTACKER,
    SPECIAL_ATTACKER,
    DEFENSIVE,
    FRAGILE,
    BALANCED
}
