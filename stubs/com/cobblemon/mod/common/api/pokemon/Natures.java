// Stand-in for Cobblemon's Natures: the natures of Showdown's nature data.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.util.ShowdownData;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2960;

public final class Natures {
    private static Map<String, Nature> natures;

    private Natures() {
    }

    private static synchronized Map<String, Nature> natures() {
        if (natures == null) {
            Map<String, Nature> loaded = new LinkedHashMap<>();
            for (var entry : ShowdownData.read("natures").entrySet()) {
                JsonObject data = entry.getValue().getAsJsonObject();
                loaded.put(entry.getKey(), new Nature(class_2960.method_60655("cobblemon", entry.getKey()),
                        data.has("plus") ? Stats.getStat(data.get("plus").getAsString()) : null,
                        data.has("minus") ? Stats.getStat(data.get("minus").getAsString()) : null));
            }
            natures = loaded;
        }
        return natures;
    }

    /** The nature named "adamant" or "cobblemon:adamant", or null. */
    public static Nature getNature(String name) {
        if (name == null) {
            return null;
        }
        class_2960 id = class_2960.method_12829(name.contains(":") ? name : "cobblemon:" + name);
        return id == null ? null : natures().get(id.method_12832());
    }

    public static Nature getRandomNature() {
        List<Nature> all = new ArrayList<>(natures().values());
        return all.get(ThreadLocalRandom.current().nextInt(all.size()));
    }
}
