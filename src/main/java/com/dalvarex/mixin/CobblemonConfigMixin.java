/*
 * Overrides the configured maximum Pokémon level with a value read from a JSON file in the Fabric
 * config directory, caching it after the first read. If the file is missing, it is created with a
 * default of 900.
 */
package com.dalvarex.mixin;

import com.cobblemon.mod.common.config.CobblemonConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CobblemonConfig.class)
public class CobblemonConfigMixin {

    /**
     * Shared by all config instances; -1 means not yet loaded, so a file storing -1 would be read
     * again on every call.
     */
    @Unique
    private static int boss$maxPokemonLevel = -1;

    @Inject(method = "getMaxPokemonLevel", at = @At("HEAD"), cancellable = true)
    private void boss$modifyMaxPokemonLevel(CallbackInfoReturnable<Integer> cir) {
        // Loaded lazily on the first call; later edits to the file are not seen until the process
        // restarts.
        if (boss$maxPokemonLevel == -1) {
            boss$maxPokemonLevel = boss$loadConfig();
        }
        cir.setReturnValue(boss$maxPokemonLevel);
    }

    @Unique
    private static int boss$loadConfig() {
        Path configPath = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("dalvarex/pokemon-max-level.json");

        try {
            if (!Files.exists(configPath)) {
                String defaultConfig = """
                        {
                          "configName": "Pokemon Max Level",
                          "maxPokemonLevel": 900,
                          "description": "Set the maximum level limit for Pokemon"
                        }""";

                Files.createDirectories(configPath.getParent());
                Files.writeString(configPath, defaultConfig);
                return 900;
            }

            // An unreadable file, invalid JSON, a non-object root or a non-integer value all fall
            // back to 900 without rewriting the file.
            String json = Files.readString(configPath);
            JsonObject config = JsonParser.parseString(json).getAsJsonObject();

            if (config.has("maxPokemonLevel")) {
                return config.get("maxPokemonLevel").getAsInt();
            }

            return 900;
        } catch (Exception e) {
            return 900;
        }
    }
}
