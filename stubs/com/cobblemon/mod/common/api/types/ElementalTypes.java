// Stand-in for Cobblemon's ElementalTypes: the types of Showdown's type chart.
package com.cobblemon.mod.common.api.types;

import com.cobblemon.mod.common.util.ShowdownData;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    private static Map<String, ElementalType> types;
    public static final ElementalType FIRE = get("fire");
    public static final ElementalType WATER = get("water");

    private ElementalTypes() {
    }

    private static synchronized Map<String, ElementalType> types() {
        if (types == null) {
            Map<String, ElementalType> loaded = new LinkedHashMap<>();
            // This stub builds its types from Showdown's type chart the first time one is asked
            // for, unlike Cobblemon, whose ElementalTypes registers each of its types in code.
            for (var entry : ShowdownData.read("typechart").entrySet()) {
                JsonObject taken = entry.getValue().getAsJsonObject().getAsJsonObject("damageTaken");
                Map<String, Integer> damageTaken = new HashMap<>();
                for (var t : taken.entrySet()) {
                    // Upper-case keys are attacking types; lower-case ones are statuses and weather.
                    if (Character.isUpperCase(t.getKey().charAt(0))) {
                        damageTaken.put(t.getKey().toLowerCase(Locale.ROOT), t.getValue().getAsInt());
                    }
                }
                String name = entry.getKey().toLowerCase(Locale.ROOT);
                loaded.put(name, new ElementalType(name, damageTaken));
            }
            types = loaded;
        }
        return types;
    }

    public static ElementalType get(String name) {
        return name == null ? null : types().get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<ElementalType> all() {
        return Collections.unmodifiableCollection(types().values());
    }
}
