// Stand-in for Cobblemon's Abilities: every ability of Showdown's ability data, by id.
package com.cobblemon.mod.common.api.abilities;

import com.cobblemon.mod.common.util.ShowdownData;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Abilities {
    private static Map<String, AbilityTemplate> abilities;

    private Abilities() {
    }

    private static synchronized Map<String, AbilityTemplate> abilities() {
        if (abilities == null) {
            Map<String, AbilityTemplate> loaded = new LinkedHashMap<>();
            for (var entry : ShowdownData.read("abilities").entrySet()) {
                String displayName = entry.getValue().getAsJsonObject().get("name").getAsString();
                loaded.put(entry.getKey(), new AbilityTemplate(entry.getKey(), displayName));
            }
            abilities = loaded;
        }
        return abilities;
    }

    /** The ability with that Showdown id ("solarpower"), or null. */
    public static AbilityTemplate get(String name) {
        return name == null ? null : abilities().get(name);
    }
}
