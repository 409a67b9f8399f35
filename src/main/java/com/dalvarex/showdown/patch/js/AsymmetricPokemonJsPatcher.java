/*
 * Rewrites the simulator's sim/pokemon.js for battles whose bossIsAsymmetricBattle method returns
 * true. In those battles, Pokemon slot names, target locations and adjacency are worked out from
 * each side's live actives rather than fixed positions, and Pokemon gain helpers for a boss that
 * acts more than once per turn. The JavaScript sits in one text block framed by marker comments.
 * patch reads the file, cuts out what lies between those markers, inserts the block, and backs up
 * and writes the file only when the text has changed. In other battles each patched method calls
 * the prototype method it saved before overriding.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The JavaScript keeps a per-Pokemon action budget. The base count comes from set.bossExtraData:
 * multiAction.actionsPerTurn, else actionsPerTurn, floored and ignored below 1. Failing that, a
 * Pokemon alone against several live foes gets one action per foe, so one boss against three live
 * foes gets 3, and anything else gets 1. bossResetTurnActionState sets taken to 0, sets allowed to
 * that base and clears per-turn memory. bossConsumeTurnAction adds one. bossCanActAgainThisTurn is
 * true while taken is below allowed and the Pokemon is active, unfainted and has HP. Recharge debt
 * adds positive amounts and drops by one per consume, not below 0.
 */
public final class AsymmetricPokemonJsPatcher implements ShowdownPatchModule {

    /**
     * PATCH opens with this exact comment, so every block written to pokemon.js carries the
     * delimiters that stripBlock later receives. Cross-side adjacency splits the interval 0 to 1
     * into equal lanes, one per live active, and mirrors the foe side. With three live on each
     * side, index 0 covers 0 to 1/3, while the foe's index 0, mirrored, covers 2/3 to 1, so the
     * two are not adjacent. The foe's index 1 covers 1/3 to 2/3 and touches at 1/3, which counts
     * because the test uses >=. A lone live Pokemon covers 0 to 1 and overlaps every live foe's
     * lane.
     */
    private static final String PATCH_START = "/* BOSS_ASYMMETRIC_POKEMON_PATCH_START */";
    /**
     * PATCH ends with this comment. Same-side adjacency is compressed when the two sides have
     * different live counts and one side has exactly one; then every other live ally is adjacent,
     * and otherwise allies must be neighbours in live order. A negative loc means the own side and
     * a positive one the foe side. The exact slot wins if its occupant is alive, else the loc-th
     * live Pokemon does. With three or more live allies against a lone foe, loc 2 resolves to that
     * foe and getLocOf reports it as 2, so the two lookups agree. getSlot clamps position to 0..5,
     * so position 7 gives letter f.
     */
    private static final String PATCH_END = "/* BOSS_ASYMMETRIC_POKEMON_PATCH_END */";

    // Overrides Pokemon slot, targeting and adjacency lookups in asymmetric boss battles
    // and adds the boss multi-action helpers.
    private static final String PATCH = """
            /* BOSS_ASYMMETRIC_POKEMON_PATCH_START */
            (function () {
              var bossOriginalGetSlot = Pokemon.prototype.getSlot;
              var bossOriginalGetAtLoc = Pokemon.prototype.getAtLoc;
              var bossOriginalGetLocOf = Pokemon.prototype.getLocOf;
              var bossOriginalIsAdjacent = Pokemon.prototype.isAdjacent;
              var bossOriginalAdjacentFoes = Pokemon.prototype.adjacentFoes;
              var bossOriginalAdjacentAllies = Pokemon.prototype.adjacentAllies;

              Pokemon.prototype.bossGetLaneRange = function (sideLength, position, mirror) {
                sideLength = Number(sideLength) || 1;
                position = Number(position) || 0;

                if (sideLength <= 1) {
                  return { min: 0, max: 1 };
                }

                var min = position / sideLength;
                var max = (position + 1) / sideLength;

                if (!mirror) {
                  return { min: min, max: max };
                }

                return {
                  min: 1 - max,
                  max: 1 - min
                };
              };

              Pokemon.prototype.bossGetLiveActives = function (side) {
                if (!side || !Array.isArray(side.active)) return [];

                var out = [];
                for (var i = 0; i < side.active.length; i++) {
                  var mon = side.active[i];
                  if (mon && !mon.fainted && mon.hp > 0) {
                    out.push(mon);
                  }
                }
                return out;
              };

              Pokemon.prototype.bossGetDisplayedIndex = function (pokemon, side) {
                if (!pokemon || !side) return -1;
            
                var live = this.bossGetLiveActives(side);
                for (var i = 0; i < live.length; i++) {
                  if (live[i] === pokemon) return i;
                }
                return -1;
              };

              Pokemon.prototype.bossResolveDisplayedTarget = function (targetLoc) {
                if (!targetLoc) return null;
            
                var loc = Number(targetLoc);
                if (!Number.isFinite(loc) || loc === 0) return null;
            
                var sameSide = loc < 0;
                var side = sameSide ? this.side : this.side.foe;
                if (!side || !Array.isArray(side.active) || !side.active.length) return null;
            
                var absLoc = Math.abs(loc);
            
                var exactIndex = absLoc - 1;
                if (exactIndex >= 0 && exactIndex < side.active.length) {
                  var exact = side.active[exactIndex];
                  if (exact && !exact.fainted && exact.hp > 0) {
                    return exact;
                  }
                }
            
                var live = this.bossGetLiveActives(side);
                if (absLoc >= 1 && absLoc <= live.length) {
                  return live[absLoc - 1] || null;
                }
            
                var myLive = this.bossGetLiveActives(this.side);
                var foeLive = this.bossGetLiveActives(this.side ? this.side.foe : null);
            
                if (!sameSide && myLive.length >= 3 && live.length === 1 && absLoc === 2) {
                  return live[0] || null;
                }
            
                if (sameSide && myLive.length === 1 && foeLive.length >= 3 && live.length === 1 && absLoc === 2) {
                  return live[0] || null;
                }
            
                return null;
              };

              Pokemon.prototype.bossCrossSideAdjacent = function (other) {
                if (!other || !this.side || !other.side) return false;

                var thisLive = this.bossGetLiveActives(this.side);
                var otherLive = this.bossGetLiveActives(other.side);

                var thisIndex = this.bossGetDisplayedIndex(this, this.side);
                var otherIndex = this.bossGetDisplayedIndex(other, other.side);

                if (thisIndex < 0 || otherIndex < 0) return false;

                var thisRange = this.bossGetLaneRange(thisLive.length || 1, thisIndex, false);
                var otherRange = this.bossGetLaneRange(otherLive.length || 1, otherIndex, true);

                return thisRange.max >= otherRange.min && otherRange.max >= thisRange.min;
              };

              Pokemon.prototype.bossShouldCompressSameSideAdjacency = function () {
                if (!this.side || !this.side.foe) return false;

                var allyCount = this.bossGetLiveActives(this.side).length;
                var foeCount = this.bossGetLiveActives(this.side.foe).length;

                return allyCount !== foeCount && (allyCount === 1 || foeCount === 1);
              };

              Pokemon.prototype.bossGetRawExtraData = function () {
                var extra = this.set && this.set.bossExtraData;
                return extra && typeof extra === "object" ? extra : null;
              };

              Pokemon.prototype.bossGetConfiguredShieldLayers = function () {
                var extra = this.bossGetRawExtraData();
                if (!extra) return 0;

                var raw = null;

                if (extra.shield != null && typeof extra.shield === "object" && extra.shield.layers != null) {
                  raw = extra.shield.layers;
                } else if (extra.shieldLayers != null) {
                  raw = extra.shieldLayers;
                } else if (extra.shield_layers != null) {
                  raw = extra.shield_layers;
                }

                raw = Number(raw);
                if (!Number.isFinite(raw) || raw < 0) return 0;

                return Math.floor(raw);
              };


              Pokemon.prototype.bossGetConfiguredActionsPerTurn = function () {
                var extra = this.bossGetRawExtraData();
                if (!extra) return null;

                var raw = null;

                if (extra.multiAction && typeof extra.multiAction === "object" && extra.multiAction.actionsPerTurn != null) {
                  raw = extra.multiAction.actionsPerTurn;
                } else if (extra.actionsPerTurn != null) {
                  raw = extra.actionsPerTurn;
                }

                raw = Number(raw);
                if (!Number.isFinite(raw) || raw < 1) return null;

                raw = Math.floor(raw);
                if (raw < 1) raw = 1;

                return raw;
              };

              Pokemon.prototype.bossGetConfiguredTargetPolicy = function () {
                var extra = this.bossGetRawExtraData();
                if (!extra) return "best";

                var raw = null;

                if (extra.multiAction && typeof extra.multiAction === "object" && extra.multiAction.targetPolicy != null) {
                  raw = extra.multiAction.targetPolicy;
                } else if (extra.targetPolicy != null) {
                  raw = extra.targetPolicy;
                }

                raw = String(raw || "best").toLowerCase().trim();
                if (raw === "same" || raw === "different" || raw === "best") {
                  return raw;
                }
                return "best";
              };

              Pokemon.prototype.bossInferActionsPerTurn = function () {
                if (!this.side || !this.side.foe) return 1;
                if (!Array.isArray(this.side.active) || !Array.isArray(this.side.foe.active)) return 1;

                var myAlive = this.bossGetLiveActives(this.side).length;
                var foeAlive = this.bossGetLiveActives(this.side.foe).length;

                if (myAlive === 1 && foeAlive > 1) {
                  return foeAlive;
                }

                return 1;
              };

              Pokemon.prototype.bossGetBaseActionsPerTurn = function () {
                var configured = this.bossGetConfiguredActionsPerTurn();
                if (configured != null) {
                  return configured;
                }
                return this.bossInferActionsPerTurn();
              };

              Pokemon.prototype.bossEnsureActionBudgetState = function () {
                if (!Number.isFinite(Number(this.bossActionsTakenThisTurn)) || Number(this.bossActionsTakenThisTurn) < 0) {
                  this.bossActionsTakenThisTurn = 0;
                }

                if (
                  !Number.isFinite(Number(this.bossActionsAllowedThisTurn)) ||
                  Number(this.bossActionsAllowedThisTurn) < 1
                ) {
                  this.bossActionsAllowedThisTurn = this.bossGetBaseActionsPerTurn();
                }

                if (
                  !Number.isFinite(Number(this.bossBaseActionsPerTurnCached)) ||
                  Number(this.bossBaseActionsPerTurnCached) < 1
                ) {
                  this.bossBaseActionsPerTurnCached = this.bossGetBaseActionsPerTurn();
                }
              };

              Pokemon.prototype.bossGetActionsPerTurn = function () {
                this.bossEnsureActionBudgetState();
                return Number(this.bossActionsAllowedThisTurn || this.bossBaseActionsPerTurnCached || 1);
              };

              Pokemon.prototype.bossGetTargetPolicy = function () {
                return this.bossGetConfiguredTargetPolicy();
              };

              Pokemon.prototype.bossGetLockedMoveId = function () {
                try {
                  if (typeof this.getLockedMove !== "function") return "";
                  var locked = this.getLockedMove();
                  if (!locked || locked === true) return "";
                  return String(locked).toLowerCase().trim();
                } catch (e) {
                  return "";
                }
              };

              Pokemon.prototype.bossNormalizeMoveId = function (moveOrId) {
                var moveId = moveOrId && moveOrId.id ? moveOrId.id : moveOrId;
                return String(moveId || "").toLowerCase().trim();
              };

              Pokemon.prototype.bossIsInstantChargeMoveNow = function (moveOrId) {
                var moveId = this.bossNormalizeMoveId(moveOrId);
                if (!moveId) return false;

                if (typeof this.hasItem === "function" && this.hasItem("powerherb")) {
                  return true;
                }

                var weather = "";
                if (typeof this.effectiveWeather === "function") {
                  weather = String(this.effectiveWeather() || "").toLowerCase().trim();
                }

                if (
                  (moveId === "solarbeam" || moveId === "solarblade") &&
                  (weather === "sunnyday" || weather === "desolateland")
                ) {
                  return true;
                }

                if (
                  moveId === "electroshot" &&
                  (weather === "raindance" || weather === "primordialsea")
                ) {
                  return true;
                }

                return false;
              };

              Pokemon.prototype.bossHasUsedInstantChargeMoveThisTurn = function (moveOrId) {
                var moveId = this.bossNormalizeMoveId(moveOrId);
                if (!moveId) return false;

                var used = this.bossInstantChargeMovesUsedThisTurn;
                if (!used || typeof used !== "object") return false;

                return !!used[moveId];
              };

              Pokemon.prototype.bossMarkInstantChargeMoveUsedThisTurn = function (moveOrId) {
                var moveId = this.bossNormalizeMoveId(moveOrId);
                if (!moveId) return false;

                if (!this.bossInstantChargeMovesUsedThisTurn || typeof this.bossInstantChargeMovesUsedThisTurn !== "object") {
                  this.bossInstantChargeMovesUsedThisTurn = {};
                }

                this.bossInstantChargeMovesUsedThisTurn[moveId] = true;
                return true;
              };

              Pokemon.prototype.bossIsChargeReleaseMoveId = function (moveId) {
                moveId = String(moveId || "").toLowerCase().trim();
                return [
                  "freezeshock",
                  "bounce",
                  "dig",
                  "razorwind",
                  "solarblade",
                  "solarbeam",
                  "shadowforce",
                  "iceburn",
                  "meteorbeam",
                  "dive",
                  "phantomforce",
                  "skullbash",
                  "electroshot",
                  "skyattack",
                  "fly"
                ].includes(moveId);
              };

              Pokemon.prototype.bossIsForcedRepeatLockMoveId = function (moveId) {
                moveId = String(moveId || "").toLowerCase().trim();
                return [
                  "outrage",
                  "petaldance",
                  "thrash",
                  "ragingfury",
                  "uproar",
                  "rollout",
                  "iceball"
                ].includes(moveId);
              };

              Pokemon.prototype.bossIsRechargeMoveId = function (moveId) {
                moveId = String(moveId || "").toLowerCase().trim();
                return [
                  "hyperbeam",
                  "gigaimpact",
                  "blastburn",
                  "hydrocannon",
                  "frenzyplant",
                  "roaroftime",
                  "rockwrecker",
                  "meteorassault",
                  "eternabeam",
                  "prismaticlaser",
                  "shadowhalf"
                ].includes(moveId);
              };

              Pokemon.prototype.bossCanUseBonusActionNow = function () {
                if (this.fainted || !this.hp || !this.isActive) return false;
                if (this.switchFlag || this.forceSwitchFlag || this.skipBeforeSwitchOutEventFlag) return false;
                return true;
              };

              Pokemon.prototype.bossIsMultiActionBoss = function () {
                this.bossEnsureActionBudgetState();

                var allowed = Number(this.bossActionsAllowedThisTurn || 0);
                if (allowed > 0) {
                  return allowed > 1;
                }
                return this.bossGetBaseActionsPerTurn() > 1;
              };

              Pokemon.prototype.bossResetTurnActionState = function () {
                var baseAllowed = this.bossGetBaseActionsPerTurn();

                this.bossActionsTakenThisTurn = 0;
                this.bossActionsAllowedThisTurn = baseAllowed;
                this.bossBaseActionsPerTurnCached = baseAllowed;
                this.bossLastChosenTargetSlot = "";
                this.bossLastUsedMoveId = "";
                this.bossInstantChargeMovesUsedThisTurn = {};

                if (!Number.isFinite(Number(this.bossExtraRechargeDebt))) {
                  this.bossExtraRechargeDebt = 0;
                }
              };

              Pokemon.prototype.bossConsumeTurnAction = function () {
                this.bossEnsureActionBudgetState();
                this.bossActionsTakenThisTurn = Number(this.bossActionsTakenThisTurn || 0) + 1;
                return this.bossActionsTakenThisTurn;
              };

              Pokemon.prototype.bossCanActAgainThisTurn = function () {
                if (this.fainted || !this.hp || !this.isActive) return false;

                this.bossEnsureActionBudgetState();

                var allowed = Number(this.bossActionsAllowedThisTurn || 1);
                var taken = Number(this.bossActionsTakenThisTurn || 0);

                if (!Number.isFinite(allowed) || allowed < 1) allowed = 1;
                if (!Number.isFinite(taken) || taken < 0) taken = 0;

                return taken < allowed;
              };

              Pokemon.prototype.bossAddRechargeDebt = function (amount) {
                amount = Number(amount) || 0;
                if (amount <= 0) return Number(this.bossExtraRechargeDebt || 0);
                this.bossExtraRechargeDebt = Number(this.bossExtraRechargeDebt || 0) + amount;
                return this.bossExtraRechargeDebt;
              };

              Pokemon.prototype.bossHasRechargeDebt = function () {
                return Number(this.bossExtraRechargeDebt || 0) > 0;
              };

              Pokemon.prototype.bossConsumeRechargeDebt = function () {
                var debt = Number(this.bossExtraRechargeDebt || 0);
                if (debt <= 0) {
                  this.bossExtraRechargeDebt = 0;
                  return 0;
                }
                debt -= 1;
                if (debt < 0) debt = 0;
                this.bossExtraRechargeDebt = debt;
                return debt;
              };

              Pokemon.prototype.bossRememberChosenTarget = function (target) {
                if (!target || typeof target.getSlot !== "function") {
                  this.bossLastChosenTargetSlot = "";
                  return;
                }
                this.bossLastChosenTargetSlot = target.getSlot();
              };

              Pokemon.prototype.bossRememberUsedMove = function (move) {
                if (!move || !move.id) {
                  this.bossLastUsedMoveId = "";
                  return;
                }
                this.bossLastUsedMoveId = String(move.id);
              };

              Pokemon.prototype.getSlot = function () {
                if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
                  return bossOriginalGetSlot.apply(this, arguments);
                }

                var pos = Number(this.position) || 0;
                if (pos < 0) pos = 0;
                if (pos > 5) pos = 5;

                return this.side.id + "abcdef".charAt(pos);
              };

              Pokemon.prototype.getAtLoc = function (targetLoc) {
                if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
                  return bossOriginalGetAtLoc.apply(this, arguments);
                }

                return this.bossResolveDisplayedTarget(targetLoc);
              };

              Pokemon.prototype.getLocOf = function (target) {
                if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
                  return bossOriginalGetLocOf.apply(this, arguments);
                }

                if (!target) return 0;

                var mySide = this.side;
                var targetSide = target.side;

                if (!mySide || !targetSide) {
                  var fallbackPosition = (Number(target.position) || 0) + 1;
                  return target.isAlly(this) ? -fallbackPosition : fallbackPosition;
                }

                var myLive = this.bossGetLiveActives(mySide);
                var foeLive = this.bossGetLiveActives(mySide.foe);
                var targetLive = this.bossGetLiveActives(targetSide);

                var liveIndex = this.bossGetDisplayedIndex(target, targetSide);
                if (liveIndex >= 0) {
                  if (!target.isAlly(this) && myLive.length >= 3 && targetLive.length === 1) {
                    return 2;
                  }

                  if (target.isAlly(this) && myLive.length === 1 && foeLive.length >= 3 && targetLive.length === 1) {
                    return -2;
                  }

                  var displayPos = liveIndex + 1;
                  return target.isAlly(this) ? -displayPos : displayPos;
                }

                var fallback = (Number(target.position) || 0) + 1;
                return target.isAlly(this) ? -fallback : fallback;
              };

              Pokemon.prototype.isAdjacent = function (pokemon2) {
                if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
                  return bossOriginalIsAdjacent.apply(this, arguments);
                }

                if (!pokemon2 || this.fainted || pokemon2.fainted || !this.hp || !pokemon2.hp) return false;

                if (this.side === pokemon2.side) {
                  if (this.bossShouldCompressSameSideAdjacency()) {
                    return this !== pokemon2;
                  }

                  var thisIndex = this.bossGetDisplayedIndex(this, this.side);
                  var otherIndex = this.bossGetDisplayedIndex(pokemon2, pokemon2.side);

                  if (thisIndex < 0 || otherIndex < 0) return false;
                  return Math.abs(thisIndex - otherIndex) === 1;
                }

                return this.bossCrossSideAdjacent(pokemon2);
              };

              Pokemon.prototype.adjacentAllies = function () {
                if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
                  return bossOriginalAdjacentAllies.apply(this, arguments);
                }

                var liveAllies = this.bossGetLiveActives(this.side);

                if (this.bossShouldCompressSameSideAdjacency()) {
                  return liveAllies.filter(function (ally) {
                    return ally && ally !== this && !ally.fainted && ally.hp > 0;
                  }, this);
                }

                return liveAllies.filter(function (ally) {
                  return ally && ally !== this && !ally.fainted && ally.hp > 0 && this.isAdjacent(ally);
                }, this);
              };

              Pokemon.prototype.adjacentFoes = function () {
                if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
                  return bossOriginalAdjacentFoes.apply(this, arguments);
                }

                var liveFoes = this.bossGetLiveActives(this.side ? this.side.foe : null);

                return liveFoes.filter(function (foe) {
                  return foe && !foe.fainted && foe.hp > 0 && this.isAdjacent(foe);
                }, this);
              };
            })();
            /* BOSS_ASYMMETRIC_POKEMON_PATCH_END */
            """;

    /**
     * Runs read, strip, insert, compare, backup and write in that order. Nothing here is caught,
     * so any exception the helpers throw reaches the caller. When that happens during the write,
     * the backup step has already run.
     */
    @Override
    public void patch(Path showdownDir) throws IOException {
        // The inserted JavaScript reassigns methods on Pokemon.prototype, so it needs Pokemon in
        // scope at the point in this file where the block lands.
        Path pokemonJs = showdownDir.resolve("sim").resolve("pokemon.js");
        // An absent file counts as nothing to patch. The method returns without backing up,
        // writing or reporting anything, so a directory without the built simulator passes
        // silently.
        if (!Files.exists(pokemonJs)) {
            return;
        }

        // The untouched text is kept for the equality check below, and the later steps work on
        // strings derived from it.
        String original = ShowdownPatchUtils.read(pokemonJs);
        // Cutting out the marked region before inserting means that, when an earlier run's block
        // is found between the markers, the fresh PATCH replaces it rather than sitting beside a
        // second copy. Edits to PATCH therefore take the place of the old version in the file.
        String cleaned = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);
        // The block is an immediately invoked function, so its overrides take effect when
        // pokemon.js is evaluated. Shield layers come from shield.layers, shieldLayers or
        // shield_layers, in that order; missing, negative or non-numeric values give 0, and others
        // are floored, so 2.7 gives 2. A target policy of same, different or best is kept, and
        // anything else gives best. A charge move counts as instant with Power Herb, for Solar
        // Beam or Solar Blade in sun, and for Electro Shot in rain.
        String patched = ShowdownPatchUtils.insertBeforeSourceMap(
                cleaned,
                PATCH
        );

        // Equal text means stripping and reinserting reproduced the file exactly, as can happen
        // when the same PATCH was applied on an earlier run. Returning here skips both the backup
        // and the write, so the file is not touched again.
        if (patched.equals(original)) {
            return;
        }

        // backupOnce is called before write, so any copy it makes is of the file as it stood
        // before this write. write then replaces pokemon.js with the patched text.
        ShowdownPatchUtils.backupOnce(pokemonJs);
        ShowdownPatchUtils.write(pokemonJs, patched);
    }
}
