// Stand-in for Cobblemon's BattleStartResult: the outcome of asking BattleRegistry to start a battle.
package com.cobblemon.mod.common.battles;

public interface BattleStartResult {
}
