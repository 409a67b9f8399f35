/*
 * Handles /spawnpokemonboss, which spawns a boss from a registered PokemonBossDefinition for the
 * player who runs it. The id argument is matched case-insensitively against each registered
 * definition's unique id. The optional level argument (1 to 900) defaults to DEFAULT_BOSS_LEVEL.
 * BossPokemonFactory builds the Pokemon, and then PokemonBossSpawner places it for the player. A
 * failed creation is reported with the failing field path and the reason.
 */
package com.dalvarex.server.command;

import com.dalvarex.data.PokemonBossDefinition;
import com.dalvarex.registry.BossDefinitionRegistry;
import com.dalvarex.util.boss.BossPokemonFactory;
import com.dalvarex.util.boss.PokemonBossSpawner;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class SpawnPokemonBossCommand {

    /**
     * Shared by every invocation and passed to BossPokemonFactory for its random choices.
     */
    private static final Random RANDOM = new Random();
    private static final int DEFAULT_BOSS_LEVEL = 1;

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("spawnpokemonboss")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("bossUniqueId", StringArgumentType.string())
                        .suggests((context, builder) -> {
                            // The suggestions are read from the registry again on every request
                            // and list each definition's unique id.
                            for (PokemonBossDefinition definition : BossDefinitionRegistry.getAllPokemonBosses()) {
                                builder.suggest(definition.uniqueId());
                            }
                            return builder.buildFuture();
                        })
                        .executes(context -> spawnBoss(context,
                                StringArgumentType.getString(context, "bossUniqueId"),
                                DEFAULT_BOSS_LEVEL))
                        .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 900))
                                .executes(context -> spawnBoss(context,
                                        StringArgumentType.getString(context, "bossUniqueId"),
                                        IntegerArgumentType.getInteger(context, "level"))))
                )
        );
    }

    /**
     * The executing entity must be a class_3222; any other executor, or none, gets only_player and
     * 0. An unknown id or a failed CreateResult also returns 0 without spawning. Only a full
     * success returns 1, with a message that echoes the display name, the definition's unique id
     * and the level.
     */
    private static int spawnBoss(CommandContext<class_2168> context, String bossUniqueId, int level) {
        class_2168 source = context.getSource();
        class_1297 executor = source.method_9228();

        if (executor instanceof class_3222 player) {
            PokemonBossDefinition bossDefinition = findBossByUniqueId(bossUniqueId);
            if (bossDefinition == null) {
                source.method_9213(class_2561.method_43469(
                        "command.boss.spawnboss.unique_id_not_found", bossUniqueId));
                return 0;
            }

            BossPokemonFactory.CreateResult createResult = BossPokemonFactory.createBossPokemon(
                    bossDefinition, level, RANDOM, player);

            if (!createResult.isSuccess()) {
                source.method_9213(class_2561.method_43469(
                        "command.boss.spawnboss.creation_failed_field",
                        resolveBossDefinitionName(bossDefinition),
                        createResult.fieldPath(),
                        createResult.reason()));
                return 0;
            }

            Pokemon bossPokemon = createResult.pokemon();
            spawnBossForPlayer(bossDefinition, bossPokemon, player);

            source.method_9226(() -> class_2561.method_43469(
                    "command.boss.spawnboss.success",
                    bossPokemon.getDisplayName(true).getString(),
                    bossDefinition.uniqueId(),
                    level
            ), true);
            return 1;
        }

        source.method_9213(class_2561.method_43471("command.boss.spawnboss.only_player"));
        return 0;
    }

    /**
     * Returns the first definition whose unique id equals the argument when case is ignored, so
     * "Foo" and "foo" find the same boss. Returns null when none matches.
     */
    private static PokemonBossDefinition findBossByUniqueId(String uniqueId) {
        for (PokemonBossDefinition definition : BossDefinitionRegistry.getAllPokemonBosses()) {
            if (definition.uniqueId().equalsIgnoreCase(uniqueId)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Uses the same fallback order as the check command: display name, species id, unique id, then
     * "unknown".
     */
    private static String resolveBossDefinitionName(PokemonBossDefinition definition) {
        if (definition == null) {
            return "unknown";
        }
        if (definition.displayName() != null && !definition.displayName().isBlank()) {
            return definition.displayName();
        }
        if (definition.speciesId() != null) {
            return definition.speciesId().toString();
        }
        if (definition.uniqueId() != null && !definition.uniqueId().isBlank()) {
            return definition.uniqueId();
        }
        return "unknown";
    }

    /**
     * Hands the finished Pokemon to the PokemonBossSpawner singleton, which does the actual
     * spawning for the player.
     */
    private static void spawnBossForPlayer(PokemonBossDefinition definition,
                                           Pokemon pokemon,
                                           class_3222 player) {
        PokemonBossSpawner.getInstance().spawnBossForPlayer(definition, pokemon, player);
    }
}
