/*
 * Patches the simulator's sim/teams.js so packed team text can carry a seventh comma-separated
 * misc field, which is read as URI-encoded JSON into set.bossExtraData. A missing or unparseable
 * field leaves bossExtraData null. The split limit is raised from 6 to 7, and the parse block is
 * inserted after the teraType assignment. The file is backed up and written only if both edits can
 * be made and the result differs from the file read.
 */
package com.dalvarex.showdown.patch.js;

import com.dalvarex.showdown.patch.core.ShowdownPatchModule;
import com.dalvarex.showdown.patch.core.ShowdownPatchUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TeamsJsPatcher implements ShowdownPatchModule {
    private static final String TEAMS_HOOK_START = "/* BOSS_PHASE_TEAMS_HOOK_START */";
    private static final String TEAMS_HOOK_END = "/* BOSS_PHASE_TEAMS_HOOK_END */";
    private static final String TEAMS_SPLIT_OLD = "split(\",\", 6)";
    private static final String TEAMS_SPLIT_NEW = "split(\",\", 7)";
    private static final String TEAMS_TERA_ANCHOR = "set.teraType = misc[5];";
    private static final String TEAMS_PARSE_HOOK =
        TEAMS_TERA_ANCHOR + "\n" +
            TEAMS_HOOK_START + "\n" +
            "set.bossExtraData = null;\n" +
            "if (misc[6]) {\n" +
            "  try {\n" +
            "    set.bossExtraData = JSON.parse(decodeURIComponent(misc[6]));\n" +
            "  } catch (e) {\n" +
            "    set.bossExtraData = null;\n" +
            "  }\n" +
            "}\n" +
            TEAMS_HOOK_END + "\n";

    @Override
    public void patch(Path showdownDir) throws IOException {
        Path teamsJs = showdownDir.resolve("sim").resolve("teams.js");
        if (!Files.exists(teamsJs)) {
            return;
        }

        String original = ShowdownPatchUtils.read(teamsJs);
        String cleaned = stripTeamsHookBlocks(original);

        // String.replace changes every occurrence. If there is none but the limit is already 7
        // from an earlier run, patching carries on.
        String withSplit = cleaned.replace(TEAMS_SPLIT_OLD, TEAMS_SPLIT_NEW);
        if (withSplit.equals(cleaned) && !cleaned.contains(TEAMS_SPLIT_NEW)) {
            return;
        }

        // Without the teraType line nothing is written, even when the split limit was changed.
        String patched = ShowdownPatchUtils.replaceOnce(withSplit, TEAMS_TERA_ANCHOR, TEAMS_PARSE_HOOK);
        if (patched.equals(withSplit)) {
            return;
        }

        if (patched.equals(original)) {
            return;
        }

        ShowdownPatchUtils.backupOnce(teamsJs);
        ShowdownPatchUtils.write(teamsJs, patched);
    }

    private static String stripTeamsHookBlocks(String content) {
        return ShowdownPatchUtils.stripBlock(content, TEAMS_HOOK_START, TEAMS_HOOK_END);
    }
}
