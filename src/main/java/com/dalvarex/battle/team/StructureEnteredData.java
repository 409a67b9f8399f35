/*
 * Holds, per world, the set of structure instance keys already entered, saved under a fixed data
 * name as a list of string tags. get loads or creates the instance through the world's data
 * storage using FACTORY. markEntered and hasEntered only touch the in-memory set.
 */
package com.dalvarex.battle.team;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * 持久化存储：已进入过的结构集合
 * 使用世界级别的 SavedData，记录所有进入过的结构
 */
public class StructureEnteredData extends class_18 {

    private static final String DATA_NAME = "boss_team_structure_entered_data";
    private static final String TAG_ENTERED_STRUCTURES = "EnteredStructures";

    /**
     * New data is built with the no-argument constructor, and loaded data with the NBT
     * constructor.
     */
    private static final class_18.class_8645<StructureEnteredData> FACTORY =
            new class_18.class_8645<>(StructureEnteredData::new, StructureEnteredData::new, null);

    /**
     * Backed by a set, so marking the same key twice stores it once.
     */
    private final Set<String> enteredStructures = new HashSet<>();

    public StructureEnteredData() {
    }

    public StructureEnteredData(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 listTag = nbt.method_10554(TAG_ENTERED_STRUCTURES, 8);
        for (class_2520 tag : listTag) {
            enteredStructures.add(tag.method_10714());
        }
    }

    public void markEntered(String structureUniqueKey) {
        enteredStructures.add(structureUniqueKey);
    }

    public boolean hasEntered(String structureUniqueKey) {
        return enteredStructures.contains(structureUniqueKey);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // The list is rebuilt from the set on each save, in the set's iteration order.
        class_2499 listTag = new class_2499();
        for (String key : enteredStructures) {
            listTag.add(class_2519.method_23256(key));
        }
        nbt.method_10566(TAG_ENTERED_STRUCTURES, listTag);
        return nbt;
    }

    public static StructureEnteredData get(class_3218 level) {
        class_26 storage = level.method_17983();
        return storage.method_17924(FACTORY, DATA_NAME);
    }
}
