package com.dalvarex.spawn.data;

/**
 * One boss in a spawn point's pool: the boss definition's unique id and its weight in the roll.
 */
public record PokemonBossSpawnEntry(String bossUniqueId, int weight) {
}
