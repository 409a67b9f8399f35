/*
 * Injects JavaScript into the compiled sim/side.js that wraps Side's chooseShift, choose and
 * getChoice; each wrapper calls the function it replaced unless battle.bossIsAsymmetricBattle
 * exists and returns truthy. In such battles a string choice goes through bossChooseWithShift,
 * which dispatches each entry and sends shift entries to the new chooseShift, which stores a
 * 0-based targetPosition on the queued action. getChoice then rebuilds the choice string whenever
 * such a target is queued, writing it back 1-based, so index 2 appears as "shift 3". The Java
 * method strips the old marked block, inserts a fresh one and writes only on change.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * bossChooseWithShift clears the old choice, then treats input starting with "team " as one entry
 * and otherwise splits on commas, refusing more entries than there are active slots. Move data is
 * peeled from the right: a trailing signed number becomes targetLoc unless the remaining text's id
 * is conversion2, and words such as mega, zmove, dynamax or terastallize set a single event; a
 * second target or event gives the conflicting-arguments error. For "move tackle +1 mega", mega is
 * taken first, then +1, and chooseMove gets ("tackle", 1, "mega"). The method ends by returning
 * whether choice.error is unset.
 */
public final class AsymmetricSideJsPatcher implements ShowdownPatchModule {
	/**
	 * These constants must stay identical to the first and last lines of PATCH, since stripBlock
	 * is given them to find the block this class inserts.
	 */
	private static final String PATCH_START = "/* BOSS_ASYMMETRIC_SIDE_PATCH_START */";
	private static final String PATCH_END = "/* BOSS_ASYMMETRIC_SIDE_PATCH_END */";

	/**
	 * bossResolveShiftTarget returns null when the side has at most one active slot. Given slot
	 * text, it turns the 1-based text into a 0-based index ("3" gives 2, unparseable text gives
	 * null). Without slot text, two slots swap with each other; with more, the Pokemon steps one
	 * place toward the middle index (length - 1) / 2. With three slots (middle 1), positions 0 and
	 * 2 go to 1 and position 1 goes to 0; with four (middle 1.5), 0 goes to 1, 1 to 2, 2 to 1 and
	 * 3 to 2. chooseShift requires the move phase and rejects a null, out-of-range, own, empty or
	 * fainted target before queuing the shift.
	 */
	private static final String PATCH = """
			/* BOSS_ASYMMETRIC_SIDE_PATCH_START */
			(function () {
			  var bossOriginalChooseShift = Side.prototype.chooseShift;
			  var bossOriginalChoose = Side.prototype.choose;
			  var bossOriginalGetChoice = Side.prototype.getChoice;

			  Side.prototype.bossResolveShiftTarget = function (pokemon, slotText) {
			    var activeLength = Array.isArray(this.active) ? this.active.length : 0;
			    if (activeLength <= 1) return null;

			    if (slotText != null && String(slotText).trim() !== "") {
			      var parsed = parseInt(String(slotText).trim(), 10) - 1;
			      if (!Number.isFinite(parsed)) return null;
			      return parsed;
			    }

			    if (activeLength === 2) {
			      return pokemon.position === 0 ? 1 : 0;
			    }

			    var middle = (activeLength - 1) / 2;

			    if (pokemon.position < middle) return pokemon.position + 1;
			    if (pokemon.position > middle) return pokemon.position - 1;

			    return pokemon.position > 0 ? pokemon.position - 1 : 1;
			  };

			  Side.prototype.chooseShift = function (slotText) {
			    if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
			      return bossOriginalChooseShift.apply(this, arguments);
			    }

			    var index = this.getChoiceIndex();
			    if (index >= this.active.length) {
			      return this.emitChoiceError("Can't shift: You do not have a Pokemon in slot " + (index + 1));
			    }
			    if (this.requestState !== "move") {
			      return this.emitChoiceError("Can't shift: You can only shift during a move phase");
			    }
			    if (!Array.isArray(this.active) || this.active.length <= 1) {
			      return this.emitChoiceError("Can't shift: This side has only one active slot");
			    }

			    var pokemon = this.active[index];
			    if (!pokemon || pokemon.fainted) {
			      return this.emitChoiceError("Can't shift: The chosen Pokemon is not active");
			    }

			    var targetPosition = this.bossResolveShiftTarget(pokemon, slotText);
			    if (!Number.isFinite(targetPosition)) {
			      return this.emitChoiceError("Can't shift: Invalid target position");
			    }
			    if (targetPosition < 0 || targetPosition >= this.active.length) {
			      return this.emitChoiceError("Can't shift: Invalid target position");
			    }
			    if (targetPosition === pokemon.position) {
			      return this.emitChoiceError("Can't shift: Target position is the current position");
			    }

			    var swapTarget = this.active[targetPosition];
			    if (!swapTarget || swapTarget.fainted) {
			      return this.emitChoiceError("Can't shift: You can only swap with another active Pokemon");
			    }

			    this.choice.actions.push({
			      choice: "shift",
			      pokemon: pokemon,
			      targetPosition: targetPosition
			    });
			    return true;
			  };

			  Side.prototype.getChoice = function () {
			    if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
			      return bossOriginalGetChoice.apply(this, arguments);
			    }

			    var hasCustomShift = this.choice.actions.some(function (action) {
			      return action.choice === "shift" && action.targetPosition != null;
			    });

			    if (!hasCustomShift) {
			      return bossOriginalGetChoice.apply(this, arguments);
			    }

			    return this.choice.actions.map(function (action) {
			      switch (action.choice) {
			        case "move":
			          var details = "";
			          if (action.targetLoc && this.active.length > 1) details += " " + (action.targetLoc > 0 ? "+" : "") + action.targetLoc;
			          if (action.mega) details += action.pokemon.item === "ultranecroziumz" ? " ultra" : " mega";
			          if (action.zmove) details += " zmove";
			          if (action.maxMove) details += " dynamax";
			          if (action.terastallize) details += " terastallize";
			          return "move " + action.moveid + details;
			        case "switch":
			        case "instaswitch":
			        case "revivalblessing":
			          return "switch " + (action.target.position + 1);
			        case "team":
			          return "team " + (action.pokemon.position + 1);
			        case "shift":
			          return action.targetPosition != null ? "shift " + (action.targetPosition + 1) : "shift";
			        default:
			          return action.choice;
			      }
			    }, this).join(", ");
			  };

			  Side.prototype.bossChooseWithShift = function (input) {
			    if (!this.requestState) {
			      return this.emitChoiceError(
			        this.battle.ended ? "Can't do anything: The game is over" : "Can't do anything: It's not your turn"
			      );
			    }

			    if (this.choice.cantUndo) {
			      return this.emitChoiceError("Can't undo: A trapping/disabling effect would cause undo to leak information");
			    }

			    this.clearChoice();

			    var choiceStrings = input.startsWith("team ") ? [input] : input.split(",");
			    if (choiceStrings.length > this.active.length) {
			      return this.emitChoiceError(
			        "Can't make choices: You sent choices for " + choiceStrings.length +
			        " Pokemon, but this is a " + this.battle.gameType + " game!"
			      );
			    }

			    for (var i = 0; i < choiceStrings.length; i++) {
			      var choiceString = choiceStrings[i].trim();
			      var parts = choiceString.split(/\\s+/, 2);
			      var choiceType = parts[0];
			      var data = choiceString.slice(choiceType.length).trim();

			      switch (choiceType) {
			        case "move": {
			          var original = data;
			          var error = function () {
			            return this.emitChoiceError('Conflicting arguments for "move": ' + original);
			          }.bind(this);

			          var targetLoc = void 0;
			          var event = "";

			          while (true) {
			            var targetMatch = data.match(/\\s((?:-|\\+)?\\d+)$/);
			            if (targetMatch && (this.battle.toID ? this.battle.toID(data) : data) !== "conversion2") {
			              if (targetLoc !== void 0) return error();
			              targetLoc = parseInt(targetMatch[1], 10);
			              data = data.slice(0, data.length - targetMatch[0].length).trim();
			            } else if (data.endsWith(" mega")) {
			              if (event) return error();
			              event = "mega";
			              data = data.slice(0, -5);
			            } else if (data.endsWith(" zmove")) {
			              if (event) return error();
			              event = "zmove";
			              data = data.slice(0, -6);
			            } else if (data.endsWith(" ultra")) {
			              if (event) return error();
			              event = "ultra";
			              data = data.slice(0, -6);
			            } else if (data.endsWith(" dynamax")) {
			              if (event) return error();
			              event = "dynamax";
			              data = data.slice(0, -8);
			            } else if (data.endsWith(" gigantamax")) {
			              if (event) return error();
			              event = "dynamax";
			              data = data.slice(0, -11);
			            } else if (data.endsWith(" max")) {
			              if (event) return error();
			              event = "dynamax";
			              data = data.slice(0, -4);
			            } else if (data.endsWith(" terastal")) {
			              if (event) return error();
			              event = "terastallize";
			              data = data.slice(0, -9);
			            } else if (data.endsWith(" terastallize")) {
			              if (event) return error();
			              event = "terastallize";
			              data = data.slice(0, -13);
			            } else {
			              break;
			            }
			          }

			          if (!this.chooseMove(data, targetLoc, event)) return false;
			          break;
			        }
			        case "switch":
			          if (!this.chooseSwitch(data)) return false;
			          break;
			        case "shift":
			          if (!this.chooseShift(data)) return false;
			          break;
			        case "team":
			          if (!this.chooseTeam(data)) return false;
			          break;
			        case "pass":
			        case "skip":
			          if (data) return this.emitChoiceError('Unrecognized data after "pass": ' + data);
			          if (!this.choosePass()) return false;
			          break;
			        case "useitem":
			          try {
			            this.battle.useItem(data);
			            this.choosePass();
			          } catch (e) {
			            console.error(e);
			            return this.emitChoiceError("Can't use item: " + data);
			          }
			          break;
			        case "auto":
			        case "default":
			          this.autoChoose();
			          break;
			        default:
			          return this.emitChoiceError("Unrecognized choice: " + choiceString);
			      }
			    }

			    return !this.choice.error;
			  };

			  Side.prototype.choose = function (input) {
			    if (!this.battle || !this.battle.bossIsAsymmetricBattle || !this.battle.bossIsAsymmetricBattle()) {
			      return bossOriginalChoose.apply(this, arguments);
			    }

			    if (typeof input !== "string") {
			      return bossOriginalChoose.apply(this, arguments);
			    }

			    return this.bossChooseWithShift(input);
			  };
			})();
			/* BOSS_ASYMMETRIC_SIDE_PATCH_END */
			""";

	@Override
	public void patch(Path showdownDir) throws IOException {
		// Only sim/side.js under the given directory is touched; when it is absent the method
		// returns without writing, backing up or throwing.
		Path sideJs = showdownDir.resolve("sim").resolve("side.js");
		if (!Files.exists(sideJs)) {
			return;
		}

		// Drop any previously applied block so the patch is re-inserted cleanly.
		String original = ShowdownPatchUtils.read(sideJs);
		// The text passed to stripBlock is the same unmodified original used in the later
		// comparison, so that check measures the net effect of stripping plus insertion.
		String cleaned = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);
		String patched = ShowdownPatchUtils.insertBeforeSourceMap(cleaned, PATCH);

		// When stripping and re-inserting reproduce the text just read, the file already has this
		// exact block; returning here skips both backup and write, so repeated runs leave the file
		// untouched.
		if (patched.equals(original)) {
			return;
		}

		// backupOnce is called before write, so the copy it makes is taken from the file still on
		// disk rather than from the patched text.
		ShowdownPatchUtils.backupOnce(sideJs);
		ShowdownPatchUtils.write(sideJs, patched);
	}
}
