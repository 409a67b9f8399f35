/*
 * Injects a JavaScript block into the simulator's sim/pokemon.js that gives Pokemon objects
 * HP-threshold move phases and configurable battle stats. patch reads the file, strips any earlier
 * block bounded by the two marker comments, and stops if the injected functions are present
 * without markers. Otherwise it inserts the current marked block through ShowdownPatchUtils. It
 * backs up and writes the file only when the result differs from the text that was read. All state
 * lives in the target file and in the constant script, and none is kept between calls.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Implements ShowdownPatchModule. The injected script works by wrapping existing prototype
 * methods, each only when it is a function. A truthy setSpecies result triggers custom stats, with
 * its third argument as the transform flag. exact uses the configured value, minimum the larger
 * and maximum the smaller of actual and configured, and current HP is rescaled, e.g. 150 of 300
 * becomes 300 of 600. damage, heal and sethp queue a phase change while hp is above zero. getMoves
 * applies it first unless the Pokemon is inactive, fainted, switching, or in a two-turn, locked or
 * recharge state.
 */
public final class PokemonJsPatcher implements ShowdownPatchModule {

    /**
     * Marker comments that bracket the injected block in the target file. stripMarkedPatchBlocks
     * locates the previous block by them, and containsLegacyBrokenPrototypeInjection treats their
     * presence as proof that the block can be stripped. Changing either string would leave blocks
     * written with the old text unremovable by later runs.
     */
    private static final String PATCH_START = "/* BOSS_PHASE_PATCH_START */";
    /**
     * Emitted after the script with a trailing newline, so the text inserted into the file runs
     * from PATCH_START through this comment.
     */
    private static final String PATCH_END = "/* BOSS_PHASE_PATCH_END */";

    /**
     * Phases are kept only with a finite hpPercent and a non-empty moves list, capped at four
     * moves, then sorted from highest to lowest threshold. Resolution walks them all and keeps the
     * last one whose threshold is at or above the floored HP percentage, falling back to base
     * moves. With thresholds 75 and 50, 40% HP picks 50 and 60% picks 75. Missing base moves are
     * taken from set.moves or the current slot ids. New slots get pp times 8/5 unless the move has
     * noPPBoosts or isZ, so a 10 PP move gets 16.
     */
    private static final String POKEMON_JS_PATCH = PATCH_START + "\n" +
            "Pokemon.prototype.bossGetCurrentHpPercent = function () {\n" +
            "  if (!this.maxhp || this.maxhp <= 0) return 100;\n" +
            "  return Math.floor((this.hp / this.maxhp) * 100);\n" +
            "};\n\n" +
            "Pokemon.prototype.bossNormalizeExtraData = function () {\n" +
            "  var set = this.set || {};\n" +
            "  var extraData = set.bossExtraData;\n" +
            "  if (!extraData || typeof extraData !== \"object\") return null;\n\n" +
            "  if (!extraData.phaseData || typeof extraData.phaseData !== \"object\") {\n" +
            "    extraData.phaseData = null;\n" +
            "  }\n\n" +
            "  if (!extraData.battleStats || typeof extraData.battleStats !== \"object\") {\n" +
            "    extraData.battleStats = null;\n" +
            "  }\n\n" +
            "  return extraData;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossGetPhaseData = function () {\n" +
            "  var extraData = this.bossNormalizeExtraData();\n" +
            "  if (!extraData || !extraData.phaseData) return null;\n\n" +
            "  var phaseData = extraData.phaseData;\n\n" +
            "  if (!Array.isArray(phaseData.baseMoves) || !phaseData.baseMoves.length) {\n" +
            "    if (Array.isArray(this.set.moves) && this.set.moves.length) {\n" +
            "      phaseData.baseMoves = this.set.moves.slice(0, 4);\n" +
            "    } else if (Array.isArray(this.moveSlots) && this.moveSlots.length) {\n" +
            "      phaseData.baseMoves = this.moveSlots\n" +
            "        .map(function (slot) {\n" +
            "          return slot && slot.id ? slot.id : null;\n" +
            "        })\n" +
            "        .filter(Boolean)\n" +
            "        .slice(0, 4);\n" +
            "    } else {\n" +
            "      phaseData.baseMoves = [];\n" +
            "    }\n" +
            "  }\n\n" +
            "  if (!Array.isArray(phaseData.phases)) {\n" +
            "    phaseData.phases = [];\n" +
            "  }\n\n" +
            "  phaseData.phases = phaseData.phases\n" +
            "    .filter(function (phase) {\n" +
            "      return phase\n" +
            "        && Number.isFinite(Number(phase.hpPercent))\n" +
            "        && Array.isArray(phase.moves)\n" +
            "        && phase.moves.length > 0;\n" +
            "    })\n" +
            "    .map(function (phase) {\n" +
            "      return {\n" +
            "        hpPercent: Number(phase.hpPercent),\n" +
            "        moves: phase.moves.slice(0, 4)\n" +
            "      };\n" +
            "    })\n" +
            "    .sort(function (a, b) {\n" +
            "      return b.hpPercent - a.hpPercent;\n" +
            "    });\n\n" +
            "  if (phaseData.currentPhase === void 0) {\n" +
            "    phaseData.currentPhase = null;\n" +
            "  }\n\n" +
            "  return phaseData;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossNormalizeBattleStatMode = function (raw) {\n" +
            "  var mode = String(raw || \"exact\").toLowerCase().trim();\n\n" +
            "  switch (mode) {\n" +
            "    case \"exact\":\n" +
            "    case \"minimum\":\n" +
            "    case \"maximum\":\n" +
            "      return mode;\n" +
            "    default:\n" +
            "      return \"exact\";\n" +
            "  }\n" +
            "};\n\n" +
            "Pokemon.prototype.bossNormalizeSingleBattleStat = function (raw) {\n" +
            "  if (!raw || typeof raw !== \"object\") return null;\n\n" +
            "  var value = Number(raw.value);\n" +
            "  if (!Number.isFinite(value) || value <= 0) return null;\n\n" +
            "  return {\n" +
            "    value: value,\n" +
            "    mode: this.bossNormalizeBattleStatMode(raw.mode)\n" +
            "  };\n" +
            "};\n\n" +
            "Pokemon.prototype.bossHasAnyBattleStat = function (stats) {\n" +
            "  if (!stats || typeof stats !== \"object\") return false;\n\n" +
            "  return !!(\n" +
            "    stats.hp ||\n" +
            "    stats.atk ||\n" +
            "    stats.def ||\n" +
            "    stats.spa ||\n" +
            "    stats.spd ||\n" +
            "    stats.spe\n" +
            "  );\n" +
            "};\n\n" +
            "Pokemon.prototype.bossGetBattleStats = function () {\n" +
            "  var extraData = this.bossNormalizeExtraData();\n" +
            "  if (!extraData || !extraData.battleStats || typeof extraData.battleStats !== \"object\") return null;\n\n" +
            "  var raw = extraData.battleStats;\n" +
            "  var stats = {\n" +
            "    hp: this.bossNormalizeSingleBattleStat(raw.hp),\n" +
            "    atk: this.bossNormalizeSingleBattleStat(raw.atk),\n" +
            "    def: this.bossNormalizeSingleBattleStat(raw.def),\n" +
            "    spa: this.bossNormalizeSingleBattleStat(raw.spa),\n" +
            "    spd: this.bossNormalizeSingleBattleStat(raw.spd),\n" +
            "    spe: this.bossNormalizeSingleBattleStat(raw.spe)\n" +
            "  };\n\n" +
            "  return this.bossHasAnyBattleStat(stats) ? stats : null;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossCaptureOriginalBattleStats = function (isTransform) {\n" +
            "  if (!this.bossOriginalBattleStats || !isTransform) {\n" +
            "    var stored = this.storedStats || {};\n" +
            "    this.bossOriginalBattleStats = {\n" +
            "      hp: Number(this.maxhp) || 0,\n" +
            "      atk: Number(stored.atk) || 0,\n" +
            "      def: Number(stored.def) || 0,\n" +
            "      spa: Number(stored.spa) || 0,\n" +
            "      spd: Number(stored.spd) || 0,\n" +
            "      spe: Number(stored.spe) || 0\n" +
            "    };\n" +
            "  }\n" +
            "  return this.bossOriginalBattleStats;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossResolveBattleStat = function (statConfig, actualValue) {\n" +
            "  if (!statConfig) return Number(actualValue) || 0;\n\n" +
            "  var configured = Number(statConfig.value);\n" +
            "  var actual = Number(actualValue) || 0;\n\n" +
            "  switch (statConfig.mode) {\n" +
            "    case \"minimum\":\n" +
            "      return Math.max(actual, configured);\n" +
            "    case \"maximum\":\n" +
            "      return Math.min(actual, configured);\n" +
            "    case \"exact\":\n" +
            "    default:\n" +
            "      return configured;\n" +
            "  }\n" +
            "};\n\n" +
            "Pokemon.prototype.bossApplyCustomBattleStats = function (isTransform) {\n" +
            "  var stats = this.bossGetBattleStats();\n" +
            "  if (!stats) return false;\n\n" +
            "  var original = this.bossCaptureOriginalBattleStats(!!isTransform);\n" +
            "  if (!original) return false;\n\n" +
            "  var resolved = {\n" +
            "    hp: this.bossResolveBattleStat(stats.hp, original.hp),\n" +
            "    atk: this.bossResolveBattleStat(stats.atk, original.atk),\n" +
            "    def: this.bossResolveBattleStat(stats.def, original.def),\n" +
            "    spa: this.bossResolveBattleStat(stats.spa, original.spa),\n" +
            "    spd: this.bossResolveBattleStat(stats.spd, original.spd),\n" +
            "    spe: this.bossResolveBattleStat(stats.spe, original.spe)\n" +
            "  };\n\n" +
            "  var valid =\n" +
            "    Number.isFinite(resolved.hp) && resolved.hp > 0 &&\n" +
            "    Number.isFinite(resolved.atk) && resolved.atk > 0 &&\n" +
            "    Number.isFinite(resolved.def) && resolved.def > 0 &&\n" +
            "    Number.isFinite(resolved.spa) && resolved.spa > 0 &&\n" +
            "    Number.isFinite(resolved.spd) && resolved.spd > 0 &&\n" +
            "    Number.isFinite(resolved.spe) && resolved.spe > 0;\n\n" +
            "  if (!valid) return false;\n\n" +
            "  var previousMaxhp = Number(this.maxhp) || 0;\n" +
            "  var previousHp = Number(this.hp) || 0;\n\n" +
            "  if (!this.baseStoredStats) {\n" +
            "    this.baseStoredStats = {};\n" +
            "  }\n\n" +
            "  if (!isTransform) {\n" +
            "    this.baseStoredStats.hp = resolved.hp;\n" +
            "    this.baseStoredStats.atk = resolved.atk;\n" +
            "    this.baseStoredStats.def = resolved.def;\n" +
            "    this.baseStoredStats.spa = resolved.spa;\n" +
            "    this.baseStoredStats.spd = resolved.spd;\n" +
            "    this.baseStoredStats.spe = resolved.spe;\n" +
            "    this.baseMaxhp = resolved.hp;\n" +
            "  }\n\n" +
            "  this.storedStats.atk = resolved.atk;\n" +
            "  this.storedStats.def = resolved.def;\n" +
            "  this.storedStats.spa = resolved.spa;\n" +
            "  this.storedStats.spd = resolved.spd;\n" +
            "  this.storedStats.spe = resolved.spe;\n\n" +
            "  if (this.modifiedStats) {\n" +
            "    this.modifiedStats.atk = resolved.atk;\n" +
            "    this.modifiedStats.def = resolved.def;\n" +
            "    this.modifiedStats.spa = resolved.spa;\n" +
            "    this.modifiedStats.spd = resolved.spd;\n" +
            "    this.modifiedStats.spe = resolved.spe;\n" +
            "  }\n\n" +
            "  this.maxhp = resolved.hp;\n" +
            "  if (!isTransform) {\n" +
            "    this.baseMaxhp = resolved.hp;\n" +
            "  }\n\n" +
            "  if (previousMaxhp > 0) {\n" +
            "    if (previousHp <= 0) {\n" +
            "      this.hp = 0;\n" +
            "    } else {\n" +
            "      this.hp = Math.floor(previousHp * resolved.hp / previousMaxhp);\n" +
            "      if (this.hp < 1) this.hp = 1;\n" +
            "      if (this.hp > resolved.hp) this.hp = resolved.hp;\n" +
            "    }\n" +
            "  } else {\n" +
            "    if (!this.hp || this.hp <= 0) {\n" +
            "      this.hp = resolved.hp;\n" +
            "    } else if (this.hp > resolved.hp) {\n" +
            "      this.hp = resolved.hp;\n" +
            "    }\n" +
            "  }\n\n" +
            "  this.speed = this.storedStats.spe;\n" +
            "  return true;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossHasForcedActionState = function () {\n" +
            "  var volatiles = this.volatiles || {};\n" +
            "  return !!(volatiles.twoturnmove || volatiles.lockedmove || volatiles.mustrecharge);\n" +
            "};\n\n" +
            "Pokemon.prototype.bossCanApplyQueuedPhaseNow = function () {\n" +
            "  if (!this || this.fainted || !this.hp || !this.isActive) return false;\n" +
            "  if (this.switchFlag || this.forceSwitchFlag) return false;\n" +
            "  if (typeof this.bossHasForcedActionState === \"function\" && this.bossHasForcedActionState()) {\n" +
            "    return false;\n" +
            "  }\n" +
            "  return true;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossBuildMoveSlots = function (moveIds) {\n" +
            "  if (!Array.isArray(moveIds)) return [];\n" +
            "  if (!this.battle || !this.battle.dex || !this.battle.dex.moves) return [];\n\n" +
            "  var nextSlots = [];\n\n" +
            "  for (var i = 0; i < moveIds.length && nextSlots.length < 4; i++) {\n" +
            "    var moveId = String(moveIds[i] || \"\").toLowerCase().trim();\n" +
            "    if (!moveId) continue;\n\n" +
            "    var move = this.battle.dex.moves.get(moveId);\n" +
            "    if (!move || !move.exists) continue;\n\n" +
            "    var maxpp = (move.noPPBoosts || move.isZ) ? move.pp : move.pp * 8 / 5;\n\n" +
            "    nextSlots.push({\n" +
            "      move: move.name,\n" +
            "      id: move.id,\n" +
            "      pp: maxpp,\n" +
            "      maxpp: maxpp,\n" +
            "      target: move.target,\n" +
            "      disabled: false,\n" +
            "      disabledSource: \"\",\n" +
            "      used: false\n" +
            "    });\n" +
            "  }\n\n" +
            "  return nextSlots;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossReplaceMoves = function (moveIds) {\n" +
            "  var nextSlots = this.bossBuildMoveSlots(moveIds);\n" +
            "  if (!nextSlots.length) return false;\n\n" +
            "  this.baseMoveSlots = nextSlots.map(function (slot) {\n" +
            "    return Object.assign({}, slot);\n" +
            "  });\n\n" +
            "  this.moveSlots = nextSlots.map(function (slot) {\n" +
            "    return Object.assign({}, slot);\n" +
            "  });\n\n" +
            "  return true;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossResolveCurrentPhase = function () {\n" +
            "  var phaseData = this.bossGetPhaseData();\n" +
            "  if (!phaseData) return null;\n\n" +
            "  var currentHpPercent = this.bossGetCurrentHpPercent();\n\n" +
            "  var desired = {\n" +
            "    phaseKey: \"base\",\n" +
            "    hpPercent: null,\n" +
            "    moves: (phaseData.baseMoves || []).slice(0, 4)\n" +
            "  };\n\n" +
            "  for (var i = 0; i < phaseData.phases.length; i++) {\n" +
            "    var phase = phaseData.phases[i];\n" +
            "    if (!phase) continue;\n\n" +
            "    if (currentHpPercent <= phase.hpPercent) {\n" +
            "      desired = {\n" +
            "        phaseKey: String(phase.hpPercent),\n" +
            "        hpPercent: Number(phase.hpPercent),\n" +
            "        moves: phase.moves.slice(0, 4)\n" +
            "      };\n" +
            "    }\n" +
            "  }\n\n" +
            "  return desired;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossQueuePhaseRefresh = function () {\n" +
            "  var phaseData = this.bossGetPhaseData();\n" +
            "  if (!phaseData) return false;\n\n" +
            "  var desired = this.bossResolveCurrentPhase();\n" +
            "  if (!desired || !Array.isArray(desired.moves) || !desired.moves.length) return false;\n\n" +
            "  var currentPhaseKey =\n" +
            "    phaseData.currentPhase == null ? \"base\" : String(phaseData.currentPhase);\n\n" +
            "  var queuedPhaseKey =\n" +
            "    this.bossQueuedPhaseData && this.bossQueuedPhaseData.phaseKey != null\n" +
            "      ? String(this.bossQueuedPhaseData.phaseKey)\n" +
            "      : null;\n\n" +
            "  if (queuedPhaseKey === desired.phaseKey) {\n" +
            "    return false;\n" +
            "  }\n\n" +
            "  if (!this.bossQueuedPhaseData && currentPhaseKey === desired.phaseKey) {\n" +
            "    return false;\n" +
            "  }\n\n" +
            "  this.bossQueuedPhaseData = {\n" +
            "    phaseKey: desired.phaseKey,\n" +
            "    hpPercent: desired.hpPercent,\n" +
            "    moves: desired.moves.slice(0, 4)\n" +
            "  };\n\n" +
            "  return true;\n" +
            "};\n\n" +
            "Pokemon.prototype.bossApplyQueuedPhaseIfNeeded = function () {\n" +
            "  var queued = this.bossQueuedPhaseData;\n" +
            "  if (!queued) return false;\n\n" +
            "  if (!this.bossCanApplyQueuedPhaseNow || !this.bossCanApplyQueuedPhaseNow()) {\n" +
            "    return false;\n" +
            "  }\n\n" +
            "  var phaseData = this.bossGetPhaseData();\n" +
            "  if (!phaseData) return false;\n\n" +
            "  var oldPhaseKey =\n" +
            "    phaseData.currentPhase == null ? \"base\" : String(phaseData.currentPhase);\n\n" +
            "  var newPhaseKey = String(queued.phaseKey);\n\n" +
            "  if (oldPhaseKey === newPhaseKey) {\n" +
            "    this.bossQueuedPhaseData = null;\n" +
            "    return false;\n" +
            "  }\n\n" +
            "  var changed = this.bossReplaceMoves(queued.moves);\n" +
            "  if (!changed) return false;\n\n" +
            "  this.bossQueuedPhaseData = null;\n\n" +
            "  if (newPhaseKey === \"base\") {\n" +
            "    phaseData.currentPhase = null;\n" +
            "  } else {\n" +
            "    phaseData.currentPhase = newPhaseKey;\n" +
            "  }\n\n" +
            "  return true;\n" +
            "};\n\n" +
            "(function () {\n" +
            "  var bossOriginalSetSpecies = Pokemon.prototype.setSpecies;\n" +
            "  if (typeof bossOriginalSetSpecies === \"function\") {\n" +
            "    Pokemon.prototype.setSpecies = function () {\n" +
            "      var result = bossOriginalSetSpecies.apply(this, arguments);\n" +
            "      if (result && typeof this.bossApplyCustomBattleStats === \"function\") {\n" +
            "        this.bossApplyCustomBattleStats(!!arguments[2]);\n" +
            "      }\n" +
            "      return result;\n" +
            "    };\n" +
            "  }\n\n" +
            "  var bossOriginalDamage = Pokemon.prototype.damage;\n" +
            "  if (typeof bossOriginalDamage === \"function\") {\n" +
            "    Pokemon.prototype.damage = function () {\n" +
            "      var result = bossOriginalDamage.apply(this, arguments);\n" +
            "      if (this && this.hp > 0 && typeof this.bossQueuePhaseRefresh === \"function\") {\n" +
            "        this.bossQueuePhaseRefresh();\n" +
            "      }\n" +
            "      return result;\n" +
            "    };\n" +
            "  }\n\n" +
            "  var bossOriginalHeal = Pokemon.prototype.heal;\n" +
            "  if (typeof bossOriginalHeal === \"function\") {\n" +
            "    Pokemon.prototype.heal = function () {\n" +
            "      var result = bossOriginalHeal.apply(this, arguments);\n" +
            "      if (this && this.hp > 0 && typeof this.bossQueuePhaseRefresh === \"function\") {\n" +
            "        this.bossQueuePhaseRefresh();\n" +
            "      }\n" +
            "      return result;\n" +
            "    };\n" +
            "  }\n\n" +
            "  var bossOriginalSetHp = Pokemon.prototype.sethp;\n" +
            "  if (typeof bossOriginalSetHp === \"function\") {\n" +
            "    Pokemon.prototype.sethp = function () {\n" +
            "      var result = bossOriginalSetHp.apply(this, arguments);\n" +
            "      if (this && this.hp > 0 && typeof this.bossQueuePhaseRefresh === \"function\") {\n" +
            "        this.bossQueuePhaseRefresh();\n" +
            "      }\n" +
            "      return result;\n" +
            "    };\n" +
            "  }\n\n" +
            "  var bossOriginalGetMoves = Pokemon.prototype.getMoves;\n" +
            "  if (typeof bossOriginalGetMoves === \"function\") {\n" +
            "    Pokemon.prototype.getMoves = function () {\n" +
            "      if (typeof this.bossApplyQueuedPhaseIfNeeded === \"function\") {\n" +
            "        this.bossApplyQueuedPhaseIfNeeded();\n" +
            "      }\n" +
            "      return bossOriginalGetMoves.apply(this, arguments);\n" +
            "    };\n" +
            "  }\n" +
            "})();\n" +
            PATCH_END + "\n";

    /**
     * Runs the whole patch in one pass: read, strip any earlier marked block, check for an
     * unmarked copy, insert, then back up and write. A missing pokemon.js, an unmarked copy or an
     * unchanged result each end the call without touching the file. IOException from the read,
     * backup or write calls propagates to the caller.
     */
    @Override
    public void patch(Path showdownDir) throws IOException {
        // The target path is fixed relative to the given directory, as dir/sim/pokemon.js.
        Path pokemonJs = showdownDir.resolve("sim").resolve("pokemon.js");
        // A directory without this file returns normally rather than failing, so callers get no
        // signal that nothing was patched.
        if (!Files.exists(pokemonJs)) {
            return;
        }

        // The untouched text is kept for the final comparison, so that a strip followed by a
        // reinsert which changes nothing can be recognised.
        String original = ShowdownPatchUtils.read(pokemonJs);
        // Removing the old block first keeps a single copy of the script. A second copy would wrap
        // damage, heal, sethp, getMoves and setSpecies again, running each hook twice per call.
        String cleaned = stripMarkedPatchBlocks(original);

        // Checked on the stripped text, so a marked block never counts here. What can still match
        // are prototype definitions with no markers around them, which this patch has no means to
        // remove.
        if (containsLegacyBrokenPrototypeInjection(cleaned)) {
            // Leaves the file as it is instead of adding a marked copy beside the unmarked one.
            return;
        }

        // The marker-wrapped script is passed to insertBeforeSourceMap together with the stripped
        // text, and its position in the file is decided there.
        String patched = ShowdownPatchUtils.insertBeforeSourceMap(cleaned, POKEMON_JS_PATCH);
        // The comparison uses the original text, not the stripped text. If stripping and inserting
        // put an identical block back in the same place, the result equals what was read, and no
        // backup or write happens.
        if (patched.equals(original)) {
            return;
        }

        // backupOnce is called before write, so any copy it makes reflects the file as it was
        // before this write.
        ShowdownPatchUtils.backupOnce(pokemonJs);
        ShowdownPatchUtils.write(pokemonJs, patched);
    }

    /**
     * Keeps the marker pair for stripBlock in one place, so stripping and the legacy check rely on
     * the same constants.
     */
    private static String stripMarkedPatchBlocks(String content) {
        return ShowdownPatchUtils.stripBlock(content, PATCH_START, PATCH_END);
    }

    // Detects patch prototypes present without their markers, which cannot be stripped before re-patching.
    private static boolean containsLegacyBrokenPrototypeInjection(String content) {
        // Only three of the injected function headers are probed, and each must match exactly,
        // including spacing. A hand-edited copy, or one holding only other injected functions, is
        // not detected.
        boolean hasPrototype = content.contains("Pokemon.prototype.bossGetCurrentHpPercent = function () {")
                || content.contains("Pokemon.prototype.bossBuildMoveSlots = function (moveIds) {")
                || content.contains("Pokemon.prototype.bossReplaceMoves = function (moveIds) {");
        // Either marker alone counts as marked, so a file with one stray marker and the functions
        // passes this check and goes on to stripping and insertion.
        boolean hasMarkers = content.contains(PATCH_START) || content.contains(PATCH_END);
        return hasPrototype && !hasMarkers;
    }
}
