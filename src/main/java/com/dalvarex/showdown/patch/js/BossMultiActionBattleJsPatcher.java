/*
 * Adds JavaScript to a Pokemon Showdown-style `sim/battle.js` so that boss Pokemon can take more
 * than one action in a turn. The `PATCH` constant holds the JavaScript, framed by two marker
 * comments. `patch` reads the file, removes any earlier copy of the block between those markers,
 * inserts a fresh copy, and writes the file back only when the text changed. Inside the script, a
 * wrapped `makeRequest` sets up each active Pokemon's action budget before a move request. A
 * wrapped `runAction` counts each tracked move, then queues a forced repeat, a recharge pass or a
 * scored extra move at the front of the action queue.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Patch module holding the start and end markers and the JavaScript patch text that adds
 * multi-action turn handling for boss Pokemon to the battle script.
 */
public final class BossMultiActionBattleJsPatcher implements ShowdownPatchModule {

    /**
     * Opening marker, written as a JavaScript block comment so it has no effect when `battle.js`
     * runs. `stripBlock` searches for this exact text. If it is changed, a block inserted under
     * the old marker is no longer found, and each later run adds another copy of the prototype
     * methods and another nested `runAction` wrapper.
     */
    private static final String PATCH_START = "/* BOSS_MULTI_ACTION_BATTLE_PATCH_START */";

    /**
     * Closing marker, paired with `PATCH_START` when the earlier block is stripped. It is also a
     * JavaScript comment and is the last thing in `PATCH`. It must stay textually distinct from
     * anything inside the patch body, or the stripped range could end early.
     */
    private static final String PATCH_END = "/* BOSS_MULTI_ACTION_BATTLE_PATCH_END */";

    /**
     * The JavaScript adds helper methods to `Battle.prototype` and ends with an immediately
     * invoked function that captures the existing `makeRequest` and `runAction` before replacing
     * them. Those wrappers therefore work only if this text runs after `Battle` is defined. For an
     * extra move, `runAction` snapshots PP beforehand and restores it afterwards, so extra moves
     * cost no PP. A started charge move carries the unused actions into the next turn. Extra
     * targets come from a beam search with depth min(remaining, 4) and width 8. For example, stage
     * +2 gives a multiplier of 4/2 = 2, stage -2 gives 2/4 = 0.5, and a `typeMod` of 2 doubles
     * twice to 4.
     */
    private static final String PATCH =
PATCH_START + "\n" +
"Battle.prototype.bossGetActionAllowanceThisTurn = function (pokemon) {\n" +
"  if (!pokemon) return 1;\n" +
"\n" +
"  var allowed =\n" +
"    pokemon.bossActionsAllowedThisTurn != null\n" +
"      ? Number(pokemon.bossActionsAllowedThisTurn)\n" +
"      : Number(\n" +
"          typeof pokemon.bossGetActionsPerTurn === \"function\"\n" +
"            ? pokemon.bossGetActionsPerTurn()\n" +
"            : 1\n" +
"        );\n" +
"\n" +
"  if (!Number.isFinite(allowed) || allowed < 1) allowed = 1;\n" +
"  return Math.floor(allowed);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossEnsureTurnActionBudget = function (pokemon) {\n" +
"  if (!pokemon) return;\n" +
"\n" +
"  if (\n" +
"    pokemon.bossActionsAllowedThisTurn == null ||\n" +
"    !Number.isFinite(Number(pokemon.bossActionsAllowedThisTurn))\n" +
"  ) {\n" +
"    pokemon.bossActionsAllowedThisTurn = this.bossGetActionAllowanceThisTurn(pokemon);\n" +
"  }\n" +
"\n" +
"  if (\n" +
"    pokemon.bossActionsTakenThisTurn == null ||\n" +
"    !Number.isFinite(Number(pokemon.bossActionsTakenThisTurn))\n" +
"  ) {\n" +
"    pokemon.bossActionsTakenThisTurn = 0;\n" +
"  }\n" +
"};\n" +
"\n" +
"Battle.prototype.bossShouldUseMultiActionRules = function (pokemon) {\n" +
"  if (!pokemon || pokemon.fainted || !pokemon.hp || !pokemon.isActive) return false;\n" +
"  if (typeof pokemon.bossGetRawExtraData !== \"function\") return false;\n" +
"  if (typeof pokemon.bossGetActionsPerTurn !== \"function\") return false;\n" +
"\n" +
"  var extra = pokemon.bossGetRawExtraData();\n" +
"  if (!extra || typeof extra !== \"object\") return false;\n" +
"\n" +
"  this.bossEnsureTurnActionBudget(pokemon);\n" +
"\n" +
"  var actions = this.bossGetActionAllowanceThisTurn(pokemon);\n" +
"  return actions > 1;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsUsablePokemon = function (pokemon) {\n" +
"  return !!pokemon && !pokemon.fainted && !!pokemon.hp;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCollectActiveSet = function (side) {\n" +
"  var out = new Set();\n" +
"  if (!side || !Array.isArray(side.active)) return out;\n" +
"\n" +
"  for (var i = 0; i < side.active.length; i++) {\n" +
"    var mon = side.active[i];\n" +
"    if (mon) out.add(mon);\n" +
"  }\n" +
"  return out;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossHasForcedActionState = function (pokemon) {\n" +
"  if (!pokemon || pokemon.fainted || !pokemon.hp || !pokemon.isActive) return true;\n" +
"\n" +
"  var volatiles = pokemon.volatiles || {};\n" +
"  if (volatiles.twoturnmove) return true;\n" +
"  if (volatiles.lockedmove) return true;\n" +
"  if (volatiles.mustrecharge) return true;\n" +
"\n" +
"  return false;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCanQueueExtraActionNow = function (pokemon) {\n" +
"  if (!pokemon || pokemon.fainted || !pokemon.hp || !pokemon.isActive) return false;\n" +
"  if (this.bossHasForcedActionState(pokemon)) return false;\n" +
"  if (pokemon.switchFlag || pokemon.forceSwitchFlag || pokemon.skipBeforeSwitchOutEventFlag) return false;\n" +
"  return true;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossMoveConsumesPp = function (move) {\n" +
"  if (!move || !move.id) return false;\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"  if (!moveId) return false;\n" +
"  if (moveId === \"recharge\") return false;\n" +
"  if (moveId === \"struggle\") return false;\n" +
"\n" +
"  return true;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossSnapshotMovePp = function (pokemon, move) {\n" +
"  var snapshot = {\n" +
"    moveId: \"\",\n" +
"    moveSlots: [],\n" +
"    baseMoveSlots: []\n" +
"  };\n" +
"\n" +
"  if (!pokemon || !move || !move.id) return snapshot;\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"  if (!moveId) return snapshot;\n" +
"\n" +
"  snapshot.moveId = moveId;\n" +
"\n" +
"  var captureSlots = function (slots) {\n" +
"    var out = [];\n" +
"    if (!Array.isArray(slots)) return out;\n" +
"\n" +
"    for (var i = 0; i < slots.length; i++) {\n" +
"      var slot = slots[i];\n" +
"      if (!slot) continue;\n" +
"      if (String(slot.id || \"\").toLowerCase().trim() !== moveId) continue;\n" +
"\n" +
"      out.push({\n" +
"        index: i,\n" +
"        pp: slot.pp != null ? Number(slot.pp) : null,\n" +
"        maxpp: slot.maxpp != null ? Number(slot.maxpp) : null,\n" +
"        used: !!slot.used\n" +
"      });\n" +
"    }\n" +
"\n" +
"    return out;\n" +
"  };\n" +
"\n" +
"  snapshot.moveSlots = captureSlots(pokemon.moveSlots);\n" +
"  snapshot.baseMoveSlots = captureSlots(pokemon.baseMoveSlots);\n" +
"\n" +
"  return snapshot;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossRestoreMovePp = function (pokemon, snapshot) {\n" +
"  if (!pokemon || !snapshot || !snapshot.moveId) return;\n" +
"\n" +
"  var moveId = String(snapshot.moveId || \"\").toLowerCase().trim();\n" +
"  if (!moveId) return;\n" +
"\n" +
"  var restoreSlots = function (slots, entries) {\n" +
"    if (!Array.isArray(slots) || !Array.isArray(entries)) return;\n" +
"\n" +
"    for (var i = 0; i < entries.length; i++) {\n" +
"      var entry = entries[i];\n" +
"      if (!entry) continue;\n" +
"\n" +
"      var index = Number(entry.index);\n" +
"      if (!Number.isInteger(index) || index < 0 || index >= slots.length) continue;\n" +
"\n" +
"      var slot = slots[index];\n" +
"      if (!slot) continue;\n" +
"      if (String(slot.id || \"\").toLowerCase().trim() !== moveId) continue;\n" +
"\n" +
"      if (entry.pp != null && Number.isFinite(Number(entry.pp))) {\n" +
"        slot.pp = Number(entry.pp);\n" +
"      }\n" +
"\n" +
"      if (entry.maxpp != null && Number.isFinite(Number(entry.maxpp))) {\n" +
"        slot.maxpp = Number(entry.maxpp);\n" +
"      }\n" +
"\n" +
"      slot.used = !!entry.used;\n" +
"    }\n" +
"  };\n" +
"\n" +
"  restoreSlots(pokemon.moveSlots, snapshot.moveSlots);\n" +
"  restoreSlots(pokemon.baseMoveSlots, snapshot.baseMoveSlots);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossShouldRefundExtraActionPp = function (action) {\n" +
"  if (!action || !action.bossExtraAction) return false;\n" +
"  if (action.choice !== \"move\") return false;\n" +
"\n" +
"  return this.bossMoveConsumesPp(action.move);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossShouldStopExtraChainAfterMove = function (pokemon, move, preFlags) {\n" +
"  if (!pokemon || !move || !move.id) return false;\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"\n" +
"  if (moveId === \"recharge\") return true;\n" +
"\n" +
"  if (\n" +
"    typeof this.bossDidStartChargeThisAction === \"function\" &&\n" +
"    this.bossDidStartChargeThisAction(pokemon, move, preFlags)\n" +
"  ) {\n" +
"    return true;\n" +
"  }\n" +
"\n" +
"  return false;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossMoveUsesExplicitTarget = function (move) {\n" +
"  if (!move) return false;\n" +
"  var target = String(move.target || \"\");\n" +
"\n" +
"  if (target === \"self\") return false;\n" +
"  if (target === \"all\") return false;\n" +
"  if (target === \"allySide\") return false;\n" +
"  if (target === \"foeSide\") return false;\n" +
"  if (target === \"allyTeam\") return false;\n" +
"  if (target === \"allAdjacent\") return false;\n" +
"  if (target === \"allAdjacentFoes\") return false;\n" +
"  if (target === \"scripted\") return false;\n" +
"\n" +
"  return true;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetLegalMovePool = function (pokemon) {\n" +
"  var out = [];\n" +
"  if (!pokemon) return out;\n" +
"\n" +
"  var byId = new Map();\n" +
"  var requestMoves = null;\n" +
"\n" +
"  try {\n" +
"    requestMoves = typeof pokemon.getMoves === \"function\" ? pokemon.getMoves() : null;\n" +
"  } catch (e) {\n" +
"    requestMoves = null;\n" +
"  }\n" +
"\n" +
"  if (Array.isArray(requestMoves)) {\n" +
"    for (var i = 0; i < requestMoves.length; i++) {\n" +
"      var req = requestMoves[i];\n" +
"      if (!req || !req.id || req.disabled) continue;\n" +
"\n" +
"      var reqMove = this.dex.getActiveMove(req.id);\n" +
"      if (!reqMove || !reqMove.exists) continue;\n" +
"\n" +
"      byId.set(String(req.id).toLowerCase(), {\n" +
"        move: reqMove,\n" +
"        requestMove: req\n" +
"      });\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (Array.isArray(pokemon.moveSlots)) {\n" +
"    for (var j = 0; j < pokemon.moveSlots.length; j++) {\n" +
"      var slot = pokemon.moveSlots[j];\n" +
"      if (!slot || !slot.id) continue;\n" +
"      if (slot.disabled) continue;\n" +
"      if (!slot.pp || slot.pp <= 0) continue;\n" +
"\n" +
"      var slotId = String(slot.id).toLowerCase();\n" +
"      var existing = byId.get(slotId);\n" +
"\n" +
"      if (existing) {\n" +
"        if (!existing.requestMove) {\n" +
"          existing.requestMove = slot;\n" +
"        } else {\n" +
"          if (existing.requestMove.pp == null) existing.requestMove.pp = slot.pp;\n" +
"          if (existing.requestMove.maxpp == null) existing.requestMove.maxpp = slot.maxpp;\n" +
"          if (existing.requestMove.target == null) existing.requestMove.target = slot.target;\n" +
"        }\n" +
"        continue;\n" +
"      }\n" +
"\n" +
"      var fallbackMove = this.dex.getActiveMove(slot.id);\n" +
"      if (!fallbackMove || !fallbackMove.exists) continue;\n" +
"\n" +
"      byId.set(slotId, {\n" +
"        move: fallbackMove,\n" +
"        requestMove: slot\n" +
"      });\n" +
"    }\n" +
"  }\n" +
"\n" +
"  byId.forEach(function (value) {\n" +
"    if (value && value.move) out.push(value);\n" +
"  });\n" +
"\n" +
"  return out;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossTypeEffectivenessMultiplier = function (target, move) {\n" +
"  if (!target || !move || move.category === \"Status\") {\n" +
"    return 1;\n" +
"  }\n" +
"\n" +
"  var typeMod = 0;\n" +
"  try {\n" +
"    typeMod = target.runEffectiveness(move);\n" +
"  } catch (e) {\n" +
"    typeMod = 0;\n" +
"  }\n" +
"\n" +
"  if (!Number.isFinite(typeMod)) typeMod = 0;\n" +
"\n" +
"  var mult = 1;\n" +
"  if (typeMod > 0) {\n" +
"    for (var i = 0; i < typeMod; i++) mult *= 2;\n" +
"  } else if (typeMod < 0) {\n" +
"    for (var j = 0; j > typeMod; j--) mult *= 0.5;\n" +
"  }\n" +
"\n" +
"  return mult;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossRandomElement = function (list) {\n" +
"  if (!Array.isArray(list) || !list.length) return null;\n" +
"  if (typeof this.sample === \"function\") return this.sample(list);\n" +
"  return list[Math.floor(Math.random() * list.length)];\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetLastUsedMoveId = function (pokemon, previousAction) {\n" +
"  if (previousAction && previousAction.move && previousAction.move.id) {\n" +
"    return String(previousAction.move.id);\n" +
"  }\n" +
"  if (pokemon && pokemon.bossLastUsedMove && pokemon.bossLastUsedMove.id) {\n" +
"    return String(pokemon.bossLastUsedMove.id);\n" +
"  }\n" +
"  if (pokemon && typeof pokemon.bossLastUsedMoveId === \"string\") {\n" +
"    return pokemon.bossLastUsedMoveId;\n" +
"  }\n" +
"  if (pokemon && pokemon.lastMove && pokemon.lastMove.id) {\n" +
"    return String(pokemon.lastMove.id);\n" +
"  }\n" +
"  if (pokemon && typeof pokemon.lastMove === \"string\") {\n" +
"    return pokemon.lastMove;\n" +
"  }\n" +
"  return \"\";\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetBoostStage = function (pokemon, stat) {\n" +
"  if (!pokemon || !pokemon.boosts) return 0;\n" +
"  var value = Number(pokemon.boosts[stat] || 0);\n" +
"  return Number.isFinite(value) ? value : 0;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossBoostWeight = function (stat) {\n" +
"  switch (stat) {\n" +
"    case \"atk\":\n" +
"    case \"spa\":\n" +
"      return 18;\n" +
"    case \"spe\":\n" +
"      return 16;\n" +
"    case \"def\":\n" +
"    case \"spd\":\n" +
"      return 14;\n" +
"    case \"accuracy\":\n" +
"    case \"evasion\":\n" +
"      return 10;\n" +
"    default:\n" +
"      return 8;\n" +
"  }\n" +
"};\n" +
"\n" +
"Battle.prototype.bossEvaluateSelfBoosts = function (pokemon, boosts) {\n" +
"  var score = 0;\n" +
"  if (!pokemon || !boosts) return score;\n" +
"\n" +
"  for (var stat in boosts) {\n" +
"    var amount = Number(boosts[stat] || 0);\n" +
"    if (!amount) continue;\n" +
"\n" +
"    var current = this.bossGetBoostStage(pokemon, stat);\n" +
"    var weight = this.bossBoostWeight(stat);\n" +
"\n" +
"    if (amount > 0) {\n" +
"      if (current >= 6) {\n" +
"        score -= weight * 2;\n" +
"      } else {\n" +
"        score += Math.min(6 - current, amount) * weight;\n" +
"      }\n" +
"    } else {\n" +
"      if (current <= -6) {\n" +
"        score -= weight;\n" +
"      } else {\n" +
"        score -= Math.min(current + 6, -amount) * weight;\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return score;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossEvaluateTargetBoosts = function (pokemon, boosts) {\n" +
"  var score = 0;\n" +
"  if (!pokemon || !boosts) return score;\n" +
"\n" +
"  for (var stat in boosts) {\n" +
"    var amount = Number(boosts[stat] || 0);\n" +
"    if (!amount) continue;\n" +
"\n" +
"    var current = this.bossGetBoostStage(pokemon, stat);\n" +
"    var weight = this.bossBoostWeight(stat) - 2;\n" +
"    if (weight < 4) weight = 4;\n" +
"\n" +
"    if (amount < 0) {\n" +
"      if (current <= -6) {\n" +
"        score -= weight * 2;\n" +
"      } else {\n" +
"        score += Math.min(current + 6, -amount) * weight;\n" +
"      }\n" +
"    } else {\n" +
"      if (current >= 6) {\n" +
"        score -= weight;\n" +
"      } else {\n" +
"        score -= Math.min(6 - current, amount) * weight;\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return score;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetMoveBoostScore = function (pokemon, move, target) {\n" +
"  var score = 0;\n" +
"  if (!pokemon || !move) return score;\n" +
"\n" +
"  var selfTarget =\n" +
"    move.target === \"self\" ||\n" +
"    move.target === \"adjacentAllyOrSelf\";\n" +
"\n" +
"  if (move.boosts) {\n" +
"    if (selfTarget) {\n" +
"      score += this.bossEvaluateSelfBoosts(pokemon, move.boosts);\n" +
"    } else if (target) {\n" +
"      var isAllyTarget =\n" +
"        target !== pokemon &&\n" +
"        typeof target.isAlly === \"function\" &&\n" +
"        target.isAlly(pokemon);\n" +
"\n" +
"      if (isAllyTarget) {\n" +
"        score += this.bossEvaluateSelfBoosts(target, move.boosts);\n" +
"      } else {\n" +
"        score += this.bossEvaluateTargetBoosts(target, move.boosts);\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.self && move.self.boosts) {\n" +
"    score += this.bossEvaluateSelfBoosts(pokemon, move.self.boosts);\n" +
"  }\n" +
"\n" +
"  if (move.selfBoost && move.selfBoost.boosts) {\n" +
"    score += this.bossEvaluateSelfBoosts(pokemon, move.selfBoost.boosts);\n" +
"  }\n" +
"\n" +
"  return score;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsRecoveryMove = function (move) {\n" +
"  if (!move) return false;\n" +
"  if (move.heal) return true;\n" +
"\n" +
"  return [\n" +
"    \"recover\", \"roost\", \"softboiled\", \"slackoff\", \"milkdrink\",\n" +
"    \"moonlight\", \"morningsun\", \"synthesis\", \"shoreup\",\n" +
"    \"rest\", \"healorder\", \"strengthsap\", \"lifedew\", \"junglehealing\",\n" +
"    \"lunarblessing\", \"matchagotcha\", \"drainingkiss\", \"oblivionwing\",\n" +
"    \"bitterblade\", \"drainpunch\", \"hornleech\", \"gigadrain\", \"megadrain\",\n" +
"    \"leechlife\", \"paraboliccharge\", \"dreameater\"\n" +
"  ].includes(move.id);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsProtectMove = function (move) {\n" +
"  if (!move) return false;\n" +
"  return [\n" +
"    \"protect\", \"detect\", \"kingsshield\", \"spikyshield\", \"banefulbunker\",\n" +
"    \"silktrap\", \"burningbulwark\", \"obstruct\", \"maxguard\"\n" +
"  ].includes(move.id);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsSacrificialMove = function (move) {\n" +
"  if (!move) return false;\n" +
"  return !!move.selfdestruct || [\n" +
"    \"memento\", \"healingwish\", \"lunardance\", \"selfdestruct\",\n" +
"    \"explosion\", \"finalgambit\", \"mindblown\"\n" +
"  ].includes(move.id);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossExtraActionGetAllowedAllySupportMoveIds = function () {\n" +
"  return new Set([\n" +
"    \"healpulse\",\n" +
"    \"lifedew\",\n" +
"    \"floralhealing\",\n" +
"\n" +
"    \"coaching\",\n" +
"    \"decorate\",\n" +
"    \"acupressure\"\n" +
"  ]);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsAllowedExtraActionAllySupportMove = function (pokemon, move, target) {\n" +
"  if (!pokemon || !move || !target || target === pokemon) return false;\n" +
"  if (typeof target.isAlly !== \"function\" || !target.isAlly(pokemon)) return false;\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"  if (!moveId) return false;\n" +
"\n" +
"  var allowed = this.bossExtraActionGetAllowedAllySupportMoveIds();\n" +
"  return allowed.has(moveId);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossMoveWouldHitAllyDuringExtraAction = function (pokemon, move) {\n" +
"  if (!pokemon || !move || move.category === \"Status\") return false;\n" +
"\n" +
"  var targetType = String(move.target || \"\");\n" +
"\n" +
"  if (targetType !== \"allAdjacent\" && targetType !== \"all\") {\n" +
"    return false;\n" +
"  }\n" +
"\n" +
"  var allies = pokemon.adjacentAllies ? pokemon.adjacentAllies() : [];\n" +
"  for (var i = 0; i < allies.length; i++) {\n" +
"    var ally = allies[i];\n" +
"    if (ally && !ally.fainted && ally.hp > 0) {\n" +
"      return true;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return false;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossFilterIllegalExtraActionTargets = function (pokemon, move, targets) {\n" +
"  var out = [];\n" +
"  var list = Array.isArray(targets) ? targets : [];\n" +
"\n" +
"  for (var i = 0; i < list.length; i++) {\n" +
"    var target = list[i];\n" +
"\n" +
"    if (!target || target === pokemon) {\n" +
"      out.push(target);\n" +
"      continue;\n" +
"    }\n" +
"\n" +
"    var isAlly =\n" +
"      typeof target.isAlly === \"function\" &&\n" +
"      target.isAlly(pokemon);\n" +
"\n" +
"    if (isAlly && !this.bossIsAllowedExtraActionAllySupportMove(pokemon, move, target)) {\n" +
"      continue;\n" +
"    }\n" +
"\n" +
"    out.push(target);\n" +
"  }\n" +
"\n" +
"  return out;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCountHealthyReserve = function (side) {\n" +
"  if (!side || !Array.isArray(side.pokemon) || !Array.isArray(side.active)) return 0;\n" +
"\n" +
"  var activeSet = this.bossCollectActiveSet(side);\n" +
"  var count = 0;\n" +
"\n" +
"  for (var i = 0; i < side.pokemon.length; i++) {\n" +
"    var mon = side.pokemon[i];\n" +
"    if (!mon) continue;\n" +
"    if (activeSet.has(mon)) continue;\n" +
"    if (!mon.fainted && mon.hp > 0) count++;\n" +
"  }\n" +
"\n" +
"  return count;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetConditionMaxLayers = function (condition) {\n" +
"  switch (String(condition || \"\")) {\n" +
"    case \"spikes\":\n" +
"      return 3;\n" +
"    case \"toxicspikes\":\n" +
"      return 2;\n" +
"    default:\n" +
"      return 1;\n" +
"  }\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetSideConditionLayers = function (side, condition) {\n" +
"  if (!side || !side.sideConditions || !condition) return 0;\n" +
"  var state = side.sideConditions[condition];\n" +
"  if (!state) return 0;\n" +
"  if (state.layers != null) return Number(state.layers) || 0;\n" +
"  return 1;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossScoreFieldUtility = function (pokemon, move) {\n" +
"  var score = 0;\n" +
"  if (!pokemon || !move || !pokemon.side) return score;\n" +
"\n" +
"  var selfSide = pokemon.side;\n" +
"  var foeSide = selfSide.foe || null;\n" +
"\n" +
"  if (move.sideCondition) {\n" +
"    var targetSide =\n" +
"      move.target === \"allySide\" || move.target === \"allyTeam\" || move.target === \"self\"\n" +
"        ? selfSide\n" +
"        : foeSide;\n" +
"\n" +
"    if (targetSide) {\n" +
"      var layers = this.bossGetSideConditionLayers(targetSide, move.sideCondition);\n" +
"      var maxLayers = this.bossGetConditionMaxLayers(move.sideCondition);\n" +
"\n" +
"      if (layers >= maxLayers) {\n" +
"        score -= 40;\n" +
"      } else {\n" +
"        var reserveValue = this.bossCountHealthyReserve(targetSide) * 7;\n" +
"        var base = 18 + reserveValue;\n" +
"\n" +
"        if (\n" +
"          move.sideCondition === \"reflect\" ||\n" +
"          move.sideCondition === \"lightscreen\" ||\n" +
"          move.sideCondition === \"auroraveil\" ||\n" +
"          move.sideCondition === \"tailwind\" ||\n" +
"          move.sideCondition === \"safeguard\" ||\n" +
"          move.sideCondition === \"mist\"\n" +
"        ) {\n" +
"          base = 26 + this.bossCountHealthyReserve(selfSide) * 4;\n" +
"        }\n" +
"\n" +
"        score += base;\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.weather) {\n" +
"    var currentWeather = this.field && this.field.weather ? String(this.field.weather) : \"\";\n" +
"    if (currentWeather === move.weather) {\n" +
"      score -= 28;\n" +
"    } else {\n" +
"      score += 18;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.terrain) {\n" +
"    var currentTerrain = this.field && this.field.terrain ? String(this.field.terrain) : \"\";\n" +
"    if (currentTerrain === move.terrain) {\n" +
"      score -= 28;\n" +
"    } else {\n" +
"      score += 18;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.pseudoWeather) {\n" +
"    var activePseudo =\n" +
"      this.field &&\n" +
"      this.field.pseudoWeather &&\n" +
"      this.field.pseudoWeather[move.pseudoWeather];\n" +
"\n" +
"    if (activePseudo) {\n" +
"      score -= 24;\n" +
"    } else {\n" +
"      score += 16;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return score;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCanApplyMajorStatus = function (target, status) {\n" +
"  if (!target || !status) return false;\n" +
"  if (target.fainted || !target.hp) return false;\n" +
"  if (target.status) return false;\n" +
"\n" +
"  if (typeof target.hasType === \"function\") {\n" +
"    if ((status === \"psn\" || status === \"tox\") && (target.hasType(\"Poison\") || target.hasType(\"Steel\"))) {\n" +
"      return false;\n" +
"    }\n" +
"    if (status === \"brn\" && target.hasType(\"Fire\")) return false;\n" +
"    if (status === \"par\" && target.hasType(\"Electric\")) return false;\n" +
"    if (status === \"frz\" && target.hasType(\"Ice\")) return false;\n" +
"  }\n" +
"\n" +
"  return true;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossScoreStatusUtility = function (pokemon, move, target) {\n" +
"  var score = 0;\n" +
"  if (!pokemon || !move) return score;\n" +
"\n" +
"  if (move.heal) {\n" +
"    var healTarget = pokemon;\n" +
"    if (\n" +
"      target &&\n" +
"      target !== pokemon &&\n" +
"      typeof target.isAlly === \"function\" &&\n" +
"      target.isAlly(pokemon)\n" +
"    ) {\n" +
"      healTarget = target;\n" +
"    }\n" +
"\n" +
"    var hpRatio = healTarget.maxhp > 0 ? healTarget.hp / healTarget.maxhp : 1;\n" +
"    score += (1 - hpRatio) * 95;\n" +
"  }\n" +
"\n" +
"  if (move.status && target) {\n" +
"    if (this.bossCanApplyMajorStatus(target, move.status)) {\n" +
"      score += 26;\n" +
"      if (move.status === \"slp\" || move.status === \"frz\") score += 8;\n" +
"    } else {\n" +
"      score -= 24;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.volatileStatus && target) {\n" +
"    if (target.volatiles && target.volatiles[move.volatileStatus]) {\n" +
"      score -= 18;\n" +
"    } else {\n" +
"      score += 18;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.forceSwitch && target && !target.fainted && target.hp > 0) {\n" +
"    score += 18;\n" +
"  }\n" +
"\n" +
"  if (move.id === \"substitute\") {\n" +
"    if (pokemon.volatiles && pokemon.volatiles.substitute) {\n" +
"      score -= 40;\n" +
"    } else {\n" +
"      score += pokemon.hp > pokemon.maxhp / 2 ? 28 : 10;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (move.id === \"taunt\" || move.id === \"encore\" || move.id === \"disable\") {\n" +
"    score += 12;\n" +
"  }\n" +
"\n" +
"  return score;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossEstimateThreat = function (pokemon) {\n" +
"  if (!pokemon || pokemon.fainted || !pokemon.hp) return 0;\n" +
"\n" +
"  var threat = 0;\n" +
"  threat += Math.max(0, this.bossGetBoostStage(pokemon, \"atk\")) * 12;\n" +
"  threat += Math.max(0, this.bossGetBoostStage(pokemon, \"spa\")) * 12;\n" +
"  threat += Math.max(0, this.bossGetBoostStage(pokemon, \"spe\")) * 10;\n" +
"  threat += Math.max(0, this.bossGetBoostStage(pokemon, \"accuracy\")) * 6;\n" +
"\n" +
"  var hpRatio = pokemon.maxhp > 0 ? pokemon.hp / pokemon.maxhp : 1;\n" +
"  if (hpRatio <= 0.35) threat += 10;\n" +
"\n" +
"  return threat;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossBuildRandomFallbackAction = function (pokemon, pool) {\n" +
"  if (!this.bossCanQueueExtraActionNow(pokemon)) return null;\n" +
"\n" +
"  var usable = Array.isArray(pool) ? pool.slice() : [];\n" +
"\n" +
"  if (!usable.length) {\n" +
"    var legalPool = this.bossGetLegalMovePool(pokemon);\n" +
"\n" +
"    for (var i = 0; i < legalPool.length; i++) {\n" +
"      var entry = legalPool[i];\n" +
"      if (!entry || !entry.move) continue;\n" +
"\n" +
"      if (\n" +
"        typeof pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"        pokemon.bossIsChargeReleaseMoveId(entry.move.id)\n" +
"      ) {\n" +
"        var fallbackSyntheticReady =\n" +
"          typeof this.bossCanUseSyntheticReadyChargeMoveNow === \"function\" &&\n" +
"          this.bossCanUseSyntheticReadyChargeMoveNow(pokemon, entry.move.id);\n" +
"\n" +
"        var fallbackChargeReadyNow =\n" +
"          typeof this.bossIsChargeMoveReadyNow === \"function\" &&\n" +
"          this.bossIsChargeMoveReadyNow(pokemon, entry.move.id);\n" +
"\n" +
"        if (!fallbackChargeReadyNow) {\n" +
"          continue;\n" +
"        }\n" +
"\n" +
"        if (\n" +
"          !fallbackSyntheticReady &&\n" +
"          typeof pokemon.bossHasUsedInstantChargeMoveThisTurn === \"function\" &&\n" +
"          pokemon.bossHasUsedInstantChargeMoveThisTurn(entry.move.id)\n" +
"        ) {\n" +
"          continue;\n" +
"        }\n" +
"      }\n" +
"\n" +
"      if (this.bossMoveWouldHitAllyDuringExtraAction(pokemon, entry.move)) {\n" +
"        continue;\n" +
"      }\n" +
"\n" +
"      var targets = this.bossGetCandidateTargetsForMove(pokemon, entry.move, entry.requestMove);\n" +
"      targets = this.bossFilterIllegalExtraActionTargets(pokemon, entry.move, targets);\n" +
"\n" +
"      if (!targets.length && this.bossMoveUsesExplicitTarget(entry.move)) {\n" +
"        continue;\n" +
"      }\n" +
"\n" +
"      usable.push({\n" +
"        move: entry.move,\n" +
"        requestMove: entry.requestMove,\n" +
"        targets: targets\n" +
"      });\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (!usable.length) return null;\n" +
"\n" +
"  var picked = this.bossRandomElement(usable);\n" +
"  if (!picked || !picked.move) return null;\n" +
"\n" +
"  if (\n" +
"    typeof pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"    pokemon.bossIsChargeReleaseMoveId(picked.move.id)\n" +
"  ) {\n" +
"    var pickedSyntheticReady =\n" +
"      typeof this.bossCanUseSyntheticReadyChargeMoveNow === \"function\" &&\n" +
"      this.bossCanUseSyntheticReadyChargeMoveNow(pokemon, picked.move.id);\n" +
"\n" +
"    var pickedChargeReadyNow =\n" +
"      typeof this.bossIsChargeMoveReadyNow === \"function\" &&\n" +
"      this.bossIsChargeMoveReadyNow(pokemon, picked.move.id);\n" +
"\n" +
"    if (!pickedChargeReadyNow) {\n" +
"      return null;\n" +
"    }\n" +
"\n" +
"    if (\n" +
"      !pickedSyntheticReady &&\n" +
"      typeof pokemon.bossHasUsedInstantChargeMoveThisTurn === \"function\" &&\n" +
"      pokemon.bossHasUsedInstantChargeMoveThisTurn(picked.move.id)\n" +
"    ) {\n" +
"      return null;\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (this.bossMoveWouldHitAllyDuringExtraAction(pokemon, picked.move)) {\n" +
"    return null;\n" +
"  }\n" +
"\n" +
"  var targets = Array.isArray(picked.targets) ? picked.targets.slice() : [];\n" +
"\n" +
"  if (!targets.length) {\n" +
"    if (!this.bossMoveUsesExplicitTarget(picked.move)) {\n" +
"      targets = [null];\n" +
"    } else {\n" +
"      var foes = pokemon.side && pokemon.side.foes ? pokemon.side.foes() : [];\n" +
"      for (var f = 0; f < foes.length; f++) {\n" +
"        var foe = foes[f];\n" +
"        if (foe && !foe.fainted && foe.hp > 0) {\n" +
"          targets.push(foe);\n" +
"        }\n" +
"      }\n" +
"      if (!targets.length) targets = [null];\n" +
"    }\n" +
"  }\n" +
"\n" +
"  targets = this.bossFilterIllegalExtraActionTargets(pokemon, picked.move, targets);\n" +
"  if (!targets.length) {\n" +
"    return null;\n" +
"  }\n" +
"\n" +
"  var target = this.bossRandomElement(targets);\n" +
"  var targetLoc = target && target !== pokemon ? pokemon.getLocOf(target) : 0;\n" +
"\n" +
"  if (typeof pokemon.bossRememberChosenTarget === \"function\") {\n" +
"    pokemon.bossRememberChosenTarget(target);\n" +
"  }\n" +
"  if (typeof pokemon.bossRememberUsedMove === \"function\") {\n" +
"    pokemon.bossRememberUsedMove(picked.move);\n" +
"  }\n" +
"\n" +
"  var fallbackForceReadyChargeRelease =\n" +
"    picked &&\n" +
"    picked.move &&\n" +
"    typeof this.bossShouldForceReadyChargeReleaseAction === \"function\" &&\n" +
"    this.bossShouldForceReadyChargeReleaseAction(pokemon, picked.move.id);\n" +
"\n" +
"  return {\n" +
"    choice: \"move\",\n" +
"    pokemon: pokemon,\n" +
"    move: picked.move,\n" +
"    targetLoc: targetLoc,\n" +
"    originalTarget: target || null,\n" +
"    bossExtraAction: true,\n" +
"    bossFallbackAction: true,\n" +
"    bossForceChargeRelease: !!fallbackForceReadyChargeRelease\n" +
"  };\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetCandidateTargetsForMove = function (pokemon, move, requestMove) {\n" +
"  if (!pokemon || !move) return [];\n" +
"\n" +
"  if (this.bossHasForcedActionState(pokemon)) {\n" +
"    return [null];\n" +
"  }\n" +
"\n" +
"  var requestTarget =\n" +
"    requestMove && Object.prototype.hasOwnProperty.call(requestMove, \"target\")\n" +
"      ? requestMove.target\n" +
"      : void 0;\n" +
"\n" +
"  if (requestMove && requestTarget == null) {\n" +
"    return [null];\n" +
"  }\n" +
"\n" +
"  var targetType = String(requestTarget != null ? requestTarget : (move.target || \"\"));\n" +
"\n" +
"  if (\n" +
"    targetType === \"self\" ||\n" +
"    targetType === \"all\" ||\n" +
"    targetType === \"allySide\" ||\n" +
"    targetType === \"foeSide\" ||\n" +
"    targetType === \"allyTeam\" ||\n" +
"    targetType === \"allAdjacent\" ||\n" +
"    targetType === \"allAdjacentFoes\" ||\n" +
"    targetType === \"scripted\"\n" +
"  ) {\n" +
"    return [null];\n" +
"  }\n" +
"\n" +
"  if (targetType === \"adjacentAllyOrSelf\") {\n" +
"    var allyOrSelf = [null];\n" +
"    var allies = pokemon.adjacentAllies ? pokemon.adjacentAllies() : [];\n" +
"    for (var ai = 0; ai < allies.length; ai++) {\n" +
"      var ally = allies[ai];\n" +
"      if (ally && !ally.fainted && ally.hp > 0 && this.validTarget(ally, pokemon, targetType)) {\n" +
"        allyOrSelf.push(ally);\n" +
"      }\n" +
"    }\n" +
"    return allyOrSelf;\n" +
"  }\n" +
"\n" +
"  var allActives = this.getAllActive ? this.getAllActive() : [];\n" +
"  var out = [];\n" +
"\n" +
"  for (var i = 0; i < allActives.length; i++) {\n" +
"    var candidate = allActives[i];\n" +
"    if (!candidate || candidate === pokemon) continue;\n" +
"    if (candidate.fainted || !candidate.hp) continue;\n" +
"\n" +
"    try {\n" +
"      if (this.validTarget(candidate, pokemon, targetType)) {\n" +
"        out.push(candidate);\n" +
"      }\n" +
"    } catch (e) {}\n" +
"  }\n" +
"\n" +
"  if (!out.length && (targetType === \"normal\" || targetType === \"adjacentFoe\" || targetType === \"randomNormal\" || targetType === \"any\")) {\n" +
"    var foes = pokemon.side && pokemon.side.foes ? pokemon.side.foes() : [];\n" +
"    for (var fi = 0; fi < foes.length; fi++) {\n" +
"      var foe = foes[fi];\n" +
"      if (foe && !foe.fainted && foe.hp > 0) {\n" +
"        out.push(foe);\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return out;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetPlanTargetKey = function (target) {\n" +
"  if (!target) return \"\";\n" +
"  if (typeof target.getSlot === \"function\") return String(target.getSlot());\n" +
"  if (target.position != null) return String(target.position);\n" +
"  if (target.slot != null) return String(target.slot);\n" +
"  return String(target.name || target.id || \"\");\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsSingleTargetOffensiveMove = function (move) {\n" +
"  if (!move || move.category === \"Status\") return false;\n" +
"  var targetType = String(move.target || \"\");\n" +
"  return (\n" +
"    targetType === \"normal\" ||\n" +
"    targetType === \"adjacentFoe\" ||\n" +
"    targetType === \"randomNormal\" ||\n" +
"    targetType === \"any\"\n" +
"  );\n" +
"};\n" +
"\n" +
"Battle.prototype.bossStageMultiplier = function (stage) {\n" +
"  var s = Number(stage || 0);\n" +
"  if (!Number.isFinite(s)) s = 0;\n" +
"  if (s >= 0) return (2 + s) / 2;\n" +
"  return 2 / (2 - s);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossEstimateDamageFraction = function (pokemon, move, target) {\n" +
"  if (!pokemon || !move || !target || move.category === \"Status\") return 0;\n" +
"\n" +
"  var basePower = Number(move.basePower || 0);\n" +
"  if (!Number.isFinite(basePower) || basePower <= 0) return 0;\n" +
"\n" +
"  var accuracy = move.accuracy === true ? 1 : Number(move.accuracy || 100) / 100;\n" +
"  if (!Number.isFinite(accuracy) || accuracy <= 0) accuracy = 1;\n" +
"\n" +
"  var eff = this.bossTypeEffectivenessMultiplier(target, move);\n" +
"  var stab = pokemon.hasType && pokemon.hasType(move.type) ? 1.5 : 1;\n" +
"\n" +
"  var atkStat = move.category === \"Physical\" ? \"atk\" : \"spa\";\n" +
"  var defStat = move.category === \"Physical\" ? \"def\" : \"spd\";\n" +
"\n" +
"  var atkMult = this.bossStageMultiplier(this.bossGetBoostStage(pokemon, atkStat));\n" +
"  var defMult = this.bossStageMultiplier(this.bossGetBoostStage(target, defStat));\n" +
"\n" +
"  var fraction = (basePower / 150) * accuracy * eff * stab * (atkMult / Math.max(0.5, defMult));\n" +
"\n" +
"  if (move.priority) fraction *= 1.05;\n" +
"  if (eff >= 4) fraction *= 1.15;\n" +
"  else if (eff >= 2) fraction *= 1.08;\n" +
"  else if (eff < 1) fraction *= 0.90;\n" +
"\n" +
"  if (!Number.isFinite(fraction) || fraction < 0) fraction = 0;\n" +
"  if (fraction > 1.60) fraction = 1.60;\n" +
"\n" +
"  return fraction;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossBuildTargetPlanState = function (pokemon) {\n" +
"  var state = {};\n" +
"  if (!pokemon || !pokemon.side || typeof pokemon.side.foes !== \"function\") return state;\n" +
"\n" +
"  var foes = pokemon.side.foes();\n" +
"  for (var i = 0; i < foes.length; i++) {\n" +
"    var foe = foes[i];\n" +
"    if (!foe || foe.fainted || !foe.hp || foe.hp <= 0) continue;\n" +
"\n" +
"    var key = this.bossGetPlanTargetKey(foe);\n" +
"    if (!key) continue;\n" +
"\n" +
"    state[key] = {\n" +
"      hpRatio: foe.maxhp > 0 ? foe.hp / foe.maxhp : 1,\n" +
"      threat: this.bossEstimateThreat(foe),\n" +
"      target: foe\n" +
"    };\n" +
"  }\n" +
"\n" +
"  return state;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCloneTargetPlanState = function (state) {\n" +
"  var out = {};\n" +
"  for (var key in state) {\n" +
"    if (!Object.prototype.hasOwnProperty.call(state, key)) continue;\n" +
"    var entry = state[key];\n" +
"    out[key] = {\n" +
"      hpRatio: Number(entry.hpRatio || 0),\n" +
"      threat: Number(entry.threat || 0),\n" +
"      target: entry.target || null\n" +
"    };\n" +
"  }\n" +
"  return out;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossEvaluatePlannedCandidate = function (pokemon, candidate, state, lastTargetKey, stepIndex, totalSteps) {\n" +
"  if (!candidate || !candidate.move) return null;\n" +
"\n" +
"  var move = candidate.move;\n" +
"  var target = candidate.target || null;\n" +
"  var score = Number(candidate.score || 0);\n" +
"  var remainAfterThis = totalSteps - stepIndex - 1;\n" +
"\n" +
"  if (!this.bossIsSingleTargetOffensiveMove(move) || !target) {\n" +
"    if (\n" +
"      move.category !== \"Status\" &&\n" +
"      (\n" +
"        move.target === \"allAdjacentFoes\" ||\n" +
"        move.target === \"allAdjacent\" ||\n" +
"        move.target === \"all\"\n" +
"      )\n" +
"    ) {\n" +
"      var alive = 0;\n" +
"      for (var aliveKey in state) {\n" +
"        if (!Object.prototype.hasOwnProperty.call(state, aliveKey)) continue;\n" +
"        if (state[aliveKey] && state[aliveKey].hpRatio > 0.02) alive++;\n" +
"      }\n" +
"      score += alive * 10;\n" +
"    }\n" +
"\n" +
"    return {\n" +
"      score: score,\n" +
"      targetKey: \"\",\n" +
"      hpAfter: 0\n" +
"    };\n" +
"  }\n" +
"\n" +
"  var targetKey = this.bossGetPlanTargetKey(target);\n" +
"  if (!targetKey || !state[targetKey] || state[targetKey].hpRatio <= 0.02) {\n" +
"    return null;\n" +
"  }\n" +
"\n" +
"  var entry = state[targetKey];\n" +
"  var hpBefore = entry.hpRatio;\n" +
"  var estimatedDamage = this.bossEstimateDamageFraction(pokemon, move, target);\n" +
"  if (estimatedDamage <= 0) estimatedDamage = 0.05;\n" +
"\n" +
"  var hpAfter = Math.max(0, hpBefore - estimatedDamage);\n" +
"  var koNow = hpBefore > 0.02 && hpAfter <= 0.02;\n" +
"  var overkill = Math.max(0, estimatedDamage - hpBefore);\n" +
"  var eff = this.bossTypeEffectivenessMultiplier(target, move);\n" +
"\n" +
"  score += (1 - hpBefore) * 24;\n" +
"\n" +
"  if (koNow) {\n" +
"    score += 110;\n" +
"  } else if (hpAfter <= 0.30) {\n" +
"    score += 22;\n" +
"  }\n" +
"\n" +
"  if (overkill > 0.10) {\n" +
"    score -= overkill * 120;\n" +
"  }\n" +
"\n" +
"  if (lastTargetKey && targetKey === lastTargetKey) {\n" +
"    if (remainAfterThis > 0 && !koNow) {\n" +
"      if (entry.threat >= 24 || eff >= 4) {\n" +
"        score -= 6;\n" +
"      } else if (entry.threat >= 16 || eff >= 2) {\n" +
"        score -= 16;\n" +
"      } else {\n" +
"        score -= 28;\n" +
"      }\n" +
"    } else if (koNow) {\n" +
"      score += 10;\n" +
"    }\n" +
"  } else if (lastTargetKey && targetKey !== lastTargetKey && remainAfterThis > 0) {\n" +
"    score += 12;\n" +
"  }\n" +
"\n" +
"  if (entry.threat >= 20) {\n" +
"    score += 10;\n" +
"  }\n" +
"\n" +
"  return {\n" +
"    score: score,\n" +
"    targetKey: targetKey,\n" +
"    hpAfter: hpAfter\n" +
"  };\n" +
"};\n" +
"\n" +
"Battle.prototype.bossPickStrategicCandidate = function (pokemon, candidates) {\n" +
"  if (!Array.isArray(candidates) || !candidates.length) return null;\n" +
"\n" +
"  var greedy = candidates.slice().sort(function (a, b) {\n" +
"    return Number(b.score || 0) - Number(a.score || 0);\n" +
"  })[0];\n" +
"\n" +
"  var remaining = this.bossGetRemainingActionCount(pokemon);\n" +
"  if (remaining <= 1 || candidates.length <= 1) {\n" +
"    return greedy || null;\n" +
"  }\n" +
"\n" +
"  var depth = Math.min(remaining, 4);\n" +
"  var beamWidth = 8;\n" +
"  var initialState = this.bossBuildTargetPlanState(pokemon);\n" +
"\n" +
"  var beam = [{\n" +
"    state: initialState,\n" +
"    total: 0,\n" +
"    first: null,\n" +
"    lastTargetKey: \"\"\n" +
"  }];\n" +
"\n" +
"  for (var step = 0; step < depth; step++) {\n" +
"    var nextBeam = [];\n" +
"\n" +
"    for (var i = 0; i < beam.length; i++) {\n" +
"      var node = beam[i];\n" +
"\n" +
"      for (var j = 0; j < candidates.length; j++) {\n" +
"        var candidate = candidates[j];\n" +
"        var evalResult = this.bossEvaluatePlannedCandidate(\n" +
"          pokemon,\n" +
"          candidate,\n" +
"          node.state,\n" +
"          node.lastTargetKey,\n" +
"          step,\n" +
"          depth\n" +
"        );\n" +
"\n" +
"        if (!evalResult) continue;\n" +
"\n" +
"        var nextState = this.bossCloneTargetPlanState(node.state);\n" +
"        if (evalResult.targetKey && nextState[evalResult.targetKey]) {\n" +
"          nextState[evalResult.targetKey].hpRatio = evalResult.hpAfter;\n" +
"        }\n" +
"\n" +
"        nextBeam.push({\n" +
"          state: nextState,\n" +
"          total: node.total + evalResult.score,\n" +
"          first: node.first || candidate,\n" +
"          lastTargetKey: evalResult.targetKey || node.lastTargetKey\n" +
"        });\n" +
"      }\n" +
"    }\n" +
"\n" +
"    if (!nextBeam.length) break;\n" +
"\n" +
"    nextBeam.sort(function (a, b) {\n" +
"      return b.total - a.total;\n" +
"    });\n" +
"\n" +
"    if (nextBeam.length > beamWidth) {\n" +
"      nextBeam.length = beamWidth;\n" +
"    }\n" +
"\n" +
"    beam = nextBeam;\n" +
"  }\n" +
"\n" +
"  if (!beam.length || !beam[0].first) {\n" +
"    return greedy || null;\n" +
"  }\n" +
"\n" +
"  return beam[0].first;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossScoreMoveCandidate = function (pokemon, move, target, previousAction) {\n" +
"  if (!pokemon || !move) return -999999;\n" +
"\n" +
"  var score = 0;\n" +
"  var selfRatio = pokemon.maxhp > 0 ? pokemon.hp / pokemon.maxhp : 1;\n" +
"  var targetHpRatio = target && target.maxhp > 0 ? target.hp / target.maxhp : 1;\n" +
"  var lastTargetSlot = String(pokemon.bossLastChosenTargetSlot || \"\");\n" +
"  var lastMoveId = this.bossGetLastUsedMoveId(pokemon, previousAction);\n" +
"  var policy = pokemon.bossGetTargetPolicy ? pokemon.bossGetTargetPolicy() : \"best\";\n" +
"  var remainingActions = this.bossGetRemainingActionCount(pokemon);\n" +
"\n" +
"  var boostScore = this.bossGetMoveBoostScore(pokemon, move, target);\n" +
"  var fieldScore = this.bossScoreFieldUtility(pokemon, move);\n" +
"  var utilityScore = this.bossScoreStatusUtility(pokemon, move, target);\n" +
"\n" +
"  if (move.category === \"Status\") {\n" +
"    var healLike = this.bossIsRecoveryMove(move);\n" +
"    var protectLike = this.bossIsProtectMove(move);\n" +
"\n" +
"    if (healLike) {\n" +
"      score += (1 - selfRatio) * 120 + 20;\n" +
"      if (selfRatio <= 0.35) score += 45;\n" +
"      if (move.id === \"rest\" && !pokemon.status && selfRatio > 0.6) score -= 45;\n" +
"    }\n" +
"\n" +
"    if (protectLike) {\n" +
"      score += 8;\n" +
"      if (selfRatio <= 0.30) score += 65;\n" +
"      else if (selfRatio <= 0.50) score += 35;\n" +
"      else score -= 12;\n" +
"\n" +
"      if (lastMoveId === move.id) score -= 95;\n" +
"\n" +
"      if (\n" +
"        pokemon.volatiles &&\n" +
"        (\n" +
"          pokemon.volatiles.protect ||\n" +
"          pokemon.volatiles.kingsshield ||\n" +
"          pokemon.volatiles.spikyshield ||\n" +
"          pokemon.volatiles.banefulbunker ||\n" +
"          pokemon.volatiles.silktrap ||\n" +
"          pokemon.volatiles.burningbulwark ||\n" +
"          pokemon.volatiles.obstruct\n" +
"        )\n" +
"      ) {\n" +
"        score -= 95;\n" +
"      }\n" +
"    }\n" +
"\n" +
"    score += boostScore;\n" +
"    score += fieldScore;\n" +
"    score += utilityScore;\n" +
"\n" +
"    if (!healLike && !protectLike && boostScore <= 0 && fieldScore <= 0 && utilityScore <= 0) {\n" +
"      score -= 30;\n" +
"    }\n" +
"\n" +
"    if (lastMoveId === move.id) {\n" +
"      score -= protectLike ? 0 : 26;\n" +
"    }\n" +
"\n" +
"    return score;\n" +
"  }\n" +
"\n" +
"  var basePower = Number(move.basePower || 0);\n" +
"  var accuracy = move.accuracy === true ? 100 : Number(move.accuracy || 100);\n" +
"  if (!Number.isFinite(accuracy) || accuracy <= 0) accuracy = 100;\n" +
"\n" +
"  var eff = target ? this.bossTypeEffectivenessMultiplier(target, move) : 1;\n" +
"  var threatBonus = target ? this.bossEstimateThreat(target) : 0;\n" +
"  var finishBonus = target && targetHpRatio <= 0.35 ? 38 : 0;\n" +
"\n" +
"  score += basePower * (accuracy / 100) * eff;\n" +
"  score += finishBonus;\n" +
"  score += threatBonus;\n" +
"\n" +
"  if (pokemon.hasType && pokemon.hasType(move.type)) {\n" +
"    score += 12;\n" +
"  }\n" +
"\n" +
"  if (move.priority && target && targetHpRatio <= 0.40) {\n" +
"    score += 12;\n" +
"  }\n" +
"\n" +
"  if (eff >= 4) score += 55;\n" +
"  else if (eff >= 2) score += 28;\n" +
"  else if (eff < 1) score -= 18;\n" +
"\n" +
"  if (move.target === \"allAdjacentFoes\") {\n" +
"    var foes = pokemon.side && pokemon.side.foes ? pokemon.side.foes() : [];\n" +
"    var aliveFoes = 0;\n" +
"    for (var i = 0; i < foes.length; i++) {\n" +
"      if (foes[i] && !foes[i].fainted && foes[i].hp > 0) aliveFoes++;\n" +
"    }\n" +
"    score += aliveFoes * 10;\n" +
"  }\n" +
"\n" +
"  score += boostScore * 0.65;\n" +
"  score += utilityScore * 0.35;\n" +
"\n" +
"  if (this.bossIsSacrificialMove(move)) {\n" +
"    score -= selfRatio > 0.50 ? 80 : 25;\n" +
"  }\n" +
"\n" +
"  if (lastMoveId === move.id) {\n" +
"    score -= 14;\n" +
"  }\n" +
"\n" +
"  if (target) {\n" +
"    var projectedFraction = this.bossEstimateDamageFraction(pokemon, move, target);\n" +
"    if (projectedFraction > 0) {\n" +
"      if (projectedFraction >= targetHpRatio) {\n" +
"        score += 26;\n" +
"      }\n" +
"\n" +
"      var overkill = Math.max(0, projectedFraction - targetHpRatio);\n" +
"      if (overkill > 0.20) {\n" +
"        score -= overkill * 70;\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (target && typeof target.getSlot === \"function\") {\n" +
"    var targetSlot = String(target.getSlot());\n" +
"\n" +
"    if (policy === \"same\") {\n" +
"      score += (lastTargetSlot && targetSlot === lastTargetSlot) ? 24 : -10;\n" +
"    } else if (policy === \"different\") {\n" +
"      score += (!lastTargetSlot || targetSlot !== lastTargetSlot) ? 22 : -14;\n" +
"    } else {\n" +
"      if (lastTargetSlot && targetSlot === lastTargetSlot) {\n" +
"        if (remainingActions <= 1) {\n" +
"          if (targetHpRatio <= 0.55 || threatBonus >= 16 || eff > 1) {\n" +
"            score += 10;\n" +
"          }\n" +
"        } else {\n" +
"          if (targetHpRatio <= 0.20 || threatBonus >= 28 || eff >= 4) {\n" +
"            score += 6;\n" +
"          } else if (targetHpRatio <= 0.35 || eff >= 2) {\n" +
"            score += 1;\n" +
"          } else {\n" +
"            score -= 18;\n" +
"          }\n" +
"        }\n" +
"      } else if (lastTargetSlot && targetSlot !== lastTargetSlot) {\n" +
"        if (remainingActions > 1) score += 10;\n" +
"        if (targetHpRatio >= 0.85 && threatBonus < 14 && eff <= 1) {\n" +
"          score += 4;\n" +
"        }\n" +
"      } else {\n" +
"        if (targetHpRatio >= 0.85 && threatBonus < 14 && eff <= 1) {\n" +
"          score += 6;\n" +
"        }\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return score;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossBuildExtraMoveAction = function (pokemon, previousAction) {\n" +
"  if (!this.bossCanQueueExtraActionNow(pokemon)) return null;\n" +
"\n" +
"  var candidates = [];\n" +
"  var fallbackPool = [];\n" +
"  var legalPool = this.bossGetLegalMovePool(pokemon);\n" +
"\n" +
"  if (!legalPool.length) return null;\n" +
"\n" +
"  for (var i = 0; i < legalPool.length; i++) {\n" +
"    var entry = legalPool[i];\n" +
"    if (!entry || !entry.move) continue;\n" +
"\n" +
"    var move = entry.move;\n" +
"    var requestMove = entry.requestMove;\n" +
"\n" +
"    if (!move || !move.exists) continue;\n" +
"    if (move.id === \"recharge\") continue;\n" +
"\n" +
"    if (\n" +
"      typeof pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"      pokemon.bossIsChargeReleaseMoveId(move.id)\n" +
"    ) {\n" +
"      var extraSyntheticReady =\n" +
"        typeof this.bossCanUseSyntheticReadyChargeMoveNow === \"function\" &&\n" +
"        this.bossCanUseSyntheticReadyChargeMoveNow(pokemon, move.id);\n" +
"\n" +
"      var chargeReadyNow =\n" +
"        typeof this.bossIsChargeMoveReadyNow === \"function\" &&\n" +
"        this.bossIsChargeMoveReadyNow(pokemon, move.id);\n" +
"\n" +
"      if (!chargeReadyNow) {\n" +
"        continue;\n" +
"      }\n" +
"\n" +
"      if (\n" +
"        !extraSyntheticReady &&\n" +
"        typeof pokemon.bossHasUsedInstantChargeMoveThisTurn === \"function\" &&\n" +
"        pokemon.bossHasUsedInstantChargeMoveThisTurn(move.id)\n" +
"      ) {\n" +
"        continue;\n" +
"      }\n" +
"    }\n" +
"\n" +
"    if (this.bossMoveWouldHitAllyDuringExtraAction(pokemon, move)) {\n" +
"      continue;\n" +
"    }\n" +
"\n" +
"    var targets = this.bossGetCandidateTargetsForMove(pokemon, move, requestMove);\n" +
"\n" +
"    if (!targets.length) {\n" +
"      if (!this.bossMoveUsesExplicitTarget(move)) {\n" +
"        targets = [null];\n" +
"      } else {\n" +
"        continue;\n" +
"      }\n" +
"    }\n" +
"\n" +
"    targets = this.bossFilterIllegalExtraActionTargets(pokemon, move, targets);\n" +
"    if (!targets.length) {\n" +
"      continue;\n" +
"    }\n" +
"\n" +
"    fallbackPool.push({\n" +
"      move: move,\n" +
"      requestMove: requestMove,\n" +
"      targets: targets.slice()\n" +
"    });\n" +
"\n" +
"    for (var t = 0; t < targets.length; t++) {\n" +
"      var target = targets[t];\n" +
"      var targetLoc = 0;\n" +
"\n" +
"      if (target && target !== pokemon) {\n" +
"        targetLoc = pokemon.getLocOf(target);\n" +
"      }\n" +
"\n" +
"      var score = this.bossScoreMoveCandidate(pokemon, move, target, previousAction);\n" +
"\n" +
"      var currentPp = Number(requestMove && requestMove.pp != null ? requestMove.pp : 0);\n" +
"      var maxPp = Number(requestMove && requestMove.maxpp != null ? requestMove.maxpp : 0);\n" +
"\n" +
"      if (maxPp > 0 && currentPp <= Math.max(1, Math.floor(maxPp / 5))) {\n" +
"        if (!this.bossIsRecoveryMove(move) && !this.bossIsProtectMove(move) && score < 140) {\n" +
"          score -= 10;\n" +
"        }\n" +
"      }\n" +
"\n" +
"      candidates.push({\n" +
"        move: move,\n" +
"        target: target,\n" +
"        targetLoc: targetLoc,\n" +
"        score: score\n" +
"      });\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (candidates.length) {\n" +
"    var picked = this.bossPickStrategicCandidate(pokemon, candidates);\n" +
"\n" +
"    if (!picked) {\n" +
"      candidates.sort(function (a, b) {\n" +
"        return b.score - a.score;\n" +
"      });\n" +
"      picked = candidates[0];\n" +
"    }\n" +
"\n" +
"    if (picked && picked.move && picked.score > -20) {\n" +
"      if (typeof pokemon.bossRememberChosenTarget === \"function\") {\n" +
"        pokemon.bossRememberChosenTarget(picked.target);\n" +
"      }\n" +
"      if (typeof pokemon.bossRememberUsedMove === \"function\") {\n" +
"        pokemon.bossRememberUsedMove(picked.move);\n" +
"      }\n" +
"\n" +
"      var pickedForceReadyChargeRelease =\n" +
"        picked &&\n" +
"        picked.move &&\n" +
"        typeof this.bossShouldForceReadyChargeReleaseAction === \"function\" &&\n" +
"        this.bossShouldForceReadyChargeReleaseAction(pokemon, picked.move.id);\n" +
"\n" +
"      return {\n" +
"        choice: \"move\",\n" +
"        pokemon: pokemon,\n" +
"        move: picked.move,\n" +
"        targetLoc: picked.targetLoc,\n" +
"        originalTarget: picked.target || null,\n" +
"        bossExtraAction: true,\n" +
"        bossForceChargeRelease: !!pickedForceReadyChargeRelease\n" +
"      };\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return this.bossBuildRandomFallbackAction(pokemon, fallbackPool);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetRemainingActionCount = function (pokemon) {\n" +
"  if (!pokemon) return 0;\n" +
"\n" +
"  this.bossEnsureTurnActionBudget(pokemon);\n" +
"\n" +
"  var allowed = this.bossGetActionAllowanceThisTurn(pokemon);\n" +
"  var taken = Number(pokemon.bossActionsTakenThisTurn || 0);\n" +
"  if (!Number.isFinite(taken) || taken < 0) taken = 0;\n" +
"\n" +
"  var remain = allowed - taken;\n" +
"  return remain > 0 ? remain : 0;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossClearReadyChargeMoveState = function (pokemon) {\n" +
"  if (!pokemon) return;\n" +
"  pokemon.bossReadyChargeMoveIdThisTurn = \"\";\n" +
"  pokemon.bossReadyChargeTurn = 0;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetReadyChargeMoveId = function (pokemon) {\n" +
"  if (!pokemon) return \"\";\n" +
"\n" +
"  var moveId = String(pokemon.bossReadyChargeMoveIdThisTurn || \"\").toLowerCase().trim();\n" +
"  if (!moveId) return \"\";\n" +
"\n" +
"  var readyTurn = Number(pokemon.bossReadyChargeTurn || 0);\n" +
"  var currentTurn = Number(this.turn || 0);\n" +
"\n" +
"  if (!readyTurn || readyTurn !== currentTurn) {\n" +
"    if (readyTurn && currentTurn > readyTurn) {\n" +
"      this.bossClearReadyChargeMoveState(pokemon);\n" +
"    }\n" +
"    return \"\";\n" +
"  }\n" +
"\n" +
"  return moveId;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossActivateReadyChargeMoveForCurrentTurn = function (pokemon, moveId) {\n" +
"  if (!pokemon) return \"\";\n" +
"\n" +
"  var normalized = String(moveId || \"\").toLowerCase().trim();\n" +
"  if (!normalized) {\n" +
"    this.bossClearReadyChargeMoveState(pokemon);\n" +
"    return \"\";\n" +
"  }\n" +
"\n" +
"  pokemon.bossReadyChargeMoveIdThisTurn = normalized;\n" +
"  pokemon.bossReadyChargeTurn = Number(this.turn || 0);\n" +
"  return normalized;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCanUseSyntheticReadyChargeMoveNow = function (pokemon, moveId) {\n" +
"  if (!pokemon) return false;\n" +
"\n" +
"  var normalized = String(moveId || \"\").toLowerCase().trim();\n" +
"  if (!normalized) return false;\n" +
"\n" +
"  return this.bossGetReadyChargeMoveId(pokemon) === normalized;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossIsChargeMoveReadyNow = function (pokemon, moveId) {\n" +
"  if (!pokemon) return false;\n" +
"\n" +
"  var normalized = String(moveId || \"\").toLowerCase().trim();\n" +
"  if (!normalized) return false;\n" +
"\n" +
"  var realInstantChargeNow =\n" +
"    typeof pokemon.bossIsInstantChargeMoveNow === \"function\" &&\n" +
"    pokemon.bossIsInstantChargeMoveNow(normalized);\n" +
"\n" +
"  if (realInstantChargeNow) return true;\n" +
"\n" +
"  return this.bossCanUseSyntheticReadyChargeMoveNow(pokemon, normalized);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossShouldForceReadyChargeReleaseAction = function (pokemon, moveId) {\n" +
"  if (!pokemon) return false;\n" +
"\n" +
"  var normalized = String(moveId || \"\").toLowerCase().trim();\n" +
"  if (!normalized) return false;\n" +
"\n" +
"  return (\n" +
"    typeof this.bossCanUseSyntheticReadyChargeMoveNow === \"function\" &&\n" +
"    this.bossCanUseSyntheticReadyChargeMoveNow(pokemon, normalized)\n" +
"  );\n" +
"};\n" +
"\n" +
"Battle.prototype.bossGetCarryActionCount = function (pokemon) {\n" +
"  if (!pokemon) return 0;\n" +
"  var carry = Number(pokemon.bossCarryActionsToNextTurn || 0);\n" +
"  if (!Number.isFinite(carry) || carry <= 0) return 0;\n" +
"  return Math.floor(carry);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossClearCarryActionCount = function (pokemon) {\n" +
"  if (!pokemon) return;\n" +
"  pokemon.bossCarryActionsToNextTurn = 0;\n" +
"  pokemon.bossCarryActionsTurn = 0;\n" +
"  pokemon.bossCarryChargeMoveId = \"\";\n" +
"  pokemon.bossCarryChargeMoveTurn = 0;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossAddCarryActionCount = function (pokemon, amount, moveId) {\n" +
"  if (!pokemon) return 0;\n" +
"\n" +
"  var add = Number(amount || 0);\n" +
"  if (!Number.isFinite(add) || add <= 0) {\n" +
"    return this.bossGetCarryActionCount(pokemon);\n" +
"  }\n" +
"\n" +
"  var nextTurn = Number(this.turn || 0) + 1;\n" +
"  var current = 0;\n" +
"\n" +
"  if (Number(pokemon.bossCarryActionsTurn || 0) === nextTurn) {\n" +
"    current = this.bossGetCarryActionCount(pokemon);\n" +
"  }\n" +
"\n" +
"  pokemon.bossCarryActionsTurn = nextTurn;\n" +
"  pokemon.bossCarryActionsToNextTurn = current + Math.floor(add);\n" +
"\n" +
"  var normalizedMoveId = String(moveId || \"\").toLowerCase().trim();\n" +
"  if (normalizedMoveId) {\n" +
"    pokemon.bossCarryChargeMoveTurn = nextTurn;\n" +
"    pokemon.bossCarryChargeMoveId = normalizedMoveId;\n" +
"  }\n" +
"\n" +
"  return pokemon.bossCarryActionsToNextTurn;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossConsumeCarryActionCountForCurrentTurn = function (pokemon) {\n" +
"  if (!pokemon) {\n" +
"    return {count: 0, moveId: \"\"};\n" +
"  }\n" +
"\n" +
"  var expectedTurn = Number(pokemon.bossCarryActionsTurn || 0);\n" +
"  var currentTurn = Number(this.turn || 0);\n" +
"\n" +
"  if (!expectedTurn || expectedTurn !== currentTurn) {\n" +
"    if (expectedTurn && currentTurn > expectedTurn) {\n" +
"      this.bossClearCarryActionCount(pokemon);\n" +
"    }\n" +
"    return {count: 0, moveId: \"\"};\n" +
"  }\n" +
"\n" +
"  var carry = this.bossGetCarryActionCount(pokemon);\n" +
"  var moveId = \"\";\n" +
"\n" +
"  if (Number(pokemon.bossCarryChargeMoveTurn || 0) === currentTurn) {\n" +
"    moveId = String(pokemon.bossCarryChargeMoveId || \"\").toLowerCase().trim();\n" +
"  }\n" +
"\n" +
"  this.bossClearCarryActionCount(pokemon);\n" +
"  return {\n" +
"    count: carry,\n" +
"    moveId: moveId\n" +
"  };\n" +
"};\n" +
"\n" +
"Battle.prototype.bossApplyCarryActionCountForNewTurn = function (pokemon) {\n" +
"  if (!pokemon || pokemon.fainted || !pokemon.hp || !pokemon.isActive) return 0;\n" +
"\n" +
"  this.bossClearReadyChargeMoveState(pokemon);\n" +
"  this.bossEnsureTurnActionBudget(pokemon);\n" +
"\n" +
"  var carryData = this.bossConsumeCarryActionCountForCurrentTurn(pokemon);\n" +
"  var carry = Number(carryData && carryData.count || 0);\n" +
"  var moveId = String(carryData && carryData.moveId || \"\").toLowerCase().trim();\n" +
"\n" +
"  if (carry <= 0) return 0;\n" +
"\n" +
"  var allowed = this.bossGetActionAllowanceThisTurn(pokemon);\n" +
"  pokemon.bossActionsAllowedThisTurn = Math.floor(allowed + carry);\n" +
"\n" +
"  if (moveId) {\n" +
"    this.bossActivateReadyChargeMoveForCurrentTurn(pokemon, moveId);\n" +
"  }\n" +
"\n" +
"  return carry;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossPrepareMoveRequestTurnState = function () {\n" +
"  var currentTurn = Number(this.turn || 0);\n" +
"  var actives = this.getAllActive ? this.getAllActive() : [];\n" +
"\n" +
"  for (var i = 0; i < actives.length; i++) {\n" +
"    var pokemon = actives[i];\n" +
"    if (!pokemon || pokemon.fainted || !pokemon.hp || !pokemon.isActive) continue;\n" +
"\n" +
"    if (Number(pokemon.bossPreparedMultiActionTurn || 0) === currentTurn) {\n" +
"      continue;\n" +
"    }\n" +
"\n" +
"    if (typeof pokemon.bossResetTurnActionState === \"function\") {\n" +
"      pokemon.bossResetTurnActionState();\n" +
"    }\n" +
"\n" +
"    this.bossEnsureTurnActionBudget(pokemon);\n" +
"\n" +
"    if (typeof this.bossApplyCarryActionCountForNewTurn === \"function\") {\n" +
"      this.bossApplyCarryActionCountForNewTurn(pokemon);\n" +
"    }\n" +
"\n" +
"    pokemon.bossPreparedMultiActionTurn = currentTurn;\n" +
"  }\n" +
"};\n" +
"\n" +
"Battle.prototype.bossDidStartChargeThisAction = function (pokemon, move, preFlags) {\n" +
"  if (!pokemon || !move || !move.id) return false;\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"\n" +
"  var isChargeMove =\n" +
"    typeof pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"    pokemon.bossIsChargeReleaseMoveId(moveId);\n" +
"\n" +
"  if (!isChargeMove) return false;\n" +
"\n" +
"  var isChargeReadyNow =\n" +
"    typeof this.bossIsChargeMoveReadyNow === \"function\" &&\n" +
"    this.bossIsChargeMoveReadyNow(pokemon, moveId);\n" +
"\n" +
"  if (isChargeReadyNow) return false;\n" +
"\n" +
"  var hadTwoturn = !!(preFlags && preFlags.hadTwoturn);\n" +
"  var hasTwoturnNow = !!(pokemon.volatiles && pokemon.volatiles.twoturnmove);\n" +
"\n" +
"  return !hadTwoturn && hasTwoturnNow;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossDidCompleteChargeReleaseThisAction = function (pokemon, move, preFlags) {\n" +
"  if (!pokemon || !move || !move.id) return false;\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"\n" +
"  var isChargeMove =\n" +
"    typeof pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"    pokemon.bossIsChargeReleaseMoveId(moveId);\n" +
"\n" +
"  if (!isChargeMove) return false;\n" +
"\n" +
"  if (\n" +
"    typeof this.bossDidStartChargeThisAction === \"function\" &&\n" +
"    this.bossDidStartChargeThisAction(pokemon, move, preFlags)\n" +
"  ) {\n" +
"    return false;\n" +
"  }\n" +
"\n" +
"  if (preFlags && preFlags.hadSyntheticReadyCharge) return true;\n" +
"  if (preFlags && preFlags.hadTwoturn) return true;\n" +
"\n" +
"  var lockedMoveId = String((preFlags && preFlags.lockedMoveId) || \"\").toLowerCase().trim();\n" +
"  if (lockedMoveId && lockedMoveId === moveId) return true;\n" +
"\n" +
"  if (preFlags && preFlags.requestWasSingleLockedChargeMove) return true;\n" +
"\n" +
"  return false;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossClearCompletedChargeReleaseState = function (pokemon, move, preFlags) {\n" +
"  if (!pokemon || !pokemon.volatiles || !move || !move.id) return false;\n" +
"  if (\n" +
"    typeof this.bossDidCompleteChargeReleaseThisAction !== \"function\" ||\n" +
"    !this.bossDidCompleteChargeReleaseThisAction(pokemon, move, preFlags)\n" +
"  ) {\n" +
"    return false;\n" +
"  }\n" +
"\n" +
"  var moveId = String(move.id || \"\").toLowerCase().trim();\n" +
"\n" +
"  if (pokemon.volatiles.twoturnmove) {\n" +
"    delete pokemon.volatiles.twoturnmove;\n" +
"  }\n" +
"\n" +
"  var lockedMoveId =\n" +
"    typeof pokemon.bossGetLockedMoveId === \"function\"\n" +
"      ? String(pokemon.bossGetLockedMoveId() || \"\").toLowerCase().trim()\n" +
"      : \"\";\n" +
"\n" +
"  if (!lockedMoveId && preFlags && preFlags.lockedMoveId) {\n" +
"    lockedMoveId = String(preFlags.lockedMoveId || \"\").toLowerCase().trim();\n" +
"  }\n" +
"\n" +
"  if (pokemon.volatiles.lockedmove && (!lockedMoveId || lockedMoveId === moveId)) {\n" +
"    delete pokemon.volatiles.lockedmove;\n" +
"  }\n" +
"};\n" +
"\n" +
"Battle.prototype.bossCloneMoveForRepeat = function (move) {\n" +
"  if (!move) return null;\n" +
"  if (move.id) return this.dex.getActiveMove(move.id);\n" +
"  return this.dex.getActiveMove(move);\n" +
"};\n" +
"\n" +
"Battle.prototype.bossBuildForcedRepeatAction = function (pokemon, move, target, options) {\n" +
"  options = options || {};\n" +
"\n" +
"  var activeMove = this.bossCloneMoveForRepeat(move);\n" +
"  if (!activeMove || !activeMove.id) return null;\n" +
"\n" +
"  var targetLoc = 0;\n" +
"  if (target && target !== pokemon && typeof pokemon.getLocOf === \"function\") {\n" +
"    targetLoc = pokemon.getLocOf(target);\n" +
"  }\n" +
"\n" +
"  return {\n" +
"    choice: \"move\",\n" +
"    pokemon: pokemon,\n" +
"    move: activeMove,\n" +
"    targetLoc: targetLoc,\n" +
"    originalTarget: target || null,\n" +
"    bossExtraAction: true,\n" +
"    bossForcedRepeat: true,\n" +
"    bossForceChargeRelease: !!options.chargeRelease,\n" +
"    bossIgnoreMustRechargeOnce: !!options.ignoreRecharge\n" +
"  };\n" +
"};\n" +
"\n" +
"Battle.prototype.bossQueueRechargePass = function (pokemon) {\n" +
"  if (!pokemon || !pokemon.isActive || pokemon.fainted || !pokemon.hp) return false;\n" +
"  this.queue.prioritizeAction({\n" +
"    choice: \"bossRechargePass\",\n" +
"    pokemon: pokemon,\n" +
"    bossExtraAction: true\n" +
"  }, null);\n" +
"  return true;\n" +
"};\n" +
"\n" +
"Battle.prototype.bossTryQueueForcedFollowup = function (action, pokemon, preResolvedTarget, preFlags) {\n" +
"  if (!action || !pokemon || !pokemon.isActive || pokemon.fainted || !pokemon.hp) return false;\n" +
"  if (this.bossGetRemainingActionCount(pokemon) <= 0) return false;\n" +
"\n" +
"  if (action.choice === \"move\" && action.move && action.move.id === \"recharge\") {\n" +
"    if (typeof pokemon.bossHasRechargeDebt === \"function\" && pokemon.bossHasRechargeDebt()) {\n" +
"      if (typeof pokemon.bossCanActAgainThisTurn === \"function\" && pokemon.bossCanActAgainThisTurn()) {\n" +
"        return this.bossQueueRechargePass(pokemon);\n" +
"      }\n" +
"    }\n" +
"    return false;\n" +
"  }\n" +
"\n" +
"  if (action.choice !== \"move\" || !action.move || !action.move.id) return false;\n" +
"\n" +
"  var moveId = String(action.move.id || \"\").toLowerCase().trim();\n" +
"\n" +
"  var isChargeReleaseMove =\n" +
"    typeof pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"    pokemon.bossIsChargeReleaseMoveId(moveId);\n" +
"\n" +
"  if (isChargeReleaseMove) {\n" +
"    return false;\n" +
"  }\n" +
"\n" +
"  if (typeof pokemon.bossIsForcedRepeatLockMoveId === \"function\" && pokemon.bossIsForcedRepeatLockMoveId(moveId)) {\n" +
"    var currentLocked = typeof pokemon.bossGetLockedMoveId === \"function\" ? pokemon.bossGetLockedMoveId() : \"\";\n" +
"    var stillLockedToMove = currentLocked === moveId || preFlags.lockedMoveId === moveId;\n" +
"\n" +
"    if (stillLockedToMove && typeof pokemon.bossCanActAgainThisTurn === \"function\" && pokemon.bossCanActAgainThisTurn()) {\n" +
"      var lockedAction = this.bossBuildForcedRepeatAction(\n" +
"        pokemon,\n" +
"        action.move,\n" +
"        preResolvedTarget,\n" +
"        {}\n" +
"      );\n" +
"      if (lockedAction) {\n" +
"        this.queue.prioritizeAction(lockedAction, null);\n" +
"        return true;\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  if (typeof pokemon.bossIsRechargeMoveId === \"function\" && pokemon.bossIsRechargeMoveId(moveId)) {\n" +
"    if (typeof pokemon.bossCanActAgainThisTurn === \"function\" && pokemon.bossCanActAgainThisTurn()) {\n" +
"      if (typeof pokemon.bossAddRechargeDebt === \"function\") {\n" +
"        pokemon.bossAddRechargeDebt(1);\n" +
"      }\n" +
"\n" +
"      var rechargeAction = this.bossBuildForcedRepeatAction(\n" +
"        pokemon,\n" +
"        action.move,\n" +
"        preResolvedTarget,\n" +
"        { ignoreRecharge: true }\n" +
"      );\n" +
"      if (rechargeAction) {\n" +
"        this.queue.prioritizeAction(rechargeAction, null);\n" +
"        return true;\n" +
"      }\n" +
"    }\n" +
"  }\n" +
"\n" +
"  return false;\n" +
"};\n" +
"\n" +
"(function () {\n" +
"  var bossOriginalMakeRequest = Battle.prototype.makeRequest;\n" +
"  var bossOriginalRunAction = Battle.prototype.runAction;\n" +
"\n" +
"  if (typeof bossOriginalMakeRequest === \"function\") {\n" +
"    Battle.prototype.makeRequest = function (type) {\n" +
"      var resolvedType = type || this.requestState;\n" +
"\n" +
"      if (resolvedType === \"move\" && typeof this.bossPrepareMoveRequestTurnState === \"function\") {\n" +
"        this.bossPrepareMoveRequestTurnState();\n" +
"      }\n" +
"\n" +
"      return bossOriginalMakeRequest.apply(this, arguments);\n" +
"    };\n" +
"  }\n" +
"\n" +
"  if (typeof bossOriginalRunAction === \"function\") {\n" +
"    Battle.prototype.runAction = function (action) {\n" +
"      if (action && action.choice === \"bossRechargePass\") {\n" +
"        if (!action.pokemon || !action.pokemon.isActive || action.pokemon.fainted || !action.pokemon.hp) {\n" +
"          return false;\n" +
"        }\n" +
"\n" +
"        if (typeof action.pokemon.bossConsumeTurnAction === \"function\") {\n" +
"          action.pokemon.bossConsumeTurnAction();\n" +
"        }\n" +
"\n" +
"        if (typeof action.pokemon.bossHasRechargeDebt === \"function\" && action.pokemon.bossHasRechargeDebt()) {\n" +
"          if (typeof action.pokemon.bossConsumeRechargeDebt === \"function\") {\n" +
"            action.pokemon.bossConsumeRechargeDebt();\n" +
"          }\n" +
"\n" +
"          if (\n" +
"            typeof action.pokemon.bossHasRechargeDebt === \"function\" &&\n" +
"            action.pokemon.bossHasRechargeDebt() &&\n" +
"            typeof action.pokemon.bossCanActAgainThisTurn === \"function\" &&\n" +
"            action.pokemon.bossCanActAgainThisTurn()\n" +
"          ) {\n" +
"            this.bossQueueRechargePass(action.pokemon);\n" +
"          }\n" +
"        }\n" +
"\n" +
"        return false;\n" +
"      }\n" +
"\n" +
"      var shouldTrackMove =\n" +
"        action &&\n" +
"        action.choice === \"move\" &&\n" +
"        action.pokemon &&\n" +
"        action.pokemon.isActive &&\n" +
"        !action.pokemon.fainted &&\n" +
"        action.pokemon.hp > 0 &&\n" +
"        typeof action.pokemon.bossConsumeTurnAction === \"function\" &&\n" +
"        typeof this.bossShouldUseMultiActionRules === \"function\" &&\n" +
"        this.bossShouldUseMultiActionRules(action.pokemon);\n" +
"\n" +
"      var preResolvedTarget = null;\n" +
"      var preFlags = {\n" +
"        hadTwoturn: false,\n" +
"        hadMustRecharge: false,\n" +
"        lockedMoveId: \"\",\n" +
"        hadSyntheticReadyCharge: false,\n" +
"        requestWasSingleLockedChargeMove: false\n" +
"      };\n" +
"\n" +
"      var stashedMustRecharge = null;\n" +
"      var usedInstantChargeMoveId = \"\";\n" +
"      var realInstantChargeNow = false;\n" +
"      var syntheticReadyChargeNow = false;\n" +
"      var ppSnapshot = null;\n" +
"\n" +
"      if (shouldTrackMove) {\n" +
"        preResolvedTarget =\n" +
"          action.originalTarget ||\n" +
"          (action.targetLoc && typeof action.pokemon.getAtLoc === \"function\"\n" +
"            ? action.pokemon.getAtLoc(action.targetLoc)\n" +
"            : null);\n" +
"\n" +
"        preFlags.hadTwoturn = !!(action.pokemon.volatiles && action.pokemon.volatiles.twoturnmove);\n" +
"        preFlags.hadMustRecharge = !!(action.pokemon.volatiles && action.pokemon.volatiles.mustrecharge);\n" +
"        preFlags.lockedMoveId =\n" +
"          typeof action.pokemon.bossGetLockedMoveId === \"function\"\n" +
"            ? action.pokemon.bossGetLockedMoveId()\n" +
"            : \"\";\n" +
"\n" +
"        if (\n" +
"          action.move &&\n" +
"          action.move.id &&\n" +
"          typeof action.pokemon.bossIsChargeReleaseMoveId === \"function\" &&\n" +
"          action.pokemon.bossIsChargeReleaseMoveId(action.move.id)\n" +
"        ) {\n" +
"          realInstantChargeNow =\n" +
"            typeof action.pokemon.bossIsInstantChargeMoveNow === \"function\" &&\n" +
"            action.pokemon.bossIsInstantChargeMoveNow(action.move.id);\n" +
"\n" +
"          syntheticReadyChargeNow =\n" +
"            typeof this.bossCanUseSyntheticReadyChargeMoveNow === \"function\" &&\n" +
"            this.bossCanUseSyntheticReadyChargeMoveNow(action.pokemon, action.move.id);\n" +
"\n" +
"          preFlags.hadSyntheticReadyCharge = !!syntheticReadyChargeNow;\n" +
"\n" +
"          if (syntheticReadyChargeNow) {\n" +
"            action.bossForceChargeRelease = true;\n" +
"          }\n" +
"\n" +
"          if (realInstantChargeNow) {\n" +
"            usedInstantChargeMoveId = String(action.move.id || \"\").toLowerCase().trim();\n" +
"          }\n" +
"\n" +
"          var actionMoveId = String(action.move.id || \"\").toLowerCase().trim();\n" +
"          if (actionMoveId) {\n" +
"            try {\n" +
"              var reqMoves = typeof action.pokemon.getMoves === \"function\"\n" +
"                ? action.pokemon.getMoves()\n" +
"                : null;\n" +
"\n" +
"              if (Array.isArray(reqMoves) && reqMoves.length === 1) {\n" +
"                var onlyReqId = String(reqMoves[0] && reqMoves[0].id || \"\").toLowerCase().trim();\n" +
"                if (onlyReqId && onlyReqId === actionMoveId) {\n" +
"                  preFlags.requestWasSingleLockedChargeMove = true;\n" +
"                }\n" +
"              }\n" +
"            } catch (e) {}\n" +
"          }\n" +
"        }\n" +
"\n" +
"        if (action.bossIgnoreMustRechargeOnce && action.pokemon.volatiles && action.pokemon.volatiles.mustrecharge) {\n" +
"          stashedMustRecharge = action.pokemon.volatiles.mustrecharge;\n" +
"          delete action.pokemon.volatiles.mustrecharge;\n" +
"        }\n" +
"\n" +
"        if (\n" +
"          typeof this.bossShouldRefundExtraActionPp === \"function\" &&\n" +
"          this.bossShouldRefundExtraActionPp(action) &&\n" +
"          typeof this.bossSnapshotMovePp === \"function\"\n" +
"        ) {\n" +
"          ppSnapshot = this.bossSnapshotMovePp(action.pokemon, action.move);\n" +
"        }\n" +
"\n" +
"      }\n" +
"\n" +
"      var result = bossOriginalRunAction.apply(this, arguments);\n" +
"\n" +
"      if (\n" +
"        stashedMustRecharge &&\n" +
"        action &&\n" +
"        action.pokemon &&\n" +
"        action.pokemon.volatiles &&\n" +
"        !action.pokemon.volatiles.mustrecharge &&\n" +
"        action.choice === \"move\" &&\n" +
"        action.move &&\n" +
"        action.move.id !== \"recharge\"\n" +
"      ) {\n" +
"        action.pokemon.volatiles.mustrecharge = stashedMustRecharge;\n" +
"      }\n" +
"\n" +
"      if (\n" +
"        ppSnapshot &&\n" +
"        action &&\n" +
"        action.pokemon &&\n" +
"        typeof this.bossRestoreMovePp === \"function\"\n" +
"      ) {\n" +
"        this.bossRestoreMovePp(action.pokemon, ppSnapshot);\n" +
"      }\n" +
"\n" +
"      if (\n" +
"        shouldTrackMove &&\n" +
"        action &&\n" +
"        action.pokemon &&\n" +
"        action.move &&\n" +
"        typeof this.bossClearCompletedChargeReleaseState === \"function\"\n" +
"      ) {\n" +
"        this.bossClearCompletedChargeReleaseState(action.pokemon, action.move, preFlags);\n" +
"      }\n" +
"\n" +
"      if (shouldTrackMove && action && action.pokemon) {\n" +
"        action.pokemon.bossConsumeTurnAction();\n" +
"\n" +
"        if (\n" +
"          action.move &&\n" +
"          typeof this.bossDidStartChargeThisAction === \"function\" &&\n" +
"          this.bossDidStartChargeThisAction(action.pokemon, action.move, preFlags)\n" +
"        ) {\n" +
"          var remainingAfterCharge = this.bossGetRemainingActionCount(action.pokemon);\n" +
"\n" +
"          if (remainingAfterCharge > 0 && typeof this.bossAddCarryActionCount === \"function\") {\n" +
"            this.bossAddCarryActionCount(action.pokemon, remainingAfterCharge, action.move.id);\n" +
"          }\n" +
"\n" +
"          this.bossEnsureTurnActionBudget(action.pokemon);\n" +
"\n" +
"          var allowedAfterCharge = this.bossGetActionAllowanceThisTurn(action.pokemon);\n" +
"          if (Number.isFinite(allowedAfterCharge) && allowedAfterCharge > 0) {\n" +
"            action.pokemon.bossActionsTakenThisTurn = allowedAfterCharge;\n" +
"          }\n" +
"        }\n" +
"\n" +
"        if (typeof action.pokemon.bossRememberChosenTarget === \"function\") {\n" +
"          action.pokemon.bossRememberChosenTarget(preResolvedTarget);\n" +
"        }\n" +
"        if (typeof action.pokemon.bossRememberUsedMove === \"function\") {\n" +
"          action.pokemon.bossRememberUsedMove(action.move);\n" +
"        }\n" +
"        if (\n" +
"          usedInstantChargeMoveId &&\n" +
"          typeof action.pokemon.bossMarkInstantChargeMoveUsedThisTurn === \"function\"\n" +
"        ) {\n" +
"          action.pokemon.bossMarkInstantChargeMoveUsedThisTurn(usedInstantChargeMoveId);\n" +
"        }\n" +
"\n" +
"        var suppressGenericExtra = false;\n" +
"        var queuedForcedFollowup = false;\n" +
"\n" +
"        if (\n" +
"          action.move &&\n" +
"          typeof this.bossShouldStopExtraChainAfterMove === \"function\" &&\n" +
"          this.bossShouldStopExtraChainAfterMove(action.pokemon, action.move, preFlags)\n" +
"        ) {\n" +
"          suppressGenericExtra = true;\n" +
"        }\n" +
"\n" +
"        if (!this.ended && !this.requestState) {\n" +
"          queuedForcedFollowup = this.bossTryQueueForcedFollowup(\n" +
"            action,\n" +
"            action.pokemon,\n" +
"            preResolvedTarget,\n" +
"            preFlags\n" +
"          );\n" +
"        }\n" +
"\n" +
"        if (\n" +
"          !queuedForcedFollowup &&\n" +
"          !suppressGenericExtra &&\n" +
"          !result &&\n" +
"          !this.ended &&\n" +
"          !this.requestState &&\n" +
"          typeof action.pokemon.bossCanActAgainThisTurn === \"function\" &&\n" +
"          action.pokemon.bossCanActAgainThisTurn() &&\n" +
"          typeof this.bossCanQueueExtraActionNow === \"function\" &&\n" +
"          this.bossCanQueueExtraActionNow(action.pokemon)\n" +
"        ) {\n" +
"          var extraAction = this.bossBuildExtraMoveAction(action.pokemon, action);\n" +
"          if (extraAction) {\n" +
"            this.queue.prioritizeAction(extraAction, null);\n" +
"          }\n" +
"        }\n" +
"      }\n" +
"\n" +
"      return result;\n" +
"    };\n" +
"  }\n" +
"})();\n" +
PATCH_END + "\n";

    /**
     * Implements `ShowdownPatchModule`. The `IOException` comes from reading, backing up or
     * writing the file. The method returns normally without touching disk when the file is absent
     * or the result would be unchanged.
     */
    @Override
    public void patch(Path showdownDir) throws IOException {
        // The target is always `sim/battle.js` under the given Showdown directory. No other file
        // is read or written by this module.
        Path battleJs = showdownDir.resolve("sim").resolve("battle.js");
        // A missing `battle.js` is skipped silently rather than treated as an error. No file is
        // created, so the patch can be run against a directory that lacks the simulator build
        // without failing.
        if (!Files.exists(battleJs)) return;

        // The unmodified text is kept in `original` so that the final result can be compared with
        // it. This keeps a comparison against the file as it was on disk, not against the stripped
        // intermediate.
        String original = ShowdownPatchUtils.read(battleJs);
        // This removes any earlier copy of the block between the two marker comments before a new
        // one is inserted. Because of this, running the patcher many times leaves one copy, not a
        // growing stack of duplicate prototype assignments and nested runAction wrappers. The
        // marker strings are the PATCH_START and PATCH_END that PATCH itself begins and ends with.
        String content = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);

        // The stripped text and `PATCH` go to `insertBeforeSourceMap`, and its result is the text
        // that may be written. Because the block reads `Battle.prototype` when it runs, the
        // insertion point has to come after the `Battle` class definition in the file.
        content = ShowdownPatchUtils.insertBeforeSourceMap(content, PATCH);
        // When stripping and reinserting produce exactly the text already on disk, nothing is
        // backed up or written. A repeated run on an up-to-date file therefore leaves it
        // untouched.
        if (content.equals(original)) return;
        // Runs only after the text is known to differ. It is called before `write`, so the backup
        // step sees the file as it was before this run changes it.
        ShowdownPatchUtils.backupOnce(battleJs);
        // Replaces the file with the text that now holds exactly one copy of the marked block. Any
        // exception from the write propagates to the caller as `IOException`.
        ShowdownPatchUtils.write(battleJs, content);
    }
}
