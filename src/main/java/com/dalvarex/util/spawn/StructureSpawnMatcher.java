/*
 * Answers structure questions about a world position. getStructuresAt walks the level's structure
 * registry and, for each entry, asks level.method_27056().method_28388 whether the position
 * matches that structure. It collects the registry IDs of all matches and returns an empty set for
 * null input. getStructureInstanceKey runs the same lookup for one ID and turns the matching start
 * into a string key. It returns null for null input, an unknown ID or no match.
 */
package com.dalvarex.util.spawn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_7924;

/**
 * 结构匹配工具类
 * 用于检查位置是否在指定结构内
 */
public final class StructureSpawnMatcher {
    
    private StructureSpawnMatcher() {
    }
    
    /**
     * 获取位置所在的所有结构ID
     * 直接使用结构注册表ID，不需要复杂的转换
     */
    public static Set<class_2960> getStructuresAt(class_3218 level, class_2338 pos) {
        if (level == null || pos == null) {
            return Collections.emptySet();
        }

        Set<class_2960> result = new HashSet<>();
        // Does one structure lookup per registry entry, so the cost grows with the number of
        // registered structures.
        level.method_30349().method_30530(class_7924.field_41246).forEach(structure -> {
            if (!isInsideStructure(level, pos, structure)) {
                return;
            }
            // The ID is looked up again from the same registry because forEach supplies only the
            // structure value.
            class_2960 structureId = level.method_30349().method_30530(class_7924.field_41246).method_10221(structure);
            if (structureId != null) {
                result.add(structureId);
            }
        });
        return result;
    }

    /**
     * Builds a key of the form levelId:structureId:chunkCoord:chunkCoord from the start's chunk,
     * for example "<level id>:<structure id>:3:-7". Positions that resolve to the same start
     * therefore share a key. The structure ID itself contains a colon, so the key cannot be split
     * on colons naively.
     */
    public static String getStructureInstanceKey(class_3218 level, class_2338 pos, class_2960 structureId) {
        if (level == null || pos == null || structureId == null) {
            return null;
        }

        class_3195 structure = level.method_30349().method_30530(class_7924.field_41246).method_10223(structureId);
        if (structure == null) {
            return null;
        }

        class_3449 start = level.method_27056().method_28388(pos, structure);
        if (!start.method_16657()) {
            return null;
        }

        // The key uses the two coordinate fields of the chunk that method_34000 returns, in the
        // order field_9181 then field_9180.
        class_1923 centerChunk = start.method_34000();
        return String.format("%s:%s:%d:%d",
            level.method_27983().method_29177(),
            structureId,
            centerChunk.field_9181,
            centerChunk.field_9180
        );
    }
    
    /**
     * 检查位置是否在指定结构内
     */
    private static boolean isInsideStructure(class_3218 world, class_2338 pos, class_3195 structure) {
        return world.method_27056().method_28388(pos, structure).method_16657();
    }
}
