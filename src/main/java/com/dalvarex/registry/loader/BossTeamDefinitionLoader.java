/*
 * Loads boss team definitions from every JSON file under "boss_teams" and keys them by the team id
 * each definition reports, not by file name. Each file is parsed, screened by
 * isValidBossTeamDefinition and then built with PokemonBossTeamDefinition.fromJson. Rejected files
 * and files that throw are both counted as failures and logged to standard error. One summary line
 * with the success and failure counts is printed after the loop ends.
 */
package com.dalvarex.registry.loader;

import com.dalvarex.data.PokemonBossTeamDefinition;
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

public class BossTeamDefinitionLoader {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    public static Map<class_2960, PokemonBossTeamDefinition> loadBossTeamDefinitions(class_3300 resourceManager) {
        Map<class_2960, PokemonBossTeamDefinition> bossTeamDefinitions = new HashMap<>();
        // Both counters feed only the summary line and do not affect which definitions are
        // returned.
        int successCount = 0;
        int failCount = 0;

        Map<class_2960, class_3298> resources = resourceManager.method_14488("boss_teams",
                path -> path.method_12832().endsWith(".json"));

        for (Map.Entry<class_2960, class_3298> entry : resources.entrySet()) {
            class_2960 resourceId = entry.getKey();
            class_3298 resource = entry.getValue();

            try (InputStreamReader reader = new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8)) {
                JsonObject jsonObject = GSON.fromJson(reader, JsonObject.class);

                if (!isValidBossTeamDefinition(jsonObject)) {
                    failCount++;
                    System.err.println("Invalid BossTeamDefinition (missing required fields): " + resourceId);
                    continue;
                }

                PokemonBossTeamDefinition definition = PokemonBossTeamDefinition.fromJson(jsonObject);
                // Because the key comes from teamId rather than the file, two files declaring the
                // same team id collapse into one entry. The later one read replaces the earlier,
                // yet both still add to successCount.
                bossTeamDefinitions.put(definition.teamId(), definition);
                successCount++;

            } catch (Exception e) {
                failCount++;
                System.err.println("Failed to load boss team definition: " + resourceId + ", error: " + e.getMessage());
                e.printStackTrace();
            }
        }

        System.out.println("Loaded " + successCount + " BossTeam definitions successfully, " + failCount + " failed.");
        return bossTeamDefinitions;
    }

    /**
     * Requires a non-null team_id, a pokemon_unique_ids key (its value is never inspected) and a
     * defeat_rewards value that is a JSON object. That object must hold at least one of
     * reward_items or reward_pools. For example, defeat_rewards given as a string, or as an empty
     * object, makes the definition invalid.
     */
    public static boolean isValidBossTeamDefinition(JsonObject jsonObject) {
        if (!jsonObject.has("team_id") || jsonObject.get("team_id").isJsonNull()
                || !jsonObject.has("pokemon_unique_ids")
                || !jsonObject.has("defeat_rewards")
                || jsonObject.get("defeat_rewards").isJsonNull()
                || !jsonObject.get("defeat_rewards").isJsonObject()) {
            return false;
        }
        JsonObject defeatRewards = jsonObject.getAsJsonObject("defeat_rewards");
        return defeatRewards.has("reward_items") || defeatRewards.has("reward_pools");
    }
}
