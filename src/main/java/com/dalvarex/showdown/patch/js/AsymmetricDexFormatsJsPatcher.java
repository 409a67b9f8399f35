/*
 * Injects a bossGetAsymmetricConfig helper onto Format.prototype in the compiled
 * sim/dex-formats.js. Each run re-inserts its marked block, and the file is backed up and written
 * only when the text changes.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AsymmetricDexFormatsJsPatcher implements ShowdownPatchModule {
	private static final String PATCH_START = "/* BOSS_ASYMMETRIC_FORMAT_PATCH_START */";
	private static final String PATCH_END = "/* BOSS_ASYMMETRIC_FORMAT_PATCH_END */";

	/**
	 * The helper returns the first truthy value among battle.bossAsymmetric, bossSideSlots,
	 * asymmetricSideSlots and sideSlots, checked in that order, or null when there is no battle or
	 * none of them is set.
	 */
	private static final String PATCH = """
			/* BOSS_ASYMMETRIC_FORMAT_PATCH_START */
			Format.prototype.bossGetAsymmetricConfig = function () {
			  if (this.battle && this.battle.bossAsymmetric) return this.battle.bossAsymmetric;
			  if (this.battle && this.battle.bossSideSlots) return this.battle.bossSideSlots;
			  if (this.battle && this.battle.asymmetricSideSlots) return this.battle.asymmetricSideSlots;
			  if (this.battle && this.battle.sideSlots) return this.battle.sideSlots;
			  return null;
			};
			/* BOSS_ASYMMETRIC_FORMAT_PATCH_END */
			""";

	@Override
	public void patch(Path showdownDir) throws IOException {
		Path dexFormatsJs = showdownDir.resolve("sim").resolve("dex-formats.js");
		if (!Files.exists(dexFormatsJs)) {
			return;
		}

		// Drop any previously applied block so the patch is re-inserted cleanly.
		String original = ShowdownPatchUtils.read(dexFormatsJs);
		String cleaned = ShowdownPatchUtils.stripBlock(original, PATCH_START, PATCH_END);
		String patched = ShowdownPatchUtils.insertBeforeSourceMap(cleaned, PATCH);

		// Equal text means the file already holds this exact block, so no backup or write happens.
		if (patched.equals(original)) {
			return;
		}

		ShowdownPatchUtils.backupOnce(dexFormatsJs);
		ShowdownPatchUtils.write(dexFormatsJs, patched);
	}
}
