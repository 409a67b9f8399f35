/*
 * Reads every JSON file found under the resource manager's "bosses" folder into a map of boss
 * definitions. Each key is built from the file's namespace and its path below that folder.
 * loadPokemonBossDefinitions parses each file as a JSON object and keeps only those that pass
 * isValidPokemonBossConfig. Kept objects are built with PokemonBossDefinition.fromJson. A file
 * that fails to read or parse has its stack trace printed and is skipped, so one bad file does not
 * stop the rest from loading.
 */
package com.dalvarex.registry.loader;

import com.dalvarex.data.PokemonBossDefinition;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public class BossDefinitionLoader {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * 加载Boss定义（支持多个boss文件）
     */
    public static Map<class_2960, PokemonBossDefinition> loadPokemonBossDefinitions(class_3300 resourceManager) {
        Map<class_2960, PokemonBossDefinition> bossMap = new HashMap<>();

        Map<class_2960, class_3298> resources = resourceManager.method_14488("bosses",
                path -> path.method_12832().endsWith(".json"));

        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            class_2960 resourceId = entry.getKey();
            class_3298 resource = entry.getValue();

            String path = resourceId.method_12832();
            // Listed entries that do not start with "bosses/" are skipped, so the substring below
            // always has that prefix to cut.
            if (!path.startsWith("bosses/")) continue;

            // Example: the path "bosses/fire/moltres.json" becomes "fire/moltres" and is paired
            // with the resource's namespace to form the key. If two files yield the same key, the
            // one read last stays in the map.
            String bossPath = path.substring("bosses/".length());
            if (bossPath.endsWith(".json")) {
                bossPath = bossPath.substring(0, bossPath.length() - ".json".length());
            }
            class_2960 bossId = class_2960.method_60655(resourceId.method_12836(), bossPath);

            try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);

                // Objects that fail the check are dropped silently, with no log line, unlike parse
                // failures, which print a stack trace.
                if (!isValidPokemonBossConfig(jsonObject)) {
                    continue;
                }

                PokemonBossDefinition bossDefinition = PokemonBossDefinition.fromJson(jsonObject);
                bossMap.put(bossId, bossDefinition);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bossMap;
    }

    /**
     * 检查JSON配置是否有效
     */
    private static boolean isValidPokemonBossConfig(JsonObject jsonObject) {
        // A null object from Gson, a missing key and an explicit JSON null all count as invalid.
        // Only presence is checked, not the value's type or content.
        return jsonObject != null &&
                jsonObject.has("unique_id") && !jsonObject.get("unique_id").isJsonNull() &&
                jsonObject.has("species_id") && !jsonObject.get("species_id").isJsonNull();
    }
}
