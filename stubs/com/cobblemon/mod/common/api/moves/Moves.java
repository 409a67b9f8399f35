// Stand-in for Cobblemon's Moves: every move of Showdown's move data, by id.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.util.ShowdownData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Moves {
    private static Map<String, MoveTemplate> moves;

    private Moves() {
    }

    private static synchronized Map<String, MoveTemplate> moves() {
        if (moves == null) {
            Map<String, MoveTemplate> loaded = new LinkedHashMap<>();
            for (var entry : ShowdownData.read("moves").entrySet()) {
                JsonObject move = entry.getValue().getAsJsonObject();
                JsonElement accuracy = move.get("accuracy");
                loaded.put(entry.getKey(), new MoveTemplate(
                        entry.getKey(),
                        move.get("name").getAsString(),
                        ElementalTypes.get(move.get("type").getAsString()),
                        DamageCategories.getOrException(move.get("category").getAsString()),
                        move.get("basePower").getAsDouble(),
                        accuracy.getAsJsonPrimitive().isBoolean() ? -1.0 : accuracy.getAsDouble(),
                        move.get("pp").getAsInt(),
                        move.get("priority").getAsInt(),
                        move.get("target").getAsString()));
            }
            moves = loaded;
        }
        return moves;
    }

    /** The move with that Showdown id ("flamethrower"), or null. */
    public static MoveTemplate getByName(String name) {
        return name == null ? null : moves().get(name);
    }

    public static Collection<MoveTemplate> all() {
        return Collections.unmodifiableCollection(moves().values());
    }
}
